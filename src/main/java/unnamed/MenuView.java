/*
 * Builds, navigates and draws paged menus that share one pool of items. init allocates the item
 * pool, the pages and the per-row arrays, and setMenu packs one page's entries into the front of
 * the pool. layoutItems runs updateScroll, then writes each row's screen position into
 * itemPositions and into GameScene's hit rows and button slots. selectNext and selectPrevious move
 * a page's selectedIndex and slide the visibleIndices window, mirroring the result into
 * GameScene.selectedIndex. drawMenu and drawPage read the visibleIndices, itemPositions,
 * drawnCount and scroll flags those calls leave behind, so a page must be set and laid out before
 * it is navigated or drawn.
 */
package unnamed;

import main.GameMIDlet;

public class MenuView {
	/* -------------------------------------------------------------- */
	/* --- MENU FUNCTIONS */
	/* -------------------------------------------------------------- */

	GameCanvas canvas;
	/**
	 * Size of the shared item pool, fixed by init; layoutItems rejects any count above it.
	 */
	public int itemCount;
	/**
	 * One pool serves all pages: setMenu refills it for whichever page it is given, so only the
	 * last page set has valid entries here.
	 */
	public MenuItem items[];
	public int menuCount;
	public MenuPage menus[];
	/**
	 * Window of item indices, one per row, allocated by init for maxVisibleItems rows; -1 marks an
	 * empty row and stops the draw loops.
	 */
	public int visibleIndices[];
	/**
	 * Screen position of each row, indexed by row rather than by item; layoutItems writes it and
	 * clearItems resets it to (-1, -1).
	 */
	public Cell itemPositions[];
	/**
	 * Only mode 0 is laid out and navigated; in mode 1 positions and selection are left untouched.
	 */
	public int layoutMode;
	public Rect2 titleRect;
	/**
	 * Rows shown at once; setVisibleCount never raises it above maxVisibleItems, and init sets it
	 * back to maxVisibleItems.
	 */
	public int visibleCount;
	/**
	 * Rows positioned by the last layoutItems call and zeroed by clearItems; the draw loops and
	 * the scroll test in selectNext read it.
	 */
	public int drawnCount;
	PixelImage background;
	/**
	 * Set together with scrollable by updateScroll when the page has more entries than
	 * visibleCount; the two flags drive the up and down arrows.
	 */
	boolean overflowTop;
	boolean scrollable;
	/**
	 * Distance between consecutive rows from the last layout.
	 */
	int rowStep = 0;
	public boolean wrapAround;
	/**
	 * Static bar geometry shared by all menu views, read by drawMenu on pages 1 and 3.
	 */
	public static int bottomY;
	public static int barOffset;
	public static int barSize;
	public static int maxVisibleItems = 7;
	/**
	 * Static, so the first constructor loads the image and later instances reuse it.
	 */
	public static PixelImage marker;
	/**
	 * Frame counter for the blinking upsell entry in drawPage. The entry is drawn while the
	 * counter is below 7 and hidden from 7 up; at 14 the counter resets on a hidden frame, so
	 * after the first cycle the entry shows for six frames and hides for eight.
	 */
	int blinkCounter = 0;
	/**
	 * Shift applied to the even padding in positionTitle: 1 on screens taller than 220 (half the
	 * padding between rows), 2 otherwise (a quarter).
	 */
	public int layoutShift;

	int tickCount = 0;
	/**
	 * Captured once at construction; its playerView draws the title panel on pages 2 and 3.
	 */
	GameScene menuStyle = GameScene.instance;

	public MenuView(GameCanvas callback) {
		canvas = callback;
		items = null;
		menus = null;
		visibleIndices = null;
		itemPositions = null;
		layoutMode = 0;
		visibleCount = maxVisibleItems;
		wrapAround = true;

		// Load marker (use slot 0x9000)
		if (marker == null)
			marker = ResourceLoader.getImage(0x9000);

		if (GameCanvas.screenHeight > 220) {
			// SH > 220, aumentar separacion estraordinaria
			layoutShift = 1;
		} else {
			layoutShift = 2;
		}
		// The pool, pages and row arrays are still null here, so reset only sets drawnCount to 0.
		reset();
		barSize = 5;
		// Never show more than 7 rows
		if (maxVisibleItems > 7)
			maxVisibleItems = 7;
	}

	/**
	 * Lay out the visible items of a menu.
	 *
	 * @param menuIndex
	 *            Menu index
	 * @param itemIds
	 *            Item text ids (-1 marks a hidden item)
	 * @param itemCount
	 *            Number of entries in itemIds
	 */
	public void layoutItems(int menuIndex, int itemIds[], int itemCount) {
		// Scroll
		updateScroll(menuIndex);
		// Non-positive counts and counts above the pool leave the previous layout in place, but
		// the scroll state from updateScroll above has already changed by then.
		if (menuIndex < 0 || menuIndex >= menuCount || itemCount <= 0
				|| itemCount > this.itemCount)
			return;
		// Init
		int width = 0, height = 0;

		// Item height and padding
		int itemHeight = ScreenLayout.itemHeight;
		// The padding is rounded up to even; a unit of 5 gives 6.
		int pad = GameCanvas.unit;
		if (pad % 2 != 0)
			pad = pad + 1;
		// Item visible
		int disp = 0;
		// Count empty items
		int hiddenCount = 0;
		// Entries of -1 are hidden rows. With 5 ids, one of them -1, and visibleCount 7, disp is
		// 4; 10 shown ids would be capped at 7.
		if (itemIds != null) {
			for (int i = 0; i < itemCount; i = i + 1) {
				if (itemIds[i] == -1)
					hiddenCount = hiddenCount + 1;
			}
		}
		disp = itemCount - hiddenCount;
		if (disp > visibleCount) {
			disp = visibleCount;
		}
		// Only mode 0 positions anything; in mode 1 the rows keep their earlier positions and
		// drawnCount is unchanged.
		switch (layoutMode) {

		// Modo 0 - FROM TOP to BOTTOM - center
		case 0:
			// Both branches shift the whole sum right by one, since >> binds weaker than + and -,
			// so height is the start Y that centres disp rows of (itemHeight + pad) below bottomY.
			drawnCount = disp;
			// Rows are centred horizontally on ScreenLayout.centerX.
			width = ScreenLayout.centerX;

			// Cambio para APAC
			if (GameMIDlet.apacChange)
				height = ScreenLayout.bottomY
						+ (ScreenLayout.itemHeight >> 1)
						- (itemHeight + pad) * disp >> 1;
			else
				height = ScreenLayout.bottomY
						+ (ScreenLayout.itemHeight >> 1) - (itemHeight + pad) * disp
						>> 1;

			// Worked example: bottomY 200, itemHeight 20, pad 6 and 4 rows give (200 + 10 - 104)
			// >> 1 = 53, and bottomOffset is then added. A start of zero or less falls back to
			// bottomOffset alone.
			if (height > 0) {
				height = height + GameMenu.bottomOffset;
			} else {
				height = GameMenu.bottomOffset;
			}
			// While LoadingScreen.state is 1, the rows are centred on the full screen instead and
			// bottomOffset is not applied.
			if (LoadingScreen.state == 1) {
				width = GameCanvas.screenWidth >> 1;
				height = GameCanvas.screenHeight + (ScreenLayout.itemHeight >> 1) - (itemHeight + pad)
						* disp >> 1;
			}
			// hitRowY is rebuilt with one Y value per row, matching each row's final position.
			GameScene.hitRowY = null;
			GameScene.hitRowY = new int[disp];
			for (int i = 0; i < disp; i = i + 1) {
				// Row i goes to items[i] and itemPositions[i] whatever the scroll offset; drawing
				// takes the text through visibleIndices and the place from itemPositions.
				items[i].x = width;
				items[i].y = height;
				if (GameMIDlet.apacChange) {
					// The hit area's left edge is the centred hitWidth in the APAC case and a
					// quarter of the screen width otherwise; the value is the same on every pass.
					GameScene.hitBaseX = GameCanvas.screenWidth - GameScene.hitWidth >> 1;
				} else {
					GameScene.hitBaseX = GameCanvas.screenWidth >> 2;
				}

				GameScene.hitRowY[i] = items[i].y;

				// Default slots put BUTTON_3 at bottom centre, one unit above the edge, and
				// BUTTON_2 at top centre. drawMenu and drawPage later move them next to the scroll
				// arrows or set them to -1.
				GameScene.slotY[GameScene.BUTTON_3] = GameCanvas.screenHeight
						- GameCanvas.unit;
				GameScene.slotX[GameScene.BUTTON_3] = GameCanvas.screenWidth >> 1;
				GameScene.slotY[GameScene.BUTTON_2] = GameCanvas.unit >> 1;
				GameScene.slotX[GameScene.BUTTON_2] = GameCanvas.screenWidth >> 1;
				itemPositions[i].x = items[i].x;
				itemPositions[i].y = items[i].y;
				// Each row sits itemHeight + pad below the previous one; with 20 and 6, rows fall
				// at 53, 79, 105 and 131, plus bottomOffset.
				rowStep = itemHeight + pad;
				height = height + rowStep;
			}
			break;
		// 1- The options are in a row
		case 1:
			break;
		}
	}

	/**
	 * Packs one page's shown entries into the front of the shared pool, skipping -1 ids and taking
	 * each target by the entry's original position. For ids {10, -1, 12} and targets {3, 4, 5},
	 * slot 0 gets text 10 leading to 3, slot 1 gets text 12 leading to 5, and the page count is 2.
	 */
	public void setMenu(int menuIndex, int itemIds[], int targetMenuIds[],
			int headerTextId, int footerTextId, int itemCount,
			int primaryNext, int secondaryNext, int leftSkinId, int rightSkinId) {
		// An out-of-range page returns before the pool is cleared.
		if (menuIndex < 0 || menuIndex >= menuCount)
			return;
		// Reset menu
		clearItems();
		// Every item in the pool is reset, not only this page's, so entries from the previously
		// set page are gone.
		for (int i = 0; i < this.itemCount; i = i + 1) {
			items[i].reset();
		}
		// Payload
		menus[menuIndex].titleId = headerTextId;
		menus[menuIndex].hintId = footerTextId;
		menus[menuIndex].frameA = leftSkinId;
		menus[menuIndex].frameB = rightSkinId;
		int hiddenCnt = 0;
		if (itemIds != null) {
			int slot = 0;
			// Set menu values
			for (int i = 0; i < itemCount; i = i + 1) {
				if (itemIds[i] != -1) {
					items[slot].textId = itemIds[i];
					// With a missing or short target array, nextMenu keeps whatever reset left in
					// it.
					if (targetMenuIds != null && i < targetMenuIds.length)
						items[slot].nextMenu = targetMenuIds[i];
					slot = slot + 1;
					// Past the end of the pool the last slot is reused, so surplus entries
					// overwrite each other there.
					if (slot >= items.length)
						slot = items.length - 1;
				} else {
					hiddenCnt = hiddenCnt + 1;
				}
			}
		} else {
			// A null id array marks every slot -2, which the draw methods read in items[0] as an
			// empty page.
			for (int i = this.itemCount - 1; i >= 0; i = i - 1) {
				items[i].textId = -2;
			}
		}
		// Item count
		if (itemIds != null)
			menus[menuIndex].itemCount = itemCount - hiddenCnt;
		else
			menus[menuIndex].itemCount = 0;
		// Set menu index: a selection past the shown entries starts over
		if (menus[menuIndex].selectedIndex < 0
				|| menus[menuIndex].selectedIndex >= menus[menuIndex].itemCount)
			menus[menuIndex].selectedIndex = 0;
		// Target menu
		menus[menuIndex].nextMenu = primaryNext;
		// altMenu is read back through hasAltTarget and getAltMenu.
		menus[menuIndex].altMenu = secondaryNext;
	}

	/**
	 * Update the scroll offset and visible menu indices.
	 */
	void updateScroll(int menuIndex) {
		// Both flags are recomputed on every layout. A scrollOffset of 0 counts as unset and is
		// derived so the selection sits on the last row: selection 9 with 7 rows gives offset 3,
		// showing 3 to 9, while selection 2 gives -4, clamped to 0. The window is then filled with
		// consecutive indices starting at the offset.
		scrollable = false;
		overflowTop = false;
		// Catch
		if (menus[menuIndex].scrollOffset == 0)
			menus[menuIndex].scrollOffset = menus[menuIndex].selectedIndex
					- (visibleCount - 1);

		// Catch 2
		if (menus[menuIndex].scrollOffset < 0)
			menus[menuIndex].scrollOffset = 0;

		// Have selection Flecha
		if (menus[menuIndex].itemCount > visibleCount) {
			// Both arrows are enabled together whenever the entries outnumber the rows.
			scrollable = true;
			overflowTop = true;
		}

		// Fill now
		for (int i = 0; i < visibleCount && i < itemCount; i = i + 1)
			visibleIndices[i] = menus[menuIndex].scrollOffset + i;
	}

	/**
	 * Sizes titleRect around the given number of rows. With unit 5 and layoutShift 2, pad is 6,
	 * borderQuad 1 and margin 8; 4 rows give 6 + 24 + 3 = 33, trimmed to 32, and on a 320-high
	 * screen y = (288 >> 1) - 20 = 124. drawMenu and drawPage replace y with GameCanvas.titleY.
	 */
	public void positionTitle(int visible) {
		// Reset
		titleRect.reset();
		if (visible > visibleCount)
			visible = visibleCount;

		int pad = GameCanvas.unit;
		if (pad % 2 != 0)
			pad = pad + 1;

		// borderQuad is the gap between rows: pad / 2 or pad / 4, depending on layoutShift.
		int borderQuad = pad >> layoutShift;
		// The margin is twice the unit rounded down to even, and the height is capped at the
		// screen height minus that margin.
		int marginAdjusted = GameCanvas.unit;
		if (marginAdjusted % 2 != 0)
			marginAdjusted = marginAdjusted - 1;

		int margin = 2 * marginAdjusted;

		if (margin % 2 != 0)
			margin = margin - 1;

		// The TitelRect is just the rectangle coming out of the items
		titleRect.x = 0;
		titleRect.width = GameCanvas.screenWidth;
		// Modos FROM TOP to BOTTOM
		// Borde superior e inferior del rectangulo
		titleRect.height = pad + pad * visible + borderQuad
				* (visible - 1);
		// Clamp to the screen
		if (titleRect.height > GameCanvas.screenHeight - margin)
			titleRect.height = GameCanvas.screenHeight - margin;

		if (titleRect.height % 2 != 0) {
			titleRect.height = titleRect.height - 1;
		}

		// The shift binds weaker than the minus, so the height is centred vertically first and
		// then moved 20 up.
		titleRect.y = (GameCanvas.screenHeight - titleRect.height >> 1) - 20;
	}

	/**
	 * Mode 0 only. It needs a prior layoutItems with drawnCount above zero, because the scroll
	 * test reads visibleIndices[drawnCount - 1]. With 10 entries and 7 rows showing 0 to 6, moving
	 * from 6 to 7 gives firstIndex 1 and a window of 1 to 7; rows past the last entry become -1.
	 */
	public void selectNext(int menuIndex) {
		// Layout mode
		if (layoutMode == 0) {
			// Not last?
			if (menus[menuIndex].selectedIndex < menus[menuIndex].itemCount
					- 1) {
				// Move down
				menus[menuIndex].selectedIndex = menus[menuIndex].selectedIndex
						+ 1;
				// Over visible?
				if (menus[menuIndex].selectedIndex > visibleIndices[drawnCount - 1]) {
					// Set
					int firstIndex = menus[menuIndex].selectedIndex
							- (drawnCount - 1);
					// updateScroll keeps a non-zero offset stored here on the next layout.
					menus[menuIndex].scrollOffset = firstIndex;
					// Scroll
					for (int i = 0; i < visibleCount; i = i + 1)
						if (firstIndex + i <= (menus[menuIndex].itemCount - 1))
							visibleIndices[i] = firstIndex + i;
						else
							visibleIndices[i] = -1;
				}
			} else if (menus[menuIndex].itemCount > 0) {
				// Wrap to the first item
				if (wrapAround) {
					// Wrapping sets the offset to 0, which updateScroll treats as unset and
					// derives again from selection 0, giving 0.
					menus[menuIndex].selectedIndex = 0;
					menus[menuIndex].scrollOffset = 0;
					// Fill
					for (int i = 0; i < visibleCount && i < itemCount; i = i + 1)
						visibleIndices[i] = i;
				}
			}
		}

		// At the end we update the selected item of the current menu
		GameScene.selectedIndex = menus[menuIndex].selectedIndex;
	}

	/**
	 * Mode 0 only. Moving above the first row makes the selection the new first row; wrapping from
	 * entry 0 to the last entry needs at least two entries.
	 */
	public void selectPrevious(int currentMenu) {
		if (layoutMode == 0) {
			if (menus[currentMenu].selectedIndex > 0) {
				// Choose
				menus[currentMenu].selectedIndex = menus[currentMenu].selectedIndex - 1;
				// Scroll?
				if (menus[currentMenu].selectedIndex < visibleIndices[0]) {
					// Setup up
					int firstIndex = menus[currentMenu].selectedIndex;
					menus[currentMenu].scrollOffset = firstIndex;
					// Up-scroll
					for (int i = 0; i < visibleCount; i = i + 1)
						if (firstIndex + i <= (menus[currentMenu].itemCount - 1))
							visibleIndices[i] = firstIndex + i;
						else
							visibleIndices[i] = -1;
				}
			} else if (menus[currentMenu].itemCount > 1) {
				// Wrap to the last item
				if (wrapAround) {

					menus[currentMenu].selectedIndex = menus[currentMenu].itemCount - 1;

					// When the last entry lies past the drawn rows, the window is filled backwards
					// so it ends on that entry: 10 entries and 7 rows give offset 3 and rows 3 to
					// 9. Otherwise the window stays as it was.
					if (menus[currentMenu].selectedIndex
							> drawnCount - 1){
							int pos = menus[currentMenu]
									.selectedIndex;
							menus[currentMenu].scrollOffset = menus[currentMenu].selectedIndex
									- (visibleCount - 1);
							if (menus[currentMenu].scrollOffset < 0)
								menus[currentMenu].scrollOffset = 0;
							for (int i = visibleCount - 1; i >= 0; i = i - 1, pos--)
								visibleIndices[i] = pos;

					}

				}
			}
		}
		// At the end we update the selected item of the current menu
		GameScene.selectedIndex = menus[currentMenu].selectedIndex;
	}

	/**
	 * True when the selected item has its own target or the page has a default one; the prints go
	 * to standard output on every call.
	 */
	public boolean hasNextMenu(int currentMenu) {

		System.out.println("current_menu :" + currentMenu);
		System.out.println("menus[current_menu].menu_label_pointer :"
				+ menus[currentMenu].selectedIndex);
		System.out.println("menus[current_menu].next_menu :"
				+ menus[currentMenu].nextMenu);

		return (items[menus[currentMenu].selectedIndex].nextMenu != -1
				|| menus[currentMenu].nextMenu != -1);
	}

	public boolean hasAltTarget(int currentMenu) {
		return (menus[currentMenu].altMenu != -1);
	}

	/**
	 * The item's target wins over the page default, so item 5 with page 2 returns 5; -1 is
	 * returned when neither is set.
	 */
	public int getNextMenu(int currentMenu) {
		// Calculate
		if (items[menus[currentMenu].selectedIndex].nextMenu != -1)
			return items[menus[currentMenu].selectedIndex].nextMenu;
		if (menus[currentMenu].nextMenu != -1)
			return menus[currentMenu].nextMenu;
		return -1;
	}

	/**
	 * Yields altMenu as stored, with -1 meaning none.
	 */
	public int getAltMenu(int currentMenu) {
		return (menus[currentMenu].altMenu != -1) ? menus[currentMenu].altMenu
				: -1;
	}

	/**
	 *
	 * @param num
	 *            Number of visible elements
	 */
	public void setVisibleCount(int num) {
		// Larger values are ignored and the old count is kept, so the count always fits the row
		// arrays that init allocated for maxVisibleItems.
		if (num <= maxVisibleItems)
			visibleCount = num;
	}

	/**
	 * Set the layout mode (0 or 1).
	 */
	public void setLayoutMode(int mode) {
		// Only 0 and 1 are accepted; any other value keeps the current mode.
		if (mode < 2 && mode >= 0)
			layoutMode = mode;
	}

	/**
	 * Empties every row and zeroes drawnCount, so the draw loops show nothing until the next
	 * layoutItems.
	 */
	void clearItems() {
		for (int i = visibleCount - 1; i >= 0; i = i - 1) {
			visibleIndices[i] = -1;
			itemPositions[i].set(-1, -1);
		}
		drawnCount = 0;
	}

	/**
	 * Each image is loaded only while its reference is null, so repeated calls reuse it. The
	 * resource ids depend on the APAC flag and on whether the screen is exactly 600 wide.
	 */
	public void loadImages() {
		if (background == null)
			if(GameMIDlet.apacChange){
				if(GameCanvas.screenWidth == 600){
					background = ResourceLoader.getImage(4098);
				}else{
					background = ResourceLoader.getImage(4097);
				}
			}else{
				background = ResourceLoader.getImage(4096);
			}
		if (GameScene.offIconFrames == null){
			if(GameCanvas.screenWidth == 600){
		    	GameScene.offIconFrames = ResourceLoader.loadFrameSet(2053);
		    }else{
		    	GameScene.offIconFrames = ResourceLoader.loadFrameSet(2052);
		    }
		}
		if (GameScene.onIconFrames == null){
			if(GameCanvas.screenWidth == 600){
		    	GameScene.onIconFrames = ResourceLoader.loadFrameSet(2051);
		    }else{
		    	GameScene.onIconFrames = ResourceLoader.loadFrameSet(2050);
		    }
		}
	}

	/**
	 * Drops the references so the next loadImages loads them again; the two frame sets are static
	 * fields of GameScene, not of this view.
	 */
	public void releaseImages() {
		if (background != null)
			background = null;
		if (GameScene.offIconFrames != null)
			GameScene.offIconFrames = null;
		if (GameScene.onIconFrames != null)
			GameScene.onIconFrames = null;
	}

	/**
	 * Draws one of three layouts. Page 2 is a black screen with title and panel, pages 1 and 3 are
	 * a black screen with the bottom bar, and every other page gets the background plus item rows
	 * and scroll arrows. titleRect.y is overwritten first, even when the page is -1.
	 */
	public void drawMenu(Graphics graphics, int menuIndex) {
		// Update rectangle position
		titleRect.y = GameCanvas.titleY;

		// Nothing to draw without a menu
		if (menuIndex == -1)
			return;
		// The title text is upper-cased and drawn with offIconFrames, and the panel starts two
		// units plus 5 below the title.
		if (menuIndex == 2) {
			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, GameCanvas.screenWidth,
					GameCanvas.screenHeight);
			// Title
			if (menus[menuIndex].titleId != -1) {
				GameScene.tileMap.setFrameSet(GameScene.offIconFrames);
				GameScene.tileMap.drawString(graphics, GameScene.audioPlayer.getString(menus[menuIndex].titleId).toUpperCase(),
							titleRect.x - 0
							+ menuStyle.playerView.labelOffsetX, titleRect.y - 2,
						20);
			}
			menuStyle.playerView.drawPanel(graphics, titleRect.y + (GameCanvas.unit << 1) + 5 , true);
			// Restores the full-screen clip after the panel.
			graphics.setClip(0, 0, GameCanvas.screenWidth,
					GameCanvas.screenHeight);
		} else if (menuIndex == 1 || menuIndex == 3) {
			// The bar panel starts barSize + 2 above bottomY and is four times barSize plus
			// barOffset tall; with barSize 5, that is 7 above bottomY and 20 + barOffset high.
			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			// Scroll background
			canvas.drawPanel(graphics, 0, bottomY - barSize - 2,
					GameCanvas.screenWidth, (barSize << 2) + barOffset, 0);
			GameScene.tileMap.setFrameSet(GameScene.font);
			// Bottom menu (run or quit)
			GameScene.worldView.draw(graphics, barSize, bottomY, 17);

		} else {
			// Select proper set
			GameScene.tileMap.setFrameSet(GameScene.font);
			// Skin
			graphics.drawImage(background, GameCanvas.screenWidth >> 1, 0,
					17);
			// Select style
			GameScene.selectedIndex = menus[menuIndex].selectedIndex;
			// Draw the items
			int itemsToDraw = drawnCount;
			// Menu
			if (items[0].textId == -2)
				itemsToDraw = 0;
			// The loop stops at the first empty row or hidden entry. Each entry is drawn with
			// onIconFrames and, when selected, drawn again over itself with offIconFrames.
			for (int i = 0; i < itemsToDraw && visibleIndices[i] != -1
					&& items[visibleIndices[i]].textId != -1; i = i + 1) {

				// var index
				int idx = visibleIndices[i];
				GameScene.tileMap.setFrameSet(GameScene.onIconFrames);
				if (items[idx].textId == -2)
					continue;
				// Painted?
				if (items[idx].textId == -1 || items[idx].textId == -2)
					continue;
				// Draw labels
				String textToDraw = GameScene.audioPlayer.getString(items[idx].textId)
						.toUpperCase();

				// Text
				GameScene.tileMap.drawString(graphics, textToDraw,
						itemPositions[i].x, itemPositions[i].y,
						17);
				// Select
				if (menus[menuIndex].selectedIndex == idx) {
					GameScene.tileMap.setFrameSet(GameScene.offIconFrames);
					GameScene.tileMap.drawString(graphics, textToDraw,
							itemPositions[i].x, itemPositions[i].y,
							17);
				}
			}
			// Paint scroll indicators:
			if (overflowTop) {
				// The up arrow sits twice its height plus half a unit above the first row; the
				// clip keeps only a strip half the arrow's width, ending at the row's x.
				int top = itemPositions[0].y
						- ((GameCanvas.arrowImage.getHeight() << 1) + (GameCanvas.unit >> 1));

				graphics.setClip(
						itemPositions[0].x - (GameCanvas.arrowImage.getWidth() >> 1), // X	
						top, // Y
						GameCanvas.arrowImage.getWidth() >> 1, // Width
						GameCanvas.arrowImage.getHeight() // Heigth
						);
				graphics.drawImage(GameCanvas.arrowImage, itemPositions[0].x,
						top, 17);
				// change if not in the pause menu
				if (menuIndex != 3) {
					// BUTTON_2 moves beside the up arrow, or becomes -1 when there is no arrow; on
					// page 3 it keeps the slot from layoutItems.
					GameScene.slotX[GameScene.BUTTON_2] = itemPositions[0].x
							- (GameCanvas.arrowImage.getWidth() << 1);
					GameScene.slotY[GameScene.BUTTON_2] = itemPositions[0].y
							- (GameCanvas.arrowImage.getHeight() << 2);
				}

			} else {
				// change if not in the pause menu
				if (menuIndex != 3) {
					GameScene.slotX[GameScene.BUTTON_2] = -1;
					GameScene.slotY[GameScene.BUTTON_2] = -1;
				}
			}
			if (scrollable) {
				// The down arrow is placed from the last slot of itemPositions, two units plus
				// half the arrow height below it, whatever drawnCount is.
				int bottom = itemPositions[itemPositions.length - 1].y
						+ (GameCanvas.unit << 1)
						+ (GameCanvas.arrowImage.getHeight() >> 1);
				graphics.setClip(
						itemPositions[0].x - (GameCanvas.arrowImage.getWidth() >> 1), // X
						bottom, // Y
						GameCanvas.arrowImage.getWidth() >> 1, // Width
						GameCanvas.arrowImage.getHeight() // Heigth
						);
				// Draw the arrow for scroll
				graphics.drawImage(GameCanvas.arrowImage, itemPositions[0].x
						- (GameCanvas.arrowImage.getWidth() >> 1), bottom,
						17);
				if (menuIndex != 3) {
					// BUTTON_3 follows the down arrow, one arrow height lower, under the same page
					// rule as BUTTON_2.
					GameScene.slotX[GameScene.BUTTON_3] = itemPositions[0].x
							- (GameCanvas.arrowImage.getWidth() << 1);
					GameScene.slotY[GameScene.BUTTON_3] = bottom
							+ GameCanvas.arrowImage.getHeight();

				}
			} else {
				// change if not in the pause menu
				if (menuIndex != 3) {
					GameScene.slotX[GameScene.BUTTON_3] = -1;
					GameScene.slotY[GameScene.BUTTON_3] = -1;
				}
			}
		}
		// Only page 2 draws its soft keys with false; every other page passes true.
		if (menuIndex == 2) {

			canvas.drawSoftKeys(menus[menuIndex].frameA,
					menus[menuIndex].frameB, graphics, false);
		} else {
			canvas.drawSoftKeys(menus[menuIndex].frameA,
					menus[menuIndex].frameB, graphics, true);
		}
		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	/**
	 * Like drawMenu but without the background; page 10 adds a marker beside locked rows, and
	 * blinkCounter makes the upsell entry blink.
	 */
	public void drawPage(Graphics graphics, int menuIndex) {

		// Nothing to draw without a menu
		if (menuIndex == -1)
			return;
		// Title only for menus
		if (menuIndex == 2 || menuIndex == 3) {
			// Center options menu
			titleRect.y = GameCanvas.titleY;
			// Head text
			if (menus[menuIndex].titleId != -1) {
				// Pages 2 and 3 get the title and panel as in drawMenu, but without clearing the
				// screen.
				GameScene.tileMap.setFrameSet(GameScene.offIconFrames);
				GameScene.tileMap.drawString(graphics, GameScene.audioPlayer.getString(menus[menuIndex].titleId).toUpperCase(),
							titleRect.x - 0
							+ menuStyle.playerView.labelOffsetX, titleRect.y - 2,
						20);
			}
			menuStyle.playerView.drawPanel(graphics, titleRect.y + (GameCanvas.unit << 1) + 5, true);
			graphics.setClip(0, 0, GameCanvas.screenWidth,
					GameCanvas.screenHeight);

		} else if (menuIndex == 4 || menuIndex == 9 || menuIndex == 11) {
			// Pages 4, 9 and 11 draw only worldView, at x 0 rather than at barSize.
			GameScene.tileMap
					.setFrameSet(GameScene.font);

			GameScene.worldView.draw(graphics, 0, bottomY, 17);

		} else {
			// Select style
			GameScene.selectedIndex = menus[menuIndex].selectedIndex;
			// Menu
			int itemsToDraw = drawnCount;
			// Por si no hay nada
			if (items[0].textId == -2)
				itemsToDraw = 0;
			for (int i = 0; i < itemsToDraw && visibleIndices[i] != -1
					&& items[visibleIndices[i]].textId != -1; i = i + 1) {

				// var index
				int idx = visibleIndices[i];
				GameScene.tileMap
						.setFrameSet(GameScene.onIconFrames);

				// Painted?
				if (items[idx].textId == -1 || items[idx].textId == -2)
					continue;

				// Draw labels
				String textToDraw = GameScene.audioPlayer.getString(items[idx].textId)
						.toUpperCase();

				// Page 10 shifts its rows right by half the marker width to make room for the
				// marker.
				int pointerX = itemPositions[i].x;
				if (menuIndex == 10) {
					pointerX = pointerX + (marker.getWidth() >> 1);
				}
				// Text
				// Select
				if (menus[menuIndex].selectedIndex == idx) {
					GameScene.tileMap
							.setFrameSet(GameScene.offIconFrames);
					GameScene.tileMap.drawString(graphics, textToDraw,
							pointerX, itemPositions[i].y, 17);
					// Sets white for whatever is drawn next; the selected text itself is drawn
					// with offIconFrames.
					graphics.setColor(255, 255, 255);
				} else {
					// The upsell entry is recognised by comparing its upper-cased text with the
					// upper-cased more-games string.
					if (GameMIDlet.upsellActive && textToDraw.equals(GameScene.audioPlayer.getString(
							GameMIDlet.moreGameCommandId).toUpperCase())) {
						// Blink the upsell entry
						if (blinkCounter < 7)
							GameScene.tileMap.drawString(graphics, textToDraw,
									pointerX, itemPositions[i].y,
									17);
						else if (blinkCounter >= 14)
							blinkCounter = 0;
					} else {
						GameScene.tileMap.drawString(graphics, textToDraw,
								pointerX, itemPositions[i].y, 17);
					}
				}
				// locked is indexed by entry, as by selectedIndex below.
				if (menuIndex == 10 && !GameCanvas.unlocked[idx]) {
					// The marker sits left of the centred text, offset by half the text width plus
					// the marker width from pointerX, and half the text height below the row.
					graphics.drawImage(marker, pointerX
							- (GameScene.tileMap.stringWidth(textToDraw) >> 1)
							- marker.getWidth(), itemPositions[i].y
							+ (GameScene.tileMap.stringHeight(textToDraw) >> 1),
							3);
				}
			}
			// The counter advances once per call, not once per entry.
			if (GameMIDlet.upsellActive) {
				blinkCounter = blinkCounter + 1;
			}
			// Paint scroll indicators:
			if (overflowTop) {
				int top = itemPositions[0].y
						- ((GameCanvas.arrowImage.getHeight() << 1) + (GameCanvas.unit >> 1));

				graphics.setClip(
						itemPositions[0].x - (GameCanvas.arrowImage.getWidth() >> 1), // X
						top, // Y
						(GameCanvas.arrowImage.getWidth() >> 1), // Width
						GameCanvas.arrowImage.getHeight()// Heigth
						);
				graphics.drawImage(GameCanvas.arrowImage, itemPositions[0].x,
						top, 17);
				// Pages 2 and 3 leave the button slots alone here, as drawMenu does for page 3.
				if (menuIndex != 2 && menuIndex != 3) {
					GameScene.slotX[GameScene.BUTTON_2] = itemPositions[0].x
							- (GameCanvas.arrowImage.getWidth() << 1);
					GameScene.slotY[GameScene.BUTTON_2] = itemPositions[0].y
							- (GameCanvas.arrowImage.getHeight() << 2);
				}
			} else {
				if (menuIndex != 2 && menuIndex != 3) {
					GameScene.slotX[GameScene.BUTTON_2] = -1;
					GameScene.slotY[GameScene.BUTTON_2] = -1;
				}
			}
			// bottom arrow
			if (scrollable) {
				int bottom = itemPositions[itemPositions.length - 1].y
						+ (GameCanvas.unit << 1)
						+ (GameCanvas.arrowImage.getHeight() >> 1);
				graphics.setClip(
						itemPositions[0].x - (GameCanvas.arrowImage.getWidth() >> 1), // X
						bottom, // Y
						GameCanvas.arrowImage.getWidth() >> 1, // Width
						GameCanvas.arrowImage.getHeight() // Heigth
						);
				// Draw the arrow for scroll
				graphics.drawImage(GameCanvas.arrowImage, itemPositions[0].x
						- (GameCanvas.arrowImage.getWidth() >> 1), bottom,
						17);
				if (menuIndex != 2 && menuIndex != 3) {
					GameScene.slotX[GameScene.BUTTON_3] = itemPositions[0].x
							- (GameCanvas.arrowImage.getWidth() << 1);
					GameScene.slotY[GameScene.BUTTON_3] = bottom
							+ GameCanvas.arrowImage.getHeight();
				}

			} else {
				if (menuIndex != 2 && menuIndex != 3) {
					GameScene.slotX[GameScene.BUTTON_3] = -1;
					GameScene.slotY[GameScene.BUTTON_3] = -1;
				}
			}
		}

		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		// Unlike drawMenu, every page here passes false.
		if (menuIndex != 10) {
			canvas.drawSoftKeys(menus[menuIndex].frameA,
					menus[menuIndex].frameB, graphics, false);
		} else {
			// On page 10 the left frame is hidden (-1) for locked entries.
			if (!GameCanvas.unlocked[menus[menuIndex].selectedIndex]) {
				canvas.drawSoftKeys(-1, menus[menuIndex].frameB, graphics,
						false);
			} else {
				canvas.drawSoftKeys(menus[menuIndex].frameA,
						menus[menuIndex].frameB, graphics, false);
			}
		}
	}

	/**
	 * Drops all arrays so init can allocate new ones; titleRect is kept. Any layout, selection or
	 * draw call before the next init would index null arrays.
	 */
	public void destroy() {
		if (visibleIndices != null)
			visibleIndices = null;

		if (background != null) {
			background = null;
		}

		if (itemPositions != null) {
			for (int i = visibleCount - 1; i >= 0; i = i - 1)
				itemPositions[i] = null;
			itemPositions = null;
		}

		if (items != null) {
			for (int i = itemCount - 1; i >= 0; i = i - 1)
				if (items[i] != null)
					items[i] = null;
			items = null;
		}

		if (menus != null) {
			for (int i = menuCount - 1; i >= 0; i = i - 1)
				if (menus[i] != null)
					menus[i] = null;
			menus = null;
		}
	}

	/**
	 * Initialize Menu.
	 *
	 * @param numItems
	 *            Item count
	 * @param numMenus
	 *            Menu count
	 */
	public void init(int numItems, int numMenus) {
		// A zero count returns before destroy, so the old storage stays. init also resets
		// visibleCount to maxVisibleItems, undoing any setVisibleCount.
		if (numItems == 0 || numMenus == 0)
			return;
		// Wipe
		destroy();
		// Rect
		titleRect = new Rect2();
		// Set visible count
		visibleCount = maxVisibleItems;
		// Set item indices
		visibleIndices = new int[visibleCount];
		// Item positions
		itemPositions = new Cell[visibleCount];
		// One position object per row; layoutItems and clearItems write through them, so they must
		// exist before either runs.
		for (int i = visibleCount - 1; i >= 0; i = i - 1)
			itemPositions[i] = new Cell();
		// == Alloc storage
		itemCount = numItems;
		// Every pool slot and every page gets a fresh object tied to this view.
		items = new MenuItem[numItems];
		for (int i = numItems - 1; i >= 0; i = i - 1)
			items[i] = new MenuItem(this);
		// Set menu count
		menuCount = numMenus;
		menus = new MenuPage[numMenus];
		for (int i = numMenus - 1; i >= 0; i = i - 1)
			menus[i] = new MenuPage(this);
		// Reset
		reset();
	}

	/**
	 * Clear menu.
	 */
	public void reset() {
		// Clear items?
		if (visibleIndices != null)
			clearItems();
		// drawnCount is zeroed even when the row arrays do not exist yet, as happens in the
		// constructor.
		drawnCount = 0;
		// Menu items
		if (items != null)
			for (int i = itemCount - 1; i >= 0; i = i - 1)
				items[i].reset();
		if (menus != null)
			for (int i = menuCount - 1; i >= 0; i = i - 1)
				menus[i].reset();
	}
}
