/*
 * Runs the player as a state machine kept in state.type and advanced one tick at a time. In
 * ordinary states update pins the actor at a left (0) or right (3) rest spot, or walks it along
 * path cells that buildPath precomputes for states 1, 2, 4 and 5, calling advanceState when a path
 * ends; states 2 and 5 lead to 9, a short hold, then 10, a fall ending in 11. startSpecialMove
 * loads another sprite sheet and enters 6, 7 or 8, which tickMove, onMoveEnd and updateMoves drive
 * leg by leg until phase 2 restores the default sheet. draw and drawFrame pick the animation row
 * and mirroring from the state and prevState.
 */
package unnamed;

import main.GameMIDlet;

/**
 * The player: drives its sprite through numbered states, following precomputed curved paths.
 */
public class Player extends Actor {
    /**
     * Holds the current state code in type, the drawn rectangle in bounds, a second rectangle in
     * boundsB, the path cells and the animation column.
     */
    Actor state;

    void clearNodes() {
        // Clears every row before dropping the array; buildPath always allocates
        // PlayerConfig.modeOne rows, which this loop relies on.
        if (state.cells != null) {
            for (int i = 0; i < PlayerConfig.modeOne; i++)
                state.cells[i] = null;
            state.cells = null;
        }
    }

    /**
     * Stores b as the state and sets boundsB from the current position: PlayerConfig.startY by
     * PlayerConfig.endX at rest, inset by 10 and 5 and 15 narrower while moving, sized from the
     * first animation's frames in states 6 to 8, and 15 by 15 otherwise.
     */
    void updateBounds(byte b) {
        state.type = b;
        switch (state.type) {
        case 0:
        case 3:
            state.boundsB.set(state.bounds.x, state.bounds.y, PlayerConfig.startY, PlayerConfig.endX);
            break;
        case 1:
        case 2:
        case 4:
        case 5:
            state.boundsB.set(state.bounds.x + 10, state.bounds.y + 5, PlayerConfig.startY - 15,
                    PlayerConfig.endX);
            break;
        case 6:
            state.boundsB.set(state.bounds.x, state.bounds.y, sprite.animations[0].frameWidth,
                    sprite.animations[0].frameHeight / 2);
            break;
        case 7:
            state.boundsB.set(state.bounds.x, state.bounds.y + 10, sprite.animations[0].frameWidth / 2,
                    sprite.animations[0].frameHeight / 2);
            break;
        case 8:
            state.boundsB.set(state.bounds.x + 5, state.bounds.y + 25, sprite.animations[0].frameWidth,
                    sprite.animations[0].frameHeight);
            break;
        default:
            state.boundsB.set(state.bounds.x, state.bounds.y, 15, 15);
            break;
        }
    }

    /**
     * Always uses the rest size PlayerConfig.startY by PlayerConfig.endX; setPosition uses 45 by
     * 40 instead.
     */
    void setStateAt(byte b, int xx, int yy) {
        state.type = b;
        state.bounds.set(xx, yy, PlayerConfig.startY, PlayerConfig.endX);
    }

    void reset() {
        padding = 0;
        marginLeft = 0;
        stepCount = 0;
        ticks = 0;
        // -1 equals none of the values that updateMoves and draw compare against, so no leg
        // direction carries over.
        prevState = -1;
        baseY = 0;
        baseX = 0;
        state.type = 0;
        state.columns = 0;
        // state.index is the offset that state 3 subtracts in update to place the player at the
        // right-hand rest spot.
        state.index = PlayerConfig.startY;
        state.width = PlayerConfig.endX;
        busy = false;
        // Leaves the player in state 0 at x = PlayerConfig.tempByte, PlayerConfig.tempInt above
        // the screen bottom.
        setStateAt(state.type, PlayerConfig.tempByte, GameCanvas.screenHeight - PlayerConfig.tempInt);
    }

    void update() {
        // finished is true only on the tick in which a path passes its last cell, which is what
        // lets advanceState leave states 1 and 4.
        finished = false;
        // States the second switch leaves unchanged (1, 2 and 8) draw the row equal to the state
        // at the start of the tick.
        int anim = state.type;
        switch (state.type) {
        case 0:
            // States 0 and 3 only re-pin the player each tick; leaving them takes a call to
            // advanceState or turnBack.
            setStateAt((byte) 0x00, PlayerConfig.tempByte, GameCanvas.screenHeight - PlayerConfig.tempInt);
            updateBounds((byte) 0x00);
            break;
        case 1:
        case 2:
        case 4:
        case 5:
            // marginLeft is incremented before setPosition, so reads run over cells 1 to steps and
            // cell 0, which buildPath leaves at (0, 0), is never shown.
            if (marginLeft < steps) {
                marginLeft++;
                updateBounds(state.type);
                setPosition(0, marginLeft);
            } else {
                // The counter is reset and finished set before advanceState so that states 1 and 4
                // can move on.
                marginLeft = 0;
                finished = true;
                advanceState();
            }
            break;
        case 3:
            setStateAt((byte) 0x03, GameCanvas.screenWidth - PlayerConfig.tempByte - state.index,
                    GameCanvas.screenHeight - PlayerConfig.tempInt);
            updateBounds((byte) 0x03);
            break;
        case 9:
            // Hold: the player waits 10 pixels above the last path end for PlayerConfig.startX / 2
            // ticks, then advanceState switches to state 10.
            setStateAt((byte) 0x09, baseX, baseY - 10);
            if (stepCount < PlayerConfig.startX / 2) {
                stepCount++;
            } else if (stepCount >= PlayerConfig.startX / 2 && stepCount <= PlayerConfig.startX) {
                advanceState();
                stepCount = 0;
            }
            break;
        case 10:
            // Fall: 7 pixels per tick from the hold position until the bottom edge passes the
            // screen height, then state 11, which update leaves as it is.
            stepCount += 7;
            setStateAt((byte) 0x0A, baseX, baseY - 10 + stepCount);
            if (state.bounds.y + state.bounds.height > GameCanvas.screenHeight) {
                stepCount = 0;
                state.type = 0x0B;
            }
            break;
        }
        switch (state.type) {
        case 0:
            anim = 0;
            break;
        case 3:
        case 4:
        case 5:
            // Math.abs(3) is 3, so states 3, 4 and 5 reuse rows 0, 1 and 2, which draw shows
            // mirrored.
            anim = state.type - Math.abs(3);
            break;
        case 6:
        case 7:
            anim = 0;
            break;
        case 8:
            break;
        case 9:
        case 10:
        case 11:
            anim = 2;
            break;
        }

        // Wrap before increment: with 4 frames, columns runs 1, 2, 3, 1, and so on within update.
        if (state.columns >= sprite.animations[anim].frameCount - 1) {
            state.columns = 0;
        }
        state.columns++;
    }

    /**
     * Each transition that starts movement sets state.type before buildPath, because buildPath
     * picks its step count and vertical arc from the state.
     */
    void advanceState() {
        switch (state.type) {
        case 0x00:
            state.type = 0x01;
            // Path for state 1: from PlayerConfig.tempByte through half the screen width to 35
            // pixels left of screenWidth - tempByte - startY.
            buildPath(PlayerConfig.tempByte, GameCanvas.screenWidth / 2,
                    GameCanvas.screenWidth - PlayerConfig.tempByte - PlayerConfig.startY - 35);
            break;
        case 0x01:
            // Ignored unless update has just set finished, so a call in mid-path leaves the state
            // as it is.
            if (finished)
                state.type = 0x03;
            break;
        case 0x02:
            state.type = 0x09;
            // Music 1 starts only when sound is on and the in-game theme flag is not set.
            if (!GameMIDlet.ingameThemeSound && GameScene.soundOn)
                listener.playMusic((byte) 0x01);
            break;
        case 0x03:
            state.type = 0x04;
            buildPath(GameCanvas.screenWidth - PlayerConfig.tempByte - PlayerConfig.startY,
                    GameCanvas.screenWidth / 2, PlayerConfig.tempByte);
            break;
        case 0x04:
            if (finished)
                state.type = 0x00;
            break;
        case 0x05:
            state.type = 0x09;
            if (!GameMIDlet.ingameThemeSound && GameScene.soundOn)
                listener.playMusic((byte) 0x01);
            break;
        case 0x09:
            state.type = 0x0A;
            break;
        }
        // Every call restarts the animation at column 0, even when the state does not change.
        state.columns = 0;
    }

    /**
     * Interrupts rest or walking: from 1 or 3 into state 5 on a path from the right, from 0 or 4
     * into state 2 on a path from the left, both ending at half the width minus
     * PlayerConfig.startY and then going on to the hold in state 9 and the fall. Other states keep
     * their type.
     */
    void turnBack() {
        switch (state.type) {
        case 0x01:
        case 0x03:
            state.type = 0x05;
            buildPath(GameCanvas.screenWidth - PlayerConfig.tempByte,
                    GameCanvas.screenWidth / 4, GameCanvas.screenWidth / 2 - PlayerConfig.startY);
            break;
        case 0x00:
        case 0x04:
            state.type = 0x02;
            buildPath(PlayerConfig.tempByte, GameCanvas.screenWidth / 4, GameCanvas.screenWidth / 2 - PlayerConfig.startY);
            break;
        }
        state.columns = 0;
    }

    void releaseSprite() {
        // Leaves sprite null whether or not one was loaded.
        if (sprite != null) {
            sprite.release();
            sprite = null;
        }
    }

    /**
     * Starts the next leg of a special move and ends the move once phase reaches 2. In states 6
     * and 7 prevState holds the leg direction: 1 builds a leg to the right and becomes 4, 4 builds
     * one back to the left and becomes 1, and any other value builds no leg.
     */
    void updateMoves() {
        switch (state.type) {
        case 0x06: 
            int x = state.bounds.x;
            if (prevState == 0x01) {
                prevState = 0x04;
                buildPath(x, GameCanvas.screenWidth / 2,
                        (GameCanvas.screenWidth - sprite.getFrameAt(0,state.columns, 0).width - PlayerConfig.tempByte));
            } else if (prevState == 0x04) {
                prevState = 0x01;
                buildPath(x, GameCanvas.screenWidth / 2, (PlayerConfig.tempByte << 1));
            }
            // ticks counts the ticks since the move began; passing this state's limit ends the
            // move in the cleanup below.
            if(ticks > PlayerConfig.timeLimit)
            	phase = 2;
            break;
        case 0x07:
            if (prevState == 0x01) {
                prevState = 0x04;
                if (getDifficulty() == 1) {
                    buildPath(state.bounds.x - state.bounds.width, GameCanvas.screenWidth / 2,
                            (GameCanvas.screenWidth - PlayerConfig.tempByte - sprite.getFrameAt(0, 2, 0).width));
                } else {
                    buildPath(state.bounds.x - state.bounds.width, GameCanvas.screenWidth / 2,
                            (GameCanvas.screenWidth - PlayerConfig.tempByte - sprite.getFrameAt(0, 2, 0).width));
                }
            } else if (prevState == 0x04) {
                prevState = 0x01;
                buildPath(state.bounds.x - state.bounds.width, GameCanvas.screenWidth / 2, (PlayerConfig.tempByte << 1));
            }
            if (ticks > PlayerConfig.widthLimit)
                phase = 2;
            break;
        case 0x08:
        	// Phases 0 and 1 are handled alike; phase 2 skips repositioning.
        	switch(phase) {
        	case 0: 
        	case 1:
            	int xShift = 0;
                 switch (getDifficulty()) {
                 case 0:
                     byte slots = PlayerConfig.bonusSlots;
                     xShift = sprite.animations[0].frameWidth;
                     break;
                 case 1:
                     xShift = sprite.getFrameAt(0, state.columns, 0).width;
                     break;
                 case 2:
                     xShift = sprite.getFrameAt(0, state.columns, 0).width;
                     break;
                 }
                 // center horizontally
                 setStateAt((byte) 0x08, ((GameCanvas.screenWidth - xShift) >> 1), GameCanvas.screenHeight - PlayerConfig.tempInt);
                 updateBounds((byte) 0x08);
                 if (ticks > PlayerConfig.heightLimit) phase = 2;
        		break;
        	}
            
            break;
        default:
            break;
        }
        // reset all the actions
        switch (state.type) {
        case 0x06:
        case 0x07:
        case 0x08:
        	// Cleanup runs only at phase 2: prevState 1 returns to the right rest state 3,
        	// prevState 4 to the left rest state 0, and the default sheet is loaded again.
        	if(phase != 2) break;
            ticks = 0;
            busy = false;
            switch (prevState) {
            case 0x01:
                state.type = 0x03;
                break;
            case 0x04:
                state.type = 0x00;
                break;
            }
            // releaseSprite leaves sprite null, so a new sheet object is always created here.
            releaseSprite();
            if (sprite == null) {
                sprite = new SpriteSheet();
            }
            sprite.setSheetImage(8193);
            sprite.setSheetMask(8192);
            state.columns = 0;
            // restTime is static, so this resets the value for every player.
            Player.restTime = PlayerConfig.endY;
            break;
        }
    }

    /**
     * Per-tick step for special moves: states 6 and 7 walk the current leg, state 8 stays in
     * place, and the end of a leg goes through onMoveEnd to updateMoves.
     */
    void tickMove() {
        int animKey = state.type;
        switch (state.type) {
        case 0x06:
        case 0x07:
        case 0x08:
        	if(marginLeft < steps) {
        		marginLeft++;
        		if(state.type != 0x08) {
                	setPosition(0, marginLeft);
                    updateBounds(state.type);
        		}
        	}		
            else {
            	marginLeft = 0;
            	onMoveEnd();
            }
            // ticks grows on every tick of a special move and is compared against the limits in
            // updateMoves.
            ticks++;
            // All three special states use row 8 - PlayerConfig.minLevel of the loaded sheet;
            // other states use their own code as the row.
            animKey = 0x08 - PlayerConfig.minLevel;
            break;
        }
        // Increment before wrap: with 4 frames, columns runs 1, 2, 0, 1, 2, 0, staying within 0 to
        // frameCount - 2.
        state.columns++;
        if (state.columns >= sprite.animations[animKey].frameCount - 1) {
            state.columns = 0;
        }
    }

    void onMoveEnd() {
        // Every branch calls updateMoves; in state 8 the first leg end also moves phase from 0 to
        // 1.
        switch (state.type) {
        case 0x08:
            switch (phase) {
            case 0:
                phase = 1;
                updateMoves();
                break;
            default:
                updateMoves();
                break;
            }
            break;
        default:
            updateMoves();
            break;
        }
    }

    int getDifficulty() {
        return GameCanvas.difficulty;
    }

    /**
     * Quadratic blend: index = steps gives y0, index = 0 gives y2, and y1 pulls the middle. Each
     * term truncates on its own: steps 10, index 5 and positions 90, 300, 500 give 22 + 150 + 125
     * = 297. steps must be non-zero.
     */
    int interpolate(int y0, int y1, int y2, int index) {
        return (y0 * index * index) / (steps * steps) + (y1 * 2 * index * (steps - index)) / (steps * steps)
                + (y2 * (steps - index) * (steps - index)) / (steps * steps);
    }

    /**
     * Precomputes the path cells as a quadratic curve through the three
     * given positions.
     */
    void buildPath(int y0, int y1, int y2) {
        // Screen y grows downward, so a negative shiftWall lifts the middle of the path above this
        // ground line; with -45 and an even step count the middle cell sits about 22 pixels above
        // it.
        int groundY = GameCanvas.screenHeight - PlayerConfig.tempInt;
        // Old cells are dropped first; the switch below reads state.type, which the caller must
        // already have set.
        clearNodes();
        int shiftWall = 0;
        boolean absShift = false;
        // PlayerConfig.modeSix steps for ordinary paths, three and four times that for states 6
        // and 7, which also arc with 100 instead of 45. States 2 and 5 fall through to the default
        // but end 45 pixels below the ground line.
        switch (state.type) {
        case 0x06:
            steps = PlayerConfig.modeSix * 3;
            shiftWall = -100;
            break;
        case 0x07:
            steps = PlayerConfig.modeSix * 4;
            shiftWall = -100;
            break;
        case 0x02:
        case 0x05:
            shiftWall = -45;
            absShift = true;
            // falls through
        default:
            steps = PlayerConfig.modeSix;
            shiftWall = -45;
        }

        // PlayerConfig.modeOne rows of steps + 1 cells, all created before filling, so any cell
        // left unwritten reads (0, 0).
        state.cells = new Cell[PlayerConfig.modeOne][steps + 1];
        for (int i = 0; i < PlayerConfig.modeOne; i++)
            for (int j = 0; j < steps + 1; j++)
                state.cells[i][j] = new Cell();
        int value = 0, value2 = 0;
        for (int i = 0; i < PlayerConfig.modeOne; i++) {
            // j runs down from steps - 1 and fills cell steps - j, so cells 1 to steps go from
            // near the first position to the third.
            for (int j = steps - 1; j >= 0; j--) {
                value = interpolate(y0, y1, y2, j);
                int absAdd = 0;
                if (absShift)
                    absAdd = Math.abs(shiftWall);

                // y is computed only while filling the last row; earlier rows keep y at 0.
                if (i == PlayerConfig.modeOne - 1)
                    value2 = interpolate(groundY, groundY + shiftWall, (groundY + 0 + absAdd), j);

                state.cells[i][steps - j].x = value;
                state.cells[i][steps - j].y = value2;
            }
            // The last cell gets the j = 0 values again: the third position and the end of the
            // arc.
            state.cells[i][steps].x = value;
            state.cells[i][steps].y = value2;
            // baseX and baseY keep the path end; state 9 holds 10 pixels above it.
            baseY = value2;
            baseX = value;
        }
    }

    void draw(Graphics g) {
        // draw animations of element logic
        int indexAnim = 0;
        boolean aflip = false;
        int _state = state.type;
        // States 0 to 5 also record themselves in prevState, which the default branch reads later;
        // states 6 and 7 leave it, so the leg direction from updateMoves survives.
        switch (state.type) {
        case 0x0000:
        case 0x0001:
        case 0x0002:
            indexAnim = _state;
            prevState = state.type;
            break;
        case 0x0003:
        case 0x0004:
        case 0x0005:
            indexAnim = _state - Math.abs(3);
            prevState = state.type;
            aflip = true;
            break;
        case 0x0006:
            aflip = true;
            indexAnim = 0;
            break;
        case 0x0007:
            // Unmirrored while prevState is 1, which updateMoves sets when it builds the leg back
            // to the left.
            aflip = prevState == 0x01 ? false : true;
            indexAnim = 0;
            break;
        default:
            // States 8 to 11 use row 2; after state 2 prevState is 2 and the sprite is unmirrored,
            // after state 5 it is 5 and mirrored.
            indexAnim = 2;
            aflip = prevState != 0x02;
            break;
        }
        sprite.draw(g, GameCanvas.spriteSet, aflip, indexAnim, state.columns, state.bounds.x, state.bounds.y, 0);
    }

    void drawFrame(Graphics g) {
        int anim = 0;
        switch (state.type) {
        case 0x06:
        case 0x07:
        case 0x08:
            anim = 0x08 - PlayerConfig.minLevel;
            break;
        }
        // Always mirrored, using row 0 outside the special states.
        sprite.draw(g, GameCanvas.spriteSet, true, anim, state.columns, state.bounds.x, state.bounds.y, 0);
    }

    void setPosition(int row, int column) {
        // Needs cells from buildPath, since a null array or a column beyond steps throws; the size
        // is fixed at 45 by 40 whatever the state.
        state.bounds.set(state.cells[row][column].x, state.cells[row][column].y, 45, 40);
    }

    /**
     * Loads the animation for the given type and variant and starts its movement.
     */
    void startSpecialMove(int animType, int diff) {
        // The old sheet is released before the one for this move is loaded, chosen by animType and
        // by diff 0, 1 or 2.
        releaseSprite();
        if (sprite == null) {
            sprite = new SpriteSheet();
        }
        // prevState takes the state the move starts from; in states 6 and 7 only 1 and 4 make
        // updateMoves build a leg.
        prevState = state.type;
        busy = true;

        // animType 0 enters state 7, 1 and 2 enter 8, and 3 enters 6; any other type keeps the
        // state.
        switch (animType) {
        case 0x00:
            if (diff == 0) {
                sprite.setSheetImage(5126);
                sprite.setSheetMask(5122);
            }
            if (diff == 1) {
                sprite.setSheetImage(11268);
                sprite.setSheetMask(11265);
            }
            if (diff == 2) {
                sprite.setSheetImage(12291);
                sprite.setSheetMask(12288);
            }
            state.type = 0x07;
            phase = 0;
            break;
        case 0x01:
        case 0x02:
            if (diff == 0) {
                sprite.setSheetImage(6146);
                sprite.setSheetMask(6144);
            }
            if (diff == 1) {
                sprite.setSheetImage(11267);
                sprite.setSheetMask(11264);
            }
            if (diff == 2) {
                sprite.setSheetImage(12293);
                sprite.setSheetMask(12290);
            }
            state.type = 0x08;
            phase = 0;
        	break;
        case 0x03:
            if (diff == 0) {
                sprite.setSheetImage(6147);
                sprite.setSheetMask(6145);
            }
            if (diff == 1) {
                sprite.setSheetImage(11269);
                sprite.setSheetMask(11266);
            }
            if (diff == 2) {
                sprite.setSheetImage(12292);
                sprite.setSheetMask(12289);
            }
            state.type = 0x06;
            phase = 0;
            break;
        default:
            break;
        }

        state.columns = 0;
        // Called at once so the first leg or position is set before the next tick.
        updateMoves();
    }
    GameScene listener;
    /**
     * Number of path steps set by buildPath; interpolate divides by its square.
     */
    int steps;
    int ticks;
    /**
     * 0 or 1 while a special move runs; 2 makes updateMoves end it.
     */
    int phase;
    /**
     * True from startSpecialMove until updateMoves ends the move.
     */
    boolean busy;
    /**
     * Tick counter for the hold in state 9 and the fall offset in state 10.
     */
    int stepCount;
    SpriteSheet sprite;
    /**
     * Last rest or walking state recorded by draw, or the leg direction, 1 or 4, during special
     * moves.
     */
    int prevState;
    int baseY;
    int baseX;
    boolean finished;
    int pending;

    Player(GameScene listener) {
        this.listener = listener;
        state = new Actor();
        state.spacing = 0;
        finished = false;
        // reset runs before PlayerConfig.tempByte and tempInt are set below, so the first position
        // uses the values they held before.
        reset();
        restTime = PlayerConfig.endY;
        tries = PlayerConfig.startTries;
        // A 600 pixel wide screen sets tempByte to 0x5C rather than 0x5A, moving both rest spots 2
        // pixels further from the edges.
        if (GameCanvas.screenWidth == 600) {
            PlayerConfig.tempByte = 0x005C;
            PlayerConfig.tempInt = 0x0118;
        } else {
            PlayerConfig.tempByte = 0x005A;
            PlayerConfig.tempInt = 0x0118;
        }
    }

    public void ensureSprite() {
        // Loads the default sheet only when none exists; it is the same sheet updateMoves reloads
        // when a special move ends.
        if (sprite == null) {
            sprite = new SpriteSheet();
            sprite.setSheetImage(8193);
            sprite.setSheetMask(8192);
        }
    }
    /**
     * Static, so one value is shared by all players; set to PlayerConfig.endY on construction and
     * when a special move ends.
     */
    static int restTime;
}
