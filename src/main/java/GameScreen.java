/*
 * Drives the play screen and the end-of-level tally screen from static state that other classes
 * read and write directly. update() and render() both branch on screen: 1 is play, 13 is the
 * tally, and 0 or any other value does nothing. During play, update() feeds input, the script and
 * the 8-by-10 grids of PuzzleGame. render() layers background, board, overlays and HUD. While
 * dialogOpen is set, update() hands input to a GameMenu dialog and render() draws that dialog on
 * top. Points come in through addScore and the three bars refill through regenerate; the tally
 * then reveals those totals as animStep climbs to 30, before phase and pendingAction step through
 * the win dialog and a closing prompt.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Every member is static, so there is a single play session at a time, and callers share it
 * through the public fields.
 */
public final class GameScreen
{
    /**
     * Returns the value last stored by setScreen, which starts at 0.
     */
    public static int getScreen()
    {
        return screen;
    }

    /**
     * Refills the three bars toward Level.maxBars at a rate set by the timer stage. At stage 0 all
     * three gain 1, at stage 1 bars 0 and 1 gain 5 while bar 2 gains 1, and at stage 2 or above
     * all gain 5. update() calls it in every play state, after the board has been advanced.
     */
    private static void regenerate()
    {
        // The test passes on every call while the shared timer rests on a multiple of 10. Because
        // updateTime derives timeSeconds as timer / 10, this lines up with the start of each
        // displayed second; how many refills that gives depends on how often the timer moves
        // between calls.
        if(PuzzleGame.getTimer() % 10 == 0)
        {
            for(int j = 0; j < barValues.length; j++)
            {
                // Negative stages fail both tests and take the plus-one branch, like stage 0.
                if(PuzzleGame.timerState.stage >= 2)
                    barValues[j] += 5;
                else
                if(PuzzleGame.timerState.stage > 0 && j < 2)
                    barValues[j] += 5;
                else
                    barValues[j]++;
                // The clamp cuts any overshoot from the step of 5: with a maximum of 20, a bar at
                // 18 becomes 23 and is set back to 20. The loop runs over barValues.length, so
                // Level.maxBars needs at least as many entries.
                if(barValues[j] >= Level.maxBars[j])
                    barValues[j] = Level.maxBars[j];
            }

        }
    }

    /**
     * Stores the play state. States 1 and 2 restart Script here, so update() later runs the script
     * from its beginning. State 0 and other values only change the field.
     */
    public static void setState(int newState)
    {
        state = newState;
        // Only states 1 and 2 restart the script here. update() also runs Script for state 3, so
        // entering state 3 carries on from wherever the script already was.
        switch(newState)
        {
        case 1: // '\001'
            Script.start();
            break;

        case 2: // '\002'
            Script.start();
            break;

        case 0: // '\0'
        default:
            break;
        }
    }

    /**
     * Refills every bar to its maximum and zeroes the item counters; the score fields, timer and
     * dialog flags are left as they are. Level.maxBars and itemCounts must have at least
     * barValues.length entries.
     */
    public static void resetCounters()
    {
        for(int i = 0; i < barValues.length; i++)
        {
            barValues[i] = Level.maxBars[i];
            itemCounts[i] = 0;
        }

    }

    /**
     * Draws the left (0) or right (any other value) soft key. A pending key flash is drawn over it
     * once and then cleared, so the highlight lasts a single frame.
     */
    private static void drawSoftKey(Graphics g, int side)
    {
        if(side == 0)
        {
            // The left key sits at x 0 and the right one at x 240, both at y 320, the bottom edge
            // of the 240-by-320 area that drawFullBackground covers. The flash image 32 uses the
            // same region and position, so it lies exactly over the base image 31.
            ImageUtil.drawRegionPart(g, GameResources.uiImages[31], 0, 0, 37, 25, 0, 0, 320, 36);
            ImageUtil.drawRegionPart(g, GameResources.uiImages[33], 0, 0, GameResources.uiImages[33].getWidth(), GameResources.uiImages[33].getHeight(), 0, 18, 308, 3);
            if(showLeftFlash)
            {
                ImageUtil.drawRegionPart(g, GameResources.uiImages[32], 0, 0, 37, 25, 0, 0, 320, 36);
                // Clearing the flag here is what limits the flash to one frame; update() sets it
                // on a key press. drawSoftKey runs only for play states 0 to 3, so in other states
                // the flag stays set until such a frame is drawn.
                showLeftFlash = false;
            }
        } else
        {
            ImageUtil.drawRegionPart(g, GameResources.uiImages[31], 0, 0, 37, 25, 0, 240, 320, 40);
            ImageUtil.drawRegionPart(g, GameResources.uiImages[34], 0, 0, GameResources.uiImages[33].getWidth(), GameResources.uiImages[33].getHeight(), 0, 222, 308, 3);
            if(showRightFlash)
            {
                ImageUtil.drawRegionPart(g, GameResources.uiImages[32], 0, 0, 37, 25, 0, 240, 320, 40);
                showRightFlash = false;
            }
        }
    }

    /**
     * Advances the shared timer by one tick and converts it to whole seconds, ten ticks per
     * second: a timer of 125 gives timeSeconds 12. render() reads timeSeconds for the countdown,
     * so the shown time only moves when this is called.
     */
    public static void updateTime()
    {
        PuzzleGame.incrementTimer();
        timeSeconds = PuzzleGame.getTimer() / 10;
    }

    /**
     * Draws value as two 7-pixel glyphs from a digit strip, tens first and units 7 pixels to the
     * right. value must be 0..99. For example, 59 reads source x 35 and then 63. y is not used.
     */
    private static void drawTwoDigits(Graphics g, int x, int y, int value)
    {
        ImageUtil.drawRegionPart(g, GameResources.uiImages[14], 7 * (value / 10), 0, 7, 7, 0, x, 20, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[14], 7 * (value % 10), 0, 7, 7, 0, x + 7, 20, 20);
    }

    /**
     * Draws one digit from a strip of 10-pixel-wide glyphs, so digit 7 reads from source x 70.
     * digit must be 0..9 for the glyph to be on the strip. y is not used.
     */
    private static void drawDigit(Graphics g, int x, int y, long digit)
    {
        ImageUtil.drawRegionPart(g, GameResources.uiImages[11], (int)(digit * 10L), 0, 10, 9, 0, x, 5, 24);
    }

    /**
     * Adds points for a cleared group of the given type, scaled by the timer stage and booked into
     * that stage's bucket before reaching totalScore. Base points are 500, 800 or 1000 for types
     * 0, 1 and 2, and any other type has a base of 0. Stage 0 keeps the base for strikeScore,
     * stage 1 doubles it for bombScore and stage 2 quadruples it for fireScore. Other stages add
     * to no bucket but still pass the unscaled base to totalScore.
     */
    public static void addScore(byte type)
    {
        long l = 0L;
        switch(type)
        {
        default:
            break;

        case 0: // '\0'
            l = 500L;
            break;

        case 1: // '\001'
            l = 800L;
            break;

        case 2: // '\002'
            l = 1000L;
            break;
        }
        switch(PuzzleGame.timerState.stage)
        {
        default:
            break;

        case 0: // '\0'
            strikeScore += l;
            break;

        case 1: // '\001'
            l <<= 1;
            bombScore += l;
            break;

        case 2: // '\002'
            l <<= 2;
            fireScore += l;
            break;
        }
        // In bonusMode, 200 of each award goes to lightScore instead of totalScore, while the
        // stage bucket keeps the full amount. Example: type 1 at stage 1 gives 800 << 1 = 1600 to
        // bombScore, then 1400 to totalScore and 200 to lightScore, so the buckets no longer sum
        // to totalScore.
        if(bonusMode)
        {
            l -= 200L;
            lightScore += 200L;
        }
        totalScore += l;
        // Each award switches the cursor to its state 5, whatever the amount.
        PuzzleGame.cursor.setState(5);
    }

    /**
     * Draws one frame for the current screen and, as a side effect, steps several animations: the
     * lost-life icon, the bonus flash, the soft-key flash and the tally's animStep. Their counters
     * live here or in other classes. These animations therefore advance once per render call, not
     * once per update.
     */
    public static void render(Graphics g)
    {
        switch(screen)
        {
        case 0: // '\0'
            break;

        case 1: // '\001'
            switch(state)
            {
            default:
                break;

            case 0: // '\0'
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
                // The play frame is built back to front: white fill, background, board cells,
                // cursor, frame, slot effects, overlays and then the HUD. Each later call draws
                // over the earlier ones.
                g.setColor(0xffffff);
                g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                // From stage 2 upward a single full-screen picture replaces the checkered
                // background; the tally screen makes the same choice.
                if(PuzzleGame.timerState.stage >= 2)
                    drawFullBackground(g);
                else
                    drawCheckerBackground(g);
                // The 8-by-10 loops match the grids that updateBoard advances, so board, slots and
                // cellMeta must each hold at least that many cells.
                for(int l2 = 0; l2 < 8; l2++)
                {
                    for(int i3 = 0; i3 < 10; i3++)
                        PuzzleGame.board[l2][i3].paint(g);

                }

                // The cursor is painted here, under the frame, and again after the timer overlay,
                // so its image also lands above the dark grid.
                PuzzleGame.cursor.paint(g);
                drawBoardFrame(g);
                if(GameMenu.setIndex == 2)
                    PuzzleGame.separator.paint(g);
                // Only slots with a non-zero state are painted. State 0 is idle.
                for(int i3 = 0; i3 < 8; i3++)
                {
                    for(int i4 = 0; i4 < 10; i4++)
                        if(PuzzleGame.slots[i3][i4].state != 0)
                            PuzzleGame.slots[i3][i4].paint(g);

                }

                // In mode 1 a dark grid is drawn over the board, using its second variant while
                // bonusMode is set.
                if(GameMenu.selectedMode == 1)
                    if(bonusMode)
                        GameResources.paintDarkGridTwo(g);
                    else
                        GameResources.paintDarkGridOne(g);
                PuzzleGame.timerState.paint(g);
                PuzzleGame.cursor.paint(g);
                // CellEffect.noOp() is called once for every occupied slot, not once per frame. It
                // ignores the slot indices.
                for(int j4 = 0; j4 < 8; j4++)
                {
                    for(int k4 = 0; k4 < 10; k4++)
                        if(PuzzleGame.slots[j4][k4].state != 0)
                            CellEffect.noOp();

                }

                // skipHud hides only the pieceSetup panel; the score, timer and bars below are
                // still drawn.
                if(!skipHud)
                    PuzzleGame.pieceSetup.paint(g);
                // Sets 1 and 2 show three life slots at x 220, 200 and 180, y 40. The empty icon
                // 96 is drawn for each slot, and the full icon 93 over it for slots below
                // livesLeft. With livesLeft 2, the slots at 220 and 200 look full and the one at
                // 180 empty.
                if(GameMenu.setIndex == 1 || GameMenu.setIndex == 2)
                {
                    for(int l4 = 0; l4 < 3; l4++)
                    {
                        ImageUtil.drawRegionPart(g, GameResources.uiImages[96], 0, 0, GameResources.uiImages[96].getWidth(), GameResources.uiImages[96].getHeight(), 0, 220 - l4 * 20, 40, 3);
                        if(l4 < PuzzleGame.pieceSetup.livesLeft)
                            ImageUtil.drawRegionPart(g, GameResources.uiImages[93], 0, 0, GameResources.uiImages[93].getWidth(), GameResources.uiImages[93].getHeight(), 0, 220 - l4 * 20, 40, 3);
                    }

                }
                // While prevLives is positive, the icon of the life at index prevLives - 1 falls
                // down the screen: lastMove 0 to 5 places it at y 60, 90, 130, 180, 240 and 310.
                // lastMove goes up by one per render, and after step 5 both fields return to -1,
                // ending the drop after six frames. A lastMove below 0 draws nothing but is still
                // counted up; one above 5 draws nothing and resets both fields.
                if(PuzzleGame.pieceSetup.prevLives > 0)
                {
                    switch(PuzzleGame.pieceSetup.lastMove)
                    {
                    case 0: // '\0'
                        ImageUtil.drawRegionPart(g, GameResources.uiImages[93], 0, 0, GameResources.uiImages[93].getWidth(), GameResources.uiImages[93].getHeight(), 0, 220 - 20 * (PuzzleGame.pieceSetup.prevLives - 1), 60, 3);
                        break;

                    case 1: // '\001'
                        ImageUtil.drawRegionPart(g, GameResources.uiImages[93], 0, 0, GameResources.uiImages[93].getWidth(), GameResources.uiImages[93].getHeight(), 0, 220 - 20 * (PuzzleGame.pieceSetup.prevLives - 1), 90, 3);
                        break;

                    case 2: // '\002'
                        ImageUtil.drawRegionPart(g, GameResources.uiImages[93], 0, 0, GameResources.uiImages[93].getWidth(), GameResources.uiImages[93].getHeight(), 0, 220 - 20 * (PuzzleGame.pieceSetup.prevLives - 1), 130, 3);
                        break;

                    case 3: // '\003'
                        ImageUtil.drawRegionPart(g, GameResources.uiImages[93], 0, 0, GameResources.uiImages[93].getWidth(), GameResources.uiImages[93].getHeight(), 0, 220 - 20 * (PuzzleGame.pieceSetup.prevLives - 1), 180, 3);
                        break;

                    case 4: // '\004'
                        ImageUtil.drawRegionPart(g, GameResources.uiImages[93], 0, 0, GameResources.uiImages[93].getWidth(), GameResources.uiImages[93].getHeight(), 0, 220 - 20 * (PuzzleGame.pieceSetup.prevLives - 1), 240, 3);
                        break;

                    case 5: // '\005'
                        ImageUtil.drawRegionPart(g, GameResources.uiImages[93], 0, 0, GameResources.uiImages[93].getWidth(), GameResources.uiImages[93].getHeight(), 0, 220 - 20 * (PuzzleGame.pieceSetup.prevLives - 1), 310, 3);
                        break;
                    }
                    if(PuzzleGame.pieceSetup.lastMove < 5)
                    {
                        PuzzleGame.pieceSetup.lastMove++;
                    } else
                    {
                        PuzzleGame.pieceSetup.prevLives = -1;
                        PuzzleGame.pieceSetup.lastMove = -1;
                    }
                }
                // The cellMeta grid is painted after the life icons, so it sits above them but
                // under the score and bars drawn next.
                for(int i5 = 0; i5 < 8; i5++)
                {
                    for(int j5 = 0; j5 < 10; j5++)
                        PuzzleGame.cellMeta[i5][j5].paint(g);

                }

                // The score is split into ten digits by dividing by falling powers of ten and
                // keeping the remainder each time. The digits run from 1000000000 at x 145 down to
                // the units at x 235. Leading zeros are drawn too, so 1234567 shows as 0001234567.
                long l5 = totalScore;
                // Two pairs of horizontal lines, at y 3 and 4 and at y 14 and 15, run from x 134
                // to 234 and frame the score row in two colours.
                g.setColor(0x9f5409);
                g.drawLine(134, 4, 234, 4);
                g.drawLine(134, 14, 234, 14);
                g.setColor(0x312110);
                g.drawLine(134, 3, 234, 3);
                g.drawLine(134, 15, 234, 15);
                drawDigit(g, 145, 5, l5 / 0x3b9aca00L);
                l5 %= 0x3b9aca00L;
                drawDigit(g, 155, 5, l5 / 0x5f5e100L);
                l5 %= 0x5f5e100L;
                drawDigit(g, 165, 5, l5 / 0x989680L);
                l5 %= 0x989680L;
                drawDigit(g, 175, 5, l5 / 0xf4240L);
                l5 %= 0xf4240L;
                drawDigit(g, 185, 5, l5 / 100000L);
                l5 %= 100000L;
                drawDigit(g, 195, 5, l5 / 10000L);
                l5 %= 10000L;
                drawDigit(g, 205, 5, l5 / 1000L);
                l5 %= 1000L;
                drawDigit(g, 215, 5, l5 / 100L);
                l5 %= 100L;
                drawDigit(g, 225, 5, l5 / 10L);
                l5 %= 10L;
                drawDigit(g, 235, 5, l5);
                // The countdown is skipped in set 3 and whenever timeLimit is -1. remainingTime is
                // written here during drawing, not in update(), and is clamped at 0 so the display
                // cannot go negative. A limit of 90 with timeSeconds 25 leaves 65, shown as 01:05.
                if(GameMenu.setIndex != 3 && timeLimit != -1)
                {
                    remainingTime = timeLimit - timeSeconds;
                    if(remainingTime <= 0)
                        remainingTime = 0;
                    // In set 0 the effect is triggered when exactly 10 seconds remain. Since
                    // render runs many times during that second, effectTimer is set back to 0 on
                    // each of those frames.
                    if(GameMenu.setIndex == 0 && remainingTime == 10)
                    {
                        MoveController.effectIndex = 3;
                        MoveController.effectTimer = 0;
                    }
                    // The % 3600 drops whole hours before converting to minutes, so 3725 seconds
                    // shows as 02:05, and minutes stay within 0..59 as drawTwoDigits needs.
                    int minutes = (remainingTime % 3600) / 60;
                    int seconds = remainingTime % 60;
                    drawTwoDigits(g, 204, 20, minutes);
                    // The 3-pixel glyph after the ten digits of the strip, at source x 70, is
                    // drawn at x 220. It sits between the minutes at x 204 and the seconds at x
                    // 224.
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[14], 70, 0, 3, 7, 0, 220, 20, 20);
                    drawTwoDigits(g, 224, 20, seconds);
                }
                // Each of the three item slots shows an icon, a black box with a frame image and a
                // second image. On page 0 a slot stays hidden until its LevelData.unlocked flag is
                // set, except in the level whose id appears in its test (9, 6 and 4). Slot 0 is
                // also hidden in sets 1 and 2, and set 3 hides all three.
                if(GameMenu.setIndex != 3)
                {
                    if(GameMenu.setIndex != 2 && GameMenu.setIndex != 1 && (GameMenu.pageIndex != 0 || LevelData.unlocked[0] || GameMenu.levelId == 9))
                    {
                        ImageUtil.drawRegionPart(g, GameResources.uiImages[18], 0, 0, GameResources.uiImages[18].getWidth(), GameResources.uiImages[18].getHeight(), 0, 5, 5, 20);
                        g.setColor(0);
                        g.fillRect(24, 17, 21, 6);
                        ImageUtil.drawRegionPart(g, GameResources.uiImages[10], 0, 0, GameResources.uiImages[10].getWidth(), GameResources.uiImages[10].getHeight(), 0, 25, 18, 20);
                        ImageUtil.drawRegionPart(g, GameResources.uiImages[90], 0, 0, GameResources.uiImages[90].getWidth(), GameResources.uiImages[90].getHeight(), 0, 26, 5, 20);
                    }
                    if(GameMenu.pageIndex != 0 || LevelData.unlocked[1] || GameMenu.levelId == 6)
                    {
                        ImageUtil.drawRegionPart(g, GameResources.uiImages[17], 0, 0, GameResources.uiImages[17].getWidth(), GameResources.uiImages[17].getHeight(), 0, 45, 5, 20);
                        g.setColor(0);
                        g.fillRect(64, 17, 21, 6);
                        ImageUtil.drawRegionPart(g, GameResources.uiImages[10], 0, 0, GameResources.uiImages[10].getWidth(), GameResources.uiImages[10].getHeight(), 0, 65, 18, 20);
                        ImageUtil.drawRegionPart(g, GameResources.uiImages[91], 0, 0, GameResources.uiImages[91].getWidth(), GameResources.uiImages[91].getHeight(), 0, 66, 5, 20);
                    }
                    if(GameMenu.pageIndex != 0 || LevelData.unlocked[2] || GameMenu.levelId == 4)
                    {
                        ImageUtil.drawRegionPart(g, GameResources.uiImages[16], 0, 0, GameResources.uiImages[16].getWidth(), GameResources.uiImages[16].getHeight(), 0, 85, 5, 20);
                        g.setColor(0);
                        g.fillRect(109, 17, 21, 6);
                        ImageUtil.drawRegionPart(g, GameResources.uiImages[10], 0, 0, GameResources.uiImages[10].getWidth(), GameResources.uiImages[10].getHeight(), 0, 110, 18, 20);
                        ImageUtil.drawRegionPart(g, GameResources.uiImages[92], 0, 0, GameResources.uiImages[92].getWidth(), GameResources.uiImages[92].getHeight(), 0, 111, 5, 20);
                    }
                }
                // Each bar is drawn by blacking out the unfilled part from its right end. A gap of
                // max - value equal to 0 means a full bar and draws nothing, while an empty bar
                // has the whole 19-pixel strip at x 25, 65 or 110 covered. Otherwise the gap is
                // scaled to 19 pixels with integer division: max 20 and value 15 give 5 * 19 / 20
                // = 4 pixels, from x 40 to 43 on bar 0. A gap of 1 rounds down to 0 pixels.
                for(int k6 = 0; k6 < barValues.length; k6++)
                {
                    int i7 = Level.maxBars[k6] - barValues[k6];
                    if(i7 == 0)
                        continue;
                    int l7 = 0;
                    if(i7 == Level.maxBars[k6])
                    {
                        g.setColor(0);
                        switch(k6)
                        {
                        case 0: // '\0'
                            l7 = 25;
                            break;

                        case 1: // '\001'
                            l7 = 65;
                            break;

                        case 2: // '\002'
                            l7 = 110;
                            break;
                        }
                        g.fillRect(l7, 18, 19, 4);
                    } else
                    {
                        int k8 = (i7 * 19) / Level.maxBars[k6];
                        g.setColor(0);
                        switch(k6)
                        {
                        case 0: // '\0'
                            l7 = 44 - k8;
                            break;

                        case 1: // '\001'
                            l7 = 84 - k8;
                            break;

                        case 2: // '\002'
                            l7 = 129 - k8;
                            break;
                        }
                        g.fillRect(l7, 18, k8, 4);
                    }
                }

                // The soft keys are drawn last in the HUD, and drawing them also consumes any
                // pending key flash.
                drawSoftKey(g, 0);
                drawSoftKey(g, 1);
                break;
            }
            // The dialog is drawn after the state switch, so it appears over the play frame in
            // every state, including states outside 0..3 that draw nothing else. Only types 1, 3
            // and 5 have drawings here, and type 5 is a two-button prompt with a fixed message.
            // Types 2 and 4 draw nothing from this method.
            if(dialogOpen)
                switch(dialogType)
                {
                case 1: // '\001'
                    GameMenu.drawTextDialog(g);
                    break;

                case 3: // '\003'
                    GameMenu.drawTutorialEnd(g);
                    break;

                case 5: // '\005'
                    GameMenu.drawDialogMessage(g, "\u662F\u5426\u91CD\u65B0\u5F00\u59CB");
                    GameMenu.drawYesButton(g);
                    GameMenu.drawNoButton(g);
                    break;

                default:
                    break;
                }
            // The bonus flash covers the 240-by-320 area in white for three renders as bonusStep
            // goes 0, 1, 2. The fourth render finds step 3, resets it and clears bonusReady
            // without drawing. update() skips all play input and board updates while bonusReady is
            // set.
            if(ComboMeter.bonusReady)
            {
                if(ComboMeter.bonusStep >= 3)
                {
                    ComboMeter.bonusStep = 0;
                    ComboMeter.bonusReady = false;
                } else
                {
                    ComboMeter.bonusStep++;
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, 240, 320);
                }
            }
            break;

        // The tally reuses the play background and frame, then unrolls a panel and reveals its
        // rows as animStep grows by one per render.
        case 13: // '\r'
            if(PuzzleGame.timerState.stage >= 2)
                drawFullBackground(g);
            else
                drawCheckerBackground(g);
            drawBoardFrame(g);
            // The panel stacks up to four copies of image 89 from y 55, one image height apart,
            // and the first is drawn whole. The second grows 8 pixels per step to its full 64 at
            // step 8. The third grows from step 9 and is full from step 16, and the fourth grows
            // from step 17 and stops at 32 from step 20. At exactly step 8 or 16 the next copy is
            // not yet drawn; at step 10 the second copy is at 64 and the third at 16.
            ImageUtil.drawRegionPart(g, GameResources.uiImages[89], 0, 0, GameResources.uiImages[89].getWidth(), GameResources.uiImages[89].getHeight(), 0, 227, 55, 24);
            if(animStep < 8)
                ImageUtil.drawRegionPart(g, GameResources.uiImages[89], 0, 0, GameResources.uiImages[89].getWidth(), animStep << 3, 0, 227, 55 + GameResources.uiImages[89].getHeight(), 24);
            else
                ImageUtil.drawRegionPart(g, GameResources.uiImages[89], 0, 0, GameResources.uiImages[89].getWidth(), 64, 0, 227, 55 + GameResources.uiImages[89].getHeight(), 24);
            if(animStep < 16 && animStep > 8)
                ImageUtil.drawRegionPart(g, GameResources.uiImages[89], 0, 0, GameResources.uiImages[89].getWidth(), animStep - 8 << 3, 0, 227, 55 + (GameResources.uiImages[89].getHeight() << 1), 24);
            else
            if(animStep >= 16)
                ImageUtil.drawRegionPart(g, GameResources.uiImages[89], 0, 0, GameResources.uiImages[89].getWidth(), 64, 0, 227, 55 + (GameResources.uiImages[89].getHeight() << 1), 24);
            if(animStep < 20 && animStep > 16)
                ImageUtil.drawRegionPart(g, GameResources.uiImages[89], 0, 0, GameResources.uiImages[89].getWidth(), animStep - 16 << 3, 0, 227, 55 + GameResources.uiImages[89].getHeight() * 3, 24);
            else
            if(animStep >= 20)
                ImageUtil.drawRegionPart(g, GameResources.uiImages[89], 0, 0, GameResources.uiImages[89].getWidth(), 32, 0, 227, 55 + GameResources.uiImages[89].getHeight() * 3, 24);
            // Image 88 is drawn once at y 40 and once with transform 1 as a lower edge that slides
            // down 8 pixels per step. The edge reaches 45 + height + 160 at step 20 and stays
            // there. Both formulas give the same value at step 20, so the edge does not jump.
            ImageUtil.drawRegionPart(g, GameResources.uiImages[88], 0, 0, GameResources.uiImages[88].getWidth(), GameResources.uiImages[88].getHeight(), 0, 227, 40, 24);
            if(animStep >= 20)
                ImageUtil.drawRegionPart(g, GameResources.uiImages[88], 0, 0, GameResources.uiImages[88].getWidth(), GameResources.uiImages[88].getHeight(), 1, 227, 45 + GameResources.uiImages[89].getHeight() + 160, 24);
            else
                ImageUtil.drawRegionPart(g, GameResources.uiImages[88], 0, 0, GameResources.uiImages[88].getWidth(), GameResources.uiImages[88].getHeight(), 1, 227, 45 + GameResources.uiImages[89].getHeight() + (animStep << 3), 24);
            // l is the y of the reveal line and moves with the lower edge, 8 pixels per step. Each
            // row is drawn only once l has reached its y, so rows appear top to bottom. At step
            // 30, l is 260 plus the image height, which passes every threshold up to 240, so the
            // full table is shown by the time the buttons appear.
            int l = 20 + GameResources.uiImages[89].getHeight() + (animStep << 3);
            Graphics g1 = g;
            TextRenderer.setColor(0x563300);
            if(l >= 70)
            {
                TextRenderer.drawText(g1, 12, "\u6B63\u5E38\u72B6\u6001\u6D88\u9664", 70, 70, 20);
                if(l >= 85)
                {
                    // Numbers become text by being appended to an empty StringBuffer; labels are
                    // drawn at x 70 and their values at x 195.
                    TextRenderer.drawText(g1, 12, (new StringBuffer()).append("").append(strikeScore).toString(), 195, 85, 24);
                    if(l >= 100)
                    {
                        TextRenderer.drawText(g1, 12, "\u52A0\u6210\u72B6\u6001\u6D88\u9664", 70, 100, 20);
                        // Repeating the 100 test makes the bombScore value at y 115 appear on the
                        // same frame as its label at y 100. The repeats of 165 and 240 pair rows
                        // in the same way.
                        if(l >= 100)
                        {
                            TextRenderer.drawText(g1, 12, (new StringBuffer()).append("").append(bombScore).toString(), 195, 115, 24);
                            if(l >= 130)
                            {
                                TextRenderer.drawText(g1, 12, "\u5E7B\u5F71\u72B6\u6001\u6D88\u9664", 70, 130, 20);
                                if(l >= 145)
                                {
                                    TextRenderer.drawText(g1, 12, (new StringBuffer()).append("").append(fireScore).toString(), 195, 145, 24);
                                    if(l >= 165)
                                    {
                                        g1.drawLine(60, 165, 205, 165);
                                        if(l >= 165)
                                        {
                                            TextRenderer.drawText(g1, 12, "\u9053\u5177\u4F7F\u7528", 70, 170, 20);
                                            if(l >= 185)
                                            {
                                                // The item rows show each counter with a deduction
                                                // beside it. Items 0 and 2 show their count times
                                                // 1000, while item 1 shows lightScore, the sum that
                                                // addScore held back from totalScore in bonusMode.
                                                TextRenderer.drawText(g1, 12, (new StringBuffer()).append("\u6C99\u6F0F   X ").append(itemCounts[0]).toString(), 70, 185, 20);
                                                TextRenderer.drawText(g1, 12, (new StringBuffer()).append("- ").append(itemCounts[0] * 1000).toString(), 195, 185, 24);
                                                if(l >= 200)
                                                {
                                                    TextRenderer.drawText(g1, 12, (new StringBuffer()).append("\u706F\u7B3C   X ").append(itemCounts[1]).toString(), 70, 200, 20);
                                                    TextRenderer.drawText(g1, 12, (new StringBuffer()).append("- ").append(lightScore).toString(), 195, 200, 24);
                                                    if(l >= 215)
                                                    {
                                                        TextRenderer.drawText(g1, 12, (new StringBuffer()).append("\u70B8\u5F39   X ").append(itemCounts[2]).toString(), 70, 215, 20);
                                                        TextRenderer.drawText(g1, 12, (new StringBuffer()).append("- ").append(itemCounts[2] * 1000).toString(), 195, 215, 24);
                                                        if(l >= 235)
                                                        {
                                                            g1.drawLine(60, 235, 205, 235);
                                                            if(l >= 240)
                                                            {
                                                                TextRenderer.drawText(g1, 12, "\u672C\u5173\u7ED3\u7B97", 70, 240, 20);
                                                                // The last two rows show this level's totalScore and
                                                                // the running LevelData.totalScore.
                                                                TextRenderer.drawText(g1, 12, (new StringBuffer()).append("").append(totalScore).toString(), 195, 240, 24);
                                                                if(l >= 240)
                                                                {
                                                                    TextRenderer.drawText(g1, 12, "\u5206\u6570\u603B\u8BA1", 70, 255, 20);
                                                                    TextRenderer.drawText(g1, 12, (new StringBuffer()).append("").append(LevelData.totalScore).toString(), 195, 255, 24);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // animStep stops at 30. From then on the confirm and back buttons are drawn, and
            // update() starts accepting keys instead of clearing them.
            if(animStep >= 30)
            {
                animStep = 30;
                GameMenu.drawConfirmButton(g);
                GameMenu.drawBackButton(g);
            } else
            {
                animStep++;
            }
            // update() sets pendingAction to 0 when LevelData.newRecord is set, which brings up
            // the win dialog on top of the table.
            if(pendingAction >= 0)
            {
                GameMenu.drawWinDialog(g);
            }
            // phase 0 shows the prompt that update() answers with keys 17, 5 or 14 or with key 18;
            // phases -1 and 1 draw no prompt here.
            if(phase == 0)
                GameMenu.drawDialogMessage(g, "\u662F\u5426\u4E0A\u4F20\u6210\u7EE9");
            break;
        }
    }

    /**
     * Advances one frame for the current screen. On the play screen it reads the soft keys, runs
     * the state's board and script steps and requests music. On the tally screen it moves phase
     * and pendingAction through the dialogs. Screen 0 and any other value do nothing.
     */
    public static void update()
    {
        switch(screen)
        {
        case 0: // '\0'
            break;

        case 1: // '\001'
            // Everything in play, input included, waits while the bonus flash runs. An open dialog
            // then takes all input, and the board, script and music stop advancing until
            // closeDialog clears the flag. Type 2 and unlisted types have no handler here.
            if(!ComboMeter.bonusReady)
                if(dialogOpen)
                    switch(dialogType)
                    {
                    case 1: // '\001'
                        GameMenu.updateDialogTextLines();
                        break;

                    case 3: // '\003'
                        GameMenu.updateTutorialEnd();
                        break;

                    case 5: // '\005'
                        GameMenu.updateRestartDialog();
                        break;

                    case 4: // '\004'
                        GameMenu.updateQuit();
                        break;

                    case 2: // '\002'
                    default:
                        break;
                    }
                else
                {
                    // Keys 17 and 18 also mark the matching soft key for a one-frame flash. Key 17
                    // takes priority.
                    if(GameConfig.isKeyPressed(17))
                    {
                        GameConfig.setState((byte)16);
                        showLeftFlash = true;
                    } else
                    if(GameConfig.isKeyPressed(18))
                    {
                        GameConfig.setState((byte)20);
                        showRightFlash = true;
                    }
                    switch(state)
                    {
                    default:
                        break;

                    // State 0 updates the board with no script. States 1 to 3 run the script
                    // every frame and act once it has finished.
                    case 0: // '\0'
                        // State 0 runs the full board update, including pieceSetup, with no
                        // script.
                        updateBoard();
                        regenerate();
                        break;

                    // State 1 uses the scripted board update, which leaves pieceSetup still and
                    // drives the cursor with updateStateAlt. State 2 runs the script alongside the
                    // normal update.
                    case 1: // '\001'
                        Script.update();
                        updateBoardScripted();
                        regenerate();
                        // openDialog sets dialogOpen, so from the next frame update() takes the
                        // dialog branch and this check is not reached again while the dialog stays
                        // open.
                        if(Script.isFinished())
                            openDialog(3);
                        break;

                    case 2: // '\002'
                        Script.update();
                        updateBoard();
                        regenerate();
                        if(Script.isFinished())
                            openDialog(3);
                        break;

                    // State 3 ends differently from 1 and 2: when the script finishes, music stops
                    // and GameConfig moves to its state 5, and no dialog is opened.
                    case 3: // '\003'
                        Script.update();
                        updateBoardScripted();
                        regenerate();
                        if(Script.isFinished())
                        {
                            Progress.stopMusic();
                            GameConfig.setState((byte)5);
                        }
                        break;
                    }
                    // The music of the mode is asked for on every frame of play. Stage 2 or above
                    // plays track 1 regardless of the set.
                    if(PuzzleGame.timerState.stage >= 2)
                        Progress.playMusic(1);
                    else
                    switch(GameMenu.setIndex)
                    {
                    case 0: // '\0'
                        Progress.playMusic(0);
                        break;

                    case 1: // '\001'
                        Progress.playMusic(2);
                        break;

                    case 2: // '\002'
                        Progress.playMusic(3);
                        break;

                    case 3: // '\003'
                        Progress.playMusic(4);
                        break;
                    }
                }
            break;

        // The tally uses phase and pendingAction as its state. In phase 0, once the dialog timer
        // is done, keys 17, 5 or 14 set GameConfig state 20 and go to phase 1, while key 18 leaves
        // the screen. Phase 1 leaves on any of the four keys. With any other phase, a non-negative
        // pendingAction runs the win dialog, and otherwise keys are taken only once animStep
        // reaches 30.
        case 13: // '\r'
            if(phase == 0)
            {
                GameMenu.advanceDialogTimer();
                if(GameMenu.isDialogTimerDone())
                {
                    if(GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5) || GameConfig.isKeyPressed(14))
                    {
                        GameConfig.setState((byte)20);
                        GameMenu.dialogTimer = 0;
                        phase = 1;
                    } else
                    if(GameConfig.isKeyPressed(18))
                    {
                        // There are two ways out. For level 19 with LevelData.replayable set, the
                        // menu sequence is reset, the ending text is loaded and effect 1 starts;
                        // otherwise selectMode picks the next set and animStep is rewound. Only
                        // the selectMode route resets animStep, and both set phase to -1.
                        if(GameMenu.levelId == 19 && LevelData.replayable)
                        {
                            GameMenu.getInstance().resetSequence();
                            GameResources.loadEndingText();
                            GameMenu.startEffect(1, 0, 29);
                        } else
                        {
                            selectMode();
                            animStep = 0;
                        }
                        GameMenu.dialogTimer = 0;
                        phase = -1;
                    }
                }
            } else
            if(phase == 1)
            {
                if(GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5) || GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(18))
                {
                    // Same exit as in phase 0, taken here without waiting for the dialog timer.
                    if(GameMenu.levelId == 19 && LevelData.replayable)
                    {
                        GameMenu.getInstance().resetSequence();
                        GameResources.loadEndingText();
                        GameMenu.startEffect(1, 0, 29);
                    } else
                    {
                        selectMode();
                        animStep = 0;
                    }
                    GameMenu.dialogTimer = 0;
                    phase = -1;
                }
            } else
            if(pendingAction >= 0)
            {
                GameMenu.advanceDialogTimer();
                if(GameMenu.isDialogTimerDone())
                {
                    // No key can dismiss the win dialog until the dialog timer finishes, so a
                    // press made while it is still counting has no effect.
                    if(GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5) || GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(18))
                    {
                        // Dismissing the win dialog clears newRecord and moves to the upload
                        // prompt.
                        LevelData.newRecord = false;
                        GameMenu.dialogTimer = 0;
                        pendingAction = -1;
                        phase = 0;
                    }
                }
            } else
            if(animStep >= 30)
            {
                // Once the table is complete, any of the four keys moves on. A new record goes
                // through the win dialog first; otherwise control goes straight to the phase 0
                // prompt. pieceSetup and the cursor are reset on either path.
                if(GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(18) || GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(5))
                {
                    if(LevelData.newRecord)
                    {
                        pendingAction = 0;
                    } else
                    {
                        pendingAction = -1;
                        phase = 0;
                    }
                    PuzzleGame.pieceSetup.reset();
                    PuzzleGame.cursor.reset();
                }
            } else
            {
                // While the table is still unrolling, pending keys are cleared each frame, so
                // presses made during the animation do not carry over to the buttons.
                GameConfig.resetKeys();
            }
            break;
        }
    }

    /**
     * Lays 24-pixel squares in a two-tile checker pattern where (row + column) % 2 picks the tile.
     * Background 5 and set 2 cover the full width with 10 columns and 12 rows from y 32 to 320.
     * The other case covers only the board area from x 24 to 216 and y 56 to 296, leaving the
     * border to drawBoardFrame.
     */
    private static void drawCheckerBackground(Graphics g)
    {
        if(GameResources.backgroundIndex == 5)
        {
            for(int i = 0; i < 12; i++)
            {
                for(int j = 0; j < 10; j++)
                    if((i + j) % 2 == 0)
                        ImageUtil.drawRegionPart(g, GameResources.backgroundImages[8], 0, 0, 24, 24, 0, j * 24, 32 + i * 24, 20);
                    else
                        ImageUtil.drawRegionPart(g, GameResources.backgroundImages[7], 0, 0, 24, 24, 0, j * 24, 32 + i * 24, 20);

            }

        } else
        if(GameMenu.setIndex == 2)
        {
            for(int k = 0; k < 12; k++)
            {
                for(int l = 0; l < 10; l++)
                    if((k + l) % 2 == 0)
                        ImageUtil.drawRegionPart(g, GameResources.backgroundImages[9], 0, 0, 24, 24, 0, l * 24, 32 + k * 24, 20);
                    else
                        ImageUtil.drawRegionPart(g, GameResources.backgroundImages[8], 0, 0, 24, 24, 0, l * 24, 32 + k * 24, 20);

            }

        } else
        {
            for(int i1 = 0; i1 < 10; i1++)
            {
                for(int j1 = 0; j1 < 8; j1++)
                    if((i1 + j1) % 2 == 0)
                        ImageUtil.drawRegionPart(g, GameResources.backgroundImages[9], 0, 0, 24, 24, 0, 24 + j1 * 24, 56 + i1 * 24, 20);
                    else
                        ImageUtil.drawRegionPart(g, GameResources.backgroundImages[8], 0, 0, 24, 24, 0, 24 + j1 * 24, 56 + i1 * 24, 20);

            }

        }
    }

    /**
     * Draws one 240-by-320 image at the origin in place of the tiled background.
     */
    private static void drawFullBackground(Graphics g)
    {
        ImageUtil.drawRegionPart(g, GameResources.txImages[5], 0, 0, 240, 320, 0, 0, 0, 20);
    }

    /**
     * Draws the top banner and then the border around the board. The banner is 8 tiles of image 1
     * from x 24 with image 0 at both ends, the right end using transform 2. When backgroundIndex
     * is 5 it is 10 tiles of image 0 instead. The border depends first on the set and then on
     * backgroundIndex.
     */
    private static void drawBoardFrame(Graphics g)
    {
        if(GameResources.backgroundIndex != 5)
        {
            for(int i = 0; i < 8; i++)
                ImageUtil.drawRegionPart(g, GameResources.backgroundImages[1], 0, 0, 24, 32, 0, 24 + i * 24, 0, 20);

            ImageUtil.drawRegionPart(g, GameResources.backgroundImages[0], 0, 0, 24, 32, 0, 0, 0, 20);
            ImageUtil.drawRegionPart(g, GameResources.backgroundImages[0], 0, 0, 24, 32, 2, 216, 0, 20);
        } else
        {
            for(int j = 0; j < 10; j++)
                ImageUtil.drawRegionPart(g, GameResources.backgroundImages[0], 0, 0, 24, 32, 0, j * 24, 0, 20);

        }
        // In set 1, the top row at y 32 and the bottom row at y 296 alternate images 2 and 3 per
        // column, swapping between the two rows, and four corner tiles close them. The sides use
        // image 39 on the right at x 240 and an animated column on the left.
        if(GameMenu.setIndex == 1)
        {
            for(int k = 0; k < 8; k++)
                if(k % 2 == 0)
                {
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[2], 0, 0, 24, 24, 0, 24 + k * 24, 32, 20);
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[3], 0, 0, 24, 24, 0, 24 + k * 24, 296, 20);
                } else
                {
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[2], 0, 0, 24, 24, 0, 24 + k * 24, 296, 20);
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[3], 0, 0, 24, 24, 0, 24 + k * 24, 32, 20);
                }

            ImageUtil.drawRegionPart(g, GameResources.backgroundImages[1], 0, 0, 24, 24, 0, 0, 32, 20);
            ImageUtil.drawRegionPart(g, GameResources.backgroundImages[6], 0, 0, 24, 24, 0, 216, 296, 20);
            ImageUtil.drawRegionPart(g, GameResources.backgroundImages[4], 0, 0, 24, 24, 0, 216, 32, 20);
            ImageUtil.drawRegionPart(g, GameResources.backgroundImages[5], 0, 0, 24, 24, 0, 0, 296, 20);
            for(int l = 0; l < 10; l++)
            {
                ImageUtil.drawRegionPart(g, GameResources.uiImages[39], 0, 0, GameResources.uiImages[39].getWidth(), GameResources.uiImages[39].getHeight(), 0, 240, 56 + l * 24, 24);
                // frameCount % 4 picks image 37 for two frames and then 38 for two frames, so the
                // side tiles switch every second frame.
                if(GameConfig.frameCount % 4 == 0 || GameConfig.frameCount % 4 == 1)
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[37], 0, 0, 24, 24, 5, 0, 56 + l * 24, 20);
                else
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[38], 0, 0, 24, 24, 5, 0, 56 + l * 24, 20);
            }

        } else
        if(GameMenu.setIndex == 2)
        {
            // Set 2 draws image 35 at the origin and an animated row of ten tiles along the bottom
            // at y 320. Down each side go sixteen strips of image 36 from y 80 in 16-pixel steps,
            // the right ones with transform 2.
            ImageUtil.drawRegionPart(g, GameResources.uiImages[35], 0, 0, GameResources.uiImages[35].getWidth(), GameResources.uiImages[35].getHeight(), 0, 0, 0, 20);
            for(int i1 = 0; i1 < 10; i1++)
                if(GameConfig.frameCount % 4 == 0 || GameConfig.frameCount % 4 == 1)
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[37], 0, 0, 24, 24, 0, i1 * 24, 320, 36);
                else
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[38], 0, 0, 24, 24, 0, i1 * 24, 320, 36);

            for(int j1 = 0; j1 < 16; j1++)
            {
                ImageUtil.drawRegionPart(g, GameResources.uiImages[36], 0, 0, 11, 16, 0, 0, 80 + (j1 << 4), 20);
                ImageUtil.drawRegionPart(g, GameResources.uiImages[36], 0, 0, 11, 16, 2, 240, 80 + (j1 << 4), 24);
            }

        } else
        if(GameResources.backgroundIndex == 5)
        {
            // Background 5 matches set 1 for the top and bottom rows and the corners. Its side
            // columns at x 0 and 216 alternate images 9 and 10 down the ten rows from y 56.
            for(int k1 = 0; k1 < 8; k1++)
                if(k1 % 2 == 0)
                {
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[2], 0, 0, 24, 24, 0, 24 + k1 * 24, 32, 20);
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[3], 0, 0, 24, 24, 0, 24 + k1 * 24, 296, 20);
                } else
                {
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[2], 0, 0, 24, 24, 0, 24 + k1 * 24, 296, 20);
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[3], 0, 0, 24, 24, 0, 24 + k1 * 24, 32, 20);
                }

            for(int l1 = 0; l1 < 10; l1++)
                if(l1 % 2 == 0)
                {
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[9], 0, 0, 24, 24, 0, 0, 56 + l1 * 24, 20);
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[10], 0, 0, 24, 24, 0, 216, 56 + l1 * 24, 20);
                } else
                {
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[9], 0, 0, 24, 24, 0, 216, 56 + l1 * 24, 20);
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[10], 0, 0, 24, 24, 0, 0, 56 + l1 * 24, 20);
                }

            ImageUtil.drawRegionPart(g, GameResources.backgroundImages[1], 0, 0, 24, 24, 0, 0, 32, 20);
            ImageUtil.drawRegionPart(g, GameResources.backgroundImages[6], 0, 0, 24, 24, 0, 216, 296, 20);
            ImageUtil.drawRegionPart(g, GameResources.backgroundImages[4], 0, 0, 24, 24, 0, 216, 32, 20);
            ImageUtil.drawRegionPart(g, GameResources.backgroundImages[5], 0, 0, 24, 24, 0, 0, 296, 20);
        } else
        if(GameResources.backgroundIndex == 4)
        {
            // Background 4 uses images 3 and 4 for all four edges, with transforms 1, 6 and 7 on
            // the bottom and side tiles, and images 2, 7, 5 and 6 for the corners.
            for(int i2 = 0; i2 < 8; i2++)
                if(i2 % 2 == 0)
                {
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[3], 0, 0, 24, 24, 0, 24 + i2 * 24, 32, 20);
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[4], 0, 0, 24, 24, 1, 24 + i2 * 24, 296, 20);
                } else
                {
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[3], 0, 0, 24, 24, 1, 24 + i2 * 24, 296, 20);
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[4], 0, 0, 24, 24, 0, 24 + i2 * 24, 32, 20);
                }

            for(int j2 = 0; j2 < 10; j2++)
                if(j2 % 2 == 0)
                {
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[3], 0, 0, 24, 24, 6, 0, 56 + j2 * 24, 20);
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[4], 0, 0, 24, 24, 7, 216, 56 + j2 * 24, 20);
                } else
                {
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[3], 0, 0, 24, 24, 7, 216, 56 + j2 * 24, 20);
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[4], 0, 0, 24, 24, 6, 0, 56 + j2 * 24, 20);
                }

            ImageUtil.drawRegionPart(g, GameResources.backgroundImages[2], 0, 0, 24, 24, 0, 0, 32, 20);
            ImageUtil.drawRegionPart(g, GameResources.backgroundImages[7], 0, 0, 24, 24, 0, 216, 296, 20);
            ImageUtil.drawRegionPart(g, GameResources.backgroundImages[5], 0, 0, 24, 24, 0, 216, 32, 20);
            ImageUtil.drawRegionPart(g, GameResources.backgroundImages[6], 0, 0, 24, 24, 0, 0, 296, 20);
        } else
        if(GameResources.backgroundIndex == 3)
        {
            // Background 3 matches the default below, except that its side tiles placed at x 216
            // use transform 2.
            for(int k2 = 0; k2 < 8; k2++)
                if(k2 % 2 == 0)
                {
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[3], 0, 0, 24, 24, 0, 24 + k2 * 24, 32, 20);
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[4], 0, 0, 24, 24, 0, 24 + k2 * 24, 296, 20);
                } else
                {
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[3], 0, 0, 24, 24, 0, 24 + k2 * 24, 296, 20);
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[4], 0, 0, 24, 24, 0, 24 + k2 * 24, 32, 20);
                }

            for(int l2 = 0; l2 < 10; l2++)
                if(l2 % 2 == 0)
                {
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[10], 0, 0, 24, 24, 0, 0, 56 + l2 * 24, 20);
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[11], 0, 0, 24, 24, 2, 216, 56 + l2 * 24, 20);
                } else
                {
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[10], 0, 0, 24, 24, 2, 216, 56 + l2 * 24, 20);
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[11], 0, 0, 24, 24, 0, 0, 56 + l2 * 24, 20);
                }

            ImageUtil.drawRegionPart(g, GameResources.backgroundImages[2], 0, 0, 24, 24, 0, 0, 32, 20);
            ImageUtil.drawRegionPart(g, GameResources.backgroundImages[7], 0, 0, 24, 24, 0, 216, 296, 20);
            ImageUtil.drawRegionPart(g, GameResources.backgroundImages[5], 0, 0, 24, 24, 0, 216, 32, 20);
            ImageUtil.drawRegionPart(g, GameResources.backgroundImages[6], 0, 0, 24, 24, 0, 0, 296, 20);
        } else
        {
            // Every other background uses images 3 and 4 for the top and bottom rows and images 10
            // and 11 for the sides, with no transforms. Images 2, 7, 5 and 6 fill the corners at
            // (0, 32), (216, 296), (216, 32) and (0, 296).
            for(int i3 = 0; i3 < 8; i3++)
                if(i3 % 2 == 0)
                {
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[3], 0, 0, 24, 24, 0, 24 + i3 * 24, 32, 20);
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[4], 0, 0, 24, 24, 0, 24 + i3 * 24, 296, 20);
                } else
                {
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[3], 0, 0, 24, 24, 0, 24 + i3 * 24, 296, 20);
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[4], 0, 0, 24, 24, 0, 24 + i3 * 24, 32, 20);
                }

            for(int j3 = 0; j3 < 10; j3++)
                if(j3 % 2 == 0)
                {
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[10], 0, 0, 24, 24, 0, 0, 56 + j3 * 24, 20);
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[11], 0, 0, 24, 24, 0, 216, 56 + j3 * 24, 20);
                } else
                {
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[10], 0, 0, 24, 24, 0, 216, 56 + j3 * 24, 20);
                    ImageUtil.drawRegionPart(g, GameResources.backgroundImages[11], 0, 0, 24, 24, 0, 0, 56 + j3 * 24, 20);
                }

            ImageUtil.drawRegionPart(g, GameResources.backgroundImages[2], 0, 0, 24, 24, 0, 0, 32, 20);
            ImageUtil.drawRegionPart(g, GameResources.backgroundImages[7], 0, 0, 24, 24, 0, 216, 296, 20);
            ImageUtil.drawRegionPart(g, GameResources.backgroundImages[5], 0, 0, 24, 24, 0, 216, 32, 20);
            ImageUtil.drawRegionPart(g, GameResources.backgroundImages[6], 0, 0, 24, 24, 0, 0, 296, 20);
        }
    }

    /**
     * Maps the menu page to a set index and a GameConfig state: page 0 gives set 0 and state 19,
     * page 1 gives set 3 and state 21, page 2 gives set 0 and state 7, and page 3 gives set 2 and
     * state 17. Any other page changes neither.
     */
    private static void selectMode()
    {
        switch(GameMenu.pageIndex)
        {
        case 0: // '\0'
            GameMenu.setIndex = 0;
            GameConfig.setState((byte)19);
            break;

        case 1: // '\001'
            GameMenu.setIndex = 3;
            GameConfig.setState((byte)21);
            break;

        case 2: // '\002'
            GameMenu.setIndex = 0;
            GameConfig.setState((byte)7);
            break;

        case 3: // '\003'
            GameMenu.setIndex = 2;
            GameConfig.setState((byte)17);
            break;
        }
    }

    /**
     * Advances every cell in row-major order: the board entry first, then the cellMeta entry, then
     * the slot if it is active. The cursor and pieceSetup run after the whole grid, so they see
     * cells already advanced in this frame.
     */
    private static void updateBoard()
    {
        for(int i = 0; i < 8; i++)
        {
            for(int j = 0; j < 10; j++)
            {
                PuzzleGame.board[i][j].update();
                PuzzleGame.cellMeta[i][j].update();
                if(PuzzleGame.slots[i][j].state != 0)
                    PuzzleGame.slots[i][j].update();
            }

        }

        PuzzleGame.cursor.updateState();
        PuzzleGame.pieceSetup.update();
    }

    /**
     * Same as updateBoard but leaves pieceSetup untouched and uses the cursor's alternate update.
     */
    private static void updateBoardScripted()
    {
        for(int i = 0; i < 8; i++)
        {
            for(int j = 0; j < 10; j++)
            {
                PuzzleGame.board[i][j].update();
                PuzzleGame.cellMeta[i][j].update();
                if(PuzzleGame.slots[i][j].state != 0)
                    PuzzleGame.slots[i][j].update();
            }

        }

        PuzzleGame.cursor.updateStateAlt();
    }

    /**
     * Stores the screen without checking it; render() and update() act only on 1 and 13 and do
     * nothing for 0 or any other value.
     */
    public static void setScreen(int newScreen)
    {
        screen = newScreen;
    }

    /**
     * Loads both byte grids from resource files; until this runs, the two fields are null.
     */
    public static void loadData()
    {
        crossCancelData = ImageUtil.loadByteGrid("crosscancel.dat");
        juqingData = ImageUtil.loadByteGrid("juqing.dat");
    }

    /**
     * Opens a dialog of the given type for update() and render() to dispatch on. Types 2 and 3
     * also restart GameMenu.dialogTimer from 0, and the other types keep the timer's current
     * value.
     */
    public static final void openDialog(int type)
    {
        dialogOpen = true;
        dialogType = type;
        switch(type)
        {
        case 3: // '\003'
            GameMenu.dialogTimer = 0;
            break;

        case 2: // '\002'
            GameMenu.dialogTimer = 0;
            break;

        case 4: // '\004'
        default:
            break;
        }
    }

    /**
     * Only the flag is cleared; dialogType keeps its old value until the next openDialog.
     */
    public static final void closeDialog()
    {
        dialogOpen = false;
    }

    /**
     * 0 draws and updates nothing, 1 is play and 13 is the tally.
     */
    private static int screen = 0;
    public static byte crossCancelData[][][];
    public static byte juqingData[][][];
    /**
     * Set by openDialog and read only while dialogOpen is set.
     */
    private static int dialogType;
    public static boolean dialogOpen;
    public static boolean skipHud;
    /**
     * Current fill of the three item bars, each capped at its Level.maxBars entry by regenerate;
     * the HUD draws the gap to the maximum in black.
     */
    public static short barValues[] = {
        20, 20, 20
    };
    /**
     * Item counts shown on the tally; resetCounters zeroes them.
     */
    public static short itemCounts[] = {
        0, 0, 0
    };
    /**
     * Play sub-state, set through setState: 0 runs the board alone, and 1 to 3 run it with the
     * script.
     */
    public static int state;
    /**
     * Level score, drawn as ten digits during play and listed on the tally; addScore adds to it.
     */
    public static long totalScore;
    /**
     * Points held back from totalScore in bonusMode, 200 per award.
     */
    public static long lightScore;
    /**
     * This and the next two fields collect stage 0, 1 and 2 awards at 1, 2 and 4 times the base,
     * before any bonus deduction.
     */
    public static long strikeScore;
    public static long bombScore;
    public static long fireScore;
    /**
     * Whole seconds elapsed, timer / 10, set by updateTime.
     */
    public static int timeSeconds;
    public static long targetScore;
    /**
     * Seconds allowed for the level; -1 hides the countdown.
     */
    public static int timeLimit;
    /**
     * Written by render() as timeLimit - timeSeconds, clamped at 0.
     */
    public static int remainingTime;
    public static int pendingCount;
    /**
     * This and the next flag are set in update() on a soft-key press and cleared by drawSoftKey
     * after one flash frame.
     */
    private static boolean showLeftFlash;
    private static boolean showRightFlash;
    /**
     * Tally animation step, from 0 to 30, advanced by render().
     */
    public static int animStep;
    /**
     * -1 means no win dialog; 0 shows it until a key dismisses it.
     */
    public static int pendingAction = -1;
    /**
     * Tally prompt state: -1 for none, 0 for the first prompt, and 1 after that prompt was
     * answered with key 17, 5 or 14.
     */
    public static byte phase = -1;
    /**
     * While set, addScore moves 200 per award to lightScore and mode 1 draws the second dark grid.
     */
    public static boolean bonusMode;
    public static int delay;
    public static long tickCounter;
    public static int nextLevel;

    static 
    {
        byte table[][] = (new byte[][] {
            {
                3, 4, 3
            }, {
                4, 4, 3
            }, {
                5, 4, 3
            }, {
                4, 5, 3
            }, {
                3, 4, 4
            }, {
                4, 4, 4
            }, {
                5, 4, 4
            }, {
                4, 3, 4
            }, {
                3, 4, 5
            }, {
                4, 4, 5
            }, {
                5, 4, 5
            }, {
                4, 5, 5
            }
        });
        showLeftFlash = false;
        showRightFlash = false;
    }
}
