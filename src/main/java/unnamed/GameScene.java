/*
 * Runs the game in two phases: a splash phase that builds assets a step at a time, then a running
 * phase driven by a ScreenManager. While splashPhase is set, each paint call runs loadAssets for
 * the current GameCanvas.loadStep and then advances the step. Steps 4 to 11 create, in order, the
 * canvas, frame sets, font heights and slot layout, views, sounds and screens, and step 11 sets
 * running. Once running, update polls one pointer event per call. onPressed and onReleased test it
 * against slot rectangles and menu rows, and send numeric key codes to the ScreenManager. Layout,
 * touch state and cached images live in static fields that other screens also read.
 */
package unnamed;

import main.GameMIDlet;

public class GameScene extends Engine {
  /**
   * Set by the constructor, so static code can reach the most recently created scene.
   */
  public static GameScene instance;
  /**
   * Chooses which image set loadAssets fetches; branches exist for 1 to 4, and the instance
   * initializer resets it to 1.
   */
  public static byte gameState;
  public static Sprite[] font;
  public static Sprite[] onIconFrames;
  public static Sprite[] offIconFrames;
  public static Font tileMap;
  public static TextTable audioPlayer;
  /**
   * touchX and touchY hold the coordinates of the last press or release taken from
   * PointerEventQueue, and touchHold is reset to 0 on each.
   */
  public static int touchX;
  public static int touchY;
  public static int touchHold;
  public static boolean paused;
  public static boolean pendingDeselect;
  public static int selectedIndex;
  public static byte selectedSlot;
  public static boolean slotSelected;
  /**
   * Top y of each tappable menu row; every row starts at hitBaseX and is hitWidth by hitHeight.
   * Only the loading-screen branch of onPressed checks it for null, so the other row loops need it
   * filled in first.
   */
  public static int[] hitRowY;
  public static TextWrapper worldView;
  public static boolean hasWorld;
  public static boolean soundOn;
  public static int buttonWidth = 80;
  public static int buttonOffsetX = 60;
  public static int hitBaseX = 0;
  public static int hitWidth = 240;
  public static int hitHeight = 40;
  public static int bottomMargin = 40;
  /**
   * Equals the number of BUTTON_ indices (0 to 18), so each index has an entry in slotX and slotY.
   */
  public static int slotCount = 19;
  public static int[] slotX;
  public static int[] slotY;
  /**
   * The BUTTON_ values are indices into slotX and slotY, not key codes; onPressed maps each slot
   * to the key code it dispatches.
   */
  public static byte BUTTON_0 = 0;
  public static byte BUTTON_1 = 1;
  public static byte BUTTON_2 = 2;
  public static byte BUTTON_3 = 3;
  public static byte BUTTON_4 = 4;
  public static byte BUTTON_5 = 5;
  public static byte BUTTON_6 = 6;
  public static byte BUTTON_7 = 7;
  public static byte BUTTON_8 = 8;
  public static byte BUTTON_9 = 9;
  public static byte BUTTON_10 = 10;
  public static byte BUTTON_11 = 11;
  public static byte BUTTON_12 = 12;
  public static byte BUTTON_13 = 13;
  public static byte BUTTON_14 = 14;
  public static byte BUTTON_15 = 15;
  public static byte BUTTON_16 = 16;
  public static byte BUTTON_17 = 17;
  public static byte BUTTON_18 = 18;
  /**
   * Base box for hitTestSlot, which widens it by a margin on every side.
   */
  public static int buttonW = 60;
  public static int buttonH = 40;
  /**
   * Box size for the keypad tests in hitTestSlotBox's sibling hitTestSlotSmall; 45 pixels against
   * a 55-pixel slot pitch leaves a gap between neighbouring keys.
   */
  public static int smallW = 45;
  public static int smallH = 45;
  public static int clickRadius = 50;
  public static byte spacing = 12;
  /**
   * These images are fetched only while null, so repeated loadAssets calls reuse them.
   */
  public static PixelImage titleImage;
  public static PixelImage menuImage;
  public static PixelImage panelImage;
  /**
   * Created at load step 4 and registered as screen 5; step 7 resets it and step 9 depends on the
   * state machine built beside it.
   */
  public GameCanvas world;
  /**
   * Built at step 8 and passed with screen 0 when the screens are added at step 9.
   */
  GameOptions loadingOptions;
  public ScreenManager stateMachine;
  int loadPercent;
  public PlayerView playerView;
  private PixelImage splashLogo;
  private PixelImage splashGlow;
  int lastSound;
  /**
   * Created lazily by loadSounds with 8 channels; lifecycle events 1 and 5 disable and re-enable
   * it.
   */
  private SoundChannels touchButtons;
  /**
   * Set at load step 11, which falls during the splash; update and the running branch of paint do
   * nothing until then.
   */
  public boolean running;
  private boolean waitingStart;
  private boolean menuLoaded;
  byte keyState;
  /**
   * While true, paint drives loading and onPressed ignores input; it is cleared once loadStep
   * reaches 25.
   */
  boolean splashPhase;
  
  {
    // Runs before the constructor body each time a scene is built, so a new scene restarts loading
    // at step 0 with gameState 1 and clears paused.
    splashPhase = true;
    paused = false;
    GameCanvas.loadStep = 0;
    gameState = 1;
  }
  
  public GameScene(MidletApp app) {
    super(app);
    instance = this;
  }
  
  /**
   * Both edges are inclusive, so a width of 80 from left 0 accepts x from 0 to 80, which is 81
   * pixels; a negative width or height matches nothing.
   */
  public static boolean inRect(int x, int y, int left, int top, int width, int height) {
    if (x >= left && x <= left + width) {
      return y >= top && y <= top + height;
    } else {
      return false;
    }
  }
  
  /**
   * Needs GameCanvas.screenWidth and screenHeight set first, which is why it runs at load step 6.
   * Slot 0 sits bottom-left and slot 1 bottom-right; for example, a screen 480 by 800 puts slot 1
   * at (420, 760). Slot 18 sits at the top right, and slots 2 to 5 and 17 are at the origin.
   */
  public static void layoutSlots() {
    slotX = new int[slotCount];
    slotY = new int[slotCount];
    
    slotX[BUTTON_2] = 0;
    slotY[BUTTON_2] = 0;
    
    slotX[BUTTON_3] = 0;
    slotY[BUTTON_3] = 0;
    
    slotX[BUTTON_0] = 0;
    slotY[BUTTON_0] = GameCanvas.screenHeight - bottomMargin;
    slotX[BUTTON_1] = GameCanvas.screenWidth - buttonOffsetX;
    slotY[BUTTON_1] = GameCanvas.screenHeight - bottomMargin;
    
    slotX[BUTTON_4] = 0;
    slotY[BUTTON_4] = 0;
    slotX[BUTTON_5] = 0;
    slotY[BUTTON_5] = 0;
    
    slotX[BUTTON_17] = 0;
    slotY[BUTTON_17] = 0;
    slotX[BUTTON_18] = GameCanvas.screenWidth - 80;
    slotY[BUTTON_18] = 0;
    
    // Slots 6 to 16 form a keypad of rows of 4, 4 and 3 with a 55-pixel pitch; the third row is
    // shifted 28 pixels to centre it. The 600-wide grid is the other one moved 140 right and 200
    // down, for example slot 6 at (196, 406) against (56, 206).
    if (GameCanvas.screenWidth == 600) {
      slotX[BUTTON_6] = 196;
      slotY[BUTTON_6] = 406;
      slotX[BUTTON_7] = 251;
      slotY[BUTTON_7] = 406;
      slotX[BUTTON_8] = 306;
      slotY[BUTTON_8] = 406;
      slotX[BUTTON_9] = 361;
      slotY[BUTTON_9] = 406;
      slotX[BUTTON_10] = 196;
      slotY[BUTTON_10] = 461;
      slotX[BUTTON_11] = 251;
      slotY[BUTTON_11] = 461;
      slotX[BUTTON_12] = 306;
      slotY[BUTTON_12] = 461;
      slotX[BUTTON_13] = 361;
      slotY[BUTTON_13] = 461;
      slotX[BUTTON_14] = 224;
      slotY[BUTTON_14] = 516;
      slotX[BUTTON_15] = 279;
      slotY[BUTTON_15] = 516;
      slotX[BUTTON_16] = 334;
      slotY[BUTTON_16] = 516;
    } else {
      slotX[BUTTON_6] = 56;
      slotY[BUTTON_6] = 206;
      slotX[BUTTON_7] = 111;
      slotY[BUTTON_7] = 206;
      slotX[BUTTON_8] = 166;
      slotY[BUTTON_8] = 206;
      slotX[BUTTON_9] = 221;
      slotY[BUTTON_9] = 206;
      slotX[BUTTON_10] = 56;
      slotY[BUTTON_10] = 261;
      slotX[BUTTON_11] = 111;
      slotY[BUTTON_11] = 261;
      slotX[BUTTON_12] = 166;
      slotY[BUTTON_12] = 261;
      slotX[BUTTON_13] = 221;
      slotY[BUTTON_13] = 261;
      slotX[BUTTON_14] = 84;
      slotY[BUTTON_14] = 316;
      slotX[BUTTON_15] = 139;
      slotY[BUTTON_15] = 316;
      slotX[BUTTON_16] = 194;
      slotY[BUTTON_16] = 316;
    }
  }
  
  /**
   * Matches the full-width band of menu row number row.
   */
  private boolean hitTestMenu(int x, int y, int row) {
    return inRect(x, y, hitBaseX, hitRowY[row], hitWidth, hitHeight);
  }
  
  /**
   * For example, slot 0 at (0, 760) with margin 10 accepts x from -10 to 70 and y from 750 to 810,
   * because buttonW and buttonH each grow by twice the margin.
   */
  private boolean hitTestSlot(int x, int y, int slot, int margin) {
    return inRect(x, y, slotX[slot] - margin, slotY[slot] - margin, buttonW + margin * 2, buttonH + margin * 2);
  }
  
  /**
   * The box starts at the corner stored for this index in GameScreen.menuSlots and menuValues and
   * is a full screen wide and high, so it accepts any point right of and below that corner.
   */
  private boolean hitTestBoard(int x, int y, int index) {
    return inRect(x, y, GameScreen.menuSlots[index], GameScreen.menuValues[index], GameCanvas.screenWidth, GameCanvas.screenHeight);
  }
  
  /**
   * Tests a fixed 100 by 100 box from the slot's top-left corner.
   */
  private boolean hitTestSlotBox(int x, int y, int slot, int margin) {
    return inRect(x, y, slotX[slot], slotY[slot], 100, 100);
  }
  
  private boolean hitTestSlotSmall(int x, int y, int slot) {
    return inRect(x, y, slotX[slot], slotY[slot], smallW, smallH);
  }
  
  @Override
  public void onLifecycleEvent(int event) {
    if (event == 0) {
      this.setStage(1);
      GameCanvas.screenWidth = (short)screenWidth();
      GameCanvas.screenHeight = (short)screenHeight();
      // Swaps the sides so that width is never larger than height; for example, 800 by 480 becomes
      // width 480 and height 800.
      if (GameCanvas.screenWidth > GameCanvas.screenHeight) {
        GameCanvas.screenWidth = (short)screenHeight();
        GameCanvas.screenHeight = (short)screenWidth();
      }
    } else if (event == 1) {
      if (this.touchButtons != null) {
        this.touchButtons.stop(-1);
        this.touchButtons.setEnabled(false);
      }
      
      if (!this.splashPhase && GameCanvas.state != 16) {
        this.stateMachine.suspend();
      }
      
      if (this.splashPhase) {
        paused = true;
      }
    } else if (event == 2) {
      this.reloadResources();
      if (!this.splashPhase && GameCanvas.state != 16) {
        this.stateMachine.resume();
      }
    } else if (event == 5) {
      if (this.touchButtons != null) {
        this.touchButtons.setEnabled(true);
      }
    }
    
    super.onLifecycleEvent(event);
  }
  
  @Override
  public void update() {
    // Once running, state 16 runs updateLoading and skips input. Otherwise key 15 is re-sent as
    // pressed on every update while it is held.
    if (this.running) {
      if (GameCanvas.state != 16) {
        this.updateGame();
        if (this.isKeyHeld((byte)15)) {
          this.stateMachine.dispatchKeyPressed(15);
        }
       
        // At most one pointer event is taken per update. Only type 1 (press) and type 3 (release)
        // are acted on; any other type still updates keyState.
        if (PointerEventQueue.pollEvent()) {
          this.keyState = PointerEventQueue.getLastButton();
          switch(PointerEventQueue.getLastType()) {
            case 1:
              touchX = PointerEventQueue.getLastX();
              touchY = PointerEventQueue.getLastY();
              this.onPressed(touchX, touchY);
              touchHold = 0;
              break;
            case 3:
              touchX = PointerEventQueue.getLastX();
              touchY = PointerEventQueue.getLastY();
              this.onReleased(touchX, touchY);
              touchHold = 0;
          }
        }
      } else {
        this.updateLoading();
      }
    }
  }

  /**
   * Called from paint on every splash frame. Because paint advances loadStep after each call, each
   * numbered step block runs in exactly one frame. The gameState image block runs on every call
   * but only fetches images that are still null.
   */
  public void loadAssets() {
    GameCanvas.screenWidth = (short) this.screenWidth();
    GameCanvas.screenHeight = (short) this.screenHeight();
    // Same portrait normalisation as lifecycle event 0, so the 600-wide checks below compare the
    // shorter side.
    if (GameCanvas.screenWidth > GameCanvas.screenHeight) {
      GameCanvas.screenWidth = (short) this.screenHeight();
      GameCanvas.screenHeight = (short) this.screenWidth();
    }
    // load images for the current game state
    if (gameState == 1) {
      if (titleImage == null) {
        if (GameCanvas.screenWidth == 600) {
          titleImage = ResourceLoader.getImage(29697);
        } else {
          titleImage = ResourceLoader.getImage(29696);
        }
      }
      ResourceLoader.finishLoading();
    }
    else if (gameState == 2) {
      if (menuImage == null) {
        if (GameCanvas.screenWidth == 600) {
          menuImage = ResourceLoader.getImage(30721);
        } else {
          menuImage = ResourceLoader.getImage(30720);
        }
      }
      ResourceLoader.finishLoading();
    }
    else if (gameState == 3) {
      if (menuImage == null) {
        if (GameCanvas.screenWidth == 600) {
          menuImage = ResourceLoader.getImage(29697);
        } else {
          menuImage = ResourceLoader.getImage(29696);
        }
      }
      ResourceLoader.finishLoading();
    }
    else if (gameState == 4) {
      if (menuImage == null) {
        if (GameMIDlet.apacChange) {
          if (GameCanvas.screenWidth == 600) {
            menuImage = ResourceLoader.getImage(3076);
          } else {
            menuImage = ResourceLoader.getImage(3075);
          }
        } else {
          menuImage = ResourceLoader.getImage(3074);
        }
      }
      if (panelImage == null) {
        if (GameCanvas.screenWidth == 600) {
          panelImage = ResourceLoader.getImage(3073);
        } else {
          panelImage = ResourceLoader.getImage(3072);
        }
      }
      ResourceLoader.finishLoading();
    }
    // create game canvas and state machine
    if (GameCanvas.loadStep == 4) {
      this.menuLoaded = false;
      hasWorld = false;
      this.world = new GameCanvas();
      this.stateMachine = new ScreenManager();
      this.stateMachine.registerScreen(5, this.world);
    }
    // load frame sets
    if (GameCanvas.loadStep == 5) {
      if (GameCanvas.screenWidth == 600) {
        font = ResourceLoader.loadFrameSet(2049);
      } else {
        font = ResourceLoader.loadFrameSet(2048);
      }
      if (GameCanvas.screenWidth == 600) {
        onIconFrames = ResourceLoader.loadFrameSet(2051);
        offIconFrames = ResourceLoader.loadFrameSet(2053);
      } else {
        onIconFrames = ResourceLoader.loadFrameSet(2050);
        offIconFrames = ResourceLoader.loadFrameSet(2052);
      }
    }
    // measure heights, set up pointer input and slot layout
    if (GameCanvas.loadStep == 6) {
      // The font measured here supplies the heights that other drawing code uses.
      tileMap = new Font();
      tileMap.load(font);
      // Both heights are measured from the same font, and each is cast to a byte, so a
      // height above 127 wraps.
      GameCanvas.lineHeight = (byte) tileMap.getHeight();
      tileMap.load(font);
      GameCanvas.tileHeight = (byte) tileMap.getHeight();
      PointerEventQueue.setEnabled(true);
      PointerEventQueue.invert(false);
      // Pointer input is switched on together with the slot layout, so no press is hit-tested
      // against empty slotX or slotY.
      layoutSlots();
    }
    // create views
    if (GameCanvas.loadStep == 7) {
      // These views are built after the step 6 font and layout.
      worldView = new TextWrapper(this);
      this.world.reset();
      this.playerView = new PlayerView(this);
    }
    // set up touch buttons and screen options
    if (GameCanvas.loadStep == 8) {
      // The loading screen's options are fixed here: muted, fullscreen and a 70-millisecond
      // timeout.
      this.loadSounds();
      this.loadingOptions = new GameOptions();
      this.loadingOptions.muted = true;
      this.loadingOptions.fullscreen = true;
      this.loadingOptions.timeout = 70L;
    }
    // setup game state machine
    if (GameCanvas.loadStep == 9) {
      // Screen ids 0, 1 and 2 are the ids that GameCanvas.activeScreen is compared against in
      // onPressed and onReleased.
      this.stateMachine.addScreen(0, new LoadingScreen(), this.loadingOptions);
      this.stateMachine.addScreen(1, new GameMenu(), null);
      this.stateMachine.addScreen(2, new GameScreen(), null);
    }
    // activate the first screen and start
    if (GameCanvas.loadStep == 11) {
      // Step 10 has no block, so one frame passes between adding the screens and activating screen
      // 0. Steps 12 to 24 only repeat the image block.
      this.stateMachine.setScreenActive(0, true);
      GameCanvas.activeScreen = 0;
      this.waitingStart = false;
      this.running = true;
    }
  }

  public void loadSounds() {
    if (this.touchButtons == null) {
      // Channel 7 is given the same resource as channel 0 but with -1 as its third argument.
      this.touchButtons = new SoundChannels(this, 8);
    }

    // Each sound is added only if missing, so this can be called again after a reload without
    // creating duplicates.
    if (!this.touchButtons.has(0)) {
      this.touchButtons.add(0, 7169, 1, 1);
    }
    if (!this.touchButtons.has(1)) {
      this.touchButtons.add(1, 7168, 1, 1);
    }
    if (!this.touchButtons.has(4)) {
      this.touchButtons.add(4, 7170, 1, 1);
    }
    if (!this.touchButtons.has(5)) {
      this.touchButtons.add(5, 7172, 1, 1);
    }
    if (!this.touchButtons.has(6)) {
      this.touchButtons.add(6, 7171, 1, 1);
    }
    if (!this.touchButtons.has(7)) {
      this.touchButtons.add(7, 7169, -1, 1);
    }

    // Finishes any resource loads started by the adds above.
    ResourceLoader.finishLoading();
  }

  /**
   * Text of the current language's table.
   */
  public String getString(int id) {
    return audioPlayer.getString(id);
  }

  public void stopSounds() {
    // Does the same as lifecycle event 1 for sound; it is safe to call before loadSounds has run.
    if (this.touchButtons != null) {
      this.touchButtons.stop(-1);
      this.touchButtons.setEnabled(false);
    }
  }

  /**
   * Has no effect unless sound is on, and plays nothing while channel 0 is still playing.
   */
  public void playMusic(byte soundId) {
    if (soundOn) {
      // Builds the channels on first use, so music can start before load step 8 has run.
      if (this.touchButtons == null) {
        this.loadSounds();
      }

      if (!this.touchButtons.isPlaying(0)) {
        this.touchButtons.setEnabled(true);
        this.touchButtons.play(0, soundId);
        // Records the id only when playback actually starts.
        this.lastSound = soundId;
      }

    }
  }
  
  public void onPressed(int x, int y) {
    // The checks run in a fixed order and most return on the first match, so earlier targets win
    // where boxes overlap. While LoadingScreen.state is 4, a tap anywhere sends 21 and moves it to
    // 10. The bottom-left and bottom-right slots send 27 and 29, but only while GameCanvas has a
    // pending action or message other than -1.
    if (!this.splashPhase) {
      if (LoadingScreen.state == 4) {
        this.stateMachine.dispatchKeyPressed(21);
        LoadingScreen.state = 10;
      } else if (GameCanvas.pendingAction != -1 && hitTestSlot(x, y, BUTTON_0, 10)) {
        this.stateMachine.dispatchKeyPressed(27);
      } else if (GameCanvas.pendingMessage != -1 && hitTestSlot(x, y, BUTTON_1, 10)) {
        this.stateMachine.dispatchKeyPressed(29);
      } else {
        int row;
        if (GameCanvas.activeScreen == 1) {
          // Menu screens 0, 1, 7, 8 and 10 share row selection. A hit row is stored in
          // selectedIndex before 27 is sent, so the menu can read which row was chosen.
          if (GameMenu.currentScreen == 0 || GameMenu.currentScreen == 1 || GameMenu.currentScreen == 7 || GameMenu.currentScreen == 10 || GameMenu.currentScreen == 8) {
            
            for (row = 0; row < hitRowY.length; ++row) {
              if (this.hitTestMenu(x, y, row)) {
                // On menu screen 1, row 1 is ignored while world.logic reports no scores.
                if (GameMenu.currentScreen == 1 && row == 1 && !this.world.logic.hasScores()) {
                  return;
                }
                selectedIndex = row;
                this.stateMachine.dispatchKeyPressed(27);
                return;
              }
            }
            
            if (hitTestSlot(x, y, BUTTON_2, 10)) {
              this.stateMachine.dispatchKeyPressed(1);
              return;
            }
            
            if (hitTestSlot(x, y, BUTTON_3, 10)) {
              this.stateMachine.dispatchKeyPressed(6);
              return;
            }
            
            if (GameMenu.currentScreen == 7) {
              
              if (this.hitTestSlotBox(x, y, BUTTON_17, 0)) {
                this.stateMachine.dispatchKeyPressed(10);
                return;
              }
              
              if (this.hitTestSlotBox(x, y, BUTTON_18, 0)) {
                this.stateMachine.dispatchKeyPressed(3);
                return;
              }
            }
          }
          
          // Screens 2 and 3 use a margin of 20, which makes the corner targets 100 by 80.
          if (GameMenu.currentScreen == 2 || GameMenu.currentScreen == 3) {
            if (hitTestSlot(x, y, BUTTON_2, 20)) {
              this.stateMachine.dispatchKeyPressed(1);
              return;
            }
            
            if (hitTestSlot(x, y, BUTTON_3, 20)) {
              this.stateMachine.dispatchKeyPressed(6);
              return;
            }
          }
          
          if (GameMenu.currentScreen == 5) {
            if (hitTestSlot(x, y, BUTTON_4, 10)) {
              this.stateMachine.dispatchKeyPressed(2);
              return;
            }
            
            if (hitTestSlot(x, y, BUTTON_5, 10)) {
              this.stateMachine.dispatchKeyPressed(5);
              return;
            }
          }
        }
        
        if (GameCanvas.activeScreen == 2) {
          
          // In state 4 the board box, which runs to the bottom-right corner, takes the press as
          // key 21.
          if (GameCanvas.state == 4 && this.hitTestBoard(x, y, 5)) {
            this.stateMachine.dispatchKeyPressed(21);
            return;
          }
          
          if (GameCanvas.state == 2) {
            for (row = 0; row < hitRowY.length; ++row) {
              // When currentMenu is 3, the rows are skipped but the loop still falls through to
              // the corner slot tests.
              if (this.hitTestMenu(x, y, row) && GameScreen.currentMenu != 3) {
                selectedIndex = row;
                this.stateMachine.dispatchKeyPressed(27);
                return;
              }
            }
            
            if (hitTestSlot(x, y, BUTTON_2, 20)) {
              this.stateMachine.dispatchKeyPressed(1);
              return;
            }
            
            if (hitTestSlot(x, y, BUTTON_3, 20)) {
              this.stateMachine.dispatchKeyPressed(6);
              return;
            }
            
            if (GameScreen.currentMenu == 2) {
              if (hitTestSlot(x, y, BUTTON_2, 0)) {
                this.stateMachine.dispatchKeyPressed(1);
                return;
              }
              
              if (hitTestSlot(x, y, BUTTON_3, 0)) {
                this.stateMachine.dispatchKeyPressed(6);
                return;
              }
            }
          }
        }
        
        // The keypad tests do not return, but with 45-pixel boxes on a 55-pixel pitch at most one
        // slot can match. Slot 15 sends 16, slots 6 to 14 send 17 to 25, and slot 16 sends 3.
        // selectedSlot keeps the pressed key until onReleased clears slotSelected.
        if (GameCanvas.state == 15) {
          if (hitTestSlotSmall(x, y, BUTTON_15)) {
            this.stateMachine.dispatchKeyPressed(16);
            selectedSlot = BUTTON_15;
            slotSelected = true;
          }
          
          if (hitTestSlotSmall(x, y, BUTTON_6)) {
            this.stateMachine.dispatchKeyPressed(17);
            selectedSlot = BUTTON_6;
            slotSelected = true;
          }
          
          if (hitTestSlotSmall(x, y, BUTTON_7)) {
            this.stateMachine.dispatchKeyPressed(18);
            selectedSlot = BUTTON_7;
            slotSelected = true;
          }
          
          if (hitTestSlotSmall(x, y, BUTTON_8)) {
            this.stateMachine.dispatchKeyPressed(19);
            selectedSlot = BUTTON_8;
            slotSelected = true;
          }
          
          if (hitTestSlotSmall(x, y, BUTTON_9)) {
            this.stateMachine.dispatchKeyPressed(20);
            selectedSlot = BUTTON_9;
            slotSelected = true;
          }
          
          if (hitTestSlotSmall(x, y, BUTTON_10)) {
            this.stateMachine.dispatchKeyPressed(21);
            selectedSlot = BUTTON_10;
            slotSelected = true;
          }
          
          if (hitTestSlotSmall(x, y, BUTTON_11)) {
            this.stateMachine.dispatchKeyPressed(22);
            selectedSlot = BUTTON_11;
            slotSelected = true;
          }
          
          if (hitTestSlotSmall(x, y, BUTTON_12)) {
            this.stateMachine.dispatchKeyPressed(23);
            selectedSlot = BUTTON_12;
            slotSelected = true;
          }
          
          if (hitTestSlotSmall(x, y, BUTTON_13)) {
            this.stateMachine.dispatchKeyPressed(24);
            selectedSlot = BUTTON_13;
            slotSelected = true;
          }
          
          if (hitTestSlotSmall(x, y, BUTTON_14)) {
            this.stateMachine.dispatchKeyPressed(25);
            selectedSlot = BUTTON_14;
            slotSelected = true;
          }
          
          if (hitTestSlotSmall(x, y, BUTTON_16)) {
            this.stateMachine.dispatchKeyPressed(3);
            selectedSlot = BUTTON_16;
            slotSelected = true;
          }
        }
        
        // Loading-screen menu rows work like the GameMenu rows, including the score rule for row
        // 1.
        if (GameCanvas.activeScreen == 0 && LoadingScreen.state == 1 && hitRowY != null) {
          for (row = 0; row < hitRowY.length; ++row) {
            if (this.hitTestMenu(x, y, row)) {
              if (GameMenu.currentScreen == 1 && row == 1 && !this.world.logic.hasScores()) {
                return;
              }
              selectedIndex = row;
              this.stateMachine.dispatchKeyPressed(27);
              return;
            }
          }
          
          if (this.hitTestSlot(x, y, BUTTON_2, 20)) {
            this.stateMachine.dispatchKeyPressed(1);
            return;
          }
          
          if (this.hitTestSlot(x, y, BUTTON_3, 20)) {
            this.stateMachine.dispatchKeyPressed(6);
            return;
          }
        }
      }
    }
  }
  
  public void onReleased(int x, int y) {
    // Cleared first, so the highlight ends wherever the finger lifts.
    pendingDeselect = false;
    slotSelected = false;
    
    // The same boxes as the press, so every press of 27 or 29 gets its release
    if (this.hitTestSlot(x, y, BUTTON_0, 10)) {
      this.stateMachine.dispatchKeyReleased(27);
    }
    
    if (this.hitTestSlot(x, y, BUTTON_1, 10)) {
      this.stateMachine.dispatchKeyReleased(29);
    }
    
    int row;
    if (GameCanvas.activeScreen == 2) {
      
      // The release side of the board press in state 4.
      if (GameCanvas.state == 4 && this.hitTestBoard(x, y, 5)) {
        this.stateMachine.dispatchKeyReleased(21);
        return;
      }
      
      // Rows here skip the currentMenu 3 and score exclusions used on press, and the margin-20
      // corner tests are not repeated.
      if (GameCanvas.state == 2) {
        for (row = 0; row < hitRowY.length; ++row) {
          if (this.hitTestMenu(x, y, row)) {
            selectedIndex = row;
            this.stateMachine.dispatchKeyReleased(27);
            return;
          }
        }
        
        if (GameScreen.currentMenu == 2) {
          if (this.hitTestSlot(x, y, BUTTON_2, 0)) {
            this.stateMachine.dispatchKeyReleased(1);
            return;
          }
          
          if (this.hitTestSlot(x, y, BUTTON_3, 0)) {
            this.stateMachine.dispatchKeyReleased(6);
            return;
          }
        }
      }
    }
    
    // Sends the release code for each keypad key, matching the codes sent on press.
    if (GameCanvas.state == 15) {
      if (hitTestSlotSmall(x, y, BUTTON_15)) {
        this.stateMachine.dispatchKeyReleased(16);
      }
      
      if (hitTestSlotSmall(x, y, BUTTON_6)) {
        this.stateMachine.dispatchKeyReleased(17);
      }
      
      if (hitTestSlotSmall(x, y, BUTTON_7)) {
        this.stateMachine.dispatchKeyReleased(18);
      }
      
      if (hitTestSlotSmall(x, y, BUTTON_8)) {
        this.stateMachine.dispatchKeyReleased(19);
      }
      
      if (hitTestSlotSmall(x, y, BUTTON_9)) {
        this.stateMachine.dispatchKeyReleased(20);
      }
      
      if (hitTestSlotSmall(x, y, BUTTON_10)) {
        this.stateMachine.dispatchKeyReleased(21);
      }
      
      if (hitTestSlotSmall(x, y, BUTTON_11)) {
        this.stateMachine.dispatchKeyReleased(22);
      }
      
      if (hitTestSlotSmall(x, y, BUTTON_12)) {
        this.stateMachine.dispatchKeyReleased(23);
      }
      
      if (hitTestSlotSmall(x, y, BUTTON_13)) {
        this.stateMachine.dispatchKeyReleased(24);
      }
      
      if (hitTestSlotSmall(x, y, BUTTON_14)) {
        this.stateMachine.dispatchKeyReleased(25);
      }
      
      if (hitTestSlotSmall(x, y, BUTTON_16)) {
        this.stateMachine.dispatchKeyReleased(3);
      }
    }
  }
  
  @Override
  public void paint(Graphics g) {
    // Before the splash ends, paint does the loading work; after it ends, it only forwards drawing
    // to the screens, and only once running is set.
    if (!this.splashPhase) {
      if (this.running) {
        this.stateMachine.dispatchPaint(g);
      }
    } else {
      this.loadAssets();
      g.setColor(0);
      g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      
      if (GameCanvas.loadStep < 100) {
        // The step is capped at 100; the splash ends at 25, well before the cap.
        ++GameCanvas.loadStep;
      }
      
      // For example, step 10 gives 40 percent, and step 25 or more is clamped to 100.
      this.loadPercent = GameCanvas.loadStep * 100 / 25;
      
      if (this.loadPercent >= 100) {
        this.loadPercent = 100;
      }
      
      if (this.splashLogo == null || this.splashGlow == null) {
        this.splashLogo = ResourceLoader.getImage(38913);
        this.splashGlow = ResourceLoader.getImage(38912);
      }
      
      // Left edge of the centred logo plus 84 pixels; for example, a screen 480 wide and a logo
      // 300 wide give (180 >> 1) + 84 = 174.
      int clipX = (GameCanvas.screenWidth - this.splashLogo.getWidth() >> 1) + 84;
      short height = GameCanvas.screenHeight;
      this.splashLogo.getHeight();
      g.setColor(14625807);
      // Logo and glow are both drawn centred on the screen, so the clip is what limits how much of
      // the glow shows.
      g.drawImage(this.splashLogo, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      
      // reveal the glow image from the left as loading progresses
      if (this.loadPercent == 100) {
        g.setClip(clipX, 0, 139, GameCanvas.screenHeight);
      } else {
        // The revealed strip grows 5 pixels per step, so step 20 shows 100 pixels; at 100 percent
        // it becomes a fixed 139.
        g.setClip(clipX, 0, GameCanvas.loadStep * 5, GameCanvas.screenHeight);
      }
      
      g.drawImage(this.splashGlow, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      
      if (GameCanvas.loadStep >= 25) {
        // Step 11 has already set running, so the next paint goes to the state machine, and the
        // splash images are released.
        this.splashPhase = false;
        this.splashLogo = null;
        this.splashGlow = null;
      }
    }
  }

}
