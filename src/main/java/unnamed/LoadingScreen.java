/*
 * Runs the startup sequence through the static state byte: 1 is a language menu, 3 and 2 are timed
 * splash images, 5 is a sound prompt, 4 is a title screen with a blinking prompt, and 6 is a text
 * page that leads to the splashes. paint draws the current state and advances the timed ones, and
 * onKeyPressed handles keys per state. Each transition sets state first, then calls
 * onVisibilityChanged(false) to drop images and set up or tear down the menu, then
 * onLoadResources(false) to fetch the new state's images, so that order must be kept.
 */
package unnamed;

import main.GameMIDlet;

public class LoadingScreen extends BaseScreen {
   MenuView menu;
   GameScene theme = GameScene.instance;
   /**
    * Keeps MenuView.maxVisibleItems as it was before the menu changed it; it is written back when
    * a language is chosen.
    */
   byte savedMaxVisibleItems = 5;
   PixelImage footerImage;
   int[] saveData;
   GameCanvas canvas;
   public static byte state;
   int frameDuration = 30;
   /**
    * Shared blink counter for state 4; cycles from 0 up to frameTickMax and wraps.
    */
   public static int frameTick = 0;
   public static int frameTickMax = 20;
   PixelImage mainImage;
   /**
    * Animator time accumulated during the current timed splash; reset to 0 whenever the next state
    * begins.
    */
   int elapsed;
   int totalDuration = 3600;

   public LoadingScreen() {
      this.options.muted = true;
      this.options.timeout = 70L;
      this.elapsed = 0;
      // sharedData must already hold the GameCanvas when this screen is constructed, or the cast
      // fails.
      this.canvas = (GameCanvas)this.getSharedData();
      state = 1;
      GameCanvas.menuChoice = 0;
      // With a locale already set, texts load for locale index 0 and the language menu is skipped
      // in favour of a splash.
      if(GameMIDlet.instance.locale != null) {
         int language = GameMIDlet.instance.localeToTextTableId(0);
         GameScene.audioPlayer = ResourceLoader.loadTexts(language);
         this.theme.applyLanguage(language);
         if(GameMIDlet.clientLogoEnabled) {
            state = 3;
         } else {
            state = 2;
         }
      }
   }

   @Override
   public void paint(Graphics g) {
      // Clears the paused flag on every frame this screen draws.
      if(GameScene.paused) {
         GameScene.paused = false;
      }

      switch(state) {
      case 1:
         g.setColor(0, 0, 0);
         g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
         // The menu is created only by onVisibilityChanged or onLoadResources in state 1, so one
         // of them must run before the first paint.
         this.menu.drawPage(g, state);
         this.canvas.drawSoftKeys(-1, -1, g, false);
         break;
      case 2:
         GameCanvas.animator.update();
         // long frame gaps are not counted
         if(GameCanvas.animator.getElapsed() > 1000) {
            this.elapsed += 0;
         } else {
            this.elapsed += GameCanvas.animator.getElapsed();
         }

         // The splash ends after 3600 accumulated units; for example, steady gaps of 40 reach it
         // after 90 frames. It then moves to the sound prompt.
         if(this.elapsed >= this.totalDuration) {
            this.elapsed = 0;
            state = 5;
            // Drop the splash image, then load resources for state 5.
            this.onVisibilityChanged(false);
            this.onLoadResources(false);
            break;
         }

         g.setColor(255, 255, 255);
         g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
         g.drawImage(this.mainImage, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
         break;
      case 3:
         GameCanvas.animator.update();
         if(GameCanvas.animator.getElapsed() > 1000) {
            this.elapsed += 0;
         } else {
            this.elapsed += GameCanvas.animator.getElapsed();
         }

         if(this.elapsed >= this.totalDuration) {
            this.elapsed = 0;
            // With the client logo, state 3 runs its full duration and then state 2 runs another,
            // so the splashes take twice totalDuration.
            state = 2;
            this.onVisibilityChanged(false);
            this.onLoadResources(false);
            break;
         }

         g.setColor(255, 255, 255);
         g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
         g.drawImage(this.mainImage, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
         break;
      case 4:
         g.setColor(0);
         g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
         g.drawImage(this.mainImage, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
         // With frameTickMax 20 the counter runs from 0 to 20 and wraps. The prompt below shows
         // while it is 10 to 20, which is 11 of every 21 frames.
         if(frameTick < frameTickMax) {
            frameTick++;
         } else {
            frameTick = 0;
         }

         g.setColor(0);
         // Blacks out a footer-height band at the bottom before drawing footerImage centred
         // against the bottom edge.
         g.fillRect(0, GameCanvas.screenHeight - this.footerImage.getHeight(), GameCanvas.screenWidth, this.footerImage.getHeight());
         g.drawImage(this.footerImage, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight, 33);
         // the prompt blinks: shown during the second half of each cycle
         if(frameTick >= frameTickMax >> 1) {
            // On 600-wide screens the prompt sits at the footer's top; otherwise it sits one
            // footer height higher.
            if(GameCanvas.screenWidth == 600) {
               GameScene.tileMap.drawString(g, GameScene.audioPlayer.getString(57), GameCanvas.screenWidth - GameScene.tileMap.stringWidth(GameScene.audioPlayer.getString(57)) >> 1, GameCanvas.screenHeight - this.footerImage.getHeight(), 36);
               break;
            }

            GameScene.tileMap.drawString(g, GameScene.audioPlayer.getString(57), GameCanvas.screenWidth - GameScene.tileMap.stringWidth(GameScene.audioPlayer.getString(57)) >> 1, GameCanvas.screenHeight - this.footerImage.getHeight() * 2, 36);
         }
         break;
      case 5:
         g.setColor(0);
         g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
         GameScene.tileMap.setFrameSet(GameScene.font);
         // Shows text 9 above mid-screen; keys 27 and 29 answer it in onKeyPressed.
         GameScene.tileMap.drawString(g, GameScene.audioPlayer.getString(9), GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - GameCanvas.lineHeight, 17);
         this.canvas.drawSoftKeys(2, 3, g, false);
         break;
      case 6:
         g.setColor(0, 0, 0);
         g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
         GameScene.tileMap.setFrameSet(GameScene.font);
         // The game name and text 73 are wrapped to screen width and centred vertically.
         GameScene.worldView.wrap(GameScene.tileMap, GameMIDlet.gameName + " " + GameScene.audioPlayer.getString(73), GameCanvas.screenWidth);
         GameScene.worldView.draw(g, 0, GameCanvas.screenHeight - GameScene.worldView.getHeight() >> 1, 17);
         this.canvas.drawSoftKeys(2, -1, g, false);
         break;
      default:
         break;
      }
   }

   @Override
   public void onVisibilityChanged(boolean keepResources) {
      // With keepResources true nothing is released. Otherwise both images and the shared title
      // image are dropped.
      if(!keepResources) {
         if(this.mainImage != null) {
            this.mainImage = null;
         }

         if(this.footerImage != null) {
            this.footerImage = null;
         }

         if(GameScene.titleImage != null) {
            GameScene.titleImage = null;
         }

         // In state 1 a missing menu is created with 4 visible items, after saving the old limit.
         // In any other state the menu is destroyed, menuChoice is reset, and a new ScreenLayout
         // is constructed and not kept.
         if(state == 1) {
            if(this.menu == null) {
               this.savedMaxVisibleItems = (byte)MenuView.maxVisibleItems;
               MenuView.maxVisibleItems = 4;
               this.menu = new MenuView(this.canvas);
            }
         } else {
            if(this.menu != null) {
               this.menu.destroy();
               this.menu = null;
            }

            GameCanvas.menuChoice = 0;
            new ScreenLayout();
         }
      }
   }

   @Override
   public void onLoadResources(boolean keepResources) {
      // Reset on every call, even when keepResources is true.
      GameCanvas.animator.reset();
      if(!keepResources) {
         if(state == 1) {
            if(this.menu == null) {
               // Only reached when no menu exists yet. A menu made earlier by onVisibilityChanged
               // keeps its limit of 4 rather than 6.
               this.savedMaxVisibleItems = (byte)MenuView.maxVisibleItems;
               MenuView.maxVisibleItems = 6;
               this.menu = new MenuView(this.canvas);
            }

            // The number of locale codes sets the number of menu items.
            this.saveData = GameMIDlet.instance.localeCodes;
            int count = this.saveData.length;
            this.menu.init(7, 12);
            this.menu.positionTitle(count);
            this.menu.setMenu(state, this.saveData, null, -1, -1, count, -1, -1, -1, -1);
            this.menu.layoutItems(state, this.saveData, count);
         } else if(state == 2) {
            if(this.mainImage == null) {
               // Each image is chosen by id, with a separate id for 600-wide screens; the same
               // pattern repeats for states 3 and 4.
               if(GameCanvas.screenWidth == 600) {
                  this.mainImage = ResourceLoader.getImage(30721);
               } else {
                  this.mainImage = ResourceLoader.getImage(30720);
               }
            }

            // finishLoading follows each batch of getImage calls. State 5 calls it without
            // requesting any image.
            ResourceLoader.finishLoading();
         } else if(state == 3) {
            if(this.mainImage == null) {
               if(GameCanvas.screenWidth == 600) {
                  this.mainImage = ResourceLoader.getImage(29697);
               } else {
                  this.mainImage = ResourceLoader.getImage(29696);
               }
            }

            ResourceLoader.finishLoading();
         } else if(state == 5) {
            ResourceLoader.finishLoading();
         } else if(state == 4) {
            if(this.mainImage == null) {
               // With apacChange the title image depends on screen width; otherwise one image
               // serves every width.
               if(GameMIDlet.apacChange) {
                  if(GameCanvas.screenWidth == 600) {
                     this.mainImage = ResourceLoader.getImage(3076);
                  } else {
                     this.mainImage = ResourceLoader.getImage(3075);
                  }
               } else {
                  this.mainImage = ResourceLoader.getImage(3074);
               }
            }

            if(this.footerImage == null) {
               if(GameCanvas.screenWidth == 600) {
                  this.footerImage = ResourceLoader.getImage(3073);
               } else {
                  this.footerImage = ResourceLoader.getImage(3072);
               }
            }

            ResourceLoader.finishLoading();
         }
      }
   }

   @Override
   protected void onKeyPressed(int keyCode) {
      // Key 15 quits from any state, and the state switch below still runs afterwards.
      if(keyCode == 15) {
         this.theme.running = false;
         this.theme.changeState(Engine.STAGE_QUIT);
      }

      switch(state) {
      case 1:
         // Read before the navigation keys are handled, so it reflects the highlight before this
         // press. For example, selectedIndex 2 with first visible index 3 picks locale 5.
         GameCanvas.menuChoice = GameScene.selectedIndex + this.menu.visibleIndices[0];
         switch(keyCode) {
         // Keys 1 and 18 move up, 6 and 24 move down, and 21 and 27 confirm the language.
         case 1:
         case 18:
            this.menu.selectPrevious(state);
            break;
         case 6:
         case 24:
            this.menu.selectNext(state);
            break;
         case 21:
         case 27:
            int language = GameMIDlet.instance.localeToTextTableId(GameCanvas.menuChoice);
            GameScene.audioPlayer = ResourceLoader.loadTexts(language);
            this.theme.applyLanguage(language);
            if(GameMIDlet.clientLogoEnabled) {
               state = 3;
            } else {
               state = 2;
            }

            // The previous item limit is restored before the menu is torn down.
            MenuView.maxVisibleItems = this.savedMaxVisibleItems;
            this.onVisibilityChanged(false);
            this.onLoadResources(false);
            break;
         default:
            break;
         }
         break;
      case 4:
         switch(keyCode) {
         case 21:
            // Left as a touch leaves it (GameScene.onPressed), so a later touch is not taken as fire.
            state = 10;
            // setActiveScreen already stores 1 into GameCanvas.activeScreen; the next line sets it
            // again.
            this.setActiveScreen(1, true);
            GameCanvas.activeScreen = 1;
            this.theme.startGame();
            this.theme.playMusic((byte)0);
            break;
         default:
            break;
         }
         break;
      case 5:
         switch(keyCode) {
         case 27:
            // Key 27 turns sound on (option 10) and starts music; key 29 turns it off (option 11)
            // and starts none. Either key leads to the title screen.
            GameCanvas.soundOption = 10;
            GameScene.soundOn = true;
            this.elapsed = 0;
            state = 4;
            this.onVisibilityChanged(false);
            this.onLoadResources(false);
            this.theme.playMusic((byte)0);
            break;
         case 29:
            GameScene.soundOn = false;
            GameCanvas.soundOption = 11;
            this.elapsed = 0;
            state = 4;
            this.onVisibilityChanged(false);
            this.onLoadResources(false);
            break;
         default:
            break;
         }
         break;
      case 6:
         switch(keyCode) {
         case 27:
            // Leaves state 6 only on key 27, going to a splash chosen the same way as in the
            // constructor.
            if(GameMIDlet.clientLogoEnabled) {
               state = 3;
            } else {
               state = 2;
            }

            this.onVisibilityChanged(false);
            this.onLoadResources(false);
            break;
         default:
            break;
         }
         break;
      default:
         break;
      }
   }

   @Override
   public void destroy() {
   }
}
