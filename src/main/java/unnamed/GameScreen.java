/*
 * Runs the in-game screen as a state machine on GameCanvas.state: paint() dispatches each frame
 * through drawState, and onKeyPressed() moves between states such as play (4), pause menu (2),
 * round result (11), continue prompt (12), stage screen (22), end screen (10) and score entry or
 * upload (15, 17, 19, 20). In state 4 each frame draws the layers, player and enemies, then
 * runGameFrame tests collisions and moves the scroll. Images load lazily, only into empty slots. A
 * stage change therefore needs clearCache before loadAssets, and layoutSprites must come after
 * loadAssets because it reads image sizes. Most progress is kept in statics on GameCanvas and
 * GameScene that other screens also read.
 */
package unnamed;

import main.GameMIDlet;

public class GameScreen extends BaseScreen {
    /**
     * Pause-menu view shared through a static; it is created in onLoadResources on a fresh load,
     * so showMenu, handleMenuKey and drawState need that call to have run first.
     */
    public static MenuView menu;
    /**
     * Id of the menu now shown; showMenu builds menus 0, 2 and 3, and handleMenuKey and the
     * up/down keys branch on this value.
     */
    public static int currentMenu;
    public static int menuState;
    public static int[] menuSlots = new int[7];
    public static int[] menuValues = new int[7];
    public static int cellWidth = 30;
    public static int cellHeight = 30;
    boolean needsRedraw;
    int pendingScore;
    /**
     * Id that was current before the last showMenu call.
     */
    int previousMenu;
    /**
     * Stage backdrop drawn centred at the top; it is null until loadImages runs and is set back to
     * null by clearCache or resetForState(18).
     */
    PixelImage background;
    PixelImage hudImage;
    int loadingPercent;
    boolean blinkPhase = true;
    GameCanvas game = (GameCanvas) getSharedData();
    GameScene resources;
    /**
     * Frame counter for updateSprites; it returns to 0 once it passes screenHeight and paces the
     * slow layers through ticks % |frameX|.
     */
    int ticks;
    ObstacleSpawner level;
    Player player;
    /**
     * Background layers, one per index below PlayerConfig.modeFour. Each Layer uses frameWidth as
     * x, frameHeight as y, frameX as scroll speed and transparent as the flag for wrap-around
     * drawing.
     */
    Layer[] sprites;
    /**
     * Background task started from state 19; the cancel paths in states 17 and 20 clear its
     * finished flag and thread so that it can be started again.
     */
    LoadingTask store;

    /**
     * Wires level and player together in a fixed order: the spawner gets the player first, then
     * the player copies the spawner's stage. Every Layer is created up front so that later code
     * can test sprites[i].image without checking the Layer itself for null.
     */
    public GameScreen() {
        this.options.fullscreen = true;
        this.resources = GameScene.instance;
        this.game = (GameCanvas) getSharedData();
        this.ticks = 0;
        this.level = new ObstacleSpawner();
        this.player = new Player(this.resources);
        this.level.setGameState(this.player);
        this.player.pending = this.level.stage;
        this.level.frameIndex = GameCanvas.roundScore;
        // The array size and the layer indices used elsewhere (0, modeOneAlt, modeTwo, modeThree)
        // all come from PlayerConfig, so they must stay below modeFour.
        this.sprites = new Layer[PlayerConfig.modeFour];
        for (int i = 0; i < PlayerConfig.modeFour; i++) {
            this.sprites[i] = new Layer();
        }
        this.store = new LoadingTask(this.game);
    }

    @Override
    public void paint(Graphics g) {
        // State 16 shows a loading bar that switches to state 4 once full; every other state first
        // advances the shared animator and then draws through drawState.
        if (GameCanvas.state != 16) {
            GameCanvas.animator.update();
            drawState(g);
        } else {
            drawLoading(g);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * Acts on the selected entry of the current menu. Menu 0 runs an action chosen by the item's
     * text id, menu 3 leaves for screen 1 and menu 1 restarts the stage. Unless the entry resumed
     * play, the menu's next-menu link is followed afterwards, and the selection is reset only when
     * that link leads to a different menu.
     */
    public void handleMenuKey(int key) {
        int handled = 0;
        switch (currentMenu) {
            case 0: {
                // The absolute item index is the on-screen selection plus the index of the first
                // visible item, so a scrolled list still picks the right entry; e.g. selection 1
                // with first visible item 2 gives item 3.
                menu.menus[currentMenu].selectedIndex = GameScene.selectedIndex + menu.visibleIndices[0];
                // Text ids -1 and -2 take no action here but still go on to the next-menu lookup
                // below.
                if (menu.items[menu.menus[currentMenu].selectedIndex].textId == -1) break;
                if (menu.items[menu.menus[currentMenu].selectedIndex].textId == -2) break;
                switch (menu.items[menu.menus[currentMenu].selectedIndex].textId) {
                    // Text id 22 resumes play. It reloads any released images, frees the menu
                    // images through resetForState(4), restarts the in-game music when enabled and
                    // clears the pending action and message. Setting handled to 1 stops the menu
                    // link from being followed afterwards.
                    case 22: {
                        GameCanvas.animator.reset();
                        loadImages();
                        GameCanvas.state = 4;
                        this.resetForState(GameCanvas.state);
                        if (GameScene.soundOn) {
                            this.resources.stopSounds();
                            if (GameMIDlet.ingameThemeSound) {
                                this.resources.playMusic((byte) 7);
                            }
                        }
                        GameCanvas.pendingAction = -1;
                        GameCanvas.pendingMessage = -1;
                        handled = 1;
                        break;
                    }
                    // The sound entry alternates between ids 11 and 10. Choosing 11 turns sound on
                    // and stores 10 as the next label; choosing 10 turns it off and stores 11.
                    // showMenu puts soundOption into menu 0's items, so the label flips when the
                    // menu is rebuilt.
                    case 11: {
                        GameCanvas.soundOption = 10;
                        GameScene.soundOn = true;
                        this.resources.stopSounds();
                        this.resources.playMusic((byte) 4);
                        break;
                    }
                    case 10: {
                        GameCanvas.soundOption = 11;
                        GameScene.soundOn = false;
                        this.resources.stopSounds();
                        break;
                    }
                }
                break;
            }
            case 3: {
                // onKeyPressed calls this method with keys 21, 8 or 27, so in this menu only 27
                // gets past this check.
                if (key == 21 || key == 8) return;
                // Leaves for screen 1 after releasing the menu images, then drops this screen's
                // stage images.
                GameMenu.currentScreen = 0;
                this.resetForState(4);
                GameCanvas.savedIndex = 0;
                this.setActiveScreen(1, true);
                this.clearCache();
                break;
            }
            case 1: {
                if (key == 21 || key == 8) return;
                // Restarts the stage stored in GameCanvas.savedStage with full tries and a zero
                // round score. Images are released first so that loadAssets loads that stage's
                // art, and layoutSprites runs after loadAssets because it reads image sizes.
                GameCanvas.state = 16;
                GameCanvas.state = 4;
                this.level.stage = GameCanvas.savedStage;
                this.clearCache();
                this.level.releaseEffectSheet();
                this.level.releaseResources();
                this.level.resetCounters();
                this.loadAssets();
                this.layoutSprites();
                this.options.timeout = 37L;
                this.needsRedraw = true;
                this.level.resetCounters();
                this.player.releaseSprite();
                this.player.ensureSprite();
                this.player.reset();
                this.pendingScore = 0;
                GameCanvas.roundScore = 0;
                this.level.scrollOffset = 0;
                this.player.tries = PlayerConfig.startTries;
                if (GameScene.soundOn) {
                    this.resources.stopSounds();
                    if (GameMIDlet.ingameThemeSound) {
                        this.resources.playMusic((byte) 7);
                    }
                }
                break;
            }
        }
        System.out.println("currentIngameMenu :" + currentMenu);
        if (handled == 0 && menu.hasNextMenu(currentMenu)) {
            int nextId = menu.getNextMenu(currentMenu);
            // Passing nextId != currentMenu keeps the selection when the link points back to the
            // same menu, e.g. after the sound entry of menu 0.
            this.showMenu(nextId, nextId != currentMenu);
        }
    }

    /**
     * Frees images for a state. State 4 releases the menu images before play resumes. State 18
     * drops the backdrop, HUD icon and layer images before the menu shows, so loadImages must run
     * again before drawBackground or drawSprites. Other states do nothing.
     */
    void resetForState(int state) {
        switch (state) {
            case 4: {
                menu.releaseImages();
                break;
            }
            case 18: {
                if (this.hudImage != null) {
                    this.hudImage = null;
                }
                if (this.background != null) {
                    this.background = null;
                }
                for (int i = 0; i < PlayerConfig.modeFour; ++i) {
                    if (this.sprites[i].image == null) continue;
                    this.sprites[i].image = null;
                }
                break;
            }
        }
    }

    /**
     * Wraps a layer's y. For player types 2, 5 and 9, where updateSprites moves layers upward, the
     * layer jumps to screenHeight; for every other type it returns to 0.
     */
    void setSpriteOnGround(int index) {
        switch (this.player.state.type) {
            case 2:
            case 5:
            case 9: {
                this.sprites[index].frameHeight = GameCanvas.screenHeight;
                break;
            }
            default: {
                this.sprites[index].frameHeight = 0;
            }
        }
    }

    public void updateFrame() {
    }

    /**
     * Marks the finished stage unlocked, moves to the next one and stores it, with the running
     * total, as the restart point. checkWaveProgress calls applyScore first, so savedScore already
     * includes this stage; e.g. a total of 300 plus a round of 150 gives savedScore 450, which
     * finishRound restores when every try is lost.
     */
    void nextLevel() {
        GameCanvas.unlocked[this.level.stage] = true;
        ++this.level.stage;
        GameCanvas.roundScore = 0;
        GameCanvas.savedStage = this.level.stage;
        this.game.savedScore = GameCanvas.totalScore;
        this.game.logic.saveScores();
    }

    /**
     * Starts the stage that nextLevel moved to; it is reached from the stage screen (state 22) on
     * keys 21, 8 or 27.
     */
    void restartLevel() {
        // loadImages has art only for stages 0 to 2, so any higher stage is held at 2; e.g. stage
        // 3 becomes 2.
        if (this.level.stage > 2) {
            this.level.stage = 2;
        }
        // clearCache must come before loadAssets: loadImages fills only null slots, so without it
        // the previous stage's art would stay.
        this.clearCache();
        this.loadAssets();
        this.layoutSprites();
        this.level.resetCounters();
        this.player.releaseSprite();
        this.player.ensureSprite();
        this.player.reset();
        this.player.tries = PlayerConfig.startTries;
        GameCanvas.state = 4;
        if (GameScene.soundOn) {
            this.resources.stopSounds();
            if (GameMIDlet.ingameThemeSound) {
                this.resources.playMusic((byte) 7);
            }
        }
    }

    /**
     * Drops the backdrop, HUD icon and every layer image, and has the spawner release its own
     * resources, so the next loadImages call loads fresh art for the current stage.
     */
    void clearCache() {
        if (this.hudImage != null) {
            this.hudImage = null;
        }
        if (this.background != null) {
            this.background = null;
        }
        for (int i = 0; i < PlayerConfig.modeFour; ++i) {
            if (this.sprites[i].image == null) continue;
            this.sprites[i].image = null;
        }
        this.level.releaseResources();
    }

    /**
     * Screen images load first, then the spawner's images, and then one enemy is activated so the
     * field is not empty at the start.
     */
    void loadAssets() {
        this.loadImages();
        this.level.loadImages();
        this.level.activateFirstEnemy();
    }

    /**
     * Fills each empty image slot with the art for the current stage, taking the second id of each
     * pair when screenWidth is 600. Slots that already hold an image are kept. A stage outside 0
     * to 2 leaves the slots empty, so the stage must be in that range before layoutSprites reads
     * their sizes.
     */
    void loadImages() {
        if (this.background == null) {
            if (this.level.stage == 0) {
                this.background = GameCanvas.screenWidth == 600 ? ResourceLoader.getImage(23553) : ResourceLoader.getImage(23552);
            } else if (this.level.stage == 1) {
                this.background = GameCanvas.screenWidth == 600 ? ResourceLoader.getImage(26625) : ResourceLoader.getImage(26624);
            } else if (this.level.stage == 2) {
                this.background = GameCanvas.screenWidth == 600 ? ResourceLoader.getImage(24577) : ResourceLoader.getImage(24576);
            }
        }
        // The layers at modeTwo and modeThree load the same resource for each stage; layoutSprites
        // gives them different positions and speeds.
        if (this.sprites[PlayerConfig.modeTwo].image == null) {
            if (this.level.stage == 0) {
                this.sprites[PlayerConfig.modeTwo].image = GameCanvas.screenWidth == 600 ? ResourceLoader.getImage(22531) : ResourceLoader.getImage(22530);
            } else if (this.level.stage == 1) {
                this.sprites[PlayerConfig.modeTwo].image = GameCanvas.screenWidth == 600 ? ResourceLoader.getImage(13317) : ResourceLoader.getImage(13316);
            } else if (this.level.stage == 2) {
                this.sprites[PlayerConfig.modeTwo].image = GameCanvas.screenWidth == 600 ? ResourceLoader.getImage(14341) : ResourceLoader.getImage(14340);
            }
        }
        if (this.sprites[PlayerConfig.modeThree].image == null) {
            if (this.level.stage == 0) {
                this.sprites[PlayerConfig.modeThree].image = GameCanvas.screenWidth == 600 ? ResourceLoader.getImage(22531) : ResourceLoader.getImage(22530);
            } else if (this.level.stage == 1) {
                this.sprites[PlayerConfig.modeThree].image = GameCanvas.screenWidth == 600 ? ResourceLoader.getImage(13317) : ResourceLoader.getImage(13316);
            } else if (this.level.stage == 2) {
                this.sprites[PlayerConfig.modeThree].image = GameCanvas.screenWidth == 600 ? ResourceLoader.getImage(14341) : ResourceLoader.getImage(14340);
            }
        }
        if (this.sprites[0].image == null) {
            if (this.level.stage == 0) {
                this.sprites[0].image = GameCanvas.screenWidth == 600 ? ResourceLoader.getImage(20481) : ResourceLoader.getImage(20480);
            } else if (this.level.stage == 1) {
                this.sprites[0].image = GameCanvas.screenWidth == 600 ? ResourceLoader.getImage(27649) : ResourceLoader.getImage(27648);
            } else if (this.level.stage == 2) {
                this.sprites[0].image = GameCanvas.screenWidth == 600 ? ResourceLoader.getImage(25601) : ResourceLoader.getImage(25600);
            }
        }
        if (this.sprites[PlayerConfig.modeOneAlt].image == null) {
            if (this.level.stage == 0) {
                this.sprites[PlayerConfig.modeOneAlt].image = GameCanvas.screenWidth == 600 ? ResourceLoader.getImage(20483) : ResourceLoader.getImage(20482);
            } else if (this.level.stage == 1) {
                this.sprites[PlayerConfig.modeOneAlt].image = GameCanvas.screenWidth == 600 ? ResourceLoader.getImage(27651) : ResourceLoader.getImage(27650);
            } else if (this.level.stage == 2) {
                this.sprites[PlayerConfig.modeOneAlt].image = GameCanvas.screenWidth == 600 ? ResourceLoader.getImage(25603) : ResourceLoader.getImage(25602);
            }
        }
        // The HUD icon is the same on every stage, so it does not depend on the stage.
        if (this.hudImage == null) {
            this.hudImage = ResourceLoader.getImage(18432);
        }
    }

    /**
     * Every listed key returns at once and no other key is handled, so key releases have no effect
     * on this screen.
     */
    @Override
    public void onKeyReleased(int keyCode) {
        switch (keyCode) {
            case 1:
            case 18: {
                return;
            }
            case 6:
            case 24: {
                return;
            }
            case 2:
            case 20: {
                return;
            }
            case 5:
            case 22: {
                return;
            }
        }
    }

    /**
     * A fresh load (fromResume false) builds the menu view and starts a round. A resume while in
     * play (state 4) pauses into menu 0 instead. A resume in any other state changes nothing.
     */
    @Override
    public void onLoadResources(boolean fromResume) {
        if (!fromResume) {
            GameMenu.updateLayout();
            // The menu view must exist before showMenu, which fills menu.menus for the given id.
            menu = new MenuView(this.game);
            menu.init(7, 4);
            this.showMenu(0, true);
            menuState = 0;
            // Mode 1 starts at GameCanvas.startStage. Mode 0 starts at stage 0, or at
            // GameCanvas.level - 1 when the cheat was entered; e.g. level 3 gives stage 2.
            if (GameCanvas.gameMode == 1) {
                this.level.stage = GameCanvas.startStage;
                GameCanvas.state = 4;
            } else if (GameCanvas.gameMode == 0) {
                this.level.stage = 0;
                if (GameMenu.cheatEntered) {
                    this.level.stage = (byte) (GameCanvas.level - 1);
                }
                GameCanvas.state = 4;
                if (GameScene.soundOn) {
                    this.resources.stopSounds();
                    if (GameMIDlet.ingameThemeSound) {
                        this.resources.playMusic((byte) 7);
                    }
                }
            }
            // A mode 0 run with a saved stage above 0 opens the continue prompt (state 12) at that
            // stage. The prompt text is wrapped to the screen width minus two bar sizes. bottomY
            // centres it; the shift binds last, so e.g. (320 - 20 - 60) >> 1 gives 120.
            if (GameCanvas.savedStage > 0 && GameCanvas.gameMode == 0) {
                GameScene.worldView.wrap(GameScene.tileMap, GameScene.audioPlayer.getString(59), GameCanvas.screenWidth - (MenuView.barSize << 1));
                MenuView.barOffset = GameScene.worldView.getHeight();
                MenuView.bottomY = GameCanvas.screenHeight - GameCanvas.bottomMargin - MenuView.barOffset >> 1;
                GameCanvas.state = 12;
                this.level.stage = GameCanvas.savedStage;
                this.resources.stopSounds();
            }
            // Images load before layoutSprites, which reads their widths and heights.
            this.loadAssets();
            this.layoutSprites();
            // Sets the frame timeout to 37 ms for gameplay.
            this.options.timeout = 37L;
            this.needsRedraw = true;
            this.level.resetCounters();
            this.player.releaseSprite();
            this.player.ensureSprite();
            this.player.reset();
            this.pendingScore = 0;
            GameCanvas.roundScore = 0;
            this.level.scrollOffset = 0;
            // Every fresh round starts with PlayerConfig.startTries tries, a zero round score and
            // scroll offset 0.
            this.player.tries = PlayerConfig.startTries;
        } else if (GameCanvas.state == 4) {
            // Pauses as if key 27 were pressed in play: sounds stop, state 18 is set briefly so
            // the game images are dropped, then menu 0 opens in state 2.
            this.resources.stopSounds();
            GameCanvas.state = 18;
            this.resetForState(GameCanvas.state);
            menu.loadImages();
            this.showMenu(0, true);
            GameCanvas.state = 2;
        }
    }

    /**
     * Places the layers for a new round. Every layer starts at x 0, y 0 and transparent. The
     * modeTwo and modeThree layers then get their speeds from PlayerConfig, while layers 0 and
     * modeOneAlt get speeds -4 and -7, are drawn once without wrap-around and sit on the bottom
     * edge.
     */
    void layoutSprites() {
        for (int i = 0; i < PlayerConfig.modeFour; ++i) {
            this.sprites[i].frameWidth = 0;
            this.sprites[i].transparent = true;
            this.sprites[i].frameY = 0;
        }
        this.sprites[PlayerConfig.modeTwo].frameX = PlayerConfig.endY;
        this.sprites[PlayerConfig.modeThree].frameX = PlayerConfig.maxLevel;
        // Right-aligns the layer: x = screenWidth - image width, e.g. 240 - 180 = 60.
        this.sprites[PlayerConfig.modeThree].frameWidth = GameCanvas.screenWidth - this.sprites[PlayerConfig.modeThree].image.getWidth();
        this.sprites[0].frameX = -4;
        // Bottom-aligns the layer: y = screenHeight - image height, e.g. 320 - 120 = 200.
        this.sprites[0].frameHeight = GameCanvas.screenHeight - this.sprites[0].image.getHeight();
        this.sprites[0].transparent = false;
        this.sprites[PlayerConfig.modeOneAlt].frameX = -7;
        this.sprites[PlayerConfig.modeOneAlt].transparent = false;
        this.sprites[PlayerConfig.modeOneAlt].frameHeight = GameCanvas.screenHeight - this.sprites[PlayerConfig.modeOneAlt].image.getHeight();
        // frameY of layer 0 stores how much wider its image is than the modeOneAlt image; e.g.
        // widths 300 and 260 give 40.
        this.sprites[0].frameY = this.sprites[0].image.getWidth() - this.sprites[PlayerConfig.modeOneAlt].image.getWidth();
    }

    /**
     * Closes the round-result screen (state 11) and resumes play in state 4. With no tries left
     * the run restarts from the stage start: totalScore falls back to savedScore, undoing what
     * applyScore added on the last try, and the tries refill. Otherwise only the player, layers
     * and counters reset and the score stays.
     */
    void finishRound() {
        if (this.player.tries <= 0) {
            this.player.reset();
            this.layoutSprites();
            GameCanvas.state = 4;
            this.level.resetCounters();
            GameCanvas.totalScore = this.game.savedScore;
            GameCanvas.roundScore = 0;
            this.player.tries = PlayerConfig.startTries;
            this.level.scrollOffset = 0;
            this.level.activeCount = 0;
            if (GameScene.soundOn) {
                this.resources.stopSounds();
                if (GameMIDlet.ingameThemeSound) {
                    this.resources.playMusic((byte) 7);
                }
            }
        } else {
            this.player.reset();
            this.layoutSprites();
            GameCanvas.state = 4;
            this.level.activeCount = 0;
            this.level.resetCounters();
            if (GameScene.soundOn) {
                this.resources.stopSounds();
                if (GameMIDlet.ingameThemeSound) {
                    this.resources.playMusic((byte) 7);
                }
            }
        }
    }

    /**
     * In mode 0 the round is added to the running total, e.g. total 300 with round 150 gives 450,
     * and the stage is recorded as savedStage. On stage 0 savedScore is also cleared, so a restart
     * from the first stage begins at 0. Mode 1 keeps only the round score. Other modes change
     * nothing.
     */
    void applyScore() {
        if (GameCanvas.gameMode == 0) {
            if (this.level.stage == 0) {
                this.game.savedScore = 0;
                GameCanvas.totalScore = GameCanvas.roundScore + GameCanvas.totalScore;
            } else {
                GameCanvas.totalScore = GameCanvas.roundScore + GameCanvas.totalScore;
            }
            GameCanvas.savedStage = this.level.stage;
        } else if (GameCanvas.gameMode == 1) {
            GameCanvas.totalScore = GameCanvas.roundScore;
        }
    }

    /**
     * Moves on to the next wave when scrollOffset passes column 2 of the level table row for this
     * stage. Each stage uses four consecutive rows, indexed stage*4 + wave. After the third wave
     * (wave > 2), mode 0 either moves to the next stage (state 22) or, after stage 2, ends the
     * run (state 10). Mode 1 holds wave at 3.
     */
    void checkWaveProgress() {
        // E.g. stage 1 in wave 2 compares scrollOffset with levelTable[6][2].
        if (this.level.scrollOffset > this.level.levelTable[this.level.stage * 4 + this.level.wave][2]) {
            ++this.level.wave;
            if (this.level.wave > 2) {
                switch (GameCanvas.gameMode) {
                    case 0: {
                        this.level.scrollOffset = 0;
                        this.level.wave = 0;
                        if (this.level.stage < 2) {
                            this.resources.stopSounds();
                            // applyScore must run before nextLevel so that savedScore, copied
                            // there, includes this stage's round.
                            GameCanvas.state = 22;
                            this.applyScore();
                            this.nextLevel();
                            break;
                        }
                        this.resources.stopSounds();
                        // After the last stage the end screen (state 10) shows. The unlock flag is
                        // set and the counters cleared, and the stage goes back to 0 before
                        // applyScore, so savedStage becomes 0 for the next run.
                        GameCanvas.state = 10;
                        GameCanvas.unlocked[this.level.stage] = true;
                        GameCanvas.hitCount = 0;
                        GameCanvas.missCount = 0;
                        this.game.savedScore = 0;
                        this.level.stage = 0;
                        this.applyScore();
                        // The end music plays only when the in-game theme option is off and sound
                        // is on.
                        if (GameMIDlet.ingameThemeSound) break;
                        if (!GameScene.soundOn) break;
                        this.resources.playMusic((byte) 5);
                        break;
                    }
                    case 1: {
                        this.level.wave = 3;
                    }
                }
            }
        }
    }

    /**
     * Moves each layer by one step, with the direction set by the player's state type. A positive
     * frameX moves the layer by frameX every frame: up for types 2, 5 and 9, down twice as fast
     * for 6, 7 and 8, not at all for 10, and down for the rest. A frameX of zero or less paces the
     * layer instead, as described at the modulo test.
     */
    void updateSprites() {
        ++this.ticks;
        // Keeps the counter small; it goes back to 0 after passing screenHeight.
        if (this.ticks > GameCanvas.screenHeight) {
            this.ticks = 0;
        }
        for (int i = 0; i < PlayerConfig.modeFour; ++i) {
            if (this.sprites[i].frameX > 0) {
                switch (this.player.state.type) {
                    case 2: 
                    case 5: 
                    case 9: {
                        this.sprites[i].frameHeight -= this.sprites[i].frameX;
                        break;
                    }
                    case 6: 
                    case 7: 
                    case 8: {
                        this.sprites[i].frameHeight += this.sprites[i].frameX * 2;
                        break;
                    }
                    default: {
                        if (this.player.state.type == 10) break;
                        this.sprites[i].frameHeight += this.sprites[i].frameX;
                        break;
                    }
                }
            } else if (this.ticks % Math.abs(this.sprites[i].frameX) != 0 && this.ticks % Math.abs(this.sprites[i].frameX) != 1) {
                switch (this.player.state.type) {
                    case 2: 
                    case 5: 
                    case 9: {
                        // For upward types a slow layer rises one pixel only while its bottom edge
                        // is below the screen, and it stops once y + height <= screenHeight.
                        if (this.sprites[i].frameHeight + this.sprites[i].image.getHeight() <= GameCanvas.screenHeight) break;
                        this.sprites[i].frameHeight = this.sprites[i].frameHeight - 1;
                        break;
                    }
                    default: {
                        if (this.player.state.type == 10) break;
                        // For downward movement a slow layer moves only on frames where blinkPhase
                        // is set, and the +2 then -1 gives a net gain of one pixel.
                        if (!this.blinkPhase) break;
                        this.sprites[i].frameHeight = this.sprites[i].frameHeight + 2;
                        this.sprites[i].frameHeight = this.sprites[i].frameHeight - 1;
                    }
                }
            }
            // Transparent layers wrap when they leave their range: for upward types at y <= 0, for
            // the others at y >= image height. Layers with transparent false never wrap.
            switch (this.player.state.type) {
                case 2: 
                case 5: 
                case 9: {
                    if (this.sprites[i].frameHeight > 0) break;
                    if (!this.sprites[i].transparent) break;
                    this.setSpriteOnGround(i);
                    break;
                }
                default: {
                    if (this.sprites[i].frameHeight < this.sprites[i].image.getHeight()) break;
                    if (!this.sprites[i].transparent) break;
                    this.setSpriteOnGround(i);
                }
            }
        }
        // Toggled once per call, so the slow downward pace above acts on every other frame.
        this.blinkPhase = !this.blinkPhase;
    }

    /**
     * Switches to menu newMenu and builds its content: menu 0 is an item list, menu 2 a scrolling
     * text page, menu 3 a wrapped message. An id of -1 stands for menu 0 with a forced reset.
     * isDifferent decides whether the menu's selection is reset.
     */
    public void showMenu(int newMenu, boolean isDifferent) {
        // Selects the font frame set before any menu text below is wrapped or shown.
        GameScene.tileMap.setFrameSet(GameScene.font);
        if (newMenu == -1) {
            this.previousMenu = 0;
            currentMenu = 0;
            newMenu = 0;
            isDifferent = true;
        }
        this.previousMenu = currentMenu;
        currentMenu = newMenu;
        menu.setVisibleCount(MenuView.maxVisibleItems);
        menu.setLayoutMode(0);
        if (isDifferent) {
            menu.menus[newMenu].reset();
        }
        menu.positionTitle(5);
        switch (newMenu) {
            case 0: {
                // Each item id pairs with the target menu at the same index in targetMenus. The
                // second item is the current sound label, so rebuilding the menu after a toggle
                // shows the other label.
                int[] items = new int[]{22, GameCanvas.soundOption, 13, 23};
                int[] targetMenus = new int[]{-1, 0, 2, 3};
                int n = items.length;
                menu.setMenu(newMenu, items, targetMenus, -1, -1, n, -1, -1, -1, -1);
                menu.layoutItems(newMenu, items, n);
                break;
            }
            case 2: {
                // Opening the text page stops all sounds.
                this.resources.stopSounds();
                // The page holds as many lines as fit in the usable height, with a quarter line of
                // spacing per line; e.g. height 320, margin 10 and lineHeight 16 give 300 / 20 =
                // 15 lines.
                int maxLines = (GameCanvas.screenHeight - (GameCanvas.margin << 1)) / (GameCanvas.lineHeight + (GameCanvas.lineHeight >> 2));
                String summary = GameScene.audioPlayer.getString(25) + "\n" + GameScene.audioPlayer.getString(26);
                this.resources.playerView.showText(summary, maxLines);
                menu.setMenu(newMenu, null, null, 13, -1, 0, -1, 0, -1, 1);
                break;
            }
            case 3: {
                // Wraps text 45 to the width, then stores its height and the offset that centres
                // it, in the same way as for the continue prompt.
                GameScene.worldView.wrap(GameScene.tileMap, GameScene.audioPlayer.getString(45), GameCanvas.screenWidth - (MenuView.barSize << 1));
                MenuView.barOffset = GameScene.worldView.getHeight();
                MenuView.bottomY = GameCanvas.screenHeight - GameCanvas.bottomMargin - MenuView.barOffset >> 1;
                menu.setMenu(newMenu, null, null, -1, -1, 0, -1, 0, 2, 3);
                break;
            }
        }
    }

    /**
     * Routes a key by state. In state 15 keys go to the score-entry logic. In other states key 15
     * is first remapped, then codes act in pairs (1/18 previous, 6/24 next, 29/15 back, 8/27 menu
     * or confirm) or alone (21 select), each branching on GameCanvas.state.
     */
    @Override
    public void onKeyPressed(int keyCode) {
        if (GameCanvas.state == 15) {
            switch (keyCode) {
                case 29: {
                    // Key 29 ends score entry: the table is saved and control returns to screen 1.
                    this.game.logic.saveScores();
                    GameMenu.currentScreen = 0;
                    GameCanvas.savedIndex = 0;
                    this.setActiveScreen(1, true);
                    this.clearCache();
                    break;
                }
                default: {
                    // Digit keys are passed on as their character codes
                    if (keyCode == 16) {
                        keyCode = 48;
                    }
                    if (keyCode == 17) {
                        keyCode = 49;
                    }
                    if (keyCode == 18) {
                        keyCode = 50;
                    }
                    if (keyCode == 19) {
                        keyCode = 51;
                    }
                    if (keyCode == 20) {
                        keyCode = 52;
                    }
                    if (keyCode == 21) {
                        keyCode = 53;
                    }
                    if (keyCode == 22) {
                        keyCode = 54;
                    }
                    if (keyCode == 23) {
                        keyCode = 55;
                    }
                    if (keyCode == 24) {
                        keyCode = 56;
                    }
                    if (keyCode == 25) {
                        keyCode = 57;
                    }
                    // Key 3 is passed on as 35, with suppressNext set before the logic sees it.
                    if (keyCode == 3) {
                        keyCode = 35;
                        this.game.logic.suppressNext = true;
                    }
                    this.game.logic.onKey(keyCode);
                    break;
                }
            }
        } else {
            // Key 15 is remapped by state. In play it becomes 27 and pauses. In menu 0 it resumes
            // play directly, and the unchanged key then matches nothing below because the state is
            // now 4. Elsewhere it becomes 29.
            if (keyCode == 15) {
                if (GameCanvas.state == 4) {
                    keyCode = 27;
                } else if (GameCanvas.state == 2 && currentMenu == 0) {
                    GameCanvas.animator.reset();
                    this.loadImages();
                    GameCanvas.state = 4;
                    this.resetForState(GameCanvas.state);
                    if (GameScene.soundOn) {
                        this.resources.stopSounds();
                        if (GameMIDlet.ingameThemeSound) {
                            this.resources.playMusic((byte) 7);
                        }
                    }
                    GameCanvas.pendingAction = -1;
                    GameCanvas.pendingMessage = -1;
                } else {
                    keyCode = 29;
                }
            }
            // Keys 2/20 and 5/22 are ignored on this screen.
            switch (keyCode) {
                case 2:
                case 20: {
                    return;
                }
                case 5:
                case 22: {
                    return;
                }
                case 1:
                case 18: {
                    // States 3, 5, 7, 8 and 9 scroll the text view. In state 2, menu 2 is the text
                    // page and scrolls, while other menus move their selection.
                    switch (GameCanvas.state) {
                        case 3:
                        case 5:
                        case 7:
                        case 8:
                        case 9: {
                            this.resources.playerView.scroll(true);
                            break;
                        }
                        case 2: {
                            if (currentMenu == 2) {
                                this.resources.playerView.scroll(true);
                                break;
                            }
                            menu.selectPrevious(currentMenu);
                        }
                    }
                    break;
                }
                case 6:
                case 24: {
                    switch (GameCanvas.state) {
                        case 3:
                        case 5:
                        case 7:
                        case 8:
                        case 9: {
                            this.resources.playerView.scroll(false);
                            break;
                        }
                        case 2: {
                            if (currentMenu == 2) {
                                this.resources.playerView.scroll(false);
                                break;
                            }
                            menu.selectNext(currentMenu);
                        }
                    }
                    break;
                }
                case 29:
                case 15: {
                    switch (GameCanvas.state) {
                        case 2: {
                            this.goBack();
                            break;
                        }
                        // Cancels the upload: the loading step and task are reset so the task can
                        // start again, a reload is requested, and control returns to screen 1.
                        case 17: {
                            GameCanvas.loadingStep = 0;
                            this.store.finished = false;
                            this.store.thread = null;
                            GameCanvas.needsReload = true;
                            GameMenu.currentScreen = 0;
                            GameCanvas.savedIndex = 0;
                            this.setActiveScreen(1, true);
                            this.clearCache();
                            break;
                        }
                        // The continue prompt was declined: saved stage, totals and bonus are
                        // cleared and saved, everything is released, and onLoadResources(false)
                        // starts over. With savedStage now 0 the prompt does not show again.
                        case 12: {
                            GameCanvas.state = 4;
                            GameCanvas.savedStage = 0;
                            this.level.stage = 0;
                            GameCanvas.totalScore = 0;
                            this.game.roundBonus = 0;
                            this.game.logic.saveScores();
                            this.clearCache();
                            this.level.releaseEffectSheet();
                            this.level.releaseResources();
                            this.level.resetCounters();
                            this.onLoadResources(false);
                            if (GameScene.soundOn) {
                                this.resources.stopSounds();
                                if (GameMIDlet.ingameThemeSound) {
                                    this.resources.playMusic((byte) 7);
                                }
                            }
                            break;
                        }
                        case 20: {
                            GameCanvas.loadingStep = 0;
                            this.store.finished = false;
                            this.store.thread = null;
                            GameCanvas.needsReload = true;
                            GameMenu.currentScreen = 0;
                            GameCanvas.savedIndex = 0;
                            this.setActiveScreen(1, true);
                            this.clearCache();
                            break;
                        }
                        case 11: {
                            if (GameCanvas.pendingMessage == -1) break;
                            // The pending message is identified by comparing its text with strings
                            // 35 and 6. The first opens score entry with the total, the second
                            // returns to screen 1, and any other message leaves the screen as it
                            // is.
                            if (GameScene.audioPlayer.getString(GameCanvas.pendingMessage).equals(GameScene.audioPlayer.getString(35))) {
                                this.clearCache();
                                this.game.logic.startEntry(GameCanvas.totalScore);
                                GameCanvas.state = 15;
                                break;
                            }
                            if (!GameScene.audioPlayer.getString(GameCanvas.pendingMessage).equals(GameScene.audioPlayer.getString(6))) break;
                            GameMenu.currentScreen = 0;
                            GameCanvas.savedIndex = 0;
                            this.setActiveScreen(1, true);
                            this.clearCache();
                            break;
                        }
                        case 19: {
                            GameMenu.currentScreen = 0;
                            GameCanvas.savedIndex = 0;
                            this.setActiveScreen(1, true);
                            this.clearCache();
                        }
                    }
                    break;
                }
                case 21: {
                    switch (GameCanvas.state) {
                        case 2: {
                            this.handleMenuKey(keyCode);
                            break;
                        }
                        // States 5 and 1 go back to play, clearing the pending action and message.
                        case 5: {
                            GameCanvas.state = 4;
                            GameCanvas.pendingAction = -1;
                            GameCanvas.pendingMessage = -1;
                            break;
                        }
                        case 11: {
                            this.finishRound();
                            break;
                        }
                        case 1: {
                            GameCanvas.state = 4;
                            GameCanvas.pendingAction = -1;
                            GameCanvas.pendingMessage = -1;
                            break;
                        }
                        case 4: {
                            // During play key 21 is passed to the player as a state advance.
                            this.player.advanceState();
                            break;
                        }
                        case 10: {
                            // On the end screen a positive total goes to score entry (state 15); a
                            // zero total only saves and leaves.
                            if (GameCanvas.totalScore > 0) {
                                this.game.logic.startEntry(GameCanvas.totalScore);
                                GameCanvas.state = 15;
                                this.clearCache();
                                break;
                            }
                            this.game.logic.saveScores();
                            GameMenu.currentScreen = 0;
                            GameCanvas.savedIndex = 0;
                            this.setActiveScreen(1, true);
                            this.clearCache();
                            break;
                        }
                        case 22: {
                            this.restartLevel();
                        }
                    }
                    break;
                }
                case 8:
                case 27: {
                    switch (GameCanvas.state) {
                        case 2: {
                            this.handleMenuKey(keyCode);
                            break;
                        }
                        case 1: {
                            GameCanvas.state = 4;
                            GameCanvas.pendingAction = -1;
                            GameCanvas.pendingMessage = -1;
                            break;
                        }
                        case 4: {
                            // Pauses: sounds stop, state 18 frees the game images, and menu 0
                            // opens in state 2.
                            this.resources.stopSounds();
                            GameCanvas.state = 18;
                            this.resetForState(GameCanvas.state);
                            menu.loadImages();
                            this.showMenu(0, true);
                            GameCanvas.state = 2;
                            break;
                        }
                        case 5: {
                            GameCanvas.state = 4;
                            GameCanvas.pendingAction = -1;
                            GameCanvas.pendingMessage = -1;
                            break;
                        }
                        case 19: {
                            // This branch gets only keys 8 and 27, so only 27 starts the
                            // background task in state 20.
                            if (keyCode == 21) return;
                            if (keyCode == 8) return;
                            GameCanvas.state = 20;
                            LoadingTask.state = 20;
                            this.store.start();
                            break;
                        }
                        case 10: {
                            if (GameCanvas.totalScore > 0) {
                                this.game.logic.startEntry(GameCanvas.totalScore);
                                GameCanvas.state = 15;
                                this.clearCache();
                                break;
                            }
                            this.game.logic.saveScores();
                            GameMenu.currentScreen = 0;
                            GameCanvas.savedIndex = 0;
                            this.setActiveScreen(1, true);
                            this.clearCache();
                            break;
                        }
                        // The continue prompt was accepted: play resumes at the saved stage
                        // already loaded by onLoadResources.
                        case 12: {
                            GameCanvas.state = 4;
                            if (GameScene.soundOn) {
                                this.resources.stopSounds();
                                if (GameMIDlet.ingameThemeSound) {
                                    this.resources.playMusic((byte) 7);
                                }
                            }
                            break;
                        }
                        case 11: {
                            this.finishRound();
                            break;
                        }
                        case 22: {
                            this.restartLevel();
                            break;
                        }
                        case 17: {
                            // Unless the last result text is "YES", the leaderboard data is
                            // fetched again, the score is submitted first when a player id is set,
                            // and then scores are fetched. The method returns so no other handling
                            // runs.
                            if (!LeaderBoard.resultMessage.equals("YES")) {
                                this.game.leaderBoard.fetchMidn();
                                if (LeaderBoard.playerId != null && LeaderBoard.playerId.length() > 0) {
                                    this.game.leaderBoard.submitScore(this.game.logic.name, "" + this.game.logic.score);
                                }
                                this.game.leaderBoard.fetchScores();
                            }
                            return;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns to the current menu's alternate target if it has one, keeping that menu's selection;
     * otherwise nothing happens.
     */
    void goBack() {
        if (menu.hasAltTarget(currentMenu)) {
            this.showMenu(menu.getAltMenu(currentMenu), false);
        }
    }

    /**
     * Draws a progress bar that fills over 25 calls, each call adding one tick. On the call that
     * reaches 100 percent it switches to state 4 and clears both counters.
     */
    public void drawLoading(Graphics g) {
        g.setColor(16369931);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // E.g. 10 ticks give 10 * 100 / 25 = 40 percent; the value is capped at 100.
        this.loadingPercent = GameCanvas.loadingTicks * 100 / 25;
        if (this.loadingPercent >= 100) {
            this.loadingPercent = 100;
        }
        g.setColor(16777215);
        // The bar is screenWidth rounded down to a multiple of 100 plus 4, e.g. 240 gives 204. It
        // is centred at x = (240 - 204) / 2 = 18 and placed 40 pixels above the bottom.
        int w = GameCanvas.screenWidth / 100 * 100 + 4;
        int y = GameCanvas.screenHeight - 30 - 10;
        int x = GameCanvas.screenWidth - w >> 1;
        g.setColor(4276545);
        // Three bars, each inset by one pixel: outline, trough, then fill.
        GameScene.drawBar(g, x, y, w, 15, 15, 15);
        g.setColor(1907997);
        GameScene.drawBar(g, x + 1, y + 1, w - 2, 13, 13, 13);
        g.setColor(11351153);
        // The fill divides first and then multiplies, e.g. 204 / 100 = 2, so 100 percent fills 200
        // pixels.
        GameScene.drawBar(g, x + 2, y + 2, w / 100 * this.loadingPercent, 11, 11, 11);
        if (this.loadingPercent < 100) {
            ++GameCanvas.loadingTicks;
        } else {
            GameCanvas.state = 4;
            this.loadingPercent = 0;
            GameCanvas.loadingTicks = 0;
        }
    }

    /**
     * Paints by state. Play (4) draws the scene and then runs the game logic. The menu (2) draws
     * the menu, calling drawGame first for menus 1 and 3. States 15, 17, 19 and 20 draw over a
     * cleared screen, and 10 and 22 draw the end and stage screens.
     */
    void drawState(Graphics g) {
        switch (GameCanvas.state) {
            case 1: {
                this.drawGame(g);
                break;
            }
            case 2: {
                if (currentMenu == 1 || currentMenu == 3) {
                    this.drawGame(g);
                }
                menu.drawMenu(g, currentMenu);
                break;
            }
            case 4: {
                this.drawGame(g);
                this.runGameFrame(g);
                break;
            }
            case 5: {
                this.drawGame(g);
                break;
            }
            case 6: {
                this.drawGame(g);
                break;
            }
            case 8: {
                this.drawGame(g);
                break;
            }
            case 9: {
                this.updateFrame();
                break;
            }
            case 10: {
                this.drawEndScreen(g);
                break;
            }
            case 11:
            case 12: {
                this.drawGame(g);
                break;
            }
            case 15: {
                this.clearScreen(g);
                this.game.logic.update();
                this.game.logic.paint(g);
                break;
            }
            case 17: {
                this.clearScreen(g);
                this.game.logic.paintResult(g, GameCanvas.state);
                break;
            }
            case 19: {
                this.clearScreen(g);
                this.drawSubmitPrompt(g);
                break;
            }
            case 20: {
                this.clearScreen(g);
                this.store.drawLoading(g);
                break;
            }
            case 22: {
                this.drawLevelScreen(g);
            }
        }
    }

    /**
     * Shows string 48 ten pixels above the centre; the clip is reset before the soft keys are
     * drawn.
     */
    void drawSubmitPrompt(Graphics g) {
        GameScene.tileMap.drawString(g, GameScene.audioPlayer.getString(48), GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 10, 17);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        this.game.drawSoftKeys(2, 3, g, false);
    }

    /**
     * Draws only in states 4, 11 and 12. In play the order matters: background, layers, layer
     * scroll, player, enemies, the wave check, and the HUD last so that it lies on top.
     */
    void drawGame(Graphics g) {
        switch (GameCanvas.state) {
            case 4: {
                this.drawBackground(g);
                this.drawSprites(g);
                this.updateSprites();
                // Player types 6, 7 and 8 use tickMove and drawFrame; all other types use update
                // and draw.
                switch (this.player.state.type) {
                    case 6:
                    case 7:
                    case 8: {
                        this.player.tickMove();
                        this.player.drawFrame(g);
                        break;
                    }
                    default: {
                        this.player.update();
                        this.player.draw(g);
                    }
                }
                this.level.drawEnemies(g);
                // The wave check may set state 22 or 10; the next paint then draws that screen.
                this.checkWaveProgress();
                this.drawHud(g);
                break;
            }
            case 11: {
                this.drawBackground(g);
                this.drawSprites(g);
                this.drawRoundResult(g);
                break;
            }
            case 12: {
                this.drawContinuePrompt(g);
            }
        }
    }

    /**
     * Fills the whole screen with colour 0.
     */
    public void clearScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Shows string 74 forty pixels above the centre and, at the centre, string 75 followed by the
     * total. The clip is reset after the soft keys so the total is not cut off.
     */
    void drawEndScreen(Graphics g) {
        this.clearScreen(g);
        GameScene.tileMap.setFrameSet(GameScene.font);
        GameScene.tileMap.drawString(g, GameScene.audioPlayer.getString(74), GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 40, 17);
        this.game.drawSoftKeys(39, -1, g, false);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameScene.tileMap.drawString(g, GameScene.audioPlayer.getString(75) + GameCanvas.totalScore, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 17);
    }

    /**
     * Clears a 28-pixel strip at the bottom, then draws the scroll offset in the bottom corner,
     * the HUD icon near the centre with the tries count beside it, and the soft key.
     */
    void drawHud(Graphics g) {
        g.setColor(0);
        g.fillRect(0, GameCanvas.screenHeight - 28, GameCanvas.screenWidth, 28);
        GameScene.tileMap.setFrameSet(GameScene.font);
        GameScene.tileMap.drawString(g, "" + this.level.scrollOffset, GameCanvas.screenWidth, GameCanvas.screenHeight, 40);
        // The count starts at the icon's right edge; e.g. screen 240 and icon width 20 put the
        // icon at 110 - 5 = 105 and the text at 110 + 20 - 5 = 125.
        GameScene.tileMap.drawString(g, " x " + this.player.tries, (GameCanvas.screenWidth - this.hudImage.getWidth()) / 2 + this.hudImage.getWidth() - 5, GameCanvas.screenHeight - this.hudImage.getHeight() - (GameCanvas.lineHeight - this.hudImage.getHeight()), 20);
        g.drawImage(this.hudImage, (GameCanvas.screenWidth - this.hudImage.getWidth()) / 2 - 5, GameCanvas.screenHeight - this.hudImage.getHeight() - 2, 20);
        this.game.drawSoftKeys(56, -1, g, false);
    }

    /**
     * Shows string 76 with the stage number; nextLevel has already advanced it, so this is the
     * index of the coming stage.
     */
    void drawLevelScreen(Graphics g) {
        this.clearScreen(g);
        GameScene.tileMap.setFrameSet(GameScene.font);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameScene.tileMap.drawString(g, GameScene.audioPlayer.getString(76) + " " + this.level.stage, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 17);
        this.game.drawSoftKeys(39, -1, g, false);
    }

    void drawBackground(Graphics g) {
        g.drawImage(this.background, GameCanvas.screenWidth >> 1, 0, 17);
    }

    /**
     * Draws every background layer in index order, so lower indices end up underneath. The layer
     * at index PlayerConfig.modeThree goes through GameCanvas.spriteSet with mode 3, and the
     * others are drawn directly with anchor 20. For a transparent layer a second copy is drawn
     * above the first, so that as frameHeight scrolls the strip tiles vertically with no gap.
     */
    void drawSprites(Graphics g) {
        for (int i = 0; i < PlayerConfig.modeFour; ++i) {
            if (i == PlayerConfig.modeThree) {
                GameCanvas.spriteSet.draw(g, this.sprites[i].image, this.sprites[i].frameWidth, this.sprites[i].frameHeight, 0, 0, this.sprites[i].image.getWidth(), this.sprites[i].image.getHeight(), 3, 0);
            } else {
                g.drawImage(this.sprites[i].image, this.sprites[i].frameWidth, this.sprites[i].frameHeight, 20);
            }
            if (!this.sprites[i].transparent) continue;
            // Draw the wrapped-around part above the sprite
            g.setClip(this.sprites[i].frameWidth, 0, this.sprites[i].image.getWidth(), this.sprites[i].frameHeight);
            if (i != PlayerConfig.modeThree) {
                g.drawImage(this.sprites[i].image, this.sprites[i].frameWidth - 0, 0 - (this.sprites[i].image.getHeight() - this.sprites[i].frameHeight), 20);
            } else {
                GameCanvas.spriteSet.draw(g, this.sprites[i].image, this.sprites[i].frameWidth, 0 - (this.sprites[i].image.getHeight() - this.sprites[i].frameHeight), 0, 0, this.sprites[i].image.getWidth(), this.sprites[i].image.getHeight(), 3, 0);
            }
            // The full-screen clip is restored so the next layer and the later drawing are not cut
            // off.
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }

    /**
     * Game logic for state 4. Each active enemy is tested against the player's boundsB and the hit
     * is applied, then enemies and scroll move according to the player's state type. At the end an
     * empty field gets its first enemy again.
     */
    void runGameFrame(Graphics g) {
        switch (GameCanvas.state) {
            case 4: {
                if (this.level.activeCount != 0) {
                    for (int i = 0; i < this.level.activeCount; ++i) {
                        // Each enemy gets a new box; by default it copies the enemy's bounds.
                        Rect2 spriteBound = new Rect2();
                        switch (this.level.stage) {
                            case 1: {
                                // On stage 1, enemies with rows 2 use a box built from animation 2
                                // of the spawner's sprite sheet instead of their bounds.
                                if (this.level.enemies[i].rows != 2) {
                                    spriteBound.x = this.level.enemies[i].bounds.x;
                                    spriteBound.y = this.level.enemies[i].bounds.y;
                                    spriteBound.width = this.level.enemies[i].bounds.width;
                                    spriteBound.height = this.level.enemies[i].bounds.height;
                                    break;
                                }
                                byte seq = PlayerConfig.firstTrack;
                                int idx = GameCanvas.screenWidth == 600 ? 1 : 0;
                                if (this.level.stage == 2) {
                                    seq = PlayerConfig.loopFlag;
                                    idx = PlayerConfig.pauseOnFocusLoss;
                                }
                                int px = this.level.spriteSheet.animations[2].frames[seq].parts[idx].dx;
                                int py = this.level.spriteSheet.animations[2].frames[seq].parts[idx].dy;
                                int imgIdx = this.level.spriteSheet.animations[2].frames[seq].parts[idx].tileId;
                                int totalW = this.level.spriteSheet.animations[2].frames[seq].srcWidth;
                                short imgW = this.level.spriteSheet.cells[0][imgIdx].width;
                                int imgH = this.level.spriteSheet.cells[0][imgIdx].height;
                                int boundsY = py + this.level.enemies[i].bounds.y;
                                int boundsX = this.level.enemies[i].bounds.x + (totalW - px - imgW);
                                // When the enemy is visible the part is placed from the right of
                                // the frame: bounds.x + totalW - px - imgW, otherwise bounds.x +
                                // px. E.g. totalW 80, px 10, imgW 30 and bounds.x 100 give 140 or
                                // 110.
                                int drawX = this.level.enemies[i].visible ? totalW - px - imgW + this.level.enemies[i].bounds.x : this.level.enemies[i].bounds.x + px;
                                // The first box is moved down 40, made 40 shorter and 10 narrower.
                                // Touching it while the enemy is pressed turns the player back and
                                // skips the second box.
                                spriteBound.set(drawX, boundsY += 40, imgW - 10, imgH -= 40);
                                if (this.level.intersects(g, spriteBound, this.player.state.boundsB) && this.level.enemies[i].pressed) {
                                    this.player.turnBack();
                                    break;
                                }
                                // A focused enemy replaces the box with the part of the frame at
                                // its columns index, using the other part index for this screen
                                // width.
                                if (!this.level.enemies[i].focused) break;
                                idx = GameCanvas.screenWidth == 600 ? 0 : 1;
                                int column = this.level.enemies[i].columns;
                                px = this.level.spriteSheet.animations[2].frames[column].parts[idx].dx;
                                py = this.level.spriteSheet.animations[2].frames[column].parts[idx].dy;
                                imgIdx = this.level.spriteSheet.animations[2].frames[column].parts[idx].tileId;
                                totalW = this.level.spriteSheet.animations[2].frames[column].srcWidth;
                                imgW = this.level.spriteSheet.cells[0][imgIdx].width;
                                short _imgH = this.level.spriteSheet.cells[0][imgIdx].height;
                                boundsY = py + this.level.enemies[i].bounds.y;
                                boundsX = this.level.enemies[i].bounds.x + (totalW - px - imgW);
                                spriteBound.set(this.level.enemies[i].visible ? totalW - px - imgW + this.level.enemies[i].bounds.x : this.level.enemies[i].bounds.x + px, boundsY, imgW, _imgH);
                                break;
                            }
                            default: {
                                spriteBound.x = this.level.enemies[i].bounds.x;
                                spriteBound.y = this.level.enemies[i].bounds.y;
                                spriteBound.width = this.level.enemies[i].bounds.width;
                                spriteBound.height = this.level.enemies[i].bounds.height;
                            }
                        }
                        this.level.computeHitBox(this.level.enemies, spriteBound);
                        // Enemies that are not pressed, or do not overlap the player, are skipped.
                        if (!this.level.intersects(g, spriteBound, this.player.state.boundsB) || !this.level.enemies[i].pressed) continue;
                        switch (this.level.enemies[i].rows) {
                            case 0: 
                            case 3: {
                                // Player types 0 and 3 are turned back by these enemies. Types 1,
                                // 4, 6, 7 and 8 clear the enemy's pressed flag, mark it dirty and
                                // reset its columns.
                                switch (this.player.state.type) {
                                    case 0: 
                                    case 3: {
                                        this.player.turnBack();
                                        break;
                                    }
                                    case 1: 
                                    case 4: 
                                    case 6: 
                                    case 7: 
                                    case 8: {
                                        this.level.enemies[i].pressed = false;
                                        this.level.enemies[i].dirty = true;
                                        this.level.enemies[i].columns = 0;
                                        // Each hit adds 50 to roundScore. The kind counter goes up
                                        // only while the player is not busy. Once it reaches
                                        // PlayerConfig.hitsForSpecial it goes back to 0 and the
                                        // matching player animation starts.
                                        GameCanvas.roundScore += 50;
                                        if (!this.player.busy) {
                                            this.level.kindStats[this.level.enemies[i].rows].value += 1;
                                        }
                                        if (this.level.kindStats[this.level.enemies[i].rows].value < PlayerConfig.hitsForSpecial) break;
                                        this.level.kindStats[this.level.enemies[i].rows].value = 0;
                                        this.player.startSpecialMove(this.level.enemies[i].rows, this.level.stage);
                                        // After a special move starts, Player.restTime is set to
                                        // PlayerConfig.endY + PlayerConfig.lives.
                                        Player.restTime = PlayerConfig.endY + PlayerConfig.lives;
                                    }
                                }
                                break;
                            }
                            case 2: {
                                switch (this.player.state.type) {
                                    case 0: 
                                    case 3: {
                                        this.player.turnBack();
                                        break;
                                    }
                                    case 1: 
                                    case 4: 
                                    case 6: 
                                    case 7: 
                                    case 8: {
                                        // A rows 2 enemy is cleared only while the player is busy.
                                        // Otherwise it stays pressed, so the 50 points are added
                                        // again on every frame the two overlap.
                                        if (this.player.busy) {
                                            this.level.enemies[i].pressed = false;
                                            this.level.enemies[i].dirty = true;
                                            this.level.enemies[i].columns = 0;
                                        }
                                        GameCanvas.roundScore += 50;
                                        if (!this.player.busy && this.level.enemies[i].rows != 2) {
                                            this.level.kindStats[this.level.enemies[i].rows].value += 1;
                                        }
                                        if (this.level.kindStats[this.level.enemies[i].rows].value < PlayerConfig.hitsForSpecial) break;
                                        this.level.kindStats[this.level.enemies[i].rows].value = 0;
                                        this.player.startSpecialMove(this.level.enemies[i].rows, this.level.stage);
                                        Player.restTime = PlayerConfig.endY + PlayerConfig.lives;
                                    }
                                }
                                break;
                            }
                            case 4: {
                                // Enemies with rows 4 always turn the player back.
                                this.player.turnBack();
                            }
                        }
                    }
                }
                // After the hits, scroll moves by player type: 2, 5 and 9 scroll enemies and
                // decrease the scroll, 10 only decreases it, 11 loses a try, and the rest move
                // enemies forward and advance the scroll.
                switch (this.player.state.type) {
                    case 2: 
                    case 5: 
                    case 9: {
                        this.level.scrollEnemies(g);
                        this.level.decreaseScroll();
                        break;
                    }
                    case 10: {
                        this.level.decreaseScroll();
                        break;
                    }
                    case 11: {
                        // A lost try prepares wrapped text 60 for drawRoundResult and switches to
                        // state 11. On the last try applyScore adds the round before finishRound
                        // resets the total.
                        GameScene.worldView.wrap(GameScene.tileMap, GameScene.audioPlayer.getString(60), GameCanvas.screenWidth - (MenuView.barSize << 1));
                        MenuView.barOffset = GameScene.worldView.getHeight();
                        MenuView.bottomY = GameCanvas.screenHeight - GameCanvas.bottomMargin - MenuView.barOffset >> 1;
                        GameCanvas.state = 11;
                        this.player.tries = this.player.tries - 1;
                        if (this.player.tries <= 0) {
                            this.applyScore();
                        }
                        this.level.decreaseScroll();
                        this.resources.stopSounds();
                        if (GameMIDlet.ingameThemeSound) break;
                        if (!GameScene.soundOn) break;
                        // The music for the last try plays only when the in-game theme option is
                        // off and sound is on.
                        if (this.player.tries <= 0) {
                            this.resources.playMusic((byte) 6);
                        }
                        break;
                    }
                    default: {
                        this.level.moveEnemies(g);
                        this.level.advanceScroll();
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        // Once no enemy is active, the first one is activated again, so play never runs with an
        // empty field.
        if (this.level.activeCount != 0) return;
        this.level.activateFirstEnemy();
    }

    /**
     * With tries left, a panel shows string 77 followed by the count. With none left it shows the
     * wrapped text prepared in runGameFrame, and the second soft key is 6 when the total is 0,
     * otherwise 35.
     */
    void drawRoundResult(Graphics g) {
        if (this.player.tries > 0) {
            // The panel starts barSize + 2 above bottomY and is four bar sizes plus the text
            // height tall; e.g. barSize 10 and barOffset 40 give 80.
            this.game.drawPanel(g, 0, MenuView.bottomY - MenuView.barSize - 2, GameCanvas.screenWidth, (MenuView.barSize << 2) + MenuView.barOffset, 0);
            GameScene.tileMap.drawString(g, GameScene.audioPlayer.getString(77) + this.player.tries, GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - GameCanvas.lineHeight, 17);
            this.game.drawSoftKeys(58, -1, g, false);
        } else {
            this.game.drawPanel(g, 0, MenuView.bottomY - MenuView.barSize - 2, GameCanvas.screenWidth, (MenuView.barSize << 2) + MenuView.barOffset, 0);
            GameScene.tileMap.setFrameSet(GameScene.font);
            GameScene.worldView.draw(g, MenuView.barSize, MenuView.bottomY, 17);
            if (GameCanvas.totalScore == 0) {
                this.game.drawSoftKeys(49, 6, g, false);
            } else {
                this.game.drawSoftKeys(49, 35, g, false);
            }
        }
    }

    /**
     * Clears the screen and shows the continue text wrapped in onLoadResources inside the same
     * panel used for the round result.
     */
    void drawContinuePrompt(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        this.game.drawPanel(g, 0, MenuView.bottomY - MenuView.barSize - 2, GameCanvas.screenWidth, (MenuView.barSize << 2) + MenuView.barOffset, 0);
        GameScene.tileMap.setFrameSet(GameScene.font);
        GameScene.worldView.draw(g, MenuView.barSize, MenuView.bottomY, 17);
        this.game.drawSoftKeys(2, 3, g, false);
    }
}
