/*
 * Runs one play screen as a three-stage machine keyed on the inherited stage field. Stage 0 plays
 * the round and draws its HUD overlay, and stages 1 and 2 each play a 50-tick ending animation
 * before saving progress and switching to screen 13. update drives the round each tick by reading
 * and changing shared static state in GameScreen, GameMenu, Level and PuzzleGame. It signals the
 * round's end only through PuzzleGame.cursor.setState(6) or setState(7). paint and update share
 * tickCounter and the offset arrays, and setState zeroes tickCounter so each animation starts from
 * frame 0.
 */
import engine.base.GameCanvas;
import javax.microedition.lcdui.Graphics;

/**
 * The constructor calls reset, so a new instance starts in stage 0 with 3 lives and both lost-life
 * markers at -1.
 */
public final class GameStageScene extends Scene {
    /**
     * Frames since the last stage change. Only stages 1 and 2 advance it, so in stage 0 it stays
     * 0. It is a separate counter from GameScreen.tickCounter, which drives the stage 0 shift
     * cycles.
     */
    private int tickCounter = 0;

    /**
     * Positions for the four flashing images of stage 2, one per index. Index i always pairs with
     * the same x band that paint uses for its column, 25–65, 75–115, 125–165 or 175–215, and every
     * y comes from 140–180.
     */
    private int[] offsetsX = {0, 0, 0, 0};
    private int[] offsetsY = {0, 0, 0, 0};

    /**
     * Set when a blocked shift takes the last life. After that, update raises cursor state 6 at
     * offset 32 of a later cycle. Only reset clears it.
     */
    private boolean livesOut = false;
    /**
     * Starts at 3 and loses one on each shift step that finds a piece in the blocking column or
     * row. The byte cast is needed because byte arithmetic yields an int.
     */
    public byte livesLeft = 3;
    /**
     * Both stay at -1 until the first life is lost. Then prevLives holds the count from before the
     * decrement and lastMove is 0.
     */
    public byte prevLives = -1;
    public byte lastMove = -1;
	/**
	 * The field initialisers already hold these values. Calling reset also sets the inherited
	 * stage to 0.
	 */
	public GameStageScene() { super(); reset(); }

	/**
	 * Writes stage directly instead of calling setState, so the counters are zeroed even when
	 * stage is already 0. offsetsX and offsetsY are not cleared, because stage 2 rerolls them at
	 * tick 13 before paint first reads them at tick 14.
	 */
	@Override
	public final void reset() {
        tickCounter = 0;
        livesOut = false;
        livesLeft = 3;
        prevLives = -1;
        lastMove = -1;
		stage = 0;
	}

    /**
     * Each image draw passes the image's full width and height as the source region, so every
     * image is drawn whole. In stage 0 only HUD pieces are drawn. Stages 1 and 2 choose their
     * frame entirely from tickCounter.
     */
    @Override
    public final void paint(Graphics g) {
		switch (stage) {
            case 0:
                // The target score is shown only in page 0, set 0, and only when targetScore is not
                // -1.
                if (GameMenu.pageIndex == 0 && GameMenu.setIndex == 0 && GameScreen.targetScore != -1L) {
                    // The bar image is drawn before the text, so the number appears on top of it.
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[72], 0, 0, GameResources.uiImages[72].getWidth(), GameResources.uiImages[72].getHeight(), 0, 120, 320, 33);
                    TextRenderer.setColor(0xFFFFFF);
                    TextRenderer.drawText(g, 12, "" + GameScreen.targetScore, (GameConfig.screenWidth >> 1) + 8, 307, 3);
                }
                // Set 3 shows how many matches remain unless GameScreen.skipHud is set. A target
                // of -1 shows a fixed text string in place of a number.
                if (GameMenu.setIndex == 3 && !GameScreen.skipHud) {
                    if (Level.levelTargets[GameMenu.levelId] == -1) {
                        ImageUtil.drawRegionPart(g, GameResources.uiImages[72], 0, 0, GameResources.uiImages[72].getWidth(), GameResources.uiImages[72].getHeight(), 0, 120, 320, 33);
                        TextRenderer.setColor(0xFFFFFF);
                        GameMenu.drawWrappedText(g, "\u65e0\u9650", (GameConfig.screenWidth >> 1) + 3, 307, 200, 3);
                    } else {
                        // Remaining count is the level target minus the matches made so far. For
                        // example, a target of 30 with matchCount 12 shows 18.
                        int score = Level.levelTargets[GameMenu.levelId] - PuzzleGame.cursor.matchCount;
                        ImageUtil.drawRegionPart(g, GameResources.uiImages[72], 0, 0, GameResources.uiImages[72].getWidth(), GameResources.uiImages[72].getHeight(), 0, 120, 320, 33);
                        TextRenderer.setColor(0xFFFFFF);
                        TextRenderer.drawText(g, 12, "" + score, (GameConfig.screenWidth >> 1) + 8, 307, 3);
                    }
                }
                return;
            case 1:
                // The board mask is painted first on every frame, so the four images always land
                // on top of it.
                GameResources.paintBoardMask(g);
                // Each image drops 40 pixels per tick for five ticks, and the next one starts when
                // the previous one settles. For the first image, tick 0 gives -20, tick 3 gives
                // 100 and tick 5 gives 180. From tick 6 it is held at 160.
                if (tickCounter <= 5) {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[79], 0, 0, GameResources.uiImages[79].getWidth(), GameResources.uiImages[79].getHeight(), 0, 45, 40 * tickCounter - 20, 3);
                    return;
                }
                // Ticks 6–10 animate the second image with the same formula, shifted five ticks.
                // For example, tick 8 gives 40 * 3 - 20 = 100.
                if (tickCounter <= 10) {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[79], 0, 0, GameResources.uiImages[79].getWidth(), GameResources.uiImages[79].getHeight(), 0, 45, 160, 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[80], 0, 0, GameResources.uiImages[80].getWidth(), GameResources.uiImages[80].getHeight(), 0, 95, 40 * (tickCounter - 5) - 20, 3);
                } else if (tickCounter <= 15) {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[79], 0, 0, GameResources.uiImages[79].getWidth(), GameResources.uiImages[79].getHeight(), 0, 45, 160, 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[80], 0, 0, GameResources.uiImages[80].getWidth(), GameResources.uiImages[80].getHeight(), 0, 95, 160, 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[81], 0, 0, GameResources.uiImages[81].getWidth(), GameResources.uiImages[81].getHeight(), 0, 145, 40 * (tickCounter - 10) - 20, 3);
                } else if (tickCounter <= 20) {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[79], 0, 0, GameResources.uiImages[79].getWidth(), GameResources.uiImages[79].getHeight(), 0, 45, 160, 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[80], 0, 0, GameResources.uiImages[80].getWidth(), GameResources.uiImages[80].getHeight(), 0, 95, 160, 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[81], 0, 0, GameResources.uiImages[81].getWidth(), GameResources.uiImages[81].getHeight(), 0, 145, 160, 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[82], 0, 0, GameResources.uiImages[82].getWidth(), GameResources.uiImages[82].getHeight(), 0, 195, 40 * (tickCounter - 15) - 20, 3);
                } else if (tickCounter <= 22) {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[79], 0, 0, GameResources.uiImages[79].getWidth(), GameResources.uiImages[79].getHeight(), 0, 45, 160, 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[80], 0, 0, GameResources.uiImages[80].getWidth(), GameResources.uiImages[80].getHeight(), 0, 95, 160, 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[81], 0, 0, GameResources.uiImages[81].getWidth(), GameResources.uiImages[81].getHeight(), 0, 145, 160, 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[82], 0, 0, GameResources.uiImages[82].getWidth(), GameResources.uiImages[82].getHeight(), 0, 195, 160, 3);
                } else {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[79], 0, 0, GameResources.uiImages[79].getWidth(), GameResources.uiImages[79].getHeight(), 0, 45, 160, 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[80], 0, 0, GameResources.uiImages[80].getWidth(), GameResources.uiImages[80].getHeight(), 0, 95, 160, 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[81], 0, 0, GameResources.uiImages[81].getWidth(), GameResources.uiImages[81].getHeight(), 0, 145, 160, 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[83], 0, 0, GameResources.uiImages[83].getWidth(), GameResources.uiImages[83].getHeight(), 0, 195, 160, 3);
                }
                return;
            case 2:
                // Four bands of rising sparks, 40 thin rectangles per band per frame in two
                // colours. Band k at x offset k has its top bound at 360 - 20 * (tick - k) and
                // stops drawing once the tick reaches 11 + k. For example, the 75–115 band at tick
                // 6 draws between 260 and 360.
                if (tickCounter < 11) {
                    for (int i = 0; i < 20; i++) {
                        g.setColor(0xFFCA40);
                        g.fillRect(ImageUtil.randomInRange(25, 65), ImageUtil.randomInRange(360 - 20 * tickCounter, 360), 2, ImageUtil.randomInRange(5, 20));
                        g.setColor(0xF35600);
                        g.fillRect(ImageUtil.randomInRange(25, 65), ImageUtil.randomInRange(360 - 20 * tickCounter, 360), 2, ImageUtil.randomInRange(5, 20));
                    }
                }
                if (tickCounter < 13) {
                    for (int i = 0; i < 20; i++) {
                        g.setColor(0xFFCA40);
                        g.fillRect(ImageUtil.randomInRange(125, 165), ImageUtil.randomInRange(360 - 20 * (tickCounter - 2), 360), 2, ImageUtil.randomInRange(5, 20));
                        g.setColor(0xF35600);
                        g.fillRect(ImageUtil.randomInRange(125, 165), ImageUtil.randomInRange(360 - 20 * (tickCounter - 2), 360), 2, ImageUtil.randomInRange(5, 20));
                    }
                }
                if (tickCounter < 14) {
                    for (int i = 0; i < 20; i++) {
                        g.setColor(0xFFCA40);
                        g.fillRect(ImageUtil.randomInRange(175, 215), ImageUtil.randomInRange(360 - 20 * (tickCounter - 3), 360), 2, ImageUtil.randomInRange(5, 20));
                        g.setColor(0xF35600);
                        g.fillRect(ImageUtil.randomInRange(175, 215), ImageUtil.randomInRange(360 - 20 * (tickCounter - 3), 360), 2, ImageUtil.randomInRange(5, 20));
                    }
                }
                if (tickCounter < 12) {
                    for (int i = 0; i < 20; i++) {
                        g.setColor(0xFFCA40);
                        g.fillRect(ImageUtil.randomInRange(75, 115), ImageUtil.randomInRange(360 - 20 * (tickCounter - 1), 360), 2, ImageUtil.randomInRange(5, 20));
                        g.setColor(0xF35600);
                        g.fillRect(ImageUtil.randomInRange(75, 115), ImageUtil.randomInRange(360 - 20 * (tickCounter - 1), 360), 2, ImageUtil.randomInRange(5, 20));
                    }
                }
                // Each image rises 20 pixels per tick from 340, and each starts one tick after the
                // one to its left. For example, the first image is at 340 at tick 0 and at 140 at
                // tick 10.
                if (tickCounter == 0) {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[73], 0, 0, GameResources.uiImages[73].getWidth(), GameResources.uiImages[73].getHeight(), 0, 45, 340 - 20 * tickCounter, 3);
                    return;
                }
                if (tickCounter == 1) {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[73], 0, 0, GameResources.uiImages[73].getWidth(), GameResources.uiImages[73].getHeight(), 0, 45, 340 - 20 * tickCounter, 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[74], 0, 0, GameResources.uiImages[74].getWidth(), GameResources.uiImages[74].getHeight(), 0, 95, 340 - 20 * (tickCounter - 1), 3);
                    return;
                }
                if (tickCounter == 2) {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[73], 0, 0, GameResources.uiImages[73].getWidth(), GameResources.uiImages[73].getHeight(), 0, 45, 340 - 20 * tickCounter, 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[74], 0, 0, GameResources.uiImages[74].getWidth(), GameResources.uiImages[74].getHeight(), 0, 95, 340 - 20 * (tickCounter - 1), 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[75], 0, 0, GameResources.uiImages[75].getWidth(), GameResources.uiImages[75].getHeight(), 0, 145, 340 - 20 * (tickCounter - 2), 3);
                    return;
                }
                // Ticks 3–10 use the staggered formula for all four. At tick 10 this places them
                // at 140, 160, 180 and 200.
                if (tickCounter <= 10) {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[73], 0, 0, GameResources.uiImages[73].getWidth(), GameResources.uiImages[73].getHeight(), 0, 45, 340 - 20 * tickCounter, 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[74], 0, 0, GameResources.uiImages[74].getWidth(), GameResources.uiImages[74].getHeight(), 0, 95, 340 - 20 * (tickCounter - 1), 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[75], 0, 0, GameResources.uiImages[75].getWidth(), GameResources.uiImages[75].getHeight(), 0, 145, 340 - 20 * (tickCounter - 2), 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[76], 0, 0, GameResources.uiImages[76].getWidth(), GameResources.uiImages[76].getHeight(), 0, 195, 340 - 20 * (tickCounter - 3), 3);
                    return;
                }
                // Ticks 11–13 step each image through fixed positions. From tick 14 all four rest
                // at 160.
                if (tickCounter == 11) {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[73], 0, 0, GameResources.uiImages[73].getWidth(), GameResources.uiImages[73].getHeight(), 0, 45, 160, 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[74], 0, 0, GameResources.uiImages[74].getWidth(), GameResources.uiImages[74].getHeight(), 0, 95, 140, 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[75], 0, 0, GameResources.uiImages[75].getWidth(), GameResources.uiImages[75].getHeight(), 0, 145, 180, 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[76], 0, 0, GameResources.uiImages[76].getWidth(), GameResources.uiImages[76].getHeight(), 0, 195, 220, 3);
                } else if (tickCounter == 12) {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[73], 0, 0, GameResources.uiImages[73].getWidth(), GameResources.uiImages[73].getHeight(), 0, 45, 160, 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[74], 0, 0, GameResources.uiImages[74].getWidth(), GameResources.uiImages[74].getHeight(), 0, 95, 160, 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[75], 0, 0, GameResources.uiImages[75].getWidth(), GameResources.uiImages[75].getHeight(), 0, 145, 140, 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[76], 0, 0, GameResources.uiImages[76].getWidth(), GameResources.uiImages[76].getHeight(), 0, 195, 180, 3);
                } else if (tickCounter == 13) {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[73], 0, 0, GameResources.uiImages[73].getWidth(), GameResources.uiImages[73].getHeight(), 0, 45, 160, 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[74], 0, 0, GameResources.uiImages[74].getWidth(), GameResources.uiImages[74].getHeight(), 0, 95, 160, 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[75], 0, 0, GameResources.uiImages[75].getWidth(), GameResources.uiImages[75].getHeight(), 0, 145, 160, 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[76], 0, 0, GameResources.uiImages[76].getWidth(), GameResources.uiImages[76].getHeight(), 0, 195, 140, 3);
                } else {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[73], 0, 0, GameResources.uiImages[73].getWidth(), GameResources.uiImages[73].getHeight(), 0, 45, 160, 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[74], 0, 0, GameResources.uiImages[74].getWidth(), GameResources.uiImages[74].getHeight(), 0, 95, 160, 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[75], 0, 0, GameResources.uiImages[75].getWidth(), GameResources.uiImages[75].getHeight(), 0, 145, 160, 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[76], 0, 0, GameResources.uiImages[76].getWidth(), GameResources.uiImages[76].getHeight(), 0, 195, 160, 3);
                    // Odd ticks draw image 77 and even ticks draw image 78 at the four offset
                    // positions, so the images alternate every frame. update rerolls the positions
                    // on odd ticks from 13, so each pair of frames uses one set of positions.
                    if (tickCounter % 2 == 1) {
                        ImageUtil.drawRegionPart(g, GameResources.uiImages[77], 0, 0, GameResources.uiImages[77].getWidth(), GameResources.uiImages[77].getHeight(), 0, offsetsX[0], offsetsY[0], 3);
                        ImageUtil.drawRegionPart(g, GameResources.uiImages[77], 0, 0, GameResources.uiImages[77].getWidth(), GameResources.uiImages[77].getHeight(), 0, offsetsX[1], offsetsY[1], 3);
                        ImageUtil.drawRegionPart(g, GameResources.uiImages[77], 0, 0, GameResources.uiImages[77].getWidth(), GameResources.uiImages[77].getHeight(), 0, offsetsX[2], offsetsY[2], 3);
                        ImageUtil.drawRegionPart(g, GameResources.uiImages[77], 0, 0, GameResources.uiImages[77].getWidth(), GameResources.uiImages[77].getHeight(), 0, offsetsX[3], offsetsY[3], 3);
                        return;
                    }
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[78], 0, 0, GameResources.uiImages[78].getWidth(), GameResources.uiImages[78].getHeight(), 0, offsetsX[0], offsetsY[0], 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[78], 0, 0, GameResources.uiImages[78].getWidth(), GameResources.uiImages[78].getHeight(), 0, offsetsX[1], offsetsY[1], 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[78], 0, 0, GameResources.uiImages[78].getWidth(), GameResources.uiImages[78].getHeight(), 0, offsetsX[2], offsetsY[2], 3);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[78], 0, 0, GameResources.uiImages[78].getWidth(), GameResources.uiImages[78].getHeight(), 0, offsetsX[3], offsetsY[3], 3);
                }
                return;
            default:
                return;
        }
	}

	/**
	 * In stage 0 this runs one round tick: the clock, the set-specific shift cycle, the bonus
	 * timer and the end-of-round test. Stages 1 and 2 only count animation frames until tick 50.
	 */
	@Override
	public final void update() {
		switch (stage) {
            case 0:
                // Game time advances only while the canvas is not paused. The timer state object
                // is updated on every tick regardless.
                if (!GameCanvas.paused) {
                    GameScreen.updateTime();
                }
                PuzzleGame.timerState.update();
                // In set 1 a shift cycle is pendingCount ticks long. The sound plays at offset 0,
                // the board shifts at offset 25, and the end check for a lost round happens at
                // offset 32. Column 0 of stageLimits sets how many cycles run.
                if (GameMenu.setIndex == 1) {
                    // GameScreen.tickCounter advances only while nextLevel is more than 8 below
                    // the limit, so the cycle clock stops near the end.
                    if (GameScreen.nextLevel < Level.stageLimits[GameMenu.setIndex][0] - 8) {
                        GameScreen.tickCounter += 1L;
                    }
                    if (GameScreen.nextLevel >= Level.stageLimits[GameMenu.setIndex][0] - 8) {
                        // Once nextLevel is within 8 of the stage limit, tickCounter is pinned at
                        // limit * pendingCount - 1, and per-tick counting stops. For example, with
                        // a limit of 20 and a pendingCount of 50, it stays at 999.
                        GameScreen.tickCounter = Level.stageLimits[GameMenu.setIndex][0] * GameScreen.pendingCount - 1;
                    }
                    // The sound plays at the start of each cycle except tick 0. For example, with
                    // a pendingCount of 50 it plays at 50, 100, 150 and so on, while nextLevel is
                    // more than 9 below the limit.
                    if (GameScreen.tickCounter % GameScreen.pendingCount == 0L && GameScreen.tickCounter != 0L && GameScreen.nextLevel < Level.stageLimits[GameMenu.setIndex][0] - 9) {
                        GameConfig.playSound(4);
                    }
                    // Offset 25 in each cycle is the shift step, with the first cycle excluded by
                    // tickCounter != 25. tickCounter / pendingCount passes the cycle number. For
                    // example, frame 125 with a pendingCount of 50 shifts with 2.
                    if (GameScreen.tickCounter % GameScreen.pendingCount == 25L && GameScreen.tickCounter != 25L && GameScreen.nextLevel < Level.stageLimits[GameMenu.setIndex][0] - 9) {
                        // The check runs before any shift, so a piece already in the first column
                        // is what costs the life.
                        if (PuzzleGame.hasPieceInFirstColumn()) {
                            // A piece in the first column costs a life. At 1 or fewer lives, no
                            // shift happens. Instead livesOut is set, and setState(6) follows
                            // at offset 32 of a later cycle.
                            if (livesLeft <= 1) {
                                prevLives = livesLeft;
                                lastMove = 0;
                                livesLeft = (byte) (livesLeft - 1);
                                livesOut = true;
                            } else {
                                prevLives = livesLeft;
                                lastMove = 0;
                                livesLeft = (byte) (livesLeft - 1);
                                // Even after losing a life, the board still shifts when at least
                                // one life remains.
                                PuzzleGame.shiftColumnsLeft(GameScreen.tickCounter / GameScreen.pendingCount);
                            }
                        } else {
                            PuzzleGame.shiftColumnsLeft(GameScreen.tickCounter / GameScreen.pendingCount);
                        }
                        // nextLevel counts every shift step, including steps where a life was
                        // lost, and it moves both of the limit thresholds above closer.
                        GameScreen.nextLevel++;
                    }
                    // Fires on every later cycle's offset 32 while livesOut stays set. For
                    // example, with a pendingCount of 50 and livesOut set at tick 125, state 6 is
                    // set at tick 132. The != 32 test excludes the first cycle.
                    if (livesOut && GameScreen.tickCounter % GameScreen.pendingCount == 32L && GameScreen.tickCounter != 32L) {
                        PuzzleGame.cursor.setState(6);
                    }
                } else if (GameMenu.setIndex == 2) {
				// Set 2 also animates a separator line. The line sits at one of three rows and
				// occasionally slides to a new one.
				SeparatorLine separator;
                // The local copy lets each branch read and write the same separator object without
                // looking it up again.
                switch ((separator = PuzzleGame.separator).state) {
					case 0:
                        // The separator waits 51 ticks, counted by wait from 0 to 50, before
                        // picking a new row target in the range 1–3. If the target equals row,
                        // it stays in state 0 and waits again.
                        if (separator.wait >= 50) {
                            // Resetting wait here starts the next 51-tick wait at once, even if
                            // the chosen row equals the current one.
                            separator.wait = 0;
                            separator.targetRow = (short) ImageUtil.randomInRange(1, 3);
                            // Both directions enter state 1 because its formula multiplies by the
                            // signed row difference. For example, row 3 to targetRow 1 gives 152 -
                            // 12 = 140 at step 1.
                            if (separator.row > separator.targetRow) {
                                separator.setState(1);
                            } else if (separator.row < separator.targetRow) {
                                separator.setState(1);
                            }
                        } else {
                            separator.wait++;
                        }
                        // The rest position is 24 pixels per row below 80. For example, row 2
                        // gives 128.
                        separator.lineY = 80 + 24 * separator.row;
						break;
					case 1:
                        // The slide takes five ticks. Steps 1–4 move the line, and the fifth tick
                        // commits targetRow into row, snaps lineY to it and zeroes step for the
                        // next slide.
                        if (separator.step >= 4) {
                            separator.step = 0;
                            separator.row = separator.targetRow;
                            separator.lineY = 80 + 24 * separator.row;
                            separator.setState(0);
                        } else {
                            separator.step++;
						// lineY slides from the old row to the new one in 6-pixel steps.
						// At step 4 the offset equals 24 * (targetRow - row), so the line lands on
						// the target. For example, row 1 and targetRow 3 give 104, 116, 128, 140
						// and 152.
						separator.lineY = 80 + 24 * separator.row + 6 * separator.step * (separator.targetRow - separator.row);
                        }
						break;
					case 2:
                        // Ends like state 1. For example, with row 3 and targetRow 1, steps 2–4
                        // give 128, 140 and 152, and the fifth tick snaps the line to 80 + 24 * 1
                        // = 104.
                        if (separator.step >= 4) {
                            separator.step = 0;
                            separator.row = separator.targetRow;
                            separator.lineY = 80 + 24 * separator.row;
                            separator.setState(0);
                        } else {
                            separator.step++;
						// In state 2 the offset shrinks as step grows. With row 3 and targetRow 1,
						// step 1 gives 80 + 72 - 36 = 116.
						separator.lineY = 80 + 24 * separator.row - 6 * (4 - separator.step) * (separator.row - separator.targetRow);
                        }
						break;
                }
                    // This is the same cycle scheme as set 1, but it uses column 1 of stageLimits,
                    // margins of 10 and 11, hasPieceInLastRow and shiftRowsDown.
                    if (GameScreen.nextLevel < Level.stageLimits[GameMenu.setIndex][1] - 10) {
                        GameScreen.tickCounter += 1L;
                    }
                    if (GameScreen.nextLevel >= Level.stageLimits[GameMenu.setIndex][1] - 10) {
                        GameScreen.tickCounter = Level.stageLimits[GameMenu.setIndex][1] * GameScreen.pendingCount - 1;
                    }
                    if (GameScreen.tickCounter % GameScreen.pendingCount == 0L && GameScreen.tickCounter != 0L && GameScreen.nextLevel < Level.stageLimits[GameMenu.setIndex][1] - 11) {
                        GameConfig.playSound(4);
                    }
                    if (GameScreen.tickCounter % GameScreen.pendingCount == 25L && GameScreen.tickCounter != 25L && GameScreen.nextLevel < Level.stageLimits[GameMenu.setIndex][1] - 11) {
                        if (PuzzleGame.hasPieceInLastRow()) {
                            if (livesLeft <= 1) {
                                prevLives = livesLeft;
                                lastMove = 0;
                                livesLeft = (byte) (livesLeft - 1);
                                livesOut = true;
                            } else {
                                prevLives = livesLeft;
                                lastMove = 0;
                                livesLeft = (byte) (livesLeft - 1);
                                PuzzleGame.shiftRowsDown(GameScreen.tickCounter / GameScreen.pendingCount);
                            }
                        } else {
                            PuzzleGame.shiftRowsDown(GameScreen.tickCounter / GameScreen.pendingCount);
                        }
                        GameScreen.nextLevel++;
                    }
                    if (livesOut && GameScreen.tickCounter % GameScreen.pendingCount == 32L && GameScreen.tickCounter != 32L) {
                        PuzzleGame.cursor.setState(6);
                    }
                }
                // In mode 1 a bonus period lasts while delay counts from 0 up to 151. On the tick
                // that finds 151, the period ends and delay returns to 0, which is 152 updates in
                // total when delay starts at 0.
                if (GameMenu.selectedMode == 1 && GameScreen.bonusMode) {
                    if (GameScreen.delay > 150) {
                        GameScreen.delay = 0;
                        GameScreen.bonusMode = false;
                    } else {
                        GameScreen.delay++;
                    }
                }
                // Once the cursor holds an end state, the end checks below are skipped, so
                // setState(6) or setState(7) is not requested again on every tick.
                if (PuzzleGame.cursor.state == 7 || PuzzleGame.cursor.state == 6) {
                    return;
                }
                switch (GameMenu.setIndex) {
                    case 0:
                        // Set 0 ends only when the time has run out and the limit is not -1.
                        // Reaching targetScore sets state 7, and falling short sets state 6.
                        if (GameScreen.remainingTime > 0 || GameScreen.timeLimit == -1) {
                            return;
                        }
                        // Equal to the target counts as reaching it.
                        if (GameScreen.totalScore >= GameScreen.targetScore) {
                            PuzzleGame.cursor.setState(7);
                            return;
                        } else {
						PuzzleGame.cursor.setState(6);
                            return;
                        }
                    // Sets 1 and 2 succeed only by outlasting a real time limit. Their loss path
                    // is the livesOut check in the shift cycle above.
                    case 1:
                        if (GameScreen.remainingTime <= 0 && GameScreen.timeLimit != -1) {
						PuzzleGame.cursor.setState(7);
                            return;
                        }
                        return;
                    case 2:
                        if (GameScreen.remainingTime <= 0 && GameScreen.timeLimit != -1) {
						PuzzleGame.cursor.setState(7);
                            return;
                        }
                        return;
                    case 3:
                        // Exceeding the level target fails the level at once through the
                        // setState(6) below. A target of -1 never fails this way, and it still
                        // runs the stuck and empty-board checks.
                        if (PuzzleGame.cursor.matchCount <= Level.levelTargets[GameMenu.levelId] || Level.levelTargets[GameMenu.levelId] == -1) {
                            // Count the pieces of each type and keep one piece of each type
                            int[] typeCounts = new int[8];
                            // Holds, for each type 0–7, the last piece found while scanning column
                            // by column. Types with no pieces keep a null entry.
                            Piece[] pieceOfType = new Piece[8];
                            typeCounts[0] = 0;
                            typeCounts[1] = 0;
                            typeCounts[2] = 0;
                            typeCounts[3] = 0;
                            typeCounts[4] = 0;
                            typeCounts[5] = 0;
                            typeCounts[6] = 0;
                            typeCounts[7] = 0;
                            // The board is 8 columns by 10 rows, indexed board[col][row]. Type 8
                            // marks an empty slot, so it is neither counted nor stored.
                            for (int i = 0; i < 8; i++) {
                                for (int row = 0; row < 10; row++) {
                                    if (PuzzleGame.board[i][row].type != 8) {
                                        typeCounts[PuzzleGame.board[i][row].type] = typeCounts[PuzzleGame.board[i][row].type] + 1;
                                        pieceOfType[PuzzleGame.board[i][row].type] = PuzzleGame.board[i][row];
                                    }
                                }
                            }
                            // A type left in one of these arrangements ends the level as failed
                            boolean stuck = false;
                            // Checks types 0–7 in order and stops at the first type that is judged
                            // stuck.
                            int type = 0;
                            while (true) {
                                if (type >= 8) {
                                    break;
                                }
                                // A single piece of a type with state 0 is stuck. A type with 0
                                // pieces also enters this branch because its count is not 1, but
                                // neither the count-2 nor the count-3 test matches, so its null
                                // entry is never read and the type passes.
                                if (typeCounts[type] != 1 || pieceOfType[type].state != 0) {
                                    // Two pieces are stuck when the stored one has a same-type
                                    // neighbour left, right, above or below. The bounds tests keep
                                    // the neighbour inside columns 0–7 and rows 0–9.
                                    if (typeCounts[type] == 2) {
                                        if (pieceOfType[type].col > 0 && PuzzleGame.board[pieceOfType[type].col][pieceOfType[type].row].type == PuzzleGame.board[pieceOfType[type].col - 1][pieceOfType[type].row].type) {
                                            stuck = true;
                                            break;
                                        } else if (pieceOfType[type].col < 7 && PuzzleGame.board[pieceOfType[type].col][pieceOfType[type].row].type == PuzzleGame.board[pieceOfType[type].col + 1][pieceOfType[type].row].type) {
                                            stuck = true;
                                            break;
                                        } else if (pieceOfType[type].row > 0 && PuzzleGame.board[pieceOfType[type].col][pieceOfType[type].row].type == PuzzleGame.board[pieceOfType[type].col][pieceOfType[type].row - 1].type) {
                                            stuck = true;
                                            break;
                                        } else if (pieceOfType[type].row < 9 && PuzzleGame.board[pieceOfType[type].col][pieceOfType[type].row].type == PuzzleGame.board[pieceOfType[type].col][pieceOfType[type].row + 1].type) {
                                            stuck = true;
                                            break;
                                        }
                                    }
                                    // Three pieces are stuck when the stored one is the centre or
                                    // either end of a straight line of three. For example, a piece
                                    // at column 3, row 5 with the same type at columns 2 and 4
                                    // matches the first test.
                                    if (typeCounts[type] == 3) {
                                        if (pieceOfType[type].col > 0 && pieceOfType[type].col < 7 && PuzzleGame.board[pieceOfType[type].col][pieceOfType[type].row].type == PuzzleGame.board[pieceOfType[type].col - 1][pieceOfType[type].row].type && PuzzleGame.board[pieceOfType[type].col][pieceOfType[type].row].type == PuzzleGame.board[pieceOfType[type].col + 1][pieceOfType[type].row].type) {
                                            stuck = true;
                                            break;
                                        } else if (pieceOfType[type].col > 1 && PuzzleGame.board[pieceOfType[type].col][pieceOfType[type].row].type == PuzzleGame.board[pieceOfType[type].col - 2][pieceOfType[type].row].type && PuzzleGame.board[pieceOfType[type].col][pieceOfType[type].row].type == PuzzleGame.board[pieceOfType[type].col - 1][pieceOfType[type].row].type) {
                                            stuck = true;
                                            break;
                                        } else if (pieceOfType[type].col < 6 && PuzzleGame.board[pieceOfType[type].col][pieceOfType[type].row].type == PuzzleGame.board[pieceOfType[type].col + 2][pieceOfType[type].row].type && PuzzleGame.board[pieceOfType[type].col][pieceOfType[type].row].type == PuzzleGame.board[pieceOfType[type].col + 1][pieceOfType[type].row].type) {
                                            stuck = true;
                                            break;
                                        } else if (pieceOfType[type].row > 0 && pieceOfType[type].row < 9 && PuzzleGame.board[pieceOfType[type].col][pieceOfType[type].row].type == PuzzleGame.board[pieceOfType[type].col][pieceOfType[type].row - 1].type && PuzzleGame.board[pieceOfType[type].col][pieceOfType[type].row].type == PuzzleGame.board[pieceOfType[type].col][pieceOfType[type].row + 1].type) {
                                            stuck = true;
                                            break;
                                        } else if (pieceOfType[type].row > 1 && PuzzleGame.board[pieceOfType[type].col][pieceOfType[type].row].type == PuzzleGame.board[pieceOfType[type].col][pieceOfType[type].row - 1].type && PuzzleGame.board[pieceOfType[type].col][pieceOfType[type].row].type == PuzzleGame.board[pieceOfType[type].col][pieceOfType[type].row - 2].type) {
                                            stuck = true;
                                            break;
                                        } else if (pieceOfType[type].row < 8 && PuzzleGame.board[pieceOfType[type].col][pieceOfType[type].row].type == PuzzleGame.board[pieceOfType[type].col][pieceOfType[type].row + 1].type && PuzzleGame.board[pieceOfType[type].col][pieceOfType[type].row].type == PuzzleGame.board[pieceOfType[type].col][pieceOfType[type].row + 2].type) {
                                            stuck = true;
                                            break;
                                        }
                                    }
                                } else {
                                    // Reached only for a type with exactly one piece whose state
                                    // is 0.
                                    stuck = true;
                                    break;
                                }
                                type++;
                            }
                            // Without a stuck type, the level completes only when all 80 slots are
                            // empty. The first occupied slot returns with the cursor state
                            // unchanged, so play goes on.
                            if (!stuck) {
                                // An empty board completes the level
                                int col = 0;
                                while (true) {
                                    if (col >= 8) {
                                        PuzzleGame.cursor.setState(7);
                                        return;
                                    }
                                    for (int row = 0; row < 10; row++) {
                                        if (PuzzleGame.board[col][row].type != 8) {
                                            return;
                                        }
                                    }
                                    col++;
                                }
                            }
                        }
                        // Reached when matchCount exceeds a real target or when a type is stuck.
                        PuzzleGame.cursor.setState(6);
                        return;
                    default:
                        return;
                }
            case 1:
                // Stage 1 shows its animation for 50 ticks, then saves progress with false and the
                // current total and moves to screen 13 with phase -1 and animStep 0.
                tickCounter++;
                if (tickCounter >= 50) {
                    LevelData.saveProgress(false, GameScreen.totalScore);
                    GameScreen.setScreen(13);
                    GameScreen.phase = -1;
                    GameScreen.animStep = 0;
                    return;
                }
                return;
            case 2:
                tickCounter++;
                // Positions are rerolled on odd ticks from 13 on, inside the same x bands paint
                // uses for the four columns, so each reroll is drawn as image 77 on that tick and
                // image 78 on the next.
                if (tickCounter >= 13 && (tickCounter % 2) == 1) {
                    offsetsX[0] = ImageUtil.randomInRange(25, 65);
                    offsetsX[1] = ImageUtil.randomInRange(75, 115);
                    offsetsX[0 + 2] = ImageUtil.randomInRange(125, 165);
                    offsetsX[1 + 2] = ImageUtil.randomInRange(175, 215);
                    offsetsY[0] = ImageUtil.randomInRange(140, 180);
                    offsetsY[1] = ImageUtil.randomInRange(140, 180);
                    offsetsY[0 + 2] = ImageUtil.randomInRange(140, 180);
                    offsetsY[1 + 2] = ImageUtil.randomInRange(140, 180);
                }
                // Stage 2 ends like stage 1 but passes true to saveProgress and leaves
                // GameScreen.phase as it is.
                if (tickCounter >= 50) {
                    LevelData.saveProgress(true, GameScreen.totalScore);
                    GameScreen.setScreen(13);
                    GameScreen.animStep = 0;
                    return;
                }
                return;
            default:
                return;
        }
	}

	/**
	 * Asking for the current stage does nothing, so a repeated request never restarts a running
	 * animation.
	 */
	@Override
	public final void setState(int s) {
		if (s == stage) return;
		// Zeroing tickCounter makes each new stage's animation start from frame 0. paint's stage 1
		// and stage 2 branches rely on this.
		stage = s;
		tickCounter = 0;
	}
}
