/*
 * Runs one enemy at a time as it descends the screen. spawnEnemy picks a random kind and side.
 * moveEnemies advances the enemy each frame. drawEnemies draws it, fires its sideways overlay,
 * tests that overlay against the player through updateEffect, and respawns the slot once the enemy
 * leaves. loadImages must run before the first spawn, because spawnEnemy and drawEnemies read
 * frame sizes from the sprite sheet; releaseResources empties the assets so the next loadImages
 * loads those of the current stage. The stage field picks speeds, positions, hit boxes and assets
 * throughout, and the player's busy flag doubles or lengthens several movements and animations.
 */
package unnamed;

import java.util.Random;

public class ObstacleSpawner {

    /**
     * randomInt draws from randomSource, not from this field.
     */
    public static Random random    = new Random();
    /**
     * Static, so every instance shares one sequence; each kind and direction choice in spawnEnemy
     * comes from it.
     */
    public static java.util.Random randomSource = new java.util.Random();
    int wave;
    /**
     * Number of enemies slots the loops visit, 0 or 1 with the single slot; whenever drawEnemies
     * finds it at 0 it respawns slot 0.
     */
    int activeCount;
    /**
     * Chooses the branch in nearly every method and the row of levelTable; the code has cases for
     * 0, 1 and 2.
     */
    byte stage;
    /**
     * Drawn by drawPatrol under kind 0 enemies; chosen per stage and screen width in loadImages.
     */
    PixelImage obstacleImage;
    /**
     * spriteSheet animations are indexed by enemy kind (rows), and in stage 2 also by 4 to 6 for
     * hit effects; effectSheet holds the hit effect for stages 0 and 1.
     */
    SpriteSheet spriteSheet, effectSheet;
    Player gameState;
    int frameIndex;
    /**
     * rangeStart and rangeEnd are the x values at the two ends of the crossing path; updateEnemyY
     * sets them from the enemy's direction.
     */
    int rangeStart;
    int rangeEnd;
    /**
     * Indexed by stage. spawnEnemy reads only column 5, the spacing that puts a new enemy above
     * the screen: stage 0 slot 0 starts at -(0+1)*400 = -400.
     */
    int[][] levelTable = {
        { 1, 0, 8000, 1, 4, 400 },
        { 1, 8000, 16000, 2, 4, 400 },
        { 1, 16000, 24000, 2, 4, 300 },
        { 1, 24000, 32000, 3, 4, 300 },
        { 1, 400, 8000, 1, 4, 400 },
        { 1, 8000, 16000, 2, 4, 400 },
        { 1, 16000, 24000, 2, 4, 300 },
        { 1, 24000, 32000, 3, 4, 300 },
        { 1, 400, 8000, 1, 4, 400 },
        { 1, 8000, 16000, 2, 4, 400 },
        { 1, 16000, 24000, 2, 4, 300 },
        { 1, 24000, 32000, 3, 4, 300 },
    };
    /**
     * Tick counter for the kind 3 waiting animation in advanceFrame; wraps to 0 after 90.
     */
    int count = 0;
    /**
     * Tick counter for the kind 3 moving animation; wraps to 0 after 100.
     */
    int animTick           = 0;
    /**
     * Current frame of the hit effect in drawEffects. It is shared by all slots and goes back to 0
     * when an effect ends.
     */
    int spriteFrame        = 0;
    /**
     * Countdown for the kind 3 wait state in moveEnemies; reloaded from fadeTime each time the
     * wait ends.
     */
    int waitTimer         = PlayerConfig.fadeTime;
    GameCanvas board = new GameCanvas();
    /**
     * Changed only by advanceScroll and decreaseScroll.
     */
    int scrollOffset = 0;
    /**
     * Raised once for each overlay hit on the player in updateEffect.
     */
    int hitCount                    = 0;
    int bonusCount                = 0;
    /**
     * Hit counters per enemy kind, indexed by rows; the 5 holders cover kinds 0 to 4.
     */
    IntHolder[] kindStats;
    /**
     * images and altImages are indexed by kind, but only slot 4 is ever filled, and altImages[4]
     * refers to the same image as images[4].
     */
    PixelImage[] images;
    PixelImage[] altImages;
    /**
     * A single slot; the loops over activeCount never pass index 0.
     */
    Actor[] enemies;
    /**
     * Spare rectangle; computeHitBox fills whichever rectangle it is handed.
     */
    Rect2 hitBox;

    ObstacleSpawner() {
        this.kindStats = new IntHolder[5];

        for (int i = 0; i < kindStats.length; ++i) {
            this.kindStats[i] = new IntHolder();
        }

        // Must come after the holders are created, because resetCounters writes value on each one.
        resetCounters();
        this.images    = new PixelImage[5];
        this.altImages = new PixelImage[5];
        this.enemies   = new Actor[0 + 1];

        for (int i = 0; i <= 0; ++i) {
            enemies[i] = new Actor();
        }

        this.hitBox       = new Rect2();
        // End height of the kind 3 crossing path, 100 px above the bottom edge; updateEnemyY
        // interpolates toward it.
        PlayerConfig.centerOffsetX = GameCanvas.screenHeight - 100;
        PlayerConfig.screenWidth   = GameCanvas.screenWidth;

        // tempByte is the lane margin used for spawn x, patrol limits and the ends of the crossing
        // path: 92 on 600-wide screens, 90 otherwise.
        if (GameCanvas.screenWidth == 600) {
            PlayerConfig.tempByte = 92;
            PlayerConfig.tempInt  = 280;
        } else {
            PlayerConfig.tempByte = 90;
            PlayerConfig.tempInt  = 280;
        }
    }

    /**
     * Returns a value from lowEx through highInc, both included. With n = highInc + 1 - lowEx, the
     * remainder lies in -(n-1)..n-1, abs folds it to 0..n-1, and lowEx shifts it; randomInt(0, 6)
     * gives 0 to 6.
     */
    public static int randomInt(int lowEx, int highInc) //get random int between two values
    {
        return Math.abs(randomSource.nextInt() % (highInc + 1 - lowEx)) + lowEx;
    }

    /**
     * Draws the obstacle for a kind 0 enemy. While the enemy is active and near enough to the
     * player, it also slides the enemy sideways between the margins, flipping visible at each end
     * so the direction reverses.
     */
    void drawPatrol(Graphics graphics, Actor[] enemies) {
        int speed;
        int offsetY;
        int range;

        // Stage 0 moves faster (15 px) but reacts only within 200 px; stage 2 draws the obstacle
        // 10 px below the enemy's bottom instead of 8 px above it.
        if (stage == 0) {
            offsetY = 8;
            speed   = 15;
            range   = 200;
        } else if (stage == 1) {
            range   = 400;
            speed   = 10;
            offsetY = 8;
        } else {
            speed   = 10;
            offsetY = -10;
            range   = 400;
        }

        // The image stays at the left margin and follows the enemy's bottom edge, shifted by
        // offsetY.
        graphics.drawImage(this.obstacleImage, PlayerConfig.tempByte,
            (enemies[0].bounds.y + enemies[0].bounds.height) - offsetY, 20);

        // The gap is the player's y minus the enemy's: for an enemy at y 100 in stage 0, any
        // player y under 300 keeps it moving, including a player above it.
        if (enemies[0].pressed && this.gameState.state.bounds.y - enemies[0].bounds.y < range) {
            if (enemies[0].visible) {
                // The right limit keeps the whole sprite inside the margin: screenWidth - tempByte
                // - width.
                if (enemies[0].bounds.x < (GameCanvas.screenWidth - PlayerConfig.tempByte) -
                        enemies[0].bounds.width) {
                    enemies[0].bounds.x += speed;
                } else {
                    enemies[0].visible = !enemies[0].visible;
                }
            } else if (enemies[0].bounds.x > PlayerConfig.tempByte) {
                enemies[0].bounds.x -= speed;
            } else {
                enemies[0].visible = !enemies[0].visible;
            }
        }
    }

    /**
     * Call before any drawing or moving; most methods read gameState without a null check.
     */
    void setGameState(Player gRef) {
        this.gameState = gRef;
    }

    /**
     * Dropping the image makes setupOverlay load it again on the next trigger.
     */
    void clearOverlay(Actor[] enemies) {
        if (enemies[0].image != null) {
            enemies[0].image = null;
        }
    }

    /**
     * Resets slot 0 as a new enemy. Kind 4 needs images[4] and the other kinds need spriteSheet,
     * so loadImages must have run for the current stage.
     */
    void spawnEnemy(Actor[] enemies, int idx) {
        if (this.enemies != null) {
            switch (stage) {
            case 0:
                // From this table, kind 4 comes up in one of seven draws and kinds 2, 3 and 0 in
                // two of seven each; half of the direction entries are true.
                int[]     kinds              = { 4, 2, 2, 3, 3, 0, 0 };
                boolean[] flips = { true, false, true, false, false, true, false, true };
                enemies[0].rows   = kinds[randomInt(0, kinds.length - 1)];
                enemies[0].visible    = flips[randomInt(0, flips.length - 1)];
                enemies[0].columns     = 0;
                break;

            case 1:
                kinds              = new int[] { 4, 2, 2, 3, 3, 0, 0 };
                flips = new boolean[] { true, false, true, false, false, true, false, true };
                enemies[0].rows   = kinds[randomInt(0, kinds.length - 1)];
                enemies[0].visible    = flips[randomInt(0, flips.length - 1)];
                enemies[0].columns     = 0;
                break;

            case 2:
                kinds              = new int[] { 4, 2, 2, 3, 3, 0, 0 };
                flips = new boolean[] { true, false, true, false, false, true };
                enemies[0].rows   = kinds[randomInt(0, kinds.length - 1)];
                enemies[0].visible    = flips[randomInt(0, flips.length - 1)];
                enemies[0].columns     = 0;
            }

            // Kind 4 starts at the right margin when visible, the reverse of the other kinds;
            // stage 1 pushes it 5 px further out on either side.
            if (enemies[0].rows == 4) {
                if (stage == 1) {
                    enemies[0].bounds.x = enemies[0].visible ? (GameCanvas.screenWidth - images[enemies[0].rows]
                        .getWidth() - PlayerConfig.tempByte) + 5 : (PlayerConfig.tempByte) - 5;
                } else {
                    enemies[0].bounds.x = enemies[0].visible ? (GameCanvas.screenWidth - images[enemies[0].rows]
                        .getWidth() - PlayerConfig.tempByte) : (PlayerConfig.tempByte);
                }

                enemies[0].bounds.width  = this.images[enemies[0].rows].getWidth();
                enemies[0].bounds.height = this.images[enemies[0].rows].getHeight();
            } else if ((enemies[0].rows == 3) && (stage == 1)) {
                enemies[0].bounds.width  = this.spriteSheet.animations[enemies[0].rows].frames[0]
                                                                                         .srcWidth - 10;
                enemies[0].bounds.height = this.spriteSheet.animations[enemies[0].rows].frames[0]
                                                                                          .srcHeight - 10;
                enemies[0].bounds.x = enemies[0].visible ? PlayerConfig.tempByte -
                    (enemies[0].bounds.width / 2)
                    : (GameCanvas.screenWidth - PlayerConfig.tempByte) -
                    (this.spriteSheet.animations[enemies[0].rows].frames[0].srcWidth / 2);
            } else {
                // Other kinds sit just inside a margin, the left one when visible, with a box
                // trimmed 10 px from the frame size.
                enemies[0].bounds.x = enemies[0].visible ? PlayerConfig.tempByte
                    : (GameCanvas.screenWidth - PlayerConfig.tempByte) -
                    this.spriteSheet.animations[enemies[0].rows].frames[0].srcWidth;

                enemies[0].bounds.width  = this.spriteSheet.animations[enemies[0].rows].frames[0]
                                                                                         .srcWidth - 10;
                enemies[0].bounds.height = this.spriteSheet.animations[enemies[0].rows].frames[0]
                                                                                          .srcHeight - 10;
            }

            // Stage 2 slot 0 starts at y -300. Height 0 puts kind 3 into its entering state,
            // pressed marks the slot active, and focused false keeps kind 2 still until it is
            // triggered.
            enemies[0].bounds.y        = -(idx + 1) * this.levelTable[stage][5];
            enemies[0].height         = 0;
            enemies[0].pressed        = true;
            enemies[0].focused    = false;
        }
    }

    /**
     * Called each frame while the overlay is enabled, in stages 0 and 2 only. It moves the overlay
     * 14 px (30 px on 600-wide screens) in the enemy's direction until it passes an edge, then
     * tests it against the player.
     */
    void updateEffect(Actor[] enemies, Graphics graphics) {
        int speed = 14;

        if (GameCanvas.screenWidth == 600) {
            speed = 30;
        }

        if (stage != 0) {
            byte currentStage = stage;
        }

        // Each step sets boundsA.y to the enemy's y plus the image height, so the overlay keeps
        // pace with the descending enemy.
        if ((enemies[0].boundsA.x < PlayerConfig.screenWidth) && enemies[0].visible) {
            enemies[0].boundsA.x += speed;
            enemies[0].boundsA.y = enemies[0].bounds.y + enemies[0].image.getHeight();
            graphics.drawImage(enemies[0].image, enemies[0].boundsA.x, enemies[0].boundsA.y, 20);
        } else if ((enemies[0].boundsA.x > 0) && !enemies[0].visible) {
            enemies[0].boundsA.x -= speed;
            enemies[0].boundsA.y = enemies[0].bounds.y + enemies[0].image.getHeight();
            graphics.drawImage(enemies[0].image, enemies[0].boundsA.x, enemies[0].boundsA.y, 20);
        } else {
            // Once past the edge the overlay ends; enabled false lets shouldTrigger fire it again
            // later.
            enemies[0].enabled = false;
            clearOverlay(enemies);
        }

        // Brings the player's boundsB up to date for its current state type before the overlap
        // test.
        this.gameState.updateBounds(this.gameState.state.type);

        // On a hit, dirty starts the hit effect in drawEffects, and the overlay is disabled and
        // its image dropped.
        if (this.intersects(graphics, enemies[0].boundsA, this.gameState.state.boundsB)) {
            enemies[0].enabled = false;
            enemies[0].dirty   = true;
            enemies[0].columns     = 0;
            hitCount++;
            clearOverlay(enemies);

            // Player states 0 and 3 make the player turn back without counting the hit; any other
            // state counts it for this kind, unless the player is busy.
            if ((this.gameState.state.type == 0) || (this.gameState.state.type == 3)) {
                this.gameState.turnBack();
            }
            else {
                if (!this.gameState.busy) {
                    kindStats[enemies[0].rows].value++;
                }
            }

            // This check runs on every hit, even when the count was not raised. When the count
            // reaches hitsForSpecial it resets and starts the kind's animation.
            if (kindStats[enemies[0].rows].value >= PlayerConfig.hitsForSpecial) {
                kindStats[enemies[0].rows].value = 0;
                this.gameState.startSpecialMove(enemies[0].rows, stage);
            }
        }
    }

    /**
     * Writes a collision box for the current enemy into hitboxRect, chosen by stage and kind. Any
     * field a branch does not set keeps its earlier value; the stage 0 branches never set y.
     */
    void computeHitBox(Actor[] enemies, Rect2 hitboxRect) {
        // Hitbox logic based on object type and visibility status
        switch (stage) {
        case 0:

            switch (enemies[0].rows) {
            case 0:

                if (enemies[0].visible) {
                    hitboxRect.x = enemies[0].bounds.x;
                } else {
                    hitboxRect.x = enemies[0].bounds.x;
                }

                hitboxRect.width  = this.spriteSheet.animations[enemies[0].rows].frames[0]
                                                                                   .srcWidth;
                hitboxRect.height = this.spriteSheet.animations[enemies[0].rows].frames[0]
                                                                                    .srcHeight;

                break;

            // Kind 2 loses 30 px on the side facing the middle of the screen: the right side at
            // the left margin, and the left side, via the +30 shift, at the right margin.
            case 2:
                hitboxRect.x = enemies[0].visible ? PlayerConfig.tempByte
                    : (GameCanvas.screenWidth - PlayerConfig.tempByte -
                    this.spriteSheet.animations[enemies[0].rows].frames[0].srcWidth) + 30;

                hitboxRect.width  = this.spriteSheet.animations[enemies[0].rows].frames[0]
                                                                                   .srcWidth - 30;
                hitboxRect.height = this.spriteSheet.animations[enemies[0].rows].frames[0]
                                                                                    .srcHeight;

                break;

            case 3:
                hitboxRect.width = this.spriteSheet.animations[enemies[0].rows].frames[0]
                                                                                  .srcWidth;
            }

            break;

        case 1:

            switch (enemies[0].rows) {
            case 0:

                if (enemies[0].visible) {
                    hitboxRect.x = enemies[0].bounds.x;
                } else {
                    hitboxRect.x = enemies[0].bounds.x;
                }

                hitboxRect.width  = this.spriteSheet.animations[enemies[0].rows].frames[0]
                                                                                   .srcWidth;
                hitboxRect.height = this.spriteSheet.animations[enemies[0].rows].frames[0]
                                                                                    .srcHeight;

                break;

            // Stage 1 kind 3 shrinks the frame by 5 px on each side and 10 px at top and bottom,
            // so the box stays centred on the sprite.
            case 3:
                if (enemies[0].visible) {
                    hitboxRect.x = enemies[0].bounds.x + 5;
                    hitboxRect.y = enemies[0].bounds.y + 10;
                } else {
                    hitboxRect.x = enemies[0].bounds.x + 5;
                    hitboxRect.y = enemies[0].bounds.y + 10;
                }

                hitboxRect.width  = this.spriteSheet.animations[enemies[0].rows].frames[0]
                                                                                   .srcWidth - 10;
                hitboxRect.height = this.spriteSheet.animations[enemies[0].rows].frames[0]
                                                                                    .srcHeight - 20;

                break;
            }

            break;

        case 2:

            switch (enemies[0].rows) {
            case 0:

                if (enemies[0].visible) {
                    hitboxRect.x = enemies[0].bounds.x;
                } else {
                    hitboxRect.x = enemies[0].bounds.x;
                }

                hitboxRect.width  = this.spriteSheet.animations[enemies[0].rows].frames[0]
                                                                                   .srcWidth;
                hitboxRect.height = this.spriteSheet.animations[enemies[0].rows].frames[0]
                                                                                    .srcHeight;

                break;

            case 3:

                hitboxRect.x = enemies[0].bounds.x - 2;
                hitboxRect.y = enemies[0].bounds.y - 2;
                hitboxRect.width = this.spriteSheet.animations[enemies[0].rows].frames[0]
                                                                                  .srcWidth + 4;
                hitboxRect.height = this.spriteSheet.animations[enemies[0].rows].frames[0]
                                                                                   .srcHeight + 4;

                if (stage == 2) {
                    hitboxRect.x = enemies[0].bounds.x - 10;
                    hitboxRect.y = enemies[0].bounds.y - 10;
                    hitboxRect.width = this.spriteSheet.animations[enemies[0].rows].frames[0]
                                                                                      .srcWidth +
                        20;
                    hitboxRect.height = this.spriteSheet.animations[enemies[0].rows].frames[0]
                                                                                       .srcHeight +
                        20;
                }

                hitboxRect.x = enemies[0].bounds.x - 2;
                hitboxRect.y = enemies[0].bounds.y - 2;
                hitboxRect.width = this.spriteSheet.animations[enemies[0].rows].frames[0]
                                                                                  .srcWidth - 4;
                hitboxRect.height = this.spriteSheet.animations[enemies[0].rows].frames[0]
                                                                                   .srcHeight - 4;
            }
        }
    }

    /**
     * While GameMenu.healthCheat is set no overlap is reported, so updateEffect never registers a
     * hit.
     */
    boolean intersects(Graphics painter, Rect2 a, Rect2 b) {
        if (GameMenu.healthCheat) {
            return false;
        }

        // Touching edges count only vertically: a.x + a.width == b.x gives false, but a box ending
        // at y 10 does overlap one starting at y 10.
        return (a.x + a.width > b.x) && (a.x < b.x + b.width) &&
            (a.y + a.height >= b.y) && (a.y < b.y + b.height);
    }

    /**
     * Moves slot 0 sideways and reports whether it is still on screen. It reads this.enemies
     * rather than its arguments.
     */
    boolean advanceAndCheckBounds(Actor[] enemies, boolean isVisible) {
        if (this.enemies[0].visible) {
            if (this.gameState.busy) {
                // The step is endY, plus 10 while busy; moving left in stage 1 when not busy it is
                // endY plus 30. With endY 4, a busy enemy moving right gains 14 px.
                this.enemies[0].bounds.x = this.enemies[0].bounds.x + PlayerConfig.endY + 10;
            } else {
                this.enemies[0].bounds.x = this.enemies[0].bounds.x + PlayerConfig.endY + 0;
            }

            // The test uses the left edge, so an enemy moving right counts as gone only when its
            // left edge passes screenWidth.
            if (this.enemies[0].bounds.x > GameCanvas.screenWidth) {
                return false;
            }
        } else {
            if (this.gameState.busy) {
                this.enemies[0].bounds.x = this.enemies[0].bounds.x - PlayerConfig.endY - 10;
            } else {
                if (stage == 1) {
                    this.enemies[0].bounds.x = this.enemies[0].bounds.x - PlayerConfig.endY - 30;
                } else {
                    this.enemies[0].bounds.x = this.enemies[0].bounds.x - PlayerConfig.endY;
                }
            }

            if (this.enemies[0].bounds.x < 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Clears the per-kind hit counts that decide when startSpecialMove fires.
     */
    void resetCounters() {
        for (int i = 0; i < this.kindStats.length; i++) {
            this.kindStats[i].value = 0;
        }
    }

    /**
     * The same step moveEnemies uses for falling enemies, doubled while the player is busy.
     */
    void advanceScroll() {
        if (!this.gameState.busy) {
            scrollOffset += PlayerConfig.endY;
        } else {
            scrollOffset += (PlayerConfig.endY * 2);
        }
    }

    /**
     * With one slot, this makes slot 0 the only active enemy and spawns it above the screen.
     */
    void activateFirstEnemy() {
        activeCount = 1;
        spawnEnemy(this.enemies, 0);
    }

    /**
     * Nulling after release makes the next loadImages create a new sheet through loadEffectSheet.
     */
    void releaseEffectSheet() {
        if (effectSheet != null) {
            effectSheet.release();
            effectSheet = null;
        }
    }

    /**
     * Empties every asset and gives images and altImages fresh arrays. The next loadImages only
     * fills null slots, so it then loads the assets of whatever stage is set at that time.
     */
    void releaseResources() {
        releaseEffectSheet();

        if (obstacleImage != null) {
            obstacleImage = null;
        }

        if (spriteSheet != null) {
            spriteSheet.release();
            spriteSheet = null;
        }

        for (int i = 0; i < 5; ++i) {
            if (this.altImages[i] != null) {
                this.altImages[i] = null;
            }
        }

        this.altImages = null;
        this.altImages = new PixelImage[5];

        for (int i = 0; i < 5; ++i) {
            if (this.images[i] != null) {
                this.images[i] = null;
            }
        }

        this.images = null;
        this.images = new PixelImage[5];
    }

    /**
     * Each asset loads only when its slot is null, so changing stage without releaseResources
     * keeps the old stage's assets. Each stage has separate image ids for 600-wide screens and
     * others, and a stage outside 0 to 2 leaves the slots null.
     */
    void loadImages() {
        if (this.images[4] == null) {
            if (stage == 0) {
                if (GameCanvas.screenWidth == 600) {
                    this.images[4] = ResourceLoader.getImage(21505);
                } else {
                    this.images[4] = ResourceLoader.getImage(21504);
                }
            } else if (stage == 1) {
                if (GameCanvas.screenWidth == 600) {
                    this.images[4] = ResourceLoader.getImage(13313);
                } else {
                    this.images[4] = ResourceLoader.getImage(13312);
                }
            } else if (stage == 2) {
                if (GameCanvas.screenWidth == 600) {
                    this.images[4] = ResourceLoader.getImage(14337);
                } else {
                    this.images[4] = ResourceLoader.getImage(14336);
                }
            }
        }

        if (spriteSheet == null) {
            spriteSheet = new SpriteSheet();

            if (stage == 0) {
                spriteSheet.setSheetImage(15361);
                spriteSheet.setSheetMask(15360);
            } else if (stage == 1) {
                if (GameCanvas.screenWidth == 600) {
                    spriteSheet.setSheetImage(16387);
                    spriteSheet.setSheetMask(16385);
                } else {
                    spriteSheet.setSheetImage(16386);
                    spriteSheet.setSheetMask(16384);
                }
            } else if (stage == 2) {
                spriteSheet.setSheetImage(17409);
                spriteSheet.setSheetMask(17408);
            }
        }

        // loadEffectSheet sets the sheet's image only in stages 0 and 1.
        if (effectSheet == null) {
            loadEffectSheet(enemies);
        }

        // altImages[4] is the same image as images[4] in every stage; drawEnemies tells the two
        // apart only by the draw call it uses.
        if (this.altImages[4] == null) {
            if (stage == 0) {
                this.altImages[4] = this.images[4];
            } else if (stage == 1) {
                this.altImages[4] = this.images[4];
            } else if (stage == 2) {
                this.altImages[4] = this.images[4];
            }
        }

        if (obstacleImage == null) {
            if (stage == 0) {
                if (GameCanvas.screenWidth == 600) {
                    this.obstacleImage = ResourceLoader.getImage(22529);
                } else {
                    this.obstacleImage = ResourceLoader.getImage(22528);
                }
            } else if (stage == 1) {
                if (GameCanvas.screenWidth == 600) {
                    this.obstacleImage = ResourceLoader.getImage(13315);
                } else {
                    this.obstacleImage = ResourceLoader.getImage(13314);
                }
            } else if (stage == 2) {
                if (GameCanvas.screenWidth == 600) {
                    this.obstacleImage = ResourceLoader.getImage(14339);
                } else {
                    this.obstacleImage = ResourceLoader.getImage(14338);
                }
            }
        }
    }

    /**
     * Moves scrollOffset back a fixed 10 px, however busy the player is.
     */
    void decreaseScroll() {
        scrollOffset -= 10;
    }

    /**
     * Sets the y of a kind 3 enemy from its x, so it descends as it crosses. It goes from
     * scoreStep at the starting margin to centerOffsetX at the far margin, whichever way it moves.
     */
    void updateEnemyY(int idx) {
        if (enemies[idx].visible) {
            rangeStart = PlayerConfig.tempByte;
            rangeEnd   = GameCanvas.screenWidth - PlayerConfig.tempByte;
        } else {
            rangeStart = GameCanvas.screenWidth - PlayerConfig.tempByte;
            rangeEnd   = PlayerConfig.tempByte;
        }

        // With width 240 and tempByte 90, a right-moving enemy runs from x 90 to 150; if scoreStep
        // is 100 and centerOffsetX 220, then x 120 gives 240 - 180 + 100 = 160.
        enemies[idx].bounds.y = interpolate(enemies[idx].bounds.x, rangeStart, PlayerConfig.scoreStep,
                rangeEnd, PlayerConfig.centerOffsetX);
    }

    /**
     * In stage 2 the sheet is created but no image is set; drawEffects then takes stage 2 effects
     * from spriteSheet instead.
     */
    void loadEffectSheet(Actor[] enemies) {
        if (effectSheet == null) {
            effectSheet = new SpriteSheet();
        }

        switch (stage) {
        case 0:
            effectSheet.setSheetImage(5125);
            effectSheet.setSheetMask(5121);

            break;

        case 1:
            effectSheet.setSheetImage(9217);
            effectSheet.setSheetMask(9216);

            break;
        }
    }

    // Linear interpolation through (fromLow, fromHigh) and (toLow, toHigh), evaluated at val
    int interpolate(int val, int fromLow, int fromHigh, int toLow, int toHigh) {
        // Each product is divided separately, so rounding applies per term. If fromLow equals
        // toLow, dx is 0 and the integer division throws ArithmeticException.
        int dx = toLow - fromLow;
        int dy = toHigh - fromHigh;
        return ((dy * val) / dx) - ((dy * fromLow) / dx) + fromHigh;
    }

    /**
     * Advances the animation frame of slot 0 by kind, once per drawEnemies pass. Kind 0 loops
     * forever; kind 3's pace depends on its movement state and stage.
     */
    void advanceFrame(Actor[] enemies) {
        switch (enemies[0].rows) {
        case 0:

            if (enemies[0].columns < (spriteSheet.animations[enemies[0].rows].frameCount - 1)) {
                enemies[0].columns++;
            } else {
                enemies[0].columns = 0;
            }

            break;

        case 2:

            // Kind 2 animates only between its trigger and the last frame, then rests at frame 0;
            // in stage 1, which has no updateEffect, the end of the animation also ends the
            // trigger.
            if (enemies[0].enabled) {
                if ((enemies[0].columns < (spriteSheet.animations[enemies[0].rows].frameCount - 1)) &&
                        enemies[0].focused) {
                    enemies[0].columns++;
                } else {
                    if ((stage == 1) && enemies[0].enabled) {
                        enemies[0].enabled = false;
                    }

                    enemies[0].columns  = 0;
                    enemies[0].focused = false;
                }
            }

            break;

        case 3:

            switch (enemies[0].height) {
            // While waiting, kind 3 moves on every third tick (count 3, 6, 9...) and stops
            // frameCount - 8 frames in stage 0 and frameCount - 12 in stage 1, short of the last.
            case 2:
                count++;

                int offset = (stage == 0) ? 8 : ((stage == 1) ? 12 : 0);

                if ((enemies[0].columns < (spriteSheet.animations[enemies[0].rows].frameCount -
                        offset)) && ((count % 3) == 0)) {
                    enemies[0].columns++;
                }

                if (count > 90) {
                    count = 0;
                }

                break;

            // While moving, kind 3 steps every fifth tick in stage 0 and every call in stage 1;
            // stage 2 has no case, so its frame stays where it was.
            case 3:
                animTick++;

                switch (stage) {
                case 0:

                    if ((enemies[0].columns < (spriteSheet.animations[enemies[0].rows].frameCount - 1)) &&
                            (animTick % 5) == 0) {
                        enemies[0].columns++;
                    }

                    break;

                case 1:

                    if ((enemies[0].columns < (spriteSheet.animations[enemies[0].rows].frameCount - 1))) {
                        enemies[0].columns++;
                    }
                }

                if (animTick > 100) {
                    animTick = 0;
                }
            }

            break;
        }
    }

    /**
     * Decides when a kind 2 enemy fires its overlay. It never fires while the player is in state
     * type 9.
     */
    boolean shouldTrigger(Actor[] enemies) {
        if ((enemies[0].rows == 2) && (this.gameState.state.type != 9)) {
            // Stage 0 also fires while the player is busy and the enemy's y is in 40..59, however
            // far the player is.
            if ((enemies[0].bounds.y >= 40) && (enemies[0].bounds.y < 60) && (stage == 0) &&
                    this.gameState.busy) {
                return true;
            }

            // Otherwise it fires when the player is 110 to 130 px below the enemy; stage 1
            // excludes 130.
            if ((this.gameState.state.bounds.y - enemies[0].bounds.y >= 110) &&
                    (this.gameState.state.bounds.y - enemies[0].bounds.y <= 130) &&
                    ((stage == 0) || (stage == 2))) {
                return true;
            }

            if (((this.gameState.state.bounds.y - enemies[0].bounds.y >= 110) &
                    (this.gameState.state.bounds.y - enemies[0].bounds.y < 130)) && (stage == 1)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Prepares the overlay for a triggered enemy. boundsA.y is not set here; updateEffect sets it
     * each step.
     */
    void setupOverlay(Actor[] enemies) {
        loadOverlayImage(enemies);

        // loadOverlayImage assigns an image only to kind 2, the only kind shouldTrigger lets
        // through.
        enemies[0].boundsA.width  = enemies[0].image.getWidth();
        enemies[0].boundsA.height = enemies[0].image.getHeight();

        switch (stage) {
        case 0:

            // In stage 0 the overlay starts at the enemy's right edge less 5 px when moving right,
            // or 20 px into the enemy when moving left; stage 1 leaves x as it was.
            if (enemies[0].visible) {
                enemies[0].boundsA.x = enemies[0].bounds.x + enemies[0].bounds.width - 5;
            } else {
                enemies[0].boundsA.x = enemies[0].bounds.x + 20;
            }

            break;

        case 2:

            if (enemies[0].visible) {
                enemies[0].boundsA.x = enemies[0].bounds.x + 40;
            } else {
                // In stage 2 a left-moving overlay starts at a fixed point 60 px inside the right
                // margin, not at the enemy.
                enemies[0].boundsA.x = (GameCanvas.screenWidth - PlayerConfig.tempByte) - 60;
            }

            break;
        }
    }

    /**
     * Stages 0 and 1 share one image; stage 2 picks one of two images by direction.
     */
    void loadOverlayImage(Actor[] enemies) {
        switch (stage) {
        case 0:
        case 1:

            switch (enemies[0].rows) {
            case 2:

                enemies[0].image = ResourceLoader.getImage(5123);

                break;
            }

            break;

        case 2:

            switch (enemies[0].rows) {
            case 2:

                if (enemies[0].visible) {
                    enemies[0].image = ResourceLoader.getImage(10241);
                } else {
                    enemies[0].image = ResourceLoader.getImage(10240);
                }

                break;
            }

            break;
        }
    }

    /**
     * The per-frame routine for the enemy: it draws, triggers and runs the overlay, deactivates
     * the enemy below the screen, advances its animation, respawns an empty slot and then draws
     * any hit effect. moveEnemies moves the enemy separately.
     */
    void drawEnemies(Graphics graphics) {
        for (int i = 0; i < activeCount; i++) {
            if (enemies[i].pressed) {
                if (enemies[i].visible) { // Moving right

                    if (enemies[i].rows != 4) { // Regular sprites

                        if (enemies[i].rows == 0) {
                            // The obstacle is drawn before the sprite, so the sprite appears over
                            // it.
                            drawPatrol(graphics, enemies);
                        }

                        // The frame check keeps an out-of-range column from being passed to the
                        // sheet.
                        if (enemies[i].columns < this.spriteSheet.animations[enemies[i].rows]
                                                                                            .frameCount) {
                            spriteSheet.draw(graphics, GameCanvas.spriteSet, enemies[i].visible,
                                enemies[i].rows, enemies[i].columns, enemies[i].bounds.x,
                                enemies[i].bounds.y, 0);
                        }
                    } else {
                        // Kind 4 moving right is drawn through spriteSet with transform 2; moving
                        // left, the same image is drawn plainly.
                        GameCanvas.spriteSet.draw(graphics, this.altImages[enemies[i].rows],
                            enemies[i].bounds.x, enemies[i].bounds.y, 0, 0,
                            this.altImages[enemies[i].rows].getWidth(),
                            this.altImages[enemies[i].rows].getHeight(), 2, 20);
                    }
                } else { // Moving left

                    if (enemies[i].rows != 4) { // Regular sprites

                        if (enemies[i].rows == 0) {
                            drawPatrol(graphics, enemies);
                        }

                        if (enemies[i].columns < this.spriteSheet.animations[enemies[i].rows]
                                                                                            .frameCount) {
                            spriteSheet.draw(graphics, GameCanvas.spriteSet, enemies[i].visible,
                                enemies[i].rows, enemies[i].columns, enemies[i].bounds.x,
                                enemies[i].bounds.y, 0);
                        }
                    } else {
                        graphics.drawImage(this.images[enemies[i].rows], enemies[i].bounds.x,
                            enemies[i].bounds.y, 20);
                    }
                }

                // enabled keeps the trigger from restarting each frame while the enemy stays
                // inside the trigger window.
                if (shouldTrigger(enemies) && !enemies[i].enabled) {
                    clearOverlay(enemies); // Clean-up previous stuff
                    enemies[i].enabled     = true;
                    enemies[i].focused = true;
                    setupOverlay(enemies);
                }

                if (enemies[i].enabled) {
                    // Stage 1 skips updateEffect; its kind 2 trigger ends in advanceFrame when the
                    // animation finishes.
                    if ((stage == 0) || (stage == 2)) {
                        updateEffect(enemies, graphics);
                    }
                }

                // Once the enemy is below the screen it stops being active; the check after the
                // loop then frees the slot.
                if (enemies[i].bounds.y > GameCanvas.screenHeight) {
                    enemies[i].pressed        = false;
                    enemies[i].columns         = 0;
                }

                advanceFrame(enemies);
            }
        }

        // Frees the slot once the enemy is finished, so activateFirstEnemy respawns it in the same
        // call. Kind 3 is finished when advanceAndCheckBounds reports it off the side; that call
        // also moves it again.
        if (activeCount != 0) {
            switch (enemies[activeCount - 1].rows) {
            case 0:
            case 2:
            case 4:
                if (enemies[activeCount - 1].bounds.y > GameCanvas.screenHeight) {
                    enemies[activeCount - 1].pressed = false;
                    activeCount                  = 0;
                }

                break;

            case 3:

                if ((enemies[activeCount - 1].height == 3) &&
                        !advanceAndCheckBounds(enemies, enemies[activeCount - 1].visible)) {
                    enemies[activeCount - 1].pressed = false;
                    activeCount                  = 0;
                }

                break;
            }
        }

        if (activeCount == 0) {
            activateFirstEnemy();
        }

        drawEffects(graphics);
    }

    /**
     * Plays the hit effect of a struck enemy. It draws at the enemy once the enemy is inactive,
     * otherwise at the overlay position once the overlay has ended, and clears dirty after the
     * last frame.
     */
    void drawEffects(Graphics graphics) {
        for (int i = 0; i < activeCount; i++) {
            if ((enemies[i].dirty && !enemies[i].pressed) ||
                    (enemies[i].dirty && !enemies[i].enabled)) {
                int offset = 0;
                int effectFrameDelta;

                switch (stage) {
                case 0:
                case 1:

                    // A busy player skips the last 2 effect frames: with frameCount 8, frames 0 to
                    // 7 play normally, but only 0 to 5 while busy.
                    effectFrameDelta = 0;

                    if (this.gameState.busy) {
                        effectFrameDelta = 2;
                    } else {
                        effectFrameDelta = 0;
                    }

                    if ((spriteFrame < (effectSheet.animations[0].frameCount -
                            effectFrameDelta)) && !enemies[i].pressed) {
                        effectSheet.draw(graphics, GameCanvas.spriteSet, enemies[i].visible, 0, spriteFrame,
                            enemies[i].bounds.x, enemies[i].bounds.y, 0);
                    } else if ((spriteFrame < (effectSheet.animations[0].frameCount - effectFrameDelta)) &&
                            !enemies[i].enabled) {
                        effectSheet.draw(graphics, GameCanvas.spriteSet, enemies[i].visible, 0, spriteFrame,
                            enemies[i].boundsA.x, enemies[i].boundsA.y, 0);
                    }

                    // The counter stops one frame below the draw limit, so the last allowed frame
                    // is drawn once before it resets and dirty is cleared.
                    if (spriteFrame < (effectSheet.animations[0].frameCount - 1 - effectFrameDelta)) {
                        spriteFrame++;
                    } else if (spriteFrame >=
                            ((effectSheet.animations[0].frameCount - 1) - effectFrameDelta)) {
                        spriteFrame       = 0;
                        enemies[i].dirty = false;
                    }

                    break;

                case 2:

                    // Stage 2 uses spriteSheet animations 4, 5 and 6 for kinds 0, 2 and 3, and
                    // animation 0 otherwise. The frames cut from the end are 3 while busy (0 if
                    // not), and for kind 3 5 while busy (4 if not).
                    int curAnimIndex = 0;

                    if (this.gameState.busy) {
                        offset = 3;
                    } else {
                        offset = 0;
                    }

                    switch (enemies[i].rows) {
                    case 0:
                        curAnimIndex = 4;

                        break;

                    case 2:
                        curAnimIndex = 5;

                        break;

                    case 3:
                        curAnimIndex = 6;

                        if (this.gameState.busy) {
                            offset = 5;
                        } else {
                            offset = 4;
                        }

                        break;

                    default:
                        curAnimIndex = 0;
                    }

                    if ((spriteFrame < (spriteSheet.animations[curAnimIndex].frameCount - offset)) &&
                            !enemies[i].pressed) {
                        spriteSheet.draw(graphics, GameCanvas.spriteSet, enemies[i].visible, curAnimIndex,
                            spriteFrame, enemies[i].bounds.x, enemies[i].bounds.y, 0);
                    } else if ((spriteFrame <
                            (spriteSheet.animations[curAnimIndex].frameCount - offset)) &&
                            !enemies[i].enabled) {
                        spriteSheet.draw(graphics, GameCanvas.spriteSet, enemies[i].visible, curAnimIndex,
                            spriteFrame, enemies[i].boundsA.x, enemies[i].boundsA.y, 0);
                    }

                    if (spriteFrame < (spriteSheet.animations[curAnimIndex].frameCount - 1 - offset)) {
                        spriteFrame++;
                    } else if (spriteFrame >=
                            ((spriteSheet.animations[curAnimIndex].frameCount - 1) - offset)) {
                        spriteFrame       = 0;
                        enemies[i].dirty = false;
                    }

                    break;
                }
            }
        }
    }

    /**
     * Moves each active enemy one frame down, at endY per call or twice that while the player is
     * busy. Kind 3 runs a state machine in height: 0 entering, 1 descending, 2 waiting, 3
     * crossing.
     */
    void moveEnemies(Graphics graphics) {
        for (int i = 0; i < activeCount; i++) {
            switch (enemies[i].rows) {
            case 0:

                if (!this.gameState.busy) {
                    enemies[i].bounds.y += PlayerConfig.endY;
                } else {
                    enemies[i].bounds.y += (PlayerConfig.endY * 2);
                }

                break;

            case 2:

                if (!this.gameState.busy) {
                    enemies[i].bounds.y += PlayerConfig.endY;
                } else {
                    enemies[i].bounds.y += (PlayerConfig.endY * 2);
                }

                break;

            case 4:

                if (!this.gameState.busy) {
                    enemies[i].bounds.y += PlayerConfig.endY;
                } else {
                    enemies[i].bounds.y += (PlayerConfig.endY * 2);
                }

                break;

            case 3:

                switch (enemies[i].height) {
                case 0:
                    enemies[i].columns = 0;

                    if (!this.gameState.busy) {
                        enemies[i].bounds.y += PlayerConfig.endY;
                    } else {
                        enemies[i].bounds.y += (PlayerConfig.endY * 2);
                    }

                    // Kind 3 leaves the entering state once its y becomes positive.
                    if (enemies[i].bounds.y > 0) {
                        enemies[i].height = 1;
                    }

                    break;

                case 1:

                    // Stage 2 switches straight to crossing without moving this call. The checks
                    // below can still change height again in the same call: y past scoreStep with
                    // the player not busy gives the wait state, and a busy player skips it.
                    if (stage == 2) {
                        enemies[i].height = 3;
                    } else if (!this.gameState.busy) {
                        enemies[i].bounds.y += PlayerConfig.endY;
                    } else {
                        enemies[i].bounds.y += (PlayerConfig.endY * 2);
                    }

                    if ((enemies[i].bounds.y > PlayerConfig.scoreStep) && !this.gameState.busy) {
                        enemies[i].height = 2;
                    } else if (this.gameState.busy) {
                        enemies[i].height = 3;
                    }

                    break;

                // Wait
                case 2:
                    // The wait lasts fadeTime + 1 calls: with fadeTime 30, the timer goes from 30
                    // to -1 before crossing starts.
                    waitTimer--;

                    if (waitTimer < 0) {
                        waitTimer        = PlayerConfig.fadeTime;
                        enemies[i].height = 3;
                    }

                    break;

                case 3: // Move
                    // During crossing, y comes from x through updateEnemyY, and
                    // advanceAndCheckBounds moves x; once the enemy leaves the side, the slot
                    // empties and drawEnemies respawns it.
                    updateEnemyY(i);

                    if (!advanceAndCheckBounds(enemies, enemies[i].visible)) {
                        enemies[i].pressed = false;
                        activeCount        = 0;
                    }

                    break;
                }

                break;

            default:
                break;
            }
        }
    }

    /**
     * Raises every active enemy by one endY step, the reverse of a non-busy moveEnemies step.
     */
    void scrollEnemies(Graphics graphics) {
        for (int i = 0; i < activeCount; i++) {
            enemies[i].bounds.y -= PlayerConfig.endY;
        }
    }
}
