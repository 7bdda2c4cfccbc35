package unnamed;

import main.GameMIDlet;

/**
 * The Menu Screen.
 * 
 */
public class GameMenu extends BaseScreen {

	/** The menu screen ids. */
	private static final int OPTIONS = 0, HELP = 2, CREDITS = 3, EXIT_CONFIRM = 4,
			RANKINGS = 5, ONLINE_RANKINGS = 6, PLAY_MODE = 7,
			RANKINGS_CHOICE = 8, CHEAT = 9, STAGE_SELECT = 10, PROMPT = 11;

	/**
	 * Nothing in this class reads or writes this flag.
	 */
	public static boolean ready = false;

	/** The current screen. */
	public static int currentScreen, bottomOffset, topOffset;

	/** The previously shown screen. */
	int previousScreen;

	/** The Background image. */
	PixelImage background;

	/** The Loading panel. */
	LoadingTask menuPanel;

	public static boolean healthCheat = false, cheatMessageShown = false,
			leftKeyPressed = false, rightKeyPressed = false,
			cheatEntered = false;
	public static String cheatText;
	public static int cheatTimer = 0;
	StringBuffer cheatBuffer;

	/** The MenuScreenManager. */
	MenuView screenManager;

	/**
	 * Parallel to keyStates, which is sized from this array, so both must keep the same length.
	 */
	int keyCodes[] = { 10, 17, 19, 23, 25, 3 };
	int[] keyStates = new int[keyCodes.length];

	/** The game's main data. */
	GameCanvas gameState;

	/** The scene holding UI components. */
	GameScene resources;

	/**
	 * Instantiates a new menu.
	 */
	public GameMenu() {
		// get global data
		gameState = (GameCanvas) getSharedData();

		// set up options and access to the resources
		options.timeout = 70L;
		options.fullscreen = true;
		resources = GameScene.instance;

		// reset saved index
		GameCanvas.savedIndex = 0;
	}

	// =============================================================================
	// UPDATE SCREEN
	// =============================================================================

	public static void updateLayout() {

		// Heights below 420 or at 560 and above leave maxVisibleItems at whatever it already was.
		if (GameCanvas.screenHeight >= 420 && GameCanvas.screenHeight < 480) {
			MenuView.maxVisibleItems = 5;
		} else if (GameCanvas.screenHeight >= 480
				&& GameCanvas.screenHeight < 533) {
			MenuView.maxVisibleItems = 5;
		} else if (GameCanvas.screenHeight >= 533
				&& GameCanvas.screenHeight < 560) {
			MenuView.maxVisibleItems = 6;
		}
		// Depends on bottomOffset, which onLoadResources sets from the background height, so
		// calling this before the background loads uses the old or zero offset.
		ScreenLayout.bottomY = GameCanvas.screenHeight
				- (ScreenLayout.panelHeight - bottomOffset);

	}

	/**
	 * Show screen.
	 * 
	 * @param screenId
	 *            the screen
	 * @param resetCursor
	 *            the reset cursor flag
	 */
	void showScreen(int screenId, boolean resetCursor) {
		// determine which screen to display
		int totalItems = 0;

		// A screen id of -1 means open OPTIONS with the cursor reset; previousScreen is
		// overwritten again just below.
		if (screenId == -1) {
			previousScreen = OPTIONS;
			currentScreen = OPTIONS;
			screenId = OPTIONS;
			resetCursor = true;
		}

		previousScreen = currentScreen;
		currentScreen = screenId;

		screenManager.setVisibleCount(MenuView.maxVisibleItems);

		screenManager.setLayoutMode(0);

		// reset the saved slot screen as specified
		if (resetCursor)
			screenManager.menus[screenId].reset();

		screenManager.positionTitle(6);

		// set this as the loading state
		LoadingTask.state = screenId;


		switch (screenId) {
		
		case OPTIONS:
			// show menu resources
			
			int menuItems[] = new int[] { 
				12,
				GameCanvas.soundOption, 
				13, 
				GameMIDlet.moreGameCommandId,
				15,
				14,
				19 };
			int[] menuActions = new int[] {
				PLAY_MODE,
				OPTIONS,
				HELP,
				PROMPT,
				RANKINGS_CHOICE,
				CREDITS,
				EXIT_CONFIRM
			};
			
			// Slot 3 holds the upsell entry; -1 in both arrays marks it as absent when upsell is
			// off.
			if(!GameMIDlet.upsellActive){
				menuItems[3] = -1;
				menuActions[3] = -1;
			}
			
			// Slot 4 leads to RANKINGS_CHOICE only when the leaderboard is enabled and has a non-empty
			// URL, otherwise to RANKINGS.
			if (GameMIDlet.leaderBoardEnable.equals("true")
					&& GameMIDlet.leaderBoardUrl != null
					&& !GameMIDlet.leaderBoardUrl.equals("")) {
				menuActions[4] = RANKINGS_CHOICE;
			} else {
				menuActions[4] = RANKINGS;
			}

			// set menu state
			totalItems = menuItems.length;
			screenManager.positionTitle(totalItems);
			screenManager.setMenu(screenId, menuItems, menuActions, -1, -1,
					totalItems, -1, -1, -1, -1);

			// draw items centered
			screenManager.layoutItems(screenId, menuItems, totalItems);

			// play the menu sound
			resources.playMusic((byte) 0);
			break;
		case STAGE_SELECT:
			resources.stopSounds();
			
			int bmenuItems[] = new int[] { 52, 54, 53 };
			int[] bmenuActions = new int[] { -1, -1, -1 };
			// set menu state
			totalItems = bmenuItems.length;
			screenManager.positionTitle(totalItems);
			screenManager.setMenu(screenId, bmenuItems, bmenuActions, -1, -1,
					totalItems, -1, PLAY_MODE, -1, 1);

			// draw items centered
			screenManager.layoutItems(screenId, bmenuItems, totalItems);

			break;
		case HELP:
			resources.stopSounds();

			// Rows that fit between the top and bottom padding at 1.25 line heights each; with
			// height 320, padding 10, lineHeight 16 that is 300 / 20 = 15.
			int visibleRows = (GameCanvas.screenHeight - (GameCanvas.margin << 1))
					/ (GameCanvas.lineHeight + (GameCanvas.lineHeight >> 2));

			// text to display
			String helpMsg = GameScene.audioPlayer.getString(25);

			helpMsg += "\n"
					+ GameScene.audioPlayer.getString(26);

			// load the content into the text box
			resources.playerView.showText(helpMsg, visibleRows);

			// show cancel button to return
			screenManager.setMenu(screenId, null, null, 13, -1,
					0, -1, OPTIONS, -1, 1);
			break;

		case CREDITS:
			int cvisibleRows = (GameCanvas.screenHeight - (GameCanvas.margin << 1))
					/ (GameCanvas.lineHeight + (GameCanvas.lineHeight >> 2));
			resources.stopSounds();
			String chelpMsg = GameMIDlet.gameName;

			chelpMsg = chelpMsg + "\n"
					+ GameScene.audioPlayer.getString(33)
					+ GameMIDlet.midletVersion;
			chelpMsg += "\n"
					+ GameScene.audioPlayer.getString(32);

			// load the content into the text box
			resources.playerView.showText(chelpMsg, cvisibleRows);

			// show cancel button to return
			screenManager.setMenu(screenId, null, null, 14, -1,
					0, -1, OPTIONS, -1, 1);
			break;

		case EXIT_CONFIRM:
			resources.stopSounds();

			// text to display
			String storyMsg = GameScene.audioPlayer.getString(24);

			// load the content into the text box
			GameScene.worldView.wrap(GameScene.tileMap, storyMsg,
					GameCanvas.screenWidth);
			MenuView.barOffset = GameScene.worldView.getHeight();
			// Shift binds after subtraction, so this is half of (height - footer - bar); e.g. (320
			// - 40 - 100) >> 1 = 90.
			MenuView.bottomY = GameCanvas.screenHeight - GameCanvas.bottomMargin
					- MenuView.barOffset >> 1;

			screenManager.setMenu(screenId, null, null, -1, -1, 0, -1, OPTIONS,
					2, 3);
			break;
		case RANKINGS:

			resources.stopSounds();
			// Marks any running loading panel finished before switching to the rankings screen.
			if (menuPanel != null) {
				menuPanel.finished = true;
			}
			if (GameMIDlet.leaderBoardEnable.equals("true")
					&& GameMIDlet.leaderBoardUrl != null
					&& !GameMIDlet.leaderBoardUrl.equals("")) {
				screenManager.setMenu(screenId, null, null,
						47, -1, 0, -1, RANKINGS_CHOICE, -1, 1);
			} else {
				screenManager.setMenu(screenId, null, null, 15,
						-1, 0, -1, OPTIONS, -1, 1);
			}


			break;
		case ONLINE_RANKINGS:
			resources.stopSounds();
			// show menu resources
			screenManager.setMenu(screenId, null, null, 50, -1,
					0, -1, RANKINGS_CHOICE, -1, 1);

			if (menuPanel != null) {
				menuPanel.start();
			}
			break;

		case RANKINGS_CHOICE:
			resources.stopSounds();
			int[] itemName = { 47, 50 };
			int[] itemAction = { RANKINGS, ONLINE_RANKINGS };

			// set menu state
			totalItems = itemName.length;
			screenManager.positionTitle(totalItems);
			screenManager.setMenu(screenId, itemName, itemAction, -1, -1,
					totalItems, -1, OPTIONS, -1, 1);

			// draw items centered
			screenManager.layoutItems(screenId, itemName, totalItems);

			break;
		case PLAY_MODE:

			resources.stopSounds();

			int[] levelItemNames = { 20, 21 };
			int[] levelItemActs = { -1, STAGE_SELECT };
	
			// set menu state
			totalItems = levelItemNames.length;
			screenManager.positionTitle(totalItems);
			screenManager.setMenu(screenId, levelItemNames,
					levelItemActs, -1, -1, totalItems, -1, OPTIONS, -1, 1);

			// draw items centered
			screenManager.layoutItems(screenId, levelItemNames, totalItems);

			break;

		case PROMPT:
			resources.stopSounds();

			GameScene.worldView.wrap(GameScene.tileMap,
					GameScene.audioPlayer.getString(17), GameCanvas.screenWidth);
			MenuView.barOffset = GameScene.worldView.getHeight();
			MenuView.bottomY = GameCanvas.screenHeight - GameCanvas.bottomMargin
					- MenuView.barOffset >> 1;

			screenManager.setMenu(screenId, null, null, -1, -1, 0, OPTIONS, OPTIONS,
					2, 3);
			break;

		default:
			break;
		}

	}

	/**
	 * Paint.
	 * 
	 * @param draw
	 *            the draw engine
	 */
	@Override
	public void paint(Graphics draw) {
		// draw white background
		draw.setColor(255, 255, 255);
		draw.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		// These four screens show the background image; all others get a black fill.
		if (currentScreen == OPTIONS || currentScreen == RANKINGS_CHOICE
				|| currentScreen == PLAY_MODE || currentScreen == STAGE_SELECT) {
			draw.drawImage(background, GameCanvas.screenWidth >> 1, 0, 17);
		} else {
			// draw background overlay
			draw.setColor(0x000000);
			draw.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		}

		if (currentScreen == RANKINGS || currentScreen == ONLINE_RANKINGS) {

			draw.setColor(0);
			draw.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			// menuPanel must be non-null on these screens or this throws.
			if (!menuPanel.finished) {
				menuPanel.drawLoading(draw);
			} else {
				gameState.logic.paintResult(draw, currentScreen);
			}
		} else {
			// draw menu screen
			screenManager.drawPage(draw, currentScreen);
		}

		// if cheat enabled
		if (currentScreen == PLAY_MODE && cheatMessageShown && cheatEntered)
			drawCheatMessage(draw);

		// store last screen
		GameCanvas.lastScreen = currentScreen;

	}

	/**
	 * Releases the menu resources when the flag is false.
	 * 
	 * @param started
	 *            the start flag
	 */
	@Override
	public void onVisibilityChanged(boolean started) {

		// clean up memory before ending
		if (!started) {
			// Drops images while hidden; onLoadResources reloads any that are null.
			if (background != null)
				background = null;
			if (screenManager != null) {
				updateLayout();
				// A fresh MenuView replaces the old one, so menu cursors and state are not kept
				// across hide and show.
				screenManager = new MenuView(gameState);
			}
			if (GameScene.offIconFrames != null)
				GameScene.offIconFrames = null;
			if (GameScene.onIconFrames != null)
				GameScene.onIconFrames = null;
			menuPanel = null;
		}
	}

	/**
	 * Show cheat messages.
	 * 
	 * @param draw
	 *            the draw engine
	 */
	public void drawCheatMessage(Graphics draw) {
		// clear space for title
		draw.setColor(0);
		draw.fillRect(0, (GameCanvas.screenHeight >> 1) - 20,
				GameCanvas.screenWidth, 40);

		GameScene.tileMap.setFrameSet(GameScene.font);

		if (cheatText.equals("TRUE"))
			GameScene.tileMap.drawString(draw, "CHEAT ACTIVATE ",
					GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 10,
					17);
		else if (cheatText.equals("LEVEL"))
			GameScene.tileMap.drawString(draw, "CHEAT ACTIVATE " + cheatText
					+ GameCanvas.level, GameCanvas.screenWidth >> 1,
					(GameCanvas.screenHeight >> 1) - 10, 17);
		else
			GameScene.tileMap.drawString(draw, "CHEAT ACTIVATE " + cheatText,
					GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 10,
					17);

		cheatTimer++;

		// The cheat message stays up for 21 paint calls, then clears.
		if (cheatTimer > 20) {
			cheatMessageShown = false;
			cheatTimer = 0;
		}

	} // =============================================================================
	// MENU SUPPORT
	// =============================================================================

	/**
	 * Load resources.
	 * 
	 * @param loaded
	 *            the loaded flag
	 */
	@Override
	public void onLoadResources(boolean loaded) {
		// show resources in the menu
		if (!loaded) {
			// add background image
			if (background == null) {
				if(GameMIDlet.apacChange) {
					if(GameCanvas.screenWidth == 600){
						background = ResourceLoader.getImage(4097);
					}else{
						background = ResourceLoader.getImage(4097);
					}
				}
				else{
				background = ResourceLoader.getImage(4096);
				}
				// Half the amount the background is taller than the screen; a 560 image on a 480
				// screen gives 40.
				bottomOffset = ((background.getHeight() - GameCanvas.screenHeight) >> 1);
				topOffset = ScreenLayout.panelHeight
						- ((background.getHeight() - GameCanvas.screenHeight) >> 1);

			}

			if (screenManager == null) {
				updateLayout();
				screenManager = new MenuView(gameState);
			}

			if (GameScene.offIconFrames == null){
				if(GameCanvas.screenWidth == 600){
					GameScene.offIconFrames = ResourceLoader
							.loadFrameSet(2053);
				}else{
					GameScene.offIconFrames = ResourceLoader
							.loadFrameSet(2052);
				}
			}

			if (GameScene.onIconFrames == null){
				if(GameCanvas.screenWidth == 600){
					GameScene.onIconFrames = ResourceLoader
							.loadFrameSet(2051);
				}else{
					GameScene.onIconFrames = ResourceLoader
							.loadFrameSet(2050);
				}
			}
			if (menuPanel == null
					&& menuPanel == null) {
				menuPanel = new LoadingTask(gameState);
			}

			// Cache is cleared before frameSetsA loads, so that set is always loaded fresh.
			ResourceLoader.clearCache();

			if (GameScene.font != null){
				GameScene.font = null;				
			}
			if(GameCanvas.screenWidth == 600){
				GameScene.font = ResourceLoader
						.loadFrameSet(2049);
			}else{
				GameScene.font = ResourceLoader
						.loadFrameSet(2048);
			}
			
			
			// set up screen manager
			screenManager.init(7, 12);
			showScreen(currentScreen, false);
			// Restores the cursor saved in GameCanvas.savedIndex, which the constructor sets to 0.
			screenManager.menus[currentScreen].selectedIndex = GameCanvas.savedIndex;
		}
	}

	/**
	 * Receives key event.
	 * 
	 * @param key
	 *            the key code
	 */
	@Override
	protected void onKeyPressed(int key) {
		// Cheat keys are checked before normal handling, so a cheat key still also acts as a menu
		// key.
		handleCheatKey(key);

		// Key 15 opens the exit question from OPTIONS; on other screens it is handled as key 29.
		if (key == 15) {
			if (currentScreen == OPTIONS) {
				currentScreen = EXIT_CONFIRM;
				showScreen(currentScreen, true);
				return;
			}

			key = 29;
		}

		switch (key) {
		case 1:
		case 18:
			switch (currentScreen) {
			case HELP:
			case CREDITS:
				resources.playerView.scroll(true);
				break;

			default:
				// move cursor up
				screenManager.selectPrevious(currentScreen);
			}
			break;
		case 2:
		case 20:
			switch (currentScreen) {
			case RANKINGS:
				leftKeyPressed = true;
				// Left and right both flip mode between 0 and 1; other mode values are left alone.
				if (GameCanvas.gameMode == 0) {
					GameCanvas.gameMode = 1;
				} else if (GameCanvas.gameMode == 1) {
					GameCanvas.gameMode = 0;
				}
				break;

			default:
				break;
			}
			break;
		case 5:
		case 22:
			switch (currentScreen) {
			case RANKINGS:
				rightKeyPressed = true;
				if (GameCanvas.gameMode == 0) {
					GameCanvas.gameMode = 1;
				} else if (GameCanvas.gameMode == 1) {
					GameCanvas.gameMode = 0;
				}
				break;

			default:
				break;
			}
			break;
		case 6:
		case 24:
			switch (currentScreen) {
			case HELP:
			case CREDITS:
				resources.playerView.scroll(false);
				break;
			default:
				// move cursor down
				screenManager.selectNext(currentScreen);
			}

			break;

		case 21:
			// Key 21 does not activate items on the CHEAT, EXIT_CONFIRM or PROMPT screens; key 27
			// does on any screen.
			if (currentScreen != CHEAT
					&& currentScreen != EXIT_CONFIRM
					&& currentScreen != PROMPT) {
				activateItem();
			}
			break;
		case 27:
			activateItem();
			break;
		case 29:
			goBack();
			break;
		default:
			break;
		}

	}

	/**
	 * Go back to the screen the current one names as its alternate (the right soft key's), if any.
	 */
	void goBack() {
		// After a score submission this first shows OPTIONS, and the alternate target below is
		// then taken from OPTIONS.
		if (LeaderBoardScreen.scoreSubmitted) {
			showScreen(OPTIONS, false);
			LeaderBoardScreen.scoreSubmitted = false;
		}
		// get alternate menu option, if any
		if (screenManager.hasAltTarget(currentScreen)) {
			GameCanvas.transition = 0;
			GameCanvas.busy = false;
			if (menuPanel != null) {
				menuPanel.finished = false;
				menuPanel.thread = null;
			}
			// show menu screen
			showScreen(screenManager.getAltMenu(currentScreen), false);

			if (cheatBuffer != null) {
				cheatBuffer = null;
				cheatEntered = false;
			}
		}
	}

	/**
	 * Handles the activation of a menu item for the player.
	 */
	void activateItem() {

		// get active screen item
		screenManager.menus[currentScreen].selectedIndex = screenManager.visibleIndices[0]
				+ GameScene.selectedIndex;

		// perform its related action
		switch (currentScreen) {

		case OPTIONS:
			// get selected action
			if (screenManager.items[screenManager.menus[currentScreen].selectedIndex].textId != -1
					&& screenManager.items[screenManager.menus[currentScreen].selectedIndex].textId != -2) {

				switch (screenManager.items[screenManager.menus[currentScreen].selectedIndex].textId) {

				case 10:
					GameCanvas.soundOption = 11;
					GameScene.soundOn = false;

					// stop the sounds
					resources.stopSounds();
					break;
				case 11:
					GameCanvas.soundOption = 10;
					GameScene.soundOn = true;

					// stop the sounds
					resources.stopSounds();
					resources.playMusic((byte) 4);
					break;

				case 15:
					LeaderBoardScreen.scoreSubmitted = false;

					break;
				}

				// Any OPTIONS action turns off the health cheat and discards a cheat that has been
				// entered.
				healthCheat = false;

				if (cheatEntered) {
					healthCheat = false;
					if (cheatBuffer != null) {
						if (cheatBuffer.length() > 0)
							cheatBuffer.delete(0, cheatBuffer.length());
						cheatBuffer = null;
					}
					cheatEntered = false;
				}

			}
			break;
		case EXIT_CONFIRM:
			// return to options
			currentScreen = OPTIONS;

			resources.changeState(Engine.STAGE_QUIT);

			break;
		case PLAY_MODE:
			if (screenManager.items[screenManager.menus[currentScreen].selectedIndex].textId != -1
					&& screenManager.items[screenManager.menus[currentScreen].selectedIndex].textId != -2) {
				// get selected action
				if (screenManager.items[screenManager.menus[currentScreen].selectedIndex].textId == 20) {
					GameCanvas.gameMode = 0;
					GameCanvas.nextPhase = 2;
					GameCanvas.delay = 0X10;
					GameCanvas.speed = 0;
					GameCanvas.stage = 1;
					// With a cheat entered, the start position is not reset to the defaults.
					if (!cheatEntered) {
						GameCanvas.savedStage = GameCanvas.level;
						GameCanvas.totalScore = GameCanvas.levelIndex;
						gameState.savedScore = GameCanvas.levelIndex;
					}
					setActiveScreen(2, true);
					// stop the sounds
					resources.stopSounds();
				}
			}

			break;
		case STAGE_SELECT:
			// The cursor indexes unlocked, so STAGE_SELECT must never have more items than that
			// array.
			if (GameCanvas.unlocked[screenManager.menus[currentScreen].selectedIndex]) {
				GameCanvas.gameMode = 1;
				GameCanvas.nextPhase = 2;
				GameCanvas.startStage = (byte) screenManager.menus[currentScreen].selectedIndex;
				GameCanvas.totalScore = 0;
				setActiveScreen(2, true);
				// stop the sounds
				if (GameScene.soundOn) {
					resources.stopSounds();
					if (GameMIDlet.ingameThemeSound)
						resources.playMusic((byte) 7);
				}
			}

			break;

		case PROMPT:

			new Thread(new MenuWorker(this)).start();

			break;

		default:
			break;
		}

		// get the next screen (if any)
		if (screenManager.hasNextMenu(currentScreen)) {
			int nextMenu = screenManager.getNextMenu(currentScreen);
			showScreen(nextMenu, nextMenu != currentScreen);
		}
	}

	/**
	 * Key 10 starts a code with '*', key 3 ends it with '#', and digits are taken from the
	 * pressed-key state; a full match with PlayerConfig.cheatCode turns cheats on.
	 */
	public void handleCheatKey(int key) {
		if (currentScreen == PLAY_MODE) {
			if (cheatEntered) {
				if (key == 10) {
					cheatMessageShown = true;
					cheatText = "LEVEL";
					GameCanvas.level++;
					// Level cycles 1, 2, 1 on each press.
					if (GameCanvas.level > 2)
						GameCanvas.level = 1;
				} else if (key == 3) {
					cheatMessageShown = true;
					if (!healthCheat) {
						healthCheat = true;
						cheatText = "HEALTH TRUE";
					} else {
						healthCheat = false;
						cheatText = "HEALTH FALSE";
					}
				}
			} else {

				if (key == 10) {
					if (cheatBuffer == null)
						cheatBuffer = new StringBuffer();
					cheatBuffer.append('*');

				}

				if (cheatBuffer != null) {
					if (cheatBuffer.length() > 0) {
						if (key == 3) {
							cheatBuffer.append('#');

							if (cheatBuffer.toString().compareTo(
									PlayerConfig.cheatCode) == 0) {
								cheatEntered = true;

								cheatMessageShown = true;
								cheatText = "TRUE";
							}
						} else {
							if (resources.isKeyHeld((byte) 16)) {
								cheatBuffer.append('0');
							} else if (resources.isKeyHeld((byte) 17)) {
								cheatBuffer.append('1');
							} else if (resources.isKeyHeld((byte) 18)) {
								cheatBuffer.append('2');
							} else if (resources.isKeyHeld((byte) 19)) {
								cheatBuffer.append('3');
							} else if (resources.isKeyHeld((byte) 20)) {
								cheatBuffer.append('4');
							} else if (resources.isKeyHeld((byte) 21)) {
								cheatBuffer.append('5');
							} else if (resources.isKeyHeld((byte) 22)) {
								cheatBuffer.append('6');
							} else if (resources.isKeyHeld((byte) 23)) {
								cheatBuffer.append('7');
							} else if (resources.isKeyHeld((byte) 24)) {
								cheatBuffer.append('8');
							} else if (resources.isKeyHeld((byte) 25)) {
								cheatBuffer.append('9');
							}
						}
					}
				}
				// A sequence that can no longer become the code starts over
				if (cheatBuffer != null && !PlayerConfig.cheatCode.startsWith(cheatBuffer.toString()))
					cheatBuffer = null;
			}
		}

	}

	

}
