/*
 * Runs the game's menus, loading sequences, story and ending pages, pop-up dialogs and particle
 * wipe on a MIDP Graphics canvas. draw* methods paint a screen from the fields, and update*
 * methods read GameConfig.isKeyPressed, move a cursor and switch screens through
 * GameConfig.setState. Most choices live in static fields, so values such as levelId, setIndex,
 * levelIndex and slotIndex set on one screen are read later by loadLevelData, loadPieceTypes or
 * the play setup. Loaders step stepCounter by 5 or 3, firing loads at fixed counts while the
 * loading screens draw a bar from it. Dialogs grow through dialogTimer before taking keys, and
 * startEffect, updateEffect and drawEffect run the wipe.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu {
    /**
     * Shared instance created lazily by getInstance. Static draw methods such as drawNetworkPrompt
     * and drawWinDialog reach drawTextList through it, so they share its scroll fields with the
     * instance screens.
     */
    private static GameMenu instance;
    /**
     * Phase of drawIntroFlash. It starts at the default 0, moves to 1 after one second and to -1
     * after two more. Any value other than 0 or 1 hands off to state 2.
     */
    private int flashPhase;
    /**
     * Progress counter, 0..100. It is shared by runSequenceStep, updateGameLoading,
     * updateStoryLoading and updateTutorialLoading and read by the loading screens, which fill one
     * bar segment per unit. Each loader sets it back to 0 when it passes 100, so the next loader
     * starts from the beginning.
     */
    private int stepCounter;
    /**
     * Row of the three-entry help menu, 0..2 with wrap. It is static, so the main help menu and
     * the pause help menu keep the same cursor.
     */
    private static int menuIndex;
    /**
     * Incremented by updateScroll and wrapped to 0 past 65535. drawArrow hides the scroll arrows
     * whenever it is a multiple of 3.
     */
    private int frameCounter;
    /**
     * Index of the first text line drawTextList shows. updateScroll keeps it within
     * 0..itemCount-visible, and callers set it to 0 when leaving a page so the next list opens at
     * its top.
     */
    private int scrollOffset;
    /**
     * Set by updateScroll and read by drawTextList to decide whether the up and down arrows are
     * drawn.
     */
    private boolean canScrollUp;
    private boolean canScrollDown;
    /**
     * Both are written by drawTextList on every call, as the line count of the list and the rows
     * that fit, and read by updateScroll on the next update. The list drawn last therefore defines
     * the scroll range.
     */
    private int itemCount;
    private int visibleRows;
    /**
     * Horizontal offset of the scrolling checkerboard, 0..width-1. drawScrollingBackground adds
     * one per call and wraps at the width.
     */
    private static int backgroundX;
    /**
     * Index into Level.tips for the tip text on the loading screens.
     */
    public static int textIndex;
    /**
     * Frame counter of the intro. drawIntroStage advances it once per draw, and updateIntroStep
     * reads it to time the loads and the wait for a key.
     */
    private short introStep;
    /**
     * Frames spent in the current story or ending stage. It is also the frame number handed to
     * drawFadeTransition.
     */
    private int stageStep;
    /**
     * Current stage of the story intro (0..8) or of the ending (0, 3, 4). resetSequence and the
     * constructor set it to 0.
     */
    private byte stage;
    /**
     * Main-menu row, 0..mainMenuItems.length-1 with wrap. drawMainMenu places the cursor image 35
     * px lower for each row.
     */
    private static int selectedItem;
    /**
     * True while the main-menu confirmation dialog is open. It is set for item 8 and, when the
     * online service is not available, for items 1 and 2.
     */
    private static boolean confirmPending;
    /**
     * Pause-menu row, clamped to 0..4 without wrap.
     */
    private static int cursorIndex;
    /**
     * Chooses the tutorial sub-stage (0..2). It maps to Script.step 0, 4 or 6 in updatePauseMenu
     * and updateTutorialMenu.
     */
    public static byte subIndex;
    /**
     * True while the pause menu's confirmation dialog for row 1 or row 4 is open.
     */
    private static boolean dialogOpen;
    /**
     * True while the awards screen asks to go online before an upload.
     */
    private static boolean networkPromptOpen;
    /**
     * Theme 0..5. It picks the row of the piece tables in loadPieceTypes and the marked cell of
     * the theme grid, and is set by the theme options screens or by loadLevelData.
     */
    public static int levelIndex = 0;
    /**
     * Mode 0 or 1. It comes from the theme options mode buttons or from Level.levelModes in
     * loadLevelData, and is forced to 0 by the story and tutorial loaders and by the board list.
     */
    public static int selectedMode = 0;
    /**
     * Row of the time-slot column, 0..4. It indexes Level.timeLimits when play starts from the
     * theme options screens.
     */
    public static int slotIndex = 0;
    /**
     * Cursor on the theme options screen. 0..5 are the 3x2 theme grid, 6..7 the two mode
     * buttons, 9..13 the slot column and 14 the start button. Value 8 is never targeted.
     */
    private static short cursorPosition = 0;
    /**
     * Chooses the piece table in loadPieceTypes. Values 0..2 select one of Level's three tables;
     * 3, set for the tutorial and for one mode-select page, leaves the piece counts unchanged.
     */
    public static byte setIndex;
    /**
     * Mode-select cursor. Values 0..3 form a 2x2 grid at column pageIndex%2 and row pageIndex/2,
     * and 4 is the entry below the grid.
     */
    public static byte pageIndex;
    /**
     * Survival options cursor, 0..6, wrapping in both directions.
     */
    private static byte optionIndex;
    /**
     * Survival mode button chosen, 0 for the upper button and 1 for the lower. On start it becomes
     * setIndex 2 or 1.
     */
    private static byte modeFlag;
    /**
     * Survival speed row, 0..3. On start it becomes GameScreen.pendingCount 100, 80, 70 or 60.
     */
    private static byte speedLevel;
    /**
     * Level table index 0..19, computed as column + row*5 on the level or board list.
     * loadLevelData reads every level table at this index.
     */
    public static short levelId;
    /**
     * Level-list cursor. listCol 0..4 and listRow 0..3 address levelStates[listRow*5 + listCol].
     */
    private static byte listCol;
    private static byte listRow;
    /**
     * Board-list cursor over the same 5x4 layout, with free wrap on both axes.
     */
    private static byte gridCol;
    private static byte gridRow;
    /**
     * Move just made on the level or board list, 0..7, or -1 when idle. The draw method animates
     * the sprite for one frame from it and then resets it to -1, and confirm and back are only
     * read while it is -1.
     */
    private static short moveDirection = -1;
    /**
     * Awards cursor. menuCol 0..3 and menuRow 0..4 both wrap, and the award index is menuRow*4 +
     * menuCol.
     */
    private byte menuCol;
    private byte menuRow;
    /**
     * Start time in milliseconds of the current flash phase in drawIntroFlash.
     */
    private long stateStartTime;
    /**
     * Latched by hasElapsed once the phase time has passed, and also set by resetTimer.
     * drawIntroFlash clears it and restarts stateStartTime on its next frame.
     */
    private boolean timerExpired;
    /**
     * Width and height of drawDialogBox for animStep 0..4. From step 5 on, the last entry is used.
     */
    private static int[] widthSteps = {30, 70, 130, 185, 230};
    private static int[] heightSteps = {5, 15, 30, 50, 75};
    /**
     * Growth step of the text dialog box. setMode(0) resets it, and updateDialogTextLines advances
     * it up to widthSteps.length.
     */
    private static int animStep;
    /**
     * Pages of the current rule text made by wrapText, shown one at a time in the text dialog.
     */
    private static String[] textLines;
    /**
     * Page of textLines being shown. It is set past the end to skip all pages.
     */
    private static int lineIndex;
    /**
     * Number of characters of the current page already revealed in typing mode.
     */
    private static int charIndex;
    /**
     * Text dialog mode: 0 means the box grows, 1 the page types out, 2 the page is shown in full,
     * and 3 moves to the next page or closes.
     */
    private static int textMode;
    /**
     * Size of the text area in pixels. loadText wraps pages to it, and drawTextDialog lays out
     * characters within it.
     */
    private static int boxWidth = 200;
    private static int boxHeight = 50;
    /**
     * Opening step of the centred dialogs, 0..dialogRadii.length. drawDialogFrame sizes the box
     * from it, and callers ignore keys until it reaches the end. Closing code sets it back to 0 so
     * the next dialog grows again.
     */
    public static int dialogTimer;
    /**
     * Width and height per dialogTimer step for drawDialogMessage. The last entries, 185 by 62,
     * are the fully open size.
     */
    static int[] dialogRadii = {50, 100, 140, 170, 185};
    static int[] dialogSizes = {30, 45, 55, 60, 62};
    /**
     * Width and height per step for drawWinDialog, growing to 240 by 150.
     */
    private static int[] dialogWidths = {50, 100, 150, 200, 240};
    private static int[] dialogHeights = {30, 60, 90, 120, 150};
    /**
     * Edge of one particle cell in pixels. Particles grow to twice this size.
     */
    private static int particleSize = 16;
    /**
     * One entry per cell. Each holds x, y, a delay counter that starts negative, and the current
     * square size.
     */
    private static int[][] particles;
    private static int particleCols;
    private static int particleRows;
    /**
     * True from initParticles until drawParticles finds every started particle at full size.
     */
    private static boolean particlesActive;
    /**
     * Style given to initParticles, compared against styleGrow and styleShrink when drawing.
     */
    private static int particleStyle;
    private static int styleGrow = 1;
    private static int styleShrink = 2;
    /**
     * True from startEffect until updateEffect sees the last particle pass finish.
     */
    public static boolean effectRunning;
    /**
     * For effect type 2, 0 during the growing pass and 1 during the shrinking pass.
     */
    private static int effectPhase;
    /**
     * Effect type 0, 1 or 2 chosen by startEffect. It decides when applyEffectResult runs.
     */
    private static int effectType;
    /**
     * Selects what applyEffectResult does: 0 sets the state to effectArg, and 1 enters the play
     * screen.
     */
    private static int effectTarget;
    private static int effectArg;

    /**
     * Creates the instance on the first call and returns the same one after that.
     */
    public static GameMenu getInstance() {
        if (GameMenu.instance == null) {
            GameMenu.instance = new GameMenu();
        }
        return GameMenu.instance;
    }

    /**
     * Resets per-instance scroll and sequence state.
     */
    public GameMenu() {
        this.scrollOffset = 0;
        this.canScrollUp = false;
        this.canScrollDown = false;
        this.introStep = 0;
        this.stageStep = 0;
        this.stage = 0;
        this.menuCol = 0;
        this.menuRow = 0;
    }

    /**
     * Two full-screen colour flashes (1 s, then 2 s), then state 2. timerExpired is reused as a
     * "restart the stopwatch" flag.
     */
    public final void drawIntroFlash(final Graphics g) {
        final int screenW = GameConfig.screenWidth;
        final int screenH = GameConfig.screenHeight;
        clearScreen(g, 0, 0, screenW, screenH);
        final long nowMillis = System.currentTimeMillis();
        // resetTimer and hasElapsed both set timerExpired, so this restarts the stopwatch on the
        // first frame and at each phase change. After resetTimer, the first frame sets
        // stateStartTime to now. Phase 0 runs until 1000 ms pass, then hasElapsed latches the flag
        // and the phase becomes 1. The next frame restarts the clock, so phase 1 lasts 2000 ms
        // from then.
        if (this.timerExpired) {
            this.timerExpired = false;
            this.stateStartTime = nowMillis;
        }
        switch (this.flashPhase) {
            case 0 -> {
                g.setColor(16773120);
                g.fillRect(0, 0, screenW, screenH);
                // hasElapsed is checked after the fill, so the last frame of a phase is still
                // drawn in that phase's colour.
                if (this.hasElapsed(1000L)) {
                    this.flashPhase = 1;
                }
            }
            case 1 -> {
                g.setColor(16711680);
                g.fillRect(0, 0, screenW, screenH);
                if (this.hasElapsed(2000L)) {
                    this.flashPhase = -1;
                }
            }
            // Phase -1, or any value other than 0 and 1, hands off to state 2 on every frame until
            // the state changes.
            default -> GameConfig.setState((byte)2);
        }
    }

    /**
     * Sound-choice prompt drawn at fixed 240x320 coordinates. It shows a centred image and a
     * centred question line, and anchors the two answer labels to the bottom-left (36) and
     * bottom-right (40) corners for the keys updateSoundPrompt reads.
     */
    public static void drawSoundPrompt(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        ImageUtil.drawRegionPart(g, GameResources.longImage, 0, 0, GameResources.longImage.getWidth(), GameResources.longImage.getHeight(), 0, 120, 150, 3);
        TextRenderer.setColor(16777215);
        TextRenderer.drawText(g, 12, "\u662f\u5426\u5f00\u542f\u58f0\u97f3", 120, 180, 17);
        TextRenderer.drawText(g, 12, "\u662f", 0, 320, 36);
        TextRenderer.drawText(g, 12, "\u5426", 240, 320, 40);
    }

    /**
     * Volume screen: a title strip, a label image, the empty bar image and, over it, the filled
     * bar cropped to the volume.
     */
    public final void drawSoundMenu(final Graphics g) {
        final int screenW = GameConfig.screenWidth;
        final int screenH = GameConfig.screenHeight;
        clearBackground(g);
        g.setColor(0);
        g.fillRect(0, 0, screenW, screenH);
        drawTopBorder(g, 0, 0);
        ImageUtil.drawRegionPart(g, GameResources.menuImages[12], 0, 0, GameResources.menuImages[12].getWidth(), GameResources.menuImages[12].getHeight(), 0, 80, 30, 3);
        ImageUtil.drawRegionPart(g, GameResources.longImage, 0, 0, GameResources.longImage.getWidth(), GameResources.longImage.getHeight(), 0, 20, 160, 6);
        ImageUtil.drawRegionPart(g, GameResources.menuImages[13], 0, 0, GameResources.menuImages[13].getWidth(), GameResources.menuImages[13].getHeight(), 0, 90, 160, 6);
        // The filled bar is cropped to volumeLevel*20 pixels, so volumes 0..5 give 0..100 px.
        // Volume 3 shows 60 px of the image.
        ImageUtil.drawRegionPart(g, GameResources.menuImages[14], 0, 0, Progress.volumeLevel * 20, GameResources.menuImages[14].getHeight(), 0, 112, 160, 6);
        drawConfirmButton(g);
        drawBackButton(g);
    }

    /**
     * Help menu with three boxed rows at y 80, 150 and 220.
     */
    public final void drawHelpMenu(final Graphics g) {
        final int screenW = GameConfig.screenWidth;
        final int screenH = GameConfig.screenHeight;
        clearBackground(g);
        g.setColor(0);
        g.fillRect(0, 0, screenW, screenH);
        drawScrollingBackground(g, 0, 0, screenW, screenH);
        drawTopBorder(g, 0, 0);
        ImageUtil.drawRegionPart(g, GameResources.menuImages[2], 0, 0, GameResources.menuImages[2].getWidth(), GameResources.menuImages[2].getHeight(), 0, 80, 30, 3);
        drawHeaderBox(g, 70, 80);
        drawHeaderBox(g, 70, 150);
        drawHeaderBox(g, 70, 220);
        // Each row has two images, and the selected row uses the other one. Row 0 shows image 6
        // when selected and 7 otherwise, row 1 shows 8 or 9, and row 2 shows 10 or 11.
        switch (GameMenu.menuIndex) {
            case 0 -> {
                ImageUtil.drawRegionPart(g, GameResources.menuImages[6], 0, 0, GameResources.menuImages[6].getWidth(), GameResources.menuImages[6].getHeight(), 0, 85, 95, 20);
                ImageUtil.drawRegionPart(g, GameResources.menuImages[9], 0, 0, GameResources.menuImages[9].getWidth(), GameResources.menuImages[9].getHeight(), 0, 85, 165, 20);
                ImageUtil.drawRegionPart(g, GameResources.menuImages[11], 0, 0, GameResources.menuImages[11].getWidth(), GameResources.menuImages[11].getHeight(), 0, 85, 235, 20);
            }
            case 1 -> {
                ImageUtil.drawRegionPart(g, GameResources.menuImages[7], 0, 0, GameResources.menuImages[7].getWidth(), GameResources.menuImages[7].getHeight(), 0, 85, 95, 20);
                ImageUtil.drawRegionPart(g, GameResources.menuImages[8], 0, 0, GameResources.menuImages[8].getWidth(), GameResources.menuImages[8].getHeight(), 0, 85, 165, 20);
                ImageUtil.drawRegionPart(g, GameResources.menuImages[11], 0, 0, GameResources.menuImages[11].getWidth(), GameResources.menuImages[11].getHeight(), 0, 85, 235, 20);
            }
            case 2 -> {
                ImageUtil.drawRegionPart(g, GameResources.menuImages[7], 0, 0, GameResources.menuImages[7].getWidth(), GameResources.menuImages[7].getHeight(), 0, 85, 95, 20);
                ImageUtil.drawRegionPart(g, GameResources.menuImages[9], 0, 0, GameResources.menuImages[9].getWidth(), GameResources.menuImages[9].getHeight(), 0, 85, 165, 20);
                ImageUtil.drawRegionPart(g, GameResources.menuImages[10], 0, 0, GameResources.menuImages[10].getWidth(), GameResources.menuImages[10].getHeight(), 0, 85, 235, 20);
            }
        }
        this.drawConfirmButton(g);
        this.drawBackButton(g);
    }

    /**
     * Scrolling text page for the first help entry, drawn inside a full-screen frame under a
     * header box with menuImages[6].
     */
    public final void drawHelpPage(final Graphics g) {
        final int screenW = GameConfig.screenWidth;
        final int screenH = GameConfig.screenHeight;
        // textX is the vertical start of the text: a fifth of the screen height plus 20, which is
        // 84 on a 320-px screen. textLeft parses as (screenW-195)>>1, so a 240-px screen gives 22,
        // and the text area is two thirds of the height, 213 px.
        final int textX = screenH / 5 + 20;
        final int textLeft = screenW - 195 >> 1;
        final int textHeight = 2 * screenH / 3;
        clearBackground(g);
        g.setColor(0);
        g.fillRect(0, 0, screenW, screenH);
        drawScrollingBackground(g, 0, 0, screenW, screenH);
        drawFrameAll(g, 0, 0);
        drawHeaderBox(g, 70, 20);
        ImageUtil.drawRegionPart(g, GameResources.menuImages[6], 0, 0, GameResources.menuImages[6].getWidth(), GameResources.menuImages[6].getHeight(), 0, 85, 35, 20);
        TextRenderer.setColor(14470537);
        this.drawTextList(g, GameResources.introLines, textLeft, textX, textHeight, 20);
        this.drawBackButton(g);
    }

    /**
     * Draws as many lines of text as fit, starting at scrollOffset, and records the counts
     * updateScroll needs. Lines sit 14 px apart starting 10 px below top, and the up and down
     * arrows go at top and top+height.
     */
    private void drawTextList(final Graphics g, final String[] text, final int left, final int top, final int height, final int anchor) {
        final int firstY = top + 10;
        // The rows that fit are counted with fontHeight, although the lines are spaced 14 px
        // apart. A 213-px area with a 14-px font gives (213-10)/14 = 14 rows.
        final int rows = this.visibleRows = (height - 10) / GameConfig.fontHeight;
        this.itemCount = text.length;
        // A list shorter than the area draws only its own lines. Lines
        // scrollOffset..scrollOffset+visible-1 must exist, which updateScroll's clamp and the
        // callers' reset to 0 provide.
        final int visible = (rows > this.itemCount) ? this.itemCount : rows;
        for (int i = 0; i < visible; ++i) {
            final String str = text[i + this.scrollOffset];
            final int lineY = firstY + i * 14;
            final int lineX = left;
            g.setFont(GameConfig.font);
            int offX = 0;
            int offY = 0;
            // Turns the anchor into an offset from the line width, estimated as length*charWidth,
            // then draws with TOP|LEFT. 3 centres on both axes, 33 centres and lifts by a whole
            // line, 17 centres horizontally and 24 right-aligns. 20 and any other value, such as
            // 36, draw at the point unchanged.
            switch (anchor) {
                case 20 -> offX = 0;
                case 3 -> {
                    offX = str.length() * GameConfig.charWidth >> 1;
                    offY = GameConfig.fontHeight >> 1;
                }
                case 33 -> {
                    offX = str.length() * GameConfig.charWidth >> 1;
                    offY = GameConfig.fontHeight;
                }
                case 17 -> offX = str.length() * GameConfig.charWidth >> 1;
                case 24 -> offX = str.length() * GameConfig.charWidth;
            }
            TextRenderer.drawText(g, 12, str, lineX - offX, lineY - offY, 20);
        }
        // The arrows are centred on the screen, not on left, and only show when updateScroll has
        // marked that direction as possible.
        drawArrow(g, GameConfig.screenWidth >> 1, top, 16, this.canScrollUp);
        drawArrow(g, GameConfig.screenWidth >> 1, top + height, 32, this.canScrollDown);
    }

    /**
     * Draws a small blinking triangle from five 2-px bars. Alignment 16 narrows toward the top and
     * 32 toward the bottom, 4 and 8 build horizontal shapes, and any other value draws nothing.
     */
    private void drawArrow(final Graphics g, final int x, final int y, final int alignment, final boolean active) {
        if (!active) {
            return;
        }
        // blinks: hidden on every third frame
        if (this.frameCounter % 3 == 0) {
            return;
        }
        switch (alignment) {
            case 16 -> {
                g.setColor(123, 255, 179);
                g.fillRect(x - 1, y - 1 - 2, 2, 2);
                g.fillRect(x - 2, y - 1 - 1, 2 * 2, 2);
                g.fillRect(x - 3, y - 1, 2 * 3, 2);
                g.fillRect(x - 4, y - 1 + 1, 2 * 4, 2);
                g.fillRect(x - 5, y - 1 + 2, 2 * 5, 2);
            }
            case 32 -> {
                g.setColor(123, 255, 179);
                g.fillRect(x - 1, y - 1 + 2, 2, 2);
                g.fillRect(x - 2, y - 1 + 1, 2 * 2, 2);
                g.fillRect(x - 3, y - 1, 2 * 3, 2);
                g.fillRect(x - 4, y - 1 - 1, 2 * 4, 2);
                g.fillRect(x - 5, y - 1 - 2, 2 * 5, 2);
            }
            case 4 -> {
                g.setColor(123, 255, 179);
                g.fillRect(x - 1, y - 1, 2, 2);
                g.fillRect(x - 1 - 1, y - 2, 2, 2 * 2);
                g.fillRect(x - 1 - 2, y - 3, 2, 2 * 3);
                g.fillRect(x - 1 - 3, y - 4, 2, 2 * 4);
                g.fillRect(x - 1 - 4, y - 5, 2, 2 * 5);
            }
            case 8 -> {
                g.setColor(123, 255, 179);
                g.fillRect(x, y - 1, 2, 2);
                g.fillRect(x - 1, y - 2, 2, 2 * 2);
                g.fillRect(x - 2, y - 3, 2, 2 * 3);
                g.fillRect(x - 3, y - 4, 2, 2 * 4);
                g.fillRect(x - 4, y - 5, 2, 2 * 5);
            }
        }
    }

    /**
     * Same layout as drawHelpPage, with header image menuImages[8] and descriptionLines.
     */
    public final void drawHelpRules(final Graphics g) {
        final int screenW = GameConfig.screenWidth;
        final int screenH = GameConfig.screenHeight;
        final int textX = screenH / 5 + 20;
        final int textLeft = screenW - 195 >> 1;
        final int textHeight = 2 * screenH / 3;
        clearBackground(g);
        g.setColor(0);
        g.fillRect(0, 0, screenW, screenH);
        drawScrollingBackground(g, 0, 0, screenW, screenH);
        drawFrameAll(g, 0, 0);
        drawHeaderBox(g, 70, 20);
        ImageUtil.drawRegionPart(g, GameResources.menuImages[8], 0, 0, GameResources.menuImages[8].getWidth(), GameResources.menuImages[8].getHeight(), 0, 85, 35, 20);
        TextRenderer.setColor(14470537);
        this.drawTextList(g, GameResources.descriptionLines, textLeft, textX, textHeight, 20);
        this.drawBackButton(g);
    }

    /**
     * Same layout as drawHelpPage, with header image menuImages[10] and controlsLines. It also
     * prints the frame count to standard output on each draw.
     */
    public final void drawHelpGame(final Graphics g) {
        System.out.println("helpGameInsideTick" + GameConfig.frameCount);
        final int screenW = GameConfig.screenWidth;
        final int screenH = GameConfig.screenHeight;
        final int textX = screenH / 5 + 20;
        final int textLeft = screenW - 195 >> 1;
        final int textHeight = 2 * screenH / 3;
        clearBackground(g);
        g.setColor(0);
        g.fillRect(0, 0, screenW, screenH);
        drawScrollingBackground(g, 0, 0, screenW, screenH);
        drawFrameAll(g, 0, 0);
        drawHeaderBox(g, 70, 20);
        ImageUtil.drawRegionPart(g, GameResources.menuImages[10], 0, 0, GameResources.menuImages[10].getWidth(), GameResources.menuImages[10].getHeight(), 0, 85, 35, 20);
        TextRenderer.setColor(14470537);
        this.drawTextList(g, GameResources.controlsLines, textLeft, textX, textHeight, 20);
        this.drawBackButton(g);
    }

    /**
     * About page with the same frame and list as the help pages. The title is drawn as text
     * centred at (screenW/2, 45) instead of as an image.
     */
    public final void drawAbout(final Graphics g) {
        final int screenW = GameConfig.screenWidth;
        final int screenH = GameConfig.screenHeight;
        final int textX = screenH / 5 + 20;
        final int textLeft = screenW - 195 >> 1;
        final int textHeight = 2 * screenH / 3;
        clearBackground(g);
        g.setColor(0);
        g.fillRect(0, 0, screenW, screenH);
        drawScrollingBackground(g, 0, 0, screenW, screenH);
        drawFrameAll(g, 0, 0);
        drawHeaderBox(g, 70, 20);
        TextRenderer.setColor(14470537);
        drawWrappedText(g, "\u5173    \u4e8e", GameConfig.screenWidth >> 1, 45, 200, 3);
        TextRenderer.setColor(14470537);
        this.drawTextList(g, GameResources.aboutLines, textLeft, textX, textHeight, 20);
        this.drawBackButton(g);
    }

    /**
     * Scrolls the first help page. Key 18 returns to state 9 with the scroll reset, so the next
     * page opens at its first line.
     */
    public final void updateHelpPage() {
        this.updateScroll();
        if (GameConfig.isKeyPressed(18)) {
            this.scrollOffset = 0;
            GameConfig.setState((byte)9);
        }
    }

    /**
     * Pause-menu variant of updateHelpPage that returns to state 22.
     */
    public final void updatePauseHelpPage() {
        this.updateScroll();
        if (GameConfig.isKeyPressed(18)) {
            this.scrollOffset = 0;
            GameConfig.setState((byte)22);
        }
    }

    /**
     * Returns to whichever state was current before the about page.
     */
    public final void updateAboutPage() {
        this.updateScroll();
        if (GameConfig.isKeyPressed(18)) {
            GameConfig.setState(GameConfig.previousState);
            this.scrollOffset = 0;
        }
    }

    /**
     * Moves scrollOffset by one line per press and sets the arrow flags. It uses the counts
     * drawTextList stored on the last draw, so that draw must run at least once before scrolling
     * has a range.
     */
    private void updateScroll() {
        // visible is min(visibleRows, itemCount), and the largest offset is itemCount - visible.
        // With 20 lines and 14 rows the offset stays within 0..6.
        int visible = this.visibleRows;
        if (visible > this.itemCount) {
            visible = this.itemCount;
        }
        ++this.frameCounter;
        if (this.frameCounter > 65535) {
            this.frameCounter = 0;
        }
        if (GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2)) {
            --this.scrollOffset;
            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }
        } else if (GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8)) {
            ++this.scrollOffset;
            if (this.scrollOffset > this.itemCount - visible) {
                this.scrollOffset = this.itemCount - visible;
            }
        }
        // If the list fits, the largest offset is 0 and both arrows are off. At offset 0 only down
        // is offered, at the largest offset only up, and in between both.
        if (this.scrollOffset <= 0 && this.scrollOffset >= this.itemCount - visible) {
            this.canScrollUp = false;
            this.canScrollDown = false;
        }
        else if (this.scrollOffset <= 0) {
            this.canScrollUp = false;
            this.canScrollDown = true;
        }
        else if (this.scrollOffset >= this.itemCount - visible) {
            this.canScrollUp = true;
            this.canScrollDown = false;
        }
        else {
            this.canScrollDown = true;
            this.canScrollUp = true;
        }
    }

    /**
     * Keys 17, 14 or 5 open the page for the selected row (states 10, 11, 12), and key 18 returns
     * to state 4. The cursor keys are read separately afterwards, so a move in the same call still
     * changes menuIndex.
     */
    public final void updateHelpMenu() {
        if (GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(5)) {
            switch (GameMenu.menuIndex) {
                case 0 -> GameConfig.setState((byte)10);
                case 1 -> GameConfig.setState((byte)11);
                case 2 -> GameConfig.setState((byte)12);
            }
            // Opens the new page at its first line.
            this.scrollOffset = 0;
        }
        else if (GameConfig.isKeyPressed(18)) {
            GameConfig.setState((byte)4);
        }
        if (GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2)) {
            --GameMenu.menuIndex;
            if (GameMenu.menuIndex < 0) {
                GameMenu.menuIndex = 2;
            }
        }
        else if (GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8)) {
            ++GameMenu.menuIndex;
            if (GameMenu.menuIndex > 2) {
                GameMenu.menuIndex = 0;
            }
        }
    }

    /**
     * Same three-way menu as updateHelpMenu, but it leads to states 23..25 and back to 16.
     * menuIndex is static, so both menus share the cursor.
     */
    public final void updatePauseHelpMenu() {
        if (GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(5)) {
            switch (GameMenu.menuIndex) {
                case 0 -> GameConfig.setState((byte)23);
                case 1 -> GameConfig.setState((byte)24);
                case 2 -> GameConfig.setState((byte)25);
            }
        }
        else if (GameConfig.isKeyPressed(18)) {
            GameConfig.setState((byte)16);
        }
        if (GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2)) {
            --GameMenu.menuIndex;
            if (GameMenu.menuIndex < 0) {
                GameMenu.menuIndex = 2;
            }
        }
        else if (GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8)) {
            ++GameMenu.menuIndex;
            if (GameMenu.menuIndex > 2) {
                GameMenu.menuIndex = 0;
            }
        }
    }

    /**
     * Draws a 240x66 title band at fixed coordinates. It places 27 border pieces 8 px apart along
     * the top and bottom from x 13, 7 down each side from y 13, and four 13-px corners, then
     * centres menuImages[3] at (180, 35).
     */
    private void drawTopBorder(final Graphics g, final int x, final int y) {
        final int top = 0;
        final int left = 0;
        g.setColor(2636592);
        g.fillRect(left, top, 240, 66);
        for (int i = 0; i < 27; ++i) {
            ImageUtil.drawRegionPart(g, GameResources.uiImages[4], 0, 0, 8, 11, 0, left + 13 + (i << 3), top, 20);
            ImageUtil.drawRegionPart(g, GameResources.uiImages[4], 0, 0, 8, 11, 1, left + 13 + (i << 3), top + 66, 36);
        }
        for (int j = 0; j < 7; ++j) {
            ImageUtil.drawRegionPart(g, GameResources.uiImages[4], 0, 0, 8, 11, 4, left, top + 13 + (j << 3), 20);
            ImageUtil.drawRegionPart(g, GameResources.uiImages[4], 0, 0, 8, 11, 5, 240, top + 13 + (j << 3), 24);
        }
        ImageUtil.drawRegionPart(g, GameResources.uiImages[3], 0, 0, 13, 13, 0, left, top, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[3], 0, 0, 13, 13, 2, 240, top, 24);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[3], 0, 0, 13, 13, 6, left, top + 53, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[3], 0, 0, 13, 13, 3, 240, top + 53, 24);
        ImageUtil.drawRegionPart(g, GameResources.menuImages[3], 0, 0, GameResources.menuImages[3].getWidth(), GameResources.menuImages[3].getHeight(), 0, 180, top + 35, 3);
    }

    /**
     * Two copies of the checkerboard, one at backgroundX and one a full width to the left, cover
     * the area while it slides right one pixel per call. With a 240-px width and backgroundX 100,
     * the copies start at 100 and -140.
     */
    private static void drawScrollingBackground(final Graphics g, final int x, final int y, final int width, final int height) {
        drawTiledBackground(g, 0 + GameMenu.backgroundX, 0, width, height);
        drawTiledBackground(g, 0 + GameMenu.backgroundX - width, 0, width, height);
        if (++GameMenu.backgroundX >= width) {
            GameMenu.backgroundX = 0;
        }
    }

    /**
     * Fills a clipped rectangle with a checkerboard of menuImages[0] and [1], alternating on
     * (col+row) parity. One extra column and row cover a partial tile: with 32-px tiles, a 240-px
     * width needs 240/32+1 = 8 columns. The clip is reset to the full screen afterwards.
     */
    private static void drawTiledBackground(final Graphics g, final int x, final int y, final int width, final int height) {
        final int tileW = GameResources.menuImages[0].getWidth();
        final int tileH = GameResources.menuImages[0].getHeight();
        final int cols = width / tileW + 1;
        final int rows = height / tileH + 1;
        g.setClip(x, y, width, height);
        for (int col = 0; col < cols; ++col) {
            for (int row = 0; row < rows; ++row) {
                if ((col + row) % 2 == 0) {
                    g.drawImage(GameResources.menuImages[0], x + col * tileW, y + row * tileH, 20);
                }
                else {
                    g.drawImage(GameResources.menuImages[1], x + col * tileW, y + row * tileH, 20);
                }
            }
        }
        resetClip(g);
    }

    /**
     * Keys 18, 17 and 14 leave to the previous state. Left keys 4/10 and right keys 6/12 change
     * the volume within 0..5 and mark sound on.
     */
    public static void updateSoundMenu() {
        if (GameConfig.isKeyPressed(18) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(14)) {
            // Sound stays on for any volume above 0, so leaving at volume 0 turns it off.
            GameConfig.soundEnabled = true;
            if (Progress.volumeLevel == 0) {
                GameConfig.soundEnabled = false;
            }
            GameConfig.setState(GameConfig.previousState);
        }
        if (GameConfig.isKeyPressed(4) || GameConfig.isKeyPressed(10)) {
            --Progress.volumeLevel;
            if (Progress.volumeLevel < 0) {
                Progress.volumeLevel = 0;
            }
            GameConfig.soundEnabled = true;
        }
        else if (GameConfig.isKeyPressed(6) || GameConfig.isKeyPressed(12)) {
            ++Progress.volumeLevel;
            if (Progress.volumeLevel > 5) {
                Progress.volumeLevel = 5;
            }
            GameConfig.soundEnabled = true;
        }
    }

    /**
     * Loading screen driven by the progress counter: a tip, two animated sprites that cross the
     * screen, and a 100-segment bar. Sprite set 9 must already be loaded, which updateSoundPrompt
     * does before state 31.
     */
    public final void drawProgressScreen(final Graphics g) {
        clearScreen(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        TextRenderer.setColor(12647423);
        drawWrappedText(g, Level.tips[GameMenu.textIndex], GameConfig.screenWidth >> 1, 70, 200, 3);
        // Up to 50 the pair moves right 8 px per unit, from x -60 and -10, and after that it comes
        // back from the right. At 25 the sprites sit at 140 and 190, and at 60 at 250 and 300.
        if (this.stepCounter <= 50) {
            // The animation index follows frameCount: rows 0 and 1 cycle through two frames, rows
            // 2 and 3 through four.
            GameConfig.sprites[9].drawFrame(g, -60 + (this.stepCounter << 3), 210, GameConfig.sprites[9].frames[0][GameConfig.frameCount % 2], 0);
            GameConfig.sprites[9].drawFrame(g, -10 + (this.stepCounter << 3), 210, GameConfig.sprites[9].frames[2][GameConfig.frameCount % 4], 0);
        }
        else {
            GameConfig.sprites[9].drawFrame(g, 330 - (this.stepCounter - 50 << 3), 210, GameConfig.sprites[9].frames[1][GameConfig.frameCount % 2], 0);
            GameConfig.sprites[9].drawFrame(g, 380 - (this.stepCounter - 50 << 3), 210, GameConfig.sprites[9].frames[3][GameConfig.frameCount % 4], 0);
        }
        // Segments sit 2 px apart from x 20 to 218. The empty image is drawn for every segment,
        // and the filled one on top for each index below stepCounter. End caps then go at x 20 and
        // 220.
        for (int i = 0; i < 100; ++i) {
            ImageUtil.drawRegionPart(g, GameResources.loadImages[2], 0, 0, GameResources.loadImages[2].getWidth(), GameResources.loadImages[2].getHeight(), 0, 20 + (i << 1), 280, 6);
            if (i < this.stepCounter) {
                ImageUtil.drawRegionPart(g, GameResources.loadImages[0], 0, 0, GameResources.loadImages[0].getWidth(), GameResources.loadImages[0].getHeight(), 0, 20 + (i << 1), 280, 6);
            }
        }
        ImageUtil.drawRegionPart(g, GameResources.loadImages[1], 0, 0, GameResources.loadImages[1].getWidth(), GameResources.loadImages[1].getHeight(), 0, 20, 280, 10);
        ImageUtil.drawRegionPart(g, GameResources.loadImages[1], 0, 0, GameResources.loadImages[1].getWidth(), GameResources.loadImages[1].getHeight(), 0, 220, 280, 6);
    }

    /**
     * Draws the intro from introStep and advances it once per call. Steps 0..3 show splash images
     * on black. From step 3 on, the menu background and cover images are drawn first, and steps
     * 4..11 uncover them.
     */
    public final void drawIntroStage(final Graphics g) {
        clearScreen(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (this.introStep >= 3) {
            ImageUtil.drawRegionPart(g, GameResources.mainMenuImages[0], 0, 0, GameResources.mainMenuImages[0].getWidth(), GameResources.mainMenuImages[0].getHeight(), 0, 0, 0, 20);
            ImageUtil.drawRegionPart(g, GameResources.coverImages[0], 0, 0, GameResources.coverImages[0].getWidth(), GameResources.coverImages[0].getHeight(), 0, 120, 25, 17);
            ImageUtil.drawRegionPart(g, GameResources.coverImages[1], 0, 0, GameResources.coverImages[1].getWidth(), GameResources.coverImages[1].getHeight(), 0, 120, 280, 17);
        }
        switch (this.introStep) {
            case 0 -> {
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                ImageUtil.drawRegionPart(g, GameResources.uiImages[67], 0, 0, GameResources.uiImages[67].getWidth(), GameResources.uiImages[67].getHeight(), 0, 120, 160, 3);
            }
            case 1 -> {
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                ImageUtil.drawRegionPart(g, GameResources.uiImages[68], 0, 0, GameResources.uiImages[68].getWidth(), GameResources.uiImages[68].getHeight(), 0, 120, 160, 3);
            }
            case 2 -> {
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                ImageUtil.drawRegionPart(g, GameResources.uiImages[67], 0, 0, GameResources.uiImages[67].getWidth(), GameResources.uiImages[67].getHeight(), 6, 120, 160, 3);
            }
            case 3 -> {
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                ImageUtil.drawRegionPart(g, GameResources.uiImages[68], 0, 0, GameResources.uiImages[68].getWidth(), GameResources.uiImages[68].getHeight(), 6, 120, 160, 3);
            }
            // Steps 4 and 5 split the black into four quadrants, with 1-px and then 2-px gaps
            // along the centre lines through which the cover shows.
            case 4 -> {
                g.setColor(0);
                g.fillRect(0, 0, 119, 159);
                g.fillRect(120, 0, 120, 159);
                g.fillRect(0, 160, 119, 160);
                g.fillRect(120, 160, 120, 160);
            }
            case 5 -> {
                g.setColor(0);
                g.fillRect(0, 0, 119, 159);
                g.fillRect(121, 0, 119, 159);
                g.fillRect(0, 161, 119, 159);
                g.fillRect(121, 161, 119, 159);
            }
            // Each step shrinks every quadrant by 15 px in width and 20 px in height toward its
            // corner. At step 6 each covers 120x160, at step 11 only 45x60, and from step 12 no
            // black is drawn.
            case 6, 7, 8, 9, 10, 11 -> {
                g.setColor(0);
                g.fillRect(0, 0, 120 - (this.introStep - 6) * 15, 160 - (this.introStep - 6) * 20);
                g.fillRect(120 + (this.introStep - 6) * 15, 0, 120 - (this.introStep - 6) * 15, 160 - (this.introStep - 6) * 20);
                g.fillRect(0, 160 + (this.introStep - 6) * 20, 120 - (this.introStep - 6) * 15, 160 - (this.introStep - 6) * 20);
                g.fillRect(120 + (this.introStep - 6) * 15, 160 + (this.introStep - 6) * 20, 120 - (this.introStep - 6) * 15, 160 - (this.introStep - 6) * 20);
            }
        }
        // Past 99 the counter restarts at 20, which stays above 14, so updateIntroStep keeps
        // waiting for a key and never repeats the loads.
        ++this.introStep;
        if (this.introStep >= 100) {
            this.introStep = 20;
        }
    }

    /**
     * The loads are tied to the value drawIntroStage leaves in introStep: loadTexts at 1,
     * GameScreen.loadData at 2 and LevelData.load at 3. Once the counter is past 14, any key goes
     * to state 4 and loads the story text.
     */
    public final void updateIntroStep() {
        if (this.introStep <= 14) {
            switch (this.introStep) {
                case 1 -> GameResources.loadTexts();
                case 2 -> GameScreen.loadData();
                case 3 -> LevelData.load();
            }
        }
        else if (GameConfig.isAnyKeyPressed()) {
            GameConfig.setState((byte)4);
            GameResources.loadStoryText();
        }
    }

    /**
     * Loading-screen variant with one sprite stepping through frames[4]. Below 90 it shows frame
     * stepCounter/3 (45 gives frame 15), and after that frame 29. The bar is drawn as in
     * drawProgressScreen.
     */
    public final void drawLoadingScreen(final Graphics g) {
        clearScreen(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        TextRenderer.setColor(12647423);
        drawWrappedText(g, Level.tips[GameMenu.textIndex], GameConfig.screenWidth >> 1, 70, 200, 3);
        if (this.stepCounter < 90) {
            GameConfig.sprites[9].drawFrame(g, 115, 210, GameConfig.sprites[9].frames[4][this.stepCounter / 3], 0);
        }
        else {
            GameConfig.sprites[9].drawFrame(g, 115, 210, GameConfig.sprites[9].frames[4][29], 0);
        }
        for (int i = 0; i < 100; ++i) {
            ImageUtil.drawRegionPart(g, GameResources.loadImages[2], 0, 0, GameResources.loadImages[2].getWidth(), GameResources.loadImages[2].getHeight(), 0, 20 + (i << 1), 280, 6);
            if (i < this.stepCounter) {
                ImageUtil.drawRegionPart(g, GameResources.loadImages[0], 0, 0, GameResources.loadImages[0].getWidth(), GameResources.loadImages[0].getHeight(), 0, 20 + (i << 1), 280, 6);
            }
        }
        ImageUtil.drawRegionPart(g, GameResources.loadImages[1], 0, 0, GameResources.loadImages[1].getWidth(), GameResources.loadImages[1].getHeight(), 0, 20, 280, 10);
        ImageUtil.drawRegionPart(g, GameResources.loadImages[1], 0, 0, GameResources.loadImages[1].getWidth(), GameResources.loadImages[1].getHeight(), 0, 220, 280, 6);
    }

    /**
     * Both answers rebuild the sprite array with 11 entries and load sprite 9, which the loading
     * screens draw, then go to state 31 and load the loading images. Confirm sets volume 3 with
     * sound on. Key 18 sets volume 0 with sound off.
     */
    public static void updateSoundPrompt() {
        if (GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(5)) {
            GameConfig.sprites = new MenuItem[11];
            GameConfig.loadSprite(9);
            Progress.volumeLevel = 3;
            GameConfig.soundEnabled = true;
            GameConfig.setState((byte)31);
            GameResources.loadLoadImages();
        }
        else if (GameConfig.isKeyPressed(18)) {
            Progress.volumeLevel = 0;
            GameConfig.soundEnabled = false;
            GameConfig.sprites = new MenuItem[11];
            GameConfig.loadSprite(9);
            GameConfig.setState((byte)31);
            GameResources.loadLoadImages();
        }
    }

    /**
     * Start-up loader: each call runs the work for the current count, then adds 5. Counts without
     * a case, such as 30 and 45, only advance the bar. After the call at 100 the counter becomes
     * 105, so keys are cleared, the counter is reset and state 3 begins; a full run from 0 takes
     * 21 calls.
     */
    public final void runSequenceStep() {
        switch (this.stepCounter) {
            case 0 -> Progress.getInstance().init();
            case 5 -> Progress.getInstance().loadMusic();
            case 10 -> {
                GameResources.loadMainMenuImages();
                GameConfig.loadSprite(0);
                GameConfig.loadSprite(1);
                GameConfig.loadSprite(2);
            }
            case 15 -> {
                GameResources.loadDisappearImages();
                GameResources.loadAwordImages();
                GameResources.loadSbImages();
            }
            case 20 -> {
                GameResources.loadMiscImages();
                GameConfig.loadSprite(3);
                GameConfig.loadSprite(4);
                GameConfig.loadSprite(5);
            }
            case 25 -> {
                GameResources.loadCoverImages();
                GameConfig.loadSprite(6);
                GameConfig.loadSprite(7);
                GameConfig.loadSprite(8);
                GameConfig.loadSprite(10);
            }
            case 35 -> GameResources.loadUiPackage2();
            case 40 -> GameResources.loadUiPackage3();
            case 50 -> GameResources.loadUiPackage5();
            case 55 -> GameResources.loadUiPackage6();
            case 60 -> GameResources.loadUiPackage7();
            case 65 -> GameResources.loadUiPackage8();
            case 70 -> GameResources.loadUiPackage9();
            case 75 -> GameResources.loadUiPackage10();
            case 80 -> GameResources.loadUiPackage11();
            case 85 -> Progress.getInstance().loadEffects();
            case 90 -> Progress.getInstance().prefetch();
            case 95 -> {
                GameResources.loadEffectImages();
                GameResources.loadMenuImages();
                GameResources.loadLevelTexts();
            }
            case 100 -> Progress.getInstance().finishLoading();
        }
        this.stepCounter += 5;
        if (this.stepCounter > 100) {
            GameConfig.resetKeys();
            this.stepCounter = 0;
            GameConfig.setState((byte)3);
        }
    }

    /**
     * Returns the story sequence to its first stage and the tutorial choice to board 0. Callers
     * use it before entering state 28.
     */
    public final void resetSequence() {
        this.stageStep = 0;
        this.stage = 0;
        subIndex = 0;
    }

    /**
     * Drives the story intro and tutorial, one stage step per call. Stage 0 runs 16 fade-in frames
     * with setup work on the first three, stage 7 waits for a key, and stage 8 runs 16 more frames
     * of fade-out before loading the first tutorial board and starting the wipe. Stages 1..5
     * alternate between a growing wipe and loading the next tutorial board. Stage 6 starts level
     * levelId.
     */
    public final void updateStoryIntro() {
        switch (this.stage) {
            case 0 -> {
                // stageStep keeps counting from 16 during stage 8, so the fade index carries on
                // from where stage 0 left it.
                if (this.stageStep >= 16) {
                    this.stage = 7;
                    return;
                }
                switch (this.stageStep) {
                    case 0 -> GameResources.selectBackground();
                    case 1 -> PuzzleGame.resetState();
                    case 2 -> Script.reset();
                }
                ++this.stageStep;
            }
            case 1 -> {
                this.stage = 2;
                // Effect type 1 with target 0: once the particles have grown, the state becomes 5.
                startEffect(1, 0, 5);
            }
            // Loads tutorial board 1: subIndex and Script.step must agree (1 goes with 4), the
            // same pairing updatePauseMenu uses when restarting.
            case 2 -> {
                this.stage = 3;
                Script.reset();
                subIndex = 1;
                PuzzleGame.loadSavedBoard();
                setIndex = 3;
                Script.step = 4;
                // Type 0 with target 1 applies its result at once, entering state 14 with the play
                // screen, and then the particles shrink away.
                startEffect(0, 1, 3);
            }
            case 3 -> {
                this.stage = 4;
                startEffect(1, 0, 5);
            }
            case 4 -> {
                this.stage = 5;
                Script.reset();
                subIndex = 2;
                PuzzleGame.loadSavedBoard();
                setIndex = 3;
                Script.step = 6;
                startEffect(0, 1, 3);
            }
            case 5 -> {
                this.stage = 6;
                startEffect(1, 0, 5);
            }
            case 6 -> {
                // loadLevelData must run first, because it sets setIndex and levelIndex, which
                // loadPieceTypes reads.
                loadLevelData();
                loadPieceTypes();
                GameMenu.moveDirection = -1;
                LevelData.markTutorialDone();
                GameConfig.setState((byte)6);
            }
            case 7 -> {
                if (GameConfig.isAnyKeyPressed()) {
                    this.stage = 8;
                }
            }
            case 8 -> {
                // stageStep rises from 16 to 32 here, so the fade-out covers 16 frames. It is then
                // reset for the stages that follow.
                if (this.stageStep >= 32) {
                    this.stageStep = 0;
                    this.stage = 1;
                    PuzzleGame.loadSavedBoard();
                    setIndex = 3;
                    // Script.step 0 goes with subIndex 0 from resetSequence, the first tutorial
                    // board.
                    Script.step = 0;
                    startEffect(0, 1, 3);
                    return;
                }
                ++this.stageStep;
            }
        }
    }

    /**
     * Drives the ending page: 16 fade-in frames (stage 0), a wait for any key (stage 3), then 16
     * fade-out frames (stage 4). After that it goes to state 19 with the level-list cursor on row
     * 0 and piece table 0.
     */
    public final void updateEnding() {
        switch (this.stage) {
            case 0 -> {
                if (this.stageStep >= 16) {
                    this.stage = 3;
                    return;
                }
                ++this.stageStep;
            }
            case 3 -> {
                if (GameConfig.isAnyKeyPressed()) {
                    this.stage = 4;
                }
            }
            case 4 -> {
                if (this.stageStep >= 32) {
                    this.stageStep = 0;
                    GameMenu.listRow = 0;
                    setIndex = 0;
                    GameConfig.setState((byte)19);
                    return;
                }
                ++this.stageStep;
            }
        }
    }

    /**
     * Loading-screen variant with two sprites. One plays frames[6] and then flies off up and to
     * the right after 75; the other plays frames[5] and then frames[7]. The bar is drawn as in
     * drawProgressScreen.
     */
    public final void drawProgressScreenAlt(final Graphics g) {
        clearScreen(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        TextRenderer.setColor(12647423);
        drawWrappedText(g, Level.tips[GameMenu.textIndex], GameConfig.screenWidth >> 1, 70, 200, 3);
        // frames[6][stepCounter/5] gives frames 0..6 up to 30. After 75 the sprite moves 8 px
        // right and 8 px up per unit, so at 85 it is at (215, 130).
        if (this.stepCounter <= 30) {
            GameConfig.sprites[9].drawFrame(g, 135, 210, GameConfig.sprites[9].frames[6][this.stepCounter / 5], 0);
        }
        else if (this.stepCounter > 75) {
            GameConfig.sprites[9].drawFrame(g, 135 + 8 * (this.stepCounter - 75), 210 - 8 * (this.stepCounter - 75), GameConfig.sprites[9].frames[6][6], 0);
        }
        else {
            GameConfig.sprites[9].drawFrame(g, 135, 210, GameConfig.sprites[9].frames[6][6], 0);
        }
        // Up to 40 the second sprite shows frames[5][0..8], and it holds frame 8 through 60.
        // Between 61 and 74 it plays frames[7] at (stepCounter-65)/5, which gives 0 at 65 and 1 at
        // 70, and from 75 it holds frames[7][2].
        if (this.stepCounter <= 40) {
            GameConfig.sprites[9].drawFrame(g, 105, 210, GameConfig.sprites[9].frames[5][this.stepCounter / 5], 0);
        }
        else if (this.stepCounter > 60 && this.stepCounter < 75) {
            GameConfig.sprites[9].drawFrame(g, 105, 210, GameConfig.sprites[9].frames[7][(this.stepCounter - 65) / 5], 0);
        }
        else if (this.stepCounter <= 60) {
            GameConfig.sprites[9].drawFrame(g, 105, 210, GameConfig.sprites[9].frames[5][8], 0);
        }
        else if (this.stepCounter >= 75) {
            GameConfig.sprites[9].drawFrame(g, 105, 210, GameConfig.sprites[9].frames[7][2], 0);
        }
        for (int i = 0; i < 100; ++i) {
            ImageUtil.drawRegionPart(g, GameResources.loadImages[2], 0, 0, GameResources.loadImages[2].getWidth(), GameResources.loadImages[2].getHeight(), 0, 20 + (i << 1), 280, 6);
            if (i < this.stepCounter) {
                ImageUtil.drawRegionPart(g, GameResources.loadImages[0], 0, 0, GameResources.loadImages[0].getWidth(), GameResources.loadImages[0].getHeight(), 0, 20 + (i << 1), 280, 6);
            }
        }
        ImageUtil.drawRegionPart(g, GameResources.loadImages[1], 0, 0, GameResources.loadImages[1].getWidth(), GameResources.loadImages[1].getHeight(), 0, 20, 280, 10);
        ImageUtil.drawRegionPart(g, GameResources.loadImages[1], 0, 0, GameResources.loadImages[1].getWidth(), GameResources.loadImages[1].getHeight(), 0, 220, 280, 6);
    }

    /**
     * Story page for updateStoryIntro's stages. Stage 1 shows the game board, stages 0 and 8 show
     * the story text under the fade, and stage 7 adds the key prompt. Stages 2..6 draw nothing
     * here.
     */
    public final void drawStoryIntro(final Graphics g) {
        switch (this.stage) {
            case 1 -> GameScreen.render(g);
            case 0, 8 -> {
                clearScreen(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.setColor(32, 171, 206);
                g.fillRect(0, 0, 240, 320);
                g.setColor(4, 87, 138);
                // Four fans of 15 lines, one per corner. Each line joins a point 8 px further
                // along the horizontal edge to a point 8 px nearer the corner on the side; for i =
                // 0 the top-left line runs from (8, 0) to (0, 120).
                for (int i = 0; i < 15; ++i) {
                    g.drawLine(0 + 8 * (i + 1), 0, 0, 120 - i * 8);
                }
                for (int i = 0; i < 15; ++i) {
                    g.drawLine(240 - 8 * (i + 1), 0, 240, 120 - i * 8);
                }
                for (int i = 0; i < 15; ++i) {
                    g.drawLine(0 + 8 * (i + 1), 320, 0, 200 + i * 8);
                }
                for (int i = 0; i < 15; ++i) {
                    g.drawLine(240 - 8 * (i + 1), 320, 240, 200 + i * 8);
                }
                TextRenderer.setColor(0);
                this.drawTextList(g, GameResources.storyLines, 30, 70, 220, 20);
                drawFadeTransition(g, this.stageStep);
            }
            case 7 -> {
                clearScreen(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.setColor(32, 171, 206);
                g.fillRect(0, 0, 240, 320);
                g.setColor(4, 87, 138);
                for (int i = 0; i < 15; ++i) {
                    g.drawLine(0 + 8 * (i + 1), 0, 0, 120 - i * 8);
                }
                for (int i = 0; i < 15; ++i) {
                    g.drawLine(240 - 8 * (i + 1), 0, 240, 120 - i * 8);
                }
                for (int i = 0; i < 15; ++i) {
                    g.drawLine(0 + 8 * (i + 1), 320, 0, 200 + i * 8);
                }
                for (int i = 0; i < 15; ++i) {
                    g.drawLine(240 - 8 * (i + 1), 320, 240, 200 + i * 8);
                }
                TextRenderer.setColor(0);
                this.drawTextList(g, GameResources.storyLines, 30, 70, 220, 20);
                drawWrappedText(g, "\u6309\u4efb\u610f\u952e\u8fdb\u5165\u6559\u5b66\u5173", 60, 260, 220, 20);
                drawFadeTransition(g, this.stageStep);
            }
        }
    }

    /**
     * Ending-text screen for the stages of updateEnding. Stage 3 adds the prompt to press a
     * key.
     */
    public final void drawEnding(final Graphics g) {
        switch (this.stage) {
            case 0, 4 -> {
                clearScreen(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.setColor(32, 171, 206);
                g.fillRect(0, 0, 240, 320);
                g.setColor(4, 87, 138);
                for (int i = 0; i < 15; ++i) {
                    g.drawLine(0 + 8 * (i + 1), 0, 0, 120 - i * 8);
                }
                for (int i = 0; i < 15; ++i) {
                    g.drawLine(240 - 8 * (i + 1), 0, 240, 120 - i * 8);
                }
                for (int i = 0; i < 15; ++i) {
                    g.drawLine(0 + 8 * (i + 1), 320, 0, 200 + i * 8);
                }
                for (int i = 0; i < 15; ++i) {
                    g.drawLine(240 - 8 * (i + 1), 320, 240, 200 + i * 8);
                }
                TextRenderer.setColor(0);
                this.drawTextList(g, GameResources.endingLines, 30, 70, 220, 20);
                drawFadeTransition(g, this.stageStep);
            }
            case 3 -> {
                clearScreen(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.setColor(32, 171, 206);
                g.fillRect(0, 0, 240, 320);
                g.setColor(4, 87, 138);
                for (int i = 0; i < 15; ++i) {
                    g.drawLine(0 + 8 * (i + 1), 0, 0, 120 - i * 8);
                }
                for (int i = 0; i < 15; ++i) {
                    g.drawLine(240 - 8 * (i + 1), 0, 240, 120 - i * 8);
                }
                for (int i = 0; i < 15; ++i) {
                    g.drawLine(0 + 8 * (i + 1), 320, 0, 200 + i * 8);
                }
                for (int i = 0; i < 15; ++i) {
                    g.drawLine(240 - 8 * (i + 1), 320, 240, 200 + i * 8);
                }
                TextRenderer.setColor(0);
                this.drawTextList(g, GameResources.endingLines, 30, 70, 220, 20);
                drawWrappedText(g, "\u6309\u4efb\u610f\u952e\u9000\u51fa", 60, 260, 220, 20);
                drawFadeTransition(g, this.stageStep);
            }
        }
    }

    /**
     * Covers the 240x320 screen with one ARGB colour chosen by frame/2. Each call allocates a
     * 76,800-entry pixel array and builds a new image from it.
     */
    private static void drawFadeTransition(final Graphics g, final int frame) {
        final int[] pixels = new int[76800];
        for (int i = 0; i < 76800; ++i) {
            // The table is symmetric around 8: 4 and 12 share a value, as do 3 and 13, 2 and 14, 1
            // and 15, and 0 and 16, while 5..11 share one. Fade-in frames 0..15 step through 0..7,
            // stage 7 holds 16 (case 8), and fade-out frames 16..32 run through 8..16. Values of
            // frame/2 beyond 16 leave every pixel at the array's default.
            switch (frame / 2) {
                case 0 -> pixels[i] = -14672946;
                case 1 -> pixels[i] = -1440736306;
                case 2 -> pixels[i] = -1725948978;
                case 3 -> pixels[i] = 1713380302;
                case 4, 12 -> pixels[i] = 857742286;
                case 13 -> pixels[i] = 1713380302;
                case 14 -> pixels[i] = -1725948978;
                case 15 -> pixels[i] = -1440736306;
                case 16 -> pixels[i] = -14672946;
                case 5, 6, 7, 8, 9, 10, 11 -> pixels[i] = 2104270;
            }
        }
        // Alpha is processed, so the high byte of each pixel controls how much of the text below
        // shows through. An RGB image is drawn because the host's drawRGB does not blend.
        g.drawImage(Image.createRGBImage(pixels, 240, 320, true), 0, 0, 20);
    }

    /**
     * Level loader that counts by 5 like runSequenceStep, with no work below 50. At 50 it resets
     * the play clock and picks a background, at 55 and 60 it resets and generates the puzzle, and
     * at 100 it clears the match counts. The pass after 100 enters state 14 with screen 1 in
     * GameScreen state 0.
     */
    public final void updateGameLoading() {
        switch (this.stepCounter) {
            case 50 -> {
                GameScreen.tickCounter = 0L;
                GameScreen.nextLevel = 0;
                GameResources.selectBackground();
            }
            case 55 -> PuzzleGame.resetState();
            case 60 -> PuzzleGame.generatePuzzle();
            case 100 -> {
                LevelData.resetMatchCounts();
                MoveController.disableScriptedKeys();
                GameScreen.skipHud = false;
            }
        }
        this.stepCounter += 5;
        if (this.stepCounter > 100) {
            this.stepCounter = 0;
            GameConfig.resetKeys();
            GameConfig.setState((byte)14);
            GameScreen.setScreen(1);
            GameScreen.setState(0);
        }
    }

    /**
     * Story loader. Every call reloads UI package 4, clears the match counts and sets mode 0 while
     * the counter climbs by 5. After 21 calls from 0 it enters state 5.
     */
    public final void updateStoryLoading() {
        GameResources.loadUiPackage4();
        LevelData.resetMatchCounts();
        GameMenu.selectedMode = 0;
        this.stepCounter += 5;
        if (this.stepCounter > 100) {
            this.stepCounter = 0;
            GameConfig.resetKeys();
            GameConfig.setState((byte)5);
        }
    }

    /**
     * Tutorial loader that counts by 3. Because every count is a multiple of 3 up to 99, the cases
     * 0, 30, 60 and 90 are all reached. After 99 the counter becomes 102, which enters state 14
     * with screen 1 in GameScreen state 1; a run takes 34 calls.
     */
    public final void updateTutorialLoading() {
        switch (this.stepCounter) {
            case 0 -> GameResources.selectBackground();
            case 30 -> PuzzleGame.resetState();
            case 60 -> PuzzleGame.loadSavedBoard();
            case 90 -> {
                Script.reset();
                LevelData.resetMatchCounts();
                GameMenu.selectedMode = 0;
            }
        }
        // Piece table 3 is set on every call, which keeps loadPieceTypes from changing the piece
        // counts during the tutorial.
        GameMenu.setIndex = 3;
        this.stepCounter += 3;
        if (this.stepCounter > 100) {
            this.stepCounter = 0;
            GameConfig.resetKeys();
            GameConfig.setState((byte)14);
            GameScreen.setScreen(1);
            GameScreen.setState(1);
        }
    }

    /**
     * Main menu: the background, then one button per mainMenuItems entry at 35-px steps with its
     * text centred at x 120. Items 1..3 use a second text colour, and the cursor image sits at
     * (150, selectedItem*35).
     */
    public static void drawMainMenu(final Graphics g) {
        ImageUtil.drawRegionPart(g, GameResources.mainMenuImages[0], 0, 0, GameResources.mainMenuImages[0].getWidth(), GameResources.mainMenuImages[0].getHeight(), 0, 0, 0, 20);
        for (int i = 0; i < GameResources.mainMenuItems.length; ++i) {
            ImageUtil.drawRegionPart(g, GameResources.mainMenuImages[1], 0, 0, GameResources.mainMenuImages[1].getWidth(), GameResources.mainMenuImages[1].getHeight(), 0, 120, 10 + i * 35, 17);
            if (i > 0 && i <= 3) {
                TextRenderer.setColor(16711680);
            }
            else {
                TextRenderer.setColor(22433);
            }
            TextRenderer.drawText(g, 12, GameResources.mainMenuItems[i], 120, 15 + i * 35, 17);
        }
        ImageUtil.drawRegionPart(g, GameResources.maoImage, 0, 0, GameResources.maoImage.getWidth(), GameResources.maoImage.getHeight(), 0, 150, GameMenu.selectedItem * 35, 20);
        drawConfirmButton(g);
        // updateMainMenu waits on this dialog: item 8 asks whether to quit, items 1 and 2 ask for
        // the network.
        if (GameMenu.confirmPending) {
            if (GameMenu.selectedItem == 8) {
                drawDialogMessage(g, "\u662f\u5426\u9000\u51fa\u6e38\u620f");
            }
            else {
                drawDialogMessage(g, "\u9700\u8981\u8054\u7f51\u624d\u80fd\u4f7f\u7528\u4e92\u52a8\u529f\u80fd\uff0c\u662f\u5426\u8054\u7f51\uff1f");
            }
            drawConfirmButton(g);
            drawBackButton(g);
        }
    }

    /**
     * Pause menu: one bordered 130x35 box per pauseMenuItems entry, stacked from a fifth of the
     * screen height. With a 14-px font, lineHeight is 21 and spacing 42, so on a 320-px screen the
     * boxes start at y 64, 106, 148 and so on.
     */
    public final void drawPauseMenu(final Graphics g) {
        final int lineHeight = GameConfig.fontHeight + (GameConfig.fontHeight >> 1);
        final int left = (GameConfig.screenWidth >> 1) - 50;
        final int top = GameConfig.screenHeight / 5;
        final int spacing = lineHeight + 21;
        drawBackgroundTiles(g);
        for (int i = 0; i < GameResources.pauseMenuItems.length; ++i) {
            final int boxY = top + i * spacing;
            final int boxX = left - 15;
            g.setColor(2983043);
            g.fillRect(boxX, boxY, 130, 35);
            for (int j = 0; j < 15; ++j) {
                ImageUtil.drawRegionPart(g, GameResources.uiImages[4], 0, 0, 8, 6, 0, boxX + 13 + (j << 3), boxY, 20);
                ImageUtil.drawRegionPart(g, GameResources.uiImages[4], 0, 0, 8, 6, 1, boxX + 13 + (j << 3), boxY + 37, 36);
            }
            for (int j = 0; j < 2; ++j) {
                ImageUtil.drawRegionPart(g, GameResources.uiImages[4], 0, 0, 8, 6, 4, boxX, boxY + 13 + j * 6, 20);
                ImageUtil.drawRegionPart(g, GameResources.uiImages[4], 0, 0, 8, 6, 5, boxX + 13 + 120, boxY + 13 + j * 6, 24);
            }
            ImageUtil.drawRegionPart(g, GameResources.uiImages[3], 0, 0, 13, 13, 0, boxX, boxY, 20);
            ImageUtil.drawRegionPart(g, GameResources.uiImages[3], 0, 0, 13, 13, 2, boxX + 133, boxY, 24);
            ImageUtil.drawRegionPart(g, GameResources.uiImages[3], 0, 0, 13, 13, 6, boxX, boxY + 24, 20);
            ImageUtil.drawRegionPart(g, GameResources.uiImages[3], 0, 0, 13, 13, 3, boxX + 133, boxY + 24, 24);
            TextRenderer.setColor(16777215);
            // The text uses anchor 33, so y is its bottom edge, 27 px below the box top, centred
            // at left+52.
            TextRenderer.drawText(g, 12, GameResources.pauseMenuItems[i], left + 52, top + i * spacing + 27, 33);
        }
        // The cursor image sits at x 170, beside the box for cursorIndex.
        ImageUtil.drawRegionPart(g, GameResources.maoImage, 0, 0, GameResources.maoImage.getWidth(), GameResources.maoImage.getHeight(), 0, 170, top + GameMenu.cursorIndex * spacing, 20);
        // Dialog text is drawn only for rows 4 and 1, the rows that open the dialog in
        // updatePauseMenu.
        if (GameMenu.dialogOpen) {
            if (GameMenu.cursorIndex == 4) {
                drawDialogMessage(g, "\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355");
            }
            if (GameMenu.cursorIndex == 1) {
                drawDialogMessage(g, "\u662f\u5426\u91cd\u65b0\u5f00\u59cb");
            }
            this.drawConfirmButton(g);
            this.drawBackButton(g);
        }
        this.drawConfirmButton(g);
        this.drawBackButton(g);
    }

    /**
     * Network prompt. The lines load on first use. The text list is anchored 36 (BOTTOM|LEFT),
     * which drawTextList does not handle, so it uses a zero offset like TOP|LEFT.
     */
    public static void drawNetworkPrompt(final Graphics g) {
        // top is a twelfth of the screen height. The list starts 32 px below it, in a 60-px area.
        final int top = GameConfig.screenHeight / 12;
        drawBackgroundTiles(g);
        TextRenderer.setColor(0);
        if (GameResources.networkPromptLines == null) {
            GameResources.loadNetworkPromptLines();
        }
        getInstance().drawTextList(g, GameResources.networkPromptLines, 30, top + 32, 60, 36);
        drawYesButton(g);
        drawNoButton(g);
    }

    /**
     * Tutorial list, like drawPauseMenu but with taller 47-px boxes and spacing lineHeight+45. subIndex
     * picks the marked entry.
     */
    public final void drawTutorialMenu(final Graphics g) {
        final int lineHeight = GameConfig.fontHeight + (GameConfig.fontHeight >> 1);
        final int left = (GameConfig.screenWidth >> 1) - 50;
        final int top = GameConfig.screenHeight / 5;
        final int spacing = lineHeight + 45;
        drawBackgroundTiles(g);
        for (int i = 0; i < GameResources.demoNames.length; ++i) {
            final int boxY = top + i * spacing;
            final int boxX = left - 15;
            g.setColor(2983043);
            g.fillRect(boxX, boxY, 130, 47);
            for (int j = 0; j < 15; ++j) {
                ImageUtil.drawRegionPart(g, GameResources.uiImages[4], 0, 0, 8, 6, 0, boxX + 13 + (j << 3), boxY, 20);
                ImageUtil.drawRegionPart(g, GameResources.uiImages[4], 0, 0, 8, 6, 1, boxX + 13 + (j << 3), boxY + 49, 36);
            }
            for (int j = 0; j < 3; ++j) {
                ImageUtil.drawRegionPart(g, GameResources.uiImages[4], 0, 0, 8, 6, 4, boxX, boxY + 13 + (j << 3), 20);
                ImageUtil.drawRegionPart(g, GameResources.uiImages[4], 0, 0, 8, 6, 5, boxX + 13 + 120, boxY + 13 + (j << 3), 24);
            }
            ImageUtil.drawRegionPart(g, GameResources.uiImages[3], 0, 0, 13, 13, 0, boxX, boxY, 20);
            ImageUtil.drawRegionPart(g, GameResources.uiImages[3], 0, 0, 13, 13, 2, boxX + 133, boxY, 24);
            ImageUtil.drawRegionPart(g, GameResources.uiImages[3], 0, 0, 13, 13, 6, boxX, boxY + 36, 20);
            ImageUtil.drawRegionPart(g, GameResources.uiImages[3], 0, 0, 13, 13, 3, boxX + 133, boxY + 36, 24);
            TextRenderer.setColor(16777215);
            TextRenderer.drawText(g, 12, GameResources.demoNames[i], left + 52, top + i * spacing + 32, 33);
        }
        // The cursor sits 12 px below the top of the box chosen by subIndex.
        ImageUtil.drawRegionPart(g, GameResources.maoImage, 0, 0, GameResources.maoImage.getWidth(), GameResources.maoImage.getHeight(), 0, 150, top + GameMenu.subIndex * spacing + 12, 20);
        this.drawConfirmButton(g);
        this.drawBackButton(g);
    }

    /**
     * Square frame of border pieces at (x, y). Each side has 9 pieces spaced 8 px from offset 13,
     * the corners sit at offsets 0 and 85, and the right and bottom edges land at 98 and 88.
     */
    private static void drawBorderFrame(final Graphics g, final int x, final int y) {
        for (int i = 0; i < 9; ++i) {
            ImageUtil.drawRegionPart(g, GameResources.uiImages[4], 0, 0, 8, 11, 0, x + 13 + (i << 3), y, 20);
            ImageUtil.drawRegionPart(g, GameResources.uiImages[4], 0, 0, 8, 11, 1, x + 13 + (i << 3), y + 88, 36);
        }
        for (int j = 0; j < 9; ++j) {
            ImageUtil.drawRegionPart(g, GameResources.uiImages[4], 0, 0, 8, 11, 4, x, y + 13 + (j << 3), 20);
            ImageUtil.drawRegionPart(g, GameResources.uiImages[4], 0, 0, 8, 11, 5, x + 98, y + 13 + (j << 3), 24);
        }
        ImageUtil.drawRegionPart(g, GameResources.uiImages[3], 0, 0, 13, 13, 0, x, y, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[3], 0, 0, 13, 13, 2, x + 85, y, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[3], 0, 0, 13, 13, 6, x, y + 75, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[3], 0, 0, 13, 13, 3, x + 85, y + 75, 20);
    }

    /**
     * Bottom information panel at fixed coordinates: a 205x88 fill from (18, 220), 24 pieces along
     * the top and bottom, 10 down each side, and four corners.
     */
    private static void drawBottomPanel(final Graphics g, final int x, final int y) {
        g.setColor(2983043);
        g.fillRect(18, 220, 205, 88);
        for (int i = 0; i < 24; ++i) {
            ImageUtil.drawRegionPart(g, GameResources.uiImages[4], 0, 0, 8, 11, 0, 31 + (i << 3), 220, 20);
            ImageUtil.drawRegionPart(g, GameResources.uiImages[4], 0, 0, 8, 11, 1, 31 + (i << 3), 316, 36);
        }
        for (int j = 0; j < 10; ++j) {
            ImageUtil.drawRegionPart(g, GameResources.uiImages[4], 0, 0, 8, 11, 4, 18, 233 + (j << 3), 20);
            ImageUtil.drawRegionPart(g, GameResources.uiImages[4], 0, 0, 8, 11, 5, 223, 233 + (j << 3), 24);
        }
        ImageUtil.drawRegionPart(g, GameResources.uiImages[3], 0, 0, 13, 13, 0, 18, 220, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[3], 0, 0, 13, 13, 2, 210, 220, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[3], 0, 0, 13, 13, 6, 18, 302, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[3], 0, 0, 13, 13, 3, 210, 302, 20);
    }

    /**
     * Frame around the whole 240x320 screen: 27 pieces along the top and bottom from x 13, 37 down
     * each side from y 13, and a corner anchored to each screen corner.
     */
    private static void drawFrameAll(final Graphics g, final int x, final int y) {
        for (int i = 0; i < 27; ++i) {
            ImageUtil.drawRegionPart(g, GameResources.uiImages[4], 0, 0, 8, 11, 0, 13 + (i << 3), 0, 20);
            ImageUtil.drawRegionPart(g, GameResources.uiImages[4], 0, 0, 8, 11, 1, 13 + (i << 3), 320, 36);
        }
        for (int j = 0; j < 37; ++j) {
            ImageUtil.drawRegionPart(g, GameResources.uiImages[4], 0, 0, 8, 11, 4, 0, 13 + (j << 3), 20);
            ImageUtil.drawRegionPart(g, GameResources.uiImages[4], 0, 0, 8, 11, 5, 240, 13 + (j << 3), 24);
        }
        ImageUtil.drawRegionPart(g, GameResources.uiImages[3], 0, 0, 13, 13, 0, 0, 0, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[3], 0, 0, 13, 13, 2, 240, 0, 24);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[3], 0, 0, 13, 13, 6, 0, 320, 36);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[3], 0, 0, 13, 13, 3, 240, 320, 40);
    }

    /**
     * Header box, 90x47, at fixed x 70 and the given y. It is edged with menuImages[5] and
     * cornered with menuImages[4].
     */
    private static void drawHeaderBox(final Graphics g, final int x, final int y) {
        g.setColor(3173458);
        g.fillRect(70, y, 90, 47);
        for (int i = 0; i < 10; ++i) {
            ImageUtil.drawRegionPart(g, GameResources.menuImages[5], 0, 0, 8, 6, 0, 83 + (i << 3), y, 20);
            ImageUtil.drawRegionPart(g, GameResources.menuImages[5], 0, 0, 8, 6, 1, 83 + (i << 3), y + 49, 36);
        }
        for (int j = 0; j < 3; ++j) {
            ImageUtil.drawRegionPart(g, GameResources.menuImages[5], 0, 0, 8, 6, 4, 70, y + 13 + (j << 3), 20);
            ImageUtil.drawRegionPart(g, GameResources.menuImages[5], 0, 0, 8, 6, 5, 163, y + 13 + (j << 3), 24);
        }
        ImageUtil.drawRegionPart(g, GameResources.menuImages[4], 0, 0, 13, 13, 0, 70, y, 20);
        ImageUtil.drawRegionPart(g, GameResources.menuImages[4], 0, 0, 13, 13, 2, 163, y, 24);
        ImageUtil.drawRegionPart(g, GameResources.menuImages[4], 0, 0, 13, 13, 6, 70, y + 36, 20);
        ImageUtil.drawRegionPart(g, GameResources.menuImages[4], 0, 0, 13, 13, 3, 163, y + 36, 24);
    }

    /**
     * Survival options screen. optionIndex 0 and 5 are the two mode buttons (y 45 and 275), 1..4
     * the speed rows (y 135 + 20*n), and 6 the start button. The labels list seconds per speed
     * row.
     */
    public final void drawSurvivalOptions(final Graphics g) {
        drawTileGrid(g);
        drawEdgeStrips(g, 0, 0);
        drawEdgeStrips(g, 0, 160);
        // A 4x4 block of 26-px tiles from (140, 100) forms the speed panel. The uiImages 41..43
        // pieces that follow frame it.
        ImageUtil.drawRegionPart(g, GameResources.uiImages[44], 0, 0, 26, 26, 0, 140, 100, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[44], 0, 0, 26, 26, 0, 166, 100, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[44], 0, 0, 26, 26, 0, 192, 100, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[44], 0, 0, 26, 26, 0, 218, 100, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[44], 0, 0, 26, 26, 0, 140, 126, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[44], 0, 0, 26, 26, 0, 166, 126, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[44], 0, 0, 26, 26, 0, 192, 126, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[44], 0, 0, 26, 26, 0, 218, 126, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[44], 0, 0, 26, 26, 0, 140, 152, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[44], 0, 0, 26, 26, 0, 166, 152, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[44], 0, 0, 26, 26, 0, 192, 152, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[44], 0, 0, 26, 26, 0, 218, 152, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[44], 0, 0, 26, 26, 0, 140, 168, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[44], 0, 0, 26, 26, 0, 166, 168, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[44], 0, 0, 26, 26, 0, 192, 168, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[44], 0, 0, 26, 26, 0, 218, 168, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[43], 0, 0, 67, 12, 0, 181, 100, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[43], 0, 0, 67, 12, 1, 181, 209, 36);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[43], 0, 0, 67, 12, 6, 140, 141, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[43], 0, 0, 67, 12, 5, 240, 141, 24);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[42], 0, 0, 28, 13, 0, 153, 100, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[42], 0, 0, 28, 13, 2, 227, 100, 24);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[42], 0, 0, 28, 13, 1, 153, 209, 36);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[42], 0, 0, 28, 13, 3, 227, 209, 40);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[42], 0, 0, 28, 13, 4, 140, 113, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[42], 0, 0, 28, 13, 5, 240, 113, 24);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[42], 0, 0, 28, 13, 6, 140, 196, 36);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[42], 0, 0, 28, 13, 7, 240, 196, 40);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[41], 0, 0, 13, 13, 0, 140, 100, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[41], 0, 0, 13, 13, 2, 240, 100, 24);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[41], 0, 0, 13, 13, 6, 140, 209, 36);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[41], 0, 0, 13, 13, 3, 240, 209, 40);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[105], 0, 0, GameResources.uiImages[105].getWidth(), GameResources.uiImages[105].getHeight(), 0, 155, 110, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[106], 0, 0, GameResources.uiImages[106].getWidth(), GameResources.uiImages[106].getHeight(), 0, 210, 135, 3);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[106], 0, 0, GameResources.uiImages[106].getWidth(), GameResources.uiImages[106].getHeight(), 0, 210, 155, 3);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[106], 0, 0, GameResources.uiImages[106].getWidth(), GameResources.uiImages[106].getHeight(), 0, 210, 175, 3);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[106], 0, 0, GameResources.uiImages[106].getWidth(), GameResources.uiImages[106].getHeight(), 0, 210, 195, 3);
        TextRenderer.setColor(3891040);
        // One label per speed row, 20 px apart, beside the rows at y 135..195.
        TextRenderer.drawText(g, 12, "10S", 165, 125, 20);
        TextRenderer.drawText(g, 12, "8S", 165, 145, 20);
        TextRenderer.drawText(g, 12, "7S", 165, 165, 20);
        TextRenderer.drawText(g, 12, "6S", 165, 185, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[58], 0, 0, GameResources.uiImages[58].getWidth(), GameResources.uiImages[58].getHeight(), 0, 25, 15, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[59], 0, 0, GameResources.uiImages[59].getWidth(), GameResources.uiImages[59].getHeight(), 0, 25, 245, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[46], 0, 0, GameResources.uiImages[46].getWidth(), GameResources.uiImages[46].getHeight(), 0, 200, 45, 3);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[46], 0, 0, GameResources.uiImages[46].getWidth(), GameResources.uiImages[46].getHeight(), 0, 200, 275, 3);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[64], 0, 0, GameResources.uiImages[64].getWidth(), GameResources.uiImages[64].getHeight(), 0, 120, 300, 3);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[60], 0, 0, GameResources.uiImages[60].getWidth(), GameResources.uiImages[60].getHeight(), 0, 40, 70, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[60], 0, 0, GameResources.uiImages[60].getWidth(), GameResources.uiImages[60].getHeight(), 0, 65, 110, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[60], 0, 0, GameResources.uiImages[60].getWidth(), GameResources.uiImages[60].getHeight(), 0, 90, 55, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[61], 0, 0, GameResources.uiImages[61].getWidth(), GameResources.uiImages[61].getHeight(), 0, 20, 200, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[61], 0, 0, GameResources.uiImages[61].getWidth(), GameResources.uiImages[61].getHeight(), 0, 50, 200, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[63], 0, 0, GameResources.uiImages[63].getWidth(), GameResources.uiImages[63].getHeight(), 0, 90, 210, 20);
        // The chosen mode marker goes on the upper button (y 45) for modeFlag 0 and on the lower
        // button (y 275) for 1.
        if (GameMenu.modeFlag == 0) {
            ImageUtil.drawRegionPart(g, GameResources.uiImages[47], 0, 0, GameResources.uiImages[47].getWidth(), GameResources.uiImages[47].getHeight(), 0, 200, 45, 3);
        }
        else {
            ImageUtil.drawRegionPart(g, GameResources.uiImages[47], 0, 0, GameResources.uiImages[47].getWidth(), GameResources.uiImages[47].getHeight(), 0, 200, 275, 3);
        }
        // Speed marker at y 135 + 20*speedLevel, so speed 2 puts it at 175.
        ImageUtil.drawRegionPart(g, GameResources.uiImages[107], 0, 0, GameResources.uiImages[107].getWidth(), GameResources.uiImages[107].getHeight(), 0, 210, 135 + 20 * GameMenu.speedLevel, 3);
        // The cursor highlight is a frame image plus one of two images alternating with frame
        // parity, so the cursor blinks every frame.
        switch (GameMenu.optionIndex) {
            case 0 -> {
                ImageUtil.drawRegionPart(g, GameResources.uiImages[94], 0, 0, GameResources.uiImages[94].getWidth(), GameResources.uiImages[94].getHeight(), 0, 200, 45, 3);
                if (GameConfig.frameCount % 2 == 0) {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[57], 0, 0, GameResources.uiImages[57].getWidth(), GameResources.uiImages[57].getHeight(), 0, 200, 45, 3);
                }
                else {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[95], 0, 0, GameResources.uiImages[95].getWidth(), GameResources.uiImages[95].getHeight(), 0, 200, 45, 3);
                }
            }
            case 1, 2, 3, 4 -> {
                ImageUtil.drawRegionPart(g, GameResources.uiImages[108], 0, 0, GameResources.uiImages[108].getWidth(), GameResources.uiImages[108].getHeight(), 0, 210, 135 + 20 * (GameMenu.optionIndex - 1), 3);
                if (GameConfig.frameCount % 2 == 0) {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[109], 0, 0, GameResources.uiImages[109].getWidth(), GameResources.uiImages[109].getHeight(), 0, 210, 135 + 20 * (GameMenu.optionIndex - 1), 3);
                }
                else {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[110], 0, 0, GameResources.uiImages[110].getWidth(), GameResources.uiImages[110].getHeight(), 0, 210, 135 + 20 * (GameMenu.optionIndex - 1), 3);
                }
            }
            case 5 -> {
                ImageUtil.drawRegionPart(g, GameResources.uiImages[94], 0, 0, GameResources.uiImages[94].getWidth(), GameResources.uiImages[94].getHeight(), 0, 200, 275, 3);
                if (GameConfig.frameCount % 2 == 0) {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[57], 0, 0, GameResources.uiImages[57].getWidth(), GameResources.uiImages[57].getHeight(), 0, 200, 275, 3);
                }
                else {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[95], 0, 0, GameResources.uiImages[95].getWidth(), GameResources.uiImages[95].getHeight(), 0, 200, 275, 3);
                }
            }
            case 6 -> {
                ImageUtil.drawRegionPart(g, GameResources.uiImages[65], 0, 0, GameResources.uiImages[65].getWidth(), GameResources.uiImages[65].getHeight(), 0, 120, 300, 3);
                ImageUtil.drawRegionPart(g, GameResources.uiImages[98], 0, 0, GameResources.uiImages[98].getWidth(), GameResources.uiImages[98].getHeight(), 0, 120, 300, 3);
                if (GameConfig.frameCount % 2 == 0) {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[97], 0, 0, GameResources.uiImages[97].getWidth(), GameResources.uiImages[97].getHeight(), 0, 120, 300, 3);
                }
                else {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[99], 0, 0, GameResources.uiImages[99].getWidth(), GameResources.uiImages[99].getHeight(), 0, 120, 300, 3);
                }
            }
        }
        this.drawConfirmButton(g);
        this.drawBackButton(g);
    }

    /**
     * Theme, darkness and time options. Six themes in a 3x2 grid at (50 + 70*col, 40 + 65*row), two
     * mode buttons, and a slot column of four rows 18 px apart plus one at y 270.
     */
    public final void drawThemeOptions(final Graphics g) {
        drawTileGrid(g);
        drawEdgeStrips(g, 0, 0);
        // Two 120-px panels side by side fill the lower half.
        drawEdgePanel(g, 0, 160);
        drawEdgePanel(g, 120, 160);
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 2; ++j) {
                // The theme images are uiImages 48..53, in row-major order.
                final int imgIdx = 48 + j * 3 + i;
                ImageUtil.drawRegionPart(g, GameResources.uiImages[45], 0, 0, GameResources.uiImages[45].getWidth(), GameResources.uiImages[45].getHeight(), 0, i * 70 + 50, j * 65 + 40, 3);
                ImageUtil.drawRegionPart(g, GameResources.uiImages[46], 0, 0, GameResources.uiImages[46].getWidth(), GameResources.uiImages[46].getHeight(), 0, i * 70 + 50, j * 65 + 70, 3);
                ImageUtil.drawRegionPart(g, GameResources.uiImages[imgIdx], 0, 0, GameResources.uiImages[imgIdx].getWidth(), GameResources.uiImages[imgIdx].getHeight(), 0, i * 70 + 50, j * 65 + 40, 3);
            }
        }
        ImageUtil.drawRegionPart(g, GameResources.uiImages[54], 0, 0, GameResources.uiImages[54].getWidth(), GameResources.uiImages[54].getHeight(), 0, 40, 205, 3);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[55], 0, 0, GameResources.uiImages[55].getWidth(), GameResources.uiImages[55].getHeight(), 0, 40, 265, 3);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[46], 0, 0, GameResources.uiImages[46].getWidth(), GameResources.uiImages[46].getHeight(), 0, 85, 205, 3);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[46], 0, 0, GameResources.uiImages[46].getWidth(), GameResources.uiImages[46].getHeight(), 0, 85, 265, 3);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[56], 0, 0, GameResources.uiImages[56].getWidth(), GameResources.uiImages[56].getHeight(), 0, 132, 180, 20);
        // Slot column: rows 0..3 at y 188, 206, 224 and 242, and row 4 set apart at 270, matching
        // cursor positions 9..13.
        for (int i = 0; i < 5; ++i) {
            if (i == 4) {
                ImageUtil.drawRegionPart(g, GameResources.uiImages[46], 0, 0, GameResources.uiImages[46].getWidth(), GameResources.uiImages[46].getHeight(), 0, 210, 270, 3);
            }
            else {
                ImageUtil.drawRegionPart(g, GameResources.uiImages[46], 0, 0, GameResources.uiImages[46].getWidth(), GameResources.uiImages[46].getHeight(), 0, 210, 188 + i * 18, 3);
            }
        }
        ImageUtil.drawRegionPart(g, GameResources.uiImages[64], 0, 0, GameResources.uiImages[64].getWidth(), GameResources.uiImages[64].getHeight(), 0, 120, 300, 3);
        // The chosen theme is marked by levelIndex. %3 and /3 turn the index 0..5 into column
        // and row.
        ImageUtil.drawRegionPart(g, GameResources.uiImages[47], 0, 0, GameResources.uiImages[47].getWidth(), GameResources.uiImages[47].getHeight(), 0, 70 * (GameMenu.levelIndex % 3) + 50, 65 * (GameMenu.levelIndex / 3) + 70, 3);
        // Mode marker at y 205 for mode 0 or 265 for mode 1, 60 px apart.
        ImageUtil.drawRegionPart(g, GameResources.uiImages[47], 0, 0, GameResources.uiImages[47].getWidth(), GameResources.uiImages[47].getHeight(), 0, 85, 205 + 60 * GameMenu.selectedMode, 3);
        // slotIndex 4 uses the separate bottom row.
        if (GameMenu.slotIndex < 4) {
            ImageUtil.drawRegionPart(g, GameResources.uiImages[47], 0, 0, GameResources.uiImages[47].getWidth(), GameResources.uiImages[47].getHeight(), 0, 210, 188 + 18 * GameMenu.slotIndex, 3);
        }
        else {
            ImageUtil.drawRegionPart(g, GameResources.uiImages[47], 0, 0, GameResources.uiImages[47].getWidth(), GameResources.uiImages[47].getHeight(), 0, 210, 270, 3);
        }
        // Cursor highlight. These ranges must match updateThemeOptions: 8 has no case and draws no
        // highlight.
        switch (GameMenu.cursorPosition) {
            case 0, 1, 2, 3, 4, 5 -> {
                ImageUtil.drawRegionPart(g, GameResources.uiImages[94], 0, 0, GameResources.uiImages[94].getWidth(), GameResources.uiImages[94].getHeight(), 0, 70 * (GameMenu.cursorPosition % 3) + 50, 65 * (GameMenu.cursorPosition / 3) + 70, 3);
                if (GameConfig.frameCount % 2 == 0) {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[57], 0, 0, GameResources.uiImages[57].getWidth(), GameResources.uiImages[57].getHeight(), 0, 70 * (GameMenu.cursorPosition % 3) + 50, 65 * (GameMenu.cursorPosition / 3) + 70, 3);
                }
                else {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[95], 0, 0, GameResources.uiImages[95].getWidth(), GameResources.uiImages[95].getHeight(), 0, 70 * (GameMenu.cursorPosition % 3) + 50, 65 * (GameMenu.cursorPosition / 3) + 70, 3);
                }
            }
            case 6, 7 -> {
                ImageUtil.drawRegionPart(g, GameResources.uiImages[94], 0, 0, GameResources.uiImages[94].getWidth(), GameResources.uiImages[94].getHeight(), 0, 85, 205 + 60 * (GameMenu.cursorPosition - 6), 3);
                if (GameConfig.frameCount % 2 == 0) {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[57], 0, 0, GameResources.uiImages[57].getWidth(), GameResources.uiImages[57].getHeight(), 0, 85, 205 + 60 * (GameMenu.cursorPosition - 6), 3);
                }
                else {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[95], 0, 0, GameResources.uiImages[95].getWidth(), GameResources.uiImages[95].getHeight(), 0, 85, 205 + 60 * (GameMenu.cursorPosition - 6), 3);
                }
            }
            case 9, 10, 11, 12 -> {
                ImageUtil.drawRegionPart(g, GameResources.uiImages[94], 0, 0, GameResources.uiImages[94].getWidth(), GameResources.uiImages[94].getHeight(), 0, 210, 188 + 18 * (GameMenu.cursorPosition - 9), 3);
                if (GameConfig.frameCount % 2 == 0) {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[57], 0, 0, GameResources.uiImages[57].getWidth(), GameResources.uiImages[57].getHeight(), 0, 210, 188 + 18 * (GameMenu.cursorPosition - 9), 3);
                }
                else {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[95], 0, 0, GameResources.uiImages[95].getWidth(), GameResources.uiImages[95].getHeight(), 0, 210, 188 + 18 * (GameMenu.cursorPosition - 9), 3);
                }
            }
            case 13 -> {
                ImageUtil.drawRegionPart(g, GameResources.uiImages[94], 0, 0, GameResources.uiImages[94].getWidth(), GameResources.uiImages[94].getHeight(), 0, 210, 270, 3);
                if (GameConfig.frameCount % 2 == 0) {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[57], 0, 0, GameResources.uiImages[57].getWidth(), GameResources.uiImages[57].getHeight(), 0, 210, 270, 3);
                }
                else {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[95], 0, 0, GameResources.uiImages[95].getWidth(), GameResources.uiImages[95].getHeight(), 0, 210, 270, 3);
                }
            }
            case 14 -> {
                ImageUtil.drawRegionPart(g, GameResources.uiImages[65], 0, 0, GameResources.uiImages[65].getWidth(), GameResources.uiImages[65].getHeight(), 0, 120, 300, 3);
                ImageUtil.drawRegionPart(g, GameResources.uiImages[98], 0, 0, GameResources.uiImages[98].getWidth(), GameResources.uiImages[98].getHeight(), 0, 120, 300, 3);
                if (GameConfig.frameCount % 2 == 0) {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[97], 0, 0, GameResources.uiImages[97].getWidth(), GameResources.uiImages[97].getHeight(), 0, 120, 300, 3);
                }
                else {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[99], 0, 0, GameResources.uiImages[99].getWidth(), GameResources.uiImages[99].getHeight(), 0, 120, 300, 3);
                }
            }
        }
        this.drawConfirmButton(g);
        this.drawBackButton(g);
    }

    /**
     * Fills 260x390 with 26-px tiles, 10 across and 15 down, which is enough to cover the screen.
     */
    private static void drawTileGrid(final Graphics g) {
        for (int i = 0; i < 15; ++i) {
            for (int j = 0; j < 10; ++j) {
                ImageUtil.drawRegionPart(g, GameResources.uiImages[44], 0, 0, 26, 26, 0, j * 26, i * 26, 20);
            }
        }
    }

    /**
     * Framed panel 120 px wide spanning y 160..320 at x offset x. It is built from the same edge
     * and corner pieces as drawEdgeStrips.
     */
    private static void drawEdgePanel(final Graphics g, final int x, final int y) {
        ImageUtil.drawRegionPart(g, GameResources.uiImages[43], 0, 0, 67, 12, 0, x + 41, 160, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[43], 0, 0, 67, 12, 1, x + 41, 320, 36);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[43], 0, 0, 67, 12, 6, x, 201, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[43], 0, 0, 67, 12, 6, x, 250, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[43], 0, 0, 67, 12, 5, x + 120, 201, 24);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[43], 0, 0, 67, 12, 5, x + 120, 250, 24);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[42], 0, 0, 28, 13, 0, x + 13, 160, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[42], 0, 0, 28, 13, 2, x + 107, 160, 24);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[42], 0, 0, 28, 13, 1, x + 13, 320, 36);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[42], 0, 0, 28, 13, 3, x + 107, 320, 40);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[42], 0, 0, 28, 13, 4, x, 173, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[42], 0, 0, 28, 13, 5, x + 120, 173, 24);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[42], 0, 0, 28, 13, 6, x, 307, 36);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[42], 0, 0, 28, 13, 7, x + 120, 307, 40);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[41], 0, 0, 13, 13, 0, x, 160, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[41], 0, 0, 13, 13, 2, x + 120, 160, 24);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[41], 0, 0, 13, 13, 6, x, 320, 36);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[41], 0, 0, 13, 13, 3, x + 120, 320, 40);
    }

    /**
     * Framed strip the full 240-px width and 160 px tall, starting at y.
     */
    private static void drawEdgeStrips(final Graphics g, final int x, final int y) {
        ImageUtil.drawRegionPart(g, GameResources.uiImages[43], 0, 0, 67, 12, 0, 41, y, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[43], 0, 0, 67, 12, 0, 108, y, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[43], 0, 0, 67, 12, 0, 175, y, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[43], 0, 0, 67, 12, 1, 41, y + 160, 36);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[43], 0, 0, 67, 12, 1, 108, y + 160, 36);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[43], 0, 0, 67, 12, 1, 175, y + 160, 36);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[43], 0, 0, 67, 12, 6, 0, y + 41, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[43], 0, 0, 67, 12, 6, 0, y + 90, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[43], 0, 0, 67, 12, 5, 240, y + 41, 24);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[43], 0, 0, 67, 12, 5, 240, y + 90, 24);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[42], 0, 0, 28, 13, 0, 13, y, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[42], 0, 0, 28, 13, 2, 227, y, 24);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[42], 0, 0, 28, 13, 1, 13, y + 160, 36);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[42], 0, 0, 28, 13, 3, 227, y + 160, 40);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[42], 0, 0, 28, 13, 4, 0, y + 13, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[42], 0, 0, 28, 13, 5, 240, y + 13, 24);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[42], 0, 0, 28, 13, 6, 0, y + 147, 36);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[42], 0, 0, 28, 13, 7, 240, y + 147, 40);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[41], 0, 0, 13, 13, 0, 0, y, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[41], 0, 0, 13, 13, 2, 240, y, 24);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[41], 0, 0, 13, 13, 6, 0, y + 160, 36);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[41], 0, 0, 13, 13, 3, 240, y + 160, 40);
    }

    /**
     * Mode-select screen: four mode images in a 2x2 grid at x 67/173 and y 59/159, each framed,
     * with an information panel below.
     */
    public final void drawModeSelect(final Graphics g) {
        drawBackgroundTiles(g);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[6], 0, 0, GameResources.uiImages[6].getWidth(), GameResources.uiImages[6].getHeight(), 0, 67, 59, 3);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[7], 0, 0, GameResources.uiImages[7].getWidth(), GameResources.uiImages[7].getHeight(), 0, 173, 59, 3);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[8], 0, 0, GameResources.uiImages[8].getWidth(), GameResources.uiImages[8].getHeight(), 0, 67, 159, 3);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[9], 0, 0, GameResources.uiImages[9].getWidth(), GameResources.uiImages[9].getHeight(), 0, 173, 159, 3);
        drawBorderFrame(g, 18, 15);
        drawBorderFrame(g, 124, 15);
        drawBorderFrame(g, 18, 115);
        drawBorderFrame(g, 124, 115);
        g.setColor(2983043);
        g.fillRect(18, 225, 205, 88);
        for (int i = 0; i < 24; ++i) {
            ImageUtil.drawRegionPart(g, GameResources.uiImages[4], 0, 0, 8, 11, 0, 31 + (i << 3), 225, 20);
            ImageUtil.drawRegionPart(g, GameResources.uiImages[4], 0, 0, 8, 11, 1, 31 + (i << 3), 313, 36);
        }
        for (int j = 0; j < 9; ++j) {
            ImageUtil.drawRegionPart(g, GameResources.uiImages[4], 0, 0, 8, 11, 4, 18, 238 + (j << 3), 20);
            ImageUtil.drawRegionPart(g, GameResources.uiImages[4], 0, 0, 8, 11, 5, 223, 238 + (j << 3), 24);
        }
        ImageUtil.drawRegionPart(g, GameResources.uiImages[3], 0, 0, 13, 13, 0, 18, 225, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[3], 0, 0, 13, 13, 2, 210, 225, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[3], 0, 0, 13, 13, 6, 18, 299, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[3], 0, 0, 13, 13, 3, 210, 299, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[23], 0, 0, GameResources.uiImages[23].getWidth(), GameResources.uiImages[23].getHeight(), 0, 120, 213, 3);
        // pageIndex 0..3 puts the cursor on cell (pageIndex%2, pageIndex/2), so page 3 places it
        // at (172, 164), and the panel shows modeLines for that page. Page 4 moves the cursor into
        // the panel and shows a fixed caption.
        if (GameMenu.pageIndex <= 3) {
            ImageUtil.drawRegionPart(g, GameResources.maoImage, 0, 0, GameResources.maoImage.getWidth(), GameResources.maoImage.getHeight(), 0, 67 + 105 * (GameMenu.pageIndex % 2), 64 + 100 * (GameMenu.pageIndex / 2), 3);
            TextRenderer.setColor(16777215);
            this.drawTextList(g, GameResources.modeLines[GameMenu.pageIndex], 30, 225, 90, 20);
        }
        else {
            ImageUtil.drawRegionPart(g, GameResources.maoImage, 0, 0, GameResources.maoImage.getWidth(), GameResources.maoImage.getHeight(), 0, 140, 208, 3);
            TextRenderer.setColor(16777215);
            drawWrappedText(g, "\u6210\u5c31\u67e5\u770b", 30, 240, 90, 20);
        }
        drawConfirmButton(g);
        drawBackButton(g);
    }

    /**
     * Awards screen: a 5x4 grid of award icons, the cursor, a description panel, the score totals
     * and the upload status.
     */
    public final void drawAwards(final Graphics g) {
        g.setColor(7603208);
        g.fillRect(0, 0, 240, 320);
        // The header image is drawn at every x from 0 to 239.
        for (int i = 0; i < 240; ++i) {
            ImageUtil.drawRegionPart(g, GameResources.awordImages[0], 0, 0, GameResources.awordImages[0].getWidth(), GameResources.awordImages[0].getHeight(), 0, i, 0, 20);
        }
        ImageUtil.drawRegionPart(g, GameResources.awordImages[1], 0, 0, GameResources.awordImages[1].getWidth(), GameResources.awordImages[1].getHeight(), 0, 0, 320, 36);
        ImageUtil.drawRegionPart(g, GameResources.awordImages[1], 0, 0, GameResources.awordImages[1].getWidth(), GameResources.awordImages[1].getHeight(), 2, 240, 320, 40);
        for (int j = 0; j < 5; ++j) {
            for (int k = 0; k < 4; ++k) {
                // The award index (row<<2)+col covers 0..19. State 1 or 2 shows image 8+index, so
                // award 6 at row 1, column 2 uses image 14; any other state shows image 7.
                if (LevelData.awards[(j << 2) + k] == 1 || LevelData.awards[(j << 2) + k] == 2) {
                    final int imgIdx = 9 + (j << 2) + k - 1;
                    ImageUtil.drawRegionPart(g, GameResources.awordImages[imgIdx], 0, 0, GameResources.awordImages[imgIdx].getWidth(), GameResources.awordImages[imgIdx].getHeight(), 0, 28 + k * 50, 10 + j * 40, 20);
                }
                else {
                    ImageUtil.drawRegionPart(g, GameResources.awordImages[7], 0, 0, GameResources.awordImages[7].getWidth(), GameResources.awordImages[7].getHeight(), 0, 28 + k * 50, 10 + j * 40, 20);
                }
            }
        }
        // The cursor sits 20 px right of the cell's left edge.
        ImageUtil.drawRegionPart(g, GameResources.maoImage, 0, 0, GameResources.maoImage.getWidth(), GameResources.maoImage.getHeight(), 0, 48 + this.menuCol * 50, 10 + this.menuRow * 40, 20);
        for (int j = 0; j < 94; ++j) {
            ImageUtil.drawRegionPart(g, GameResources.awordImages[3], 0, 0, GameResources.awordImages[3].getWidth(), GameResources.awordImages[3].getHeight(), 0, 28 + j * 2, 210, 20);
            ImageUtil.drawRegionPart(g, GameResources.awordImages[3], 0, 0, GameResources.awordImages[3].getWidth(), GameResources.awordImages[3].getHeight(), 1, 28 + j * 2, 260, 36);
        }
        for (int j = 0; j < 22; ++j) {
            ImageUtil.drawRegionPart(g, GameResources.awordImages[3], 0, 0, GameResources.awordImages[3].getWidth(), GameResources.awordImages[3].getHeight(), 6, 25, 213 + j * 2, 20);
            ImageUtil.drawRegionPart(g, GameResources.awordImages[3], 0, 0, GameResources.awordImages[3].getWidth(), GameResources.awordImages[3].getHeight(), 7, 219, 213 + j * 2, 24);
        }
        ImageUtil.drawRegionPart(g, GameResources.awordImages[2], 0, 0, GameResources.awordImages[2].getWidth(), GameResources.awordImages[2].getHeight(), 0, 25, 210, 20);
        ImageUtil.drawRegionPart(g, GameResources.awordImages[2], 0, 0, GameResources.awordImages[2].getWidth(), GameResources.awordImages[2].getHeight(), 2, 219, 210, 24);
        ImageUtil.drawRegionPart(g, GameResources.awordImages[2], 0, 0, GameResources.awordImages[2].getWidth(), GameResources.awordImages[2].getHeight(), 6, 25, 260, 36);
        ImageUtil.drawRegionPart(g, GameResources.awordImages[2], 0, 0, GameResources.awordImages[2].getWidth(), GameResources.awordImages[2].getHeight(), 7, 219, 260, 40);
        for (int j = 0; j < 36; ++j) {
            ImageUtil.drawRegionPart(g, GameResources.awordImages[5], 0, 0, GameResources.awordImages[5].getWidth(), GameResources.awordImages[5].getHeight(), 0, 50 + j * 4, 264, 20);
        }
        ImageUtil.drawRegionPart(g, GameResources.awordImages[4], 0, 0, GameResources.awordImages[4].getWidth(), GameResources.awordImages[4].getHeight(), 0, 28, 265, 20);
        ImageUtil.drawRegionPart(g, GameResources.awordImages[4], 0, 0, GameResources.awordImages[4].getWidth(), GameResources.awordImages[4].getHeight(), 2, 216, 265, 24);
        LevelData.drawTotalScore(g, 120, 270);
        LevelData.drawAwardCount(g, 60, 270);
        TextRenderer.setColor(15255916);
        // Description of the award under the cursor.
        this.drawTextList(g, GameResources.awardLines[(this.menuRow << 2) + this.menuCol], 30, 202, 80, 20);
        TextRenderer.drawText(g, 12, "\u6309*\u952e\u4e0a\u4f20\u79ef\u5206", 120, 307, 33);
        this.drawConfirmButton(g);
        this.drawBackButton(g);
        // Runs the upload started by updateAwards across frames. While the service is idle, step 0
        // submits the total score and step 1 submits the awards. Whenever the service is not
        // active after that check, uploading ends and the records are saved; while it is active,
        // the service paints its own status.
        if (GameConfig.onlineService.uploading) {
            if (!GameConfig.onlineService.isActive()) {
                if (GameConfig.onlineService.uploadStep == 0) {
                    GameConfig.onlineService.submitScores(new String[]{String.valueOf(LevelData.totalScore)});
                    GameConfig.onlineService.uploadStep = 1;
                }
                else if (GameConfig.onlineService.uploadStep == 1) {
                    GameConfig.onlineService.submitAwards(LevelData.awards);
                    GameConfig.onlineService.uploadStep = 2;
                }
            }
            if (GameConfig.onlineService.isActive()) {
                GameConfig.onlineService.paint(g);
            }
            else {
                GameConfig.onlineService.uploading = false;
                LevelData.saveRecords();
            }
        }
        if (GameMenu.networkPromptOpen) {
            drawDialogMessage(g, "\u9700\u8981\u8054\u7f51\u624d\u80fd\u4f7f\u7528\u4e92\u52a8\u529f\u80fd\uff0c\u662f\u5426\u8054\u7f51\uff1f");
        }
    }

    /**
     * Level list: a 5x4 grid of levels numbered 1..20, the sprite on the cursor, and the
     * description of the level under it.
     */
    public final void drawLevelList(final Graphics g) {
        drawBackgroundTiles(g);
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 5; ++j) {
                // levelStates 2 and 1 use two different cell images. State 0 adds a lock image
                // over the second, and updateLevelList will not move onto such a cell.
                if (LevelData.levelStates[i * 5 + j] == 2) {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[19], 0, 0, GameResources.uiImages[19].getWidth(), GameResources.uiImages[19].getHeight(), 0, 28 + j * 40, 39 + i * 50, 36);
                }
                else if (LevelData.levelStates[i * 5 + j] == 1) {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[21], 0, 0, GameResources.uiImages[21].getWidth(), GameResources.uiImages[21].getHeight(), 0, 28 + j * 40, 39 + i * 50, 36);
                }
                else {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[21], 0, 0, GameResources.uiImages[21].getWidth(), GameResources.uiImages[21].getHeight(), 0, 28 + j * 40, 39 + i * 50, 36);
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[62], 0, 0, GameResources.uiImages[62].getWidth(), GameResources.uiImages[62].getHeight(), 0, 33 + j * 40, 39 + i * 50, 36);
                }
                ImageUtil.drawRegionPart(g, GameResources.uiImages[22], 0, 0, GameResources.uiImages[22].getWidth(), GameResources.uiImages[22].getHeight(), 0, 30 + j * 40, 45 + i * 50, 20);
                // Numbers below 10 are drawn as one digit at x 40 in the cell, and two-digit
                // numbers split around that point, so 17 draws 1 at 37 and 7 at 43.
                final int index = i * 5 + j + 1;
                if (index < 10) {
                    drawDigit(g, 40 + j * 40, 55 + i * 50, index);
                }
                else {
                    drawDigit(g, 37 + j * 40, 55 + i * 50, index / 10);
                    drawDigit(g, 43 + j * 40, 55 + i * 50, index % 10);
                }
            }
        }
        drawBottomPanel(g, 18, 220);
        // moveDirection is set by updateLevelList for the one frame after a move. It draws the
        // sprite halfway along its path or at the wrap edge, then resets to -1 so the next frame
        // shows it idle on the cell.
        switch (GameMenu.moveDirection) {
            case 0 -> GameConfig.sprites[0].drawFrame(g, 40 + 40 * GameMenu.listCol, 147, GameConfig.sprites[0].frames[1][GameConfig.frameCount % 4], 0);
            case 1 -> GameConfig.sprites[0].drawFrame(g, 40 + 40 * GameMenu.listCol, 47 + 50 * GameMenu.listRow + 25, GameConfig.sprites[0].frames[0][GameConfig.frameCount % 4], 0);
            case 2 -> GameConfig.sprites[0].drawFrame(g, 40 + 40 * GameMenu.listCol, 147, GameConfig.sprites[0].frames[0][GameConfig.frameCount % 4], 0);
            case 3 -> GameConfig.sprites[0].drawFrame(g, 40 + 40 * GameMenu.listCol, 47 + 50 * GameMenu.listRow - 25, GameConfig.sprites[0].frames[1][GameConfig.frameCount % 4], 0);
            case 4 -> GameConfig.sprites[0].drawFrame(g, 140, 47 + 50 * GameMenu.listRow, GameConfig.sprites[0].frames[2][GameConfig.frameCount % 4], 0);
            case 5 -> GameConfig.sprites[0].drawFrame(g, 40 + 40 * GameMenu.listCol - 20, 47 + 50 * GameMenu.listRow, GameConfig.sprites[0].frames[3][GameConfig.frameCount % 4], 0);
            case 6 -> GameConfig.sprites[0].drawFrame(g, 140, 47 + 50 * GameMenu.listRow, GameConfig.sprites[0].frames[3][GameConfig.frameCount % 4], 0);
            case 7 -> GameConfig.sprites[0].drawFrame(g, 40 + 40 * GameMenu.listCol + 20, 47 + 50 * GameMenu.listRow, GameConfig.sprites[0].frames[2][GameConfig.frameCount % 4], 0);
            default -> GameConfig.sprites[0].drawFrame(g, 40 + 40 * GameMenu.listCol, 47 + 50 * GameMenu.listRow, GameConfig.sprites[0].frames[7][GameConfig.frameCount % 4], 0);
        }
        GameMenu.moveDirection = -1;
        TextRenderer.setColor(16777215);
        // Description of the cell under the cursor, at index listRow*5 + listCol.
        this.drawTextList(g, GameResources.levelLines[GameMenu.listRow * 5 + GameMenu.listCol], 30, 220, 90, 20);
        this.drawConfirmButton(g);
        this.drawBackButton(g);
    }

    /**
     * Smart-mode board list, like the level list but every cell can be chosen and states only choose
     * between two looks.
     */
    public final void drawBoardList(final Graphics g) {
        drawBackgroundTiles(g);
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 5; ++j) {
                // challengeStates 2 picks image 87. Any other value picks image 85, drawn 6 px
                // further right.
                if (LevelData.challengeStates[i * 5 + j] == 2) {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[87], 0, 0, GameResources.uiImages[87].getWidth(), GameResources.uiImages[87].getHeight(), 0, 25 + j * 40, 44 + i * 50, 36);
                }
                else {
                    ImageUtil.drawRegionPart(g, GameResources.uiImages[85], 0, 0, GameResources.uiImages[85].getWidth(), GameResources.uiImages[85].getHeight(), 0, 31 + j * 40, 44 + i * 50, 36);
                }
                ImageUtil.drawRegionPart(g, GameResources.uiImages[22], 0, 0, GameResources.uiImages[22].getWidth(), GameResources.uiImages[22].getHeight(), 0, 30 + j * 40, 45 + i * 50, 20);
                final int index = i * 5 + j + 1;
                if (index < 10) {
                    drawDigit(g, 40 + j * 40, 55 + i * 50, index);
                }
                else {
                    drawDigit(g, 37 + j * 40, 55 + i * 50, index / 10);
                    drawDigit(g, 43 + j * 40, 55 + i * 50, index % 10);
                }
            }
        }
        drawBottomPanel(g, 18, 220);
        switch (GameMenu.moveDirection) {
            case 1 -> GameConfig.sprites[0].drawFrame(g, 40 + 40 * GameMenu.gridCol, 47 + 50 * GameMenu.gridRow + 25, GameConfig.sprites[0].frames[0][GameConfig.frameCount % 4], 0);
            case 3 -> GameConfig.sprites[0].drawFrame(g, 40 + 40 * GameMenu.gridCol, 47 + 50 * GameMenu.gridRow - 25, GameConfig.sprites[0].frames[1][GameConfig.frameCount % 4], 0);
            case 0 -> GameConfig.sprites[0].drawFrame(g, 40 + 40 * GameMenu.gridCol, 147, GameConfig.sprites[0].frames[1][GameConfig.frameCount % 4], 0);
            case 2 -> GameConfig.sprites[0].drawFrame(g, 40 + 40 * GameMenu.gridCol, 147, GameConfig.sprites[0].frames[0][GameConfig.frameCount % 4], 0);
            case 4 -> GameConfig.sprites[0].drawFrame(g, 140, 47 + 50 * GameMenu.gridRow, GameConfig.sprites[0].frames[2][GameConfig.frameCount % 4], 0);
            case 5 -> GameConfig.sprites[0].drawFrame(g, 40 + 40 * GameMenu.gridCol - 20, 47 + 50 * GameMenu.gridRow, GameConfig.sprites[0].frames[3][GameConfig.frameCount % 4], 0);
            case 6 -> GameConfig.sprites[0].drawFrame(g, 140, 47 + 50 * GameMenu.gridRow, GameConfig.sprites[0].frames[3][GameConfig.frameCount % 4], 0);
            case 7 -> GameConfig.sprites[0].drawFrame(g, 40 + 40 * GameMenu.gridCol + 20, 47 + 50 * GameMenu.gridRow, GameConfig.sprites[0].frames[2][GameConfig.frameCount % 4], 0);
            default -> GameConfig.sprites[0].drawFrame(g, 40 + 40 * GameMenu.gridCol, 47 + 50 * GameMenu.gridRow, GameConfig.sprites[0].frames[7][GameConfig.frameCount % 4], 0);
        }
        GameMenu.moveDirection = -1;
        TextRenderer.setColor(16777215);
        this.drawTextList(g, GameResources.levelHintLines[GameMenu.gridRow * 5 + GameMenu.gridCol], 30, 220, 90, 20);
        this.drawConfirmButton(g);
        this.drawBackButton(g);
    }

    /**
     * uiImages[14] is a strip of 7-px digit cells. Digit 3 is cropped from x 21 and centred on (x,
     * y).
     */
    private static void drawDigit(final Graphics g, final int x, final int y, final int digit) {
        ImageUtil.drawRegionPart(g, GameResources.uiImages[14], digit * 7, 0, 7, 7, 0, x, y, 3);
    }

    /**
     * Background shared by many screens: 26-px tiles 10 across and 13 down (260x338), border
     * strips of 60-px pieces, and corner pieces.
     */
    private static void drawBackgroundTiles(final Graphics g) {
        for (int i = 0; i < 10; ++i) {
            for (int j = 0; j < 13; ++j) {
                ImageUtil.drawRegionPart(g, GameResources.uiImages[5], 0, 0, 26, 26, 0, i * 26, j * 26, 20);
            }
        }
        for (int j = 0; j < 2; ++j) {
            ImageUtil.drawRegionPart(g, GameResources.uiImages[2], 0, 0, 60, 13, 0, j * 60 + 60, 0, 20);
            ImageUtil.drawRegionPart(g, GameResources.uiImages[2], 0, 0, 60, 13, 1, j * 60 + 60, 320, 36);
        }
        for (int j = 0; j < 4; ++j) {
            ImageUtil.drawRegionPart(g, GameResources.uiImages[2], 0, 0, 60, 13, 4, 0, j * 60 + 60, 20);
            ImageUtil.drawRegionPart(g, GameResources.uiImages[2], 0, 0, 60, 13, 5, 240, j * 60 + 60, 24);
        }
        ImageUtil.drawRegionPart(g, GameResources.uiImages[0], 0, 0, 13, 13, 0, 0, 0, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[1], 0, 0, 47, 13, 0, 13, 0, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[1], 0, 0, 47, 13, 4, 0, 13, 20);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[0], 0, 0, 13, 13, 2, 240, 0, 24);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[1], 0, 0, 47, 13, 2, 227, 0, 24);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[1], 0, 0, 47, 13, 5, 240, 13, 24);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[0], 0, 0, 13, 13, 1, 0, 320, 36);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[1], 0, 0, 47, 13, 1, 13, 320, 36);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[1], 0, 0, 47, 13, 6, 0, 307, 36);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[0], 0, 0, 13, 13, 3, 240, 320, 40);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[1], 0, 0, 47, 13, 3, 227, 320, 40);
        ImageUtil.drawRegionPart(g, GameResources.uiImages[1], 0, 0, 47, 13, 7, 240, 307, 40);
    }

    /**
     * Copies the nine piece entries for the current level theme from the table chosen by setIndex
     * 0..2. Any other setIndex, for example 3 as used by the tutorial, leaves Piece.pieceCounts
     * as it was.
     */
    private static void loadPieceTypes() {
        for (int i = 0; i < 9; ++i) {
            if (GameMenu.setIndex == 0) {
                Piece.pieceCounts[i] = Level.firstSetPieces[GameMenu.levelIndex][i];
            }
            else if (GameMenu.setIndex == 1) {
                Piece.pieceCounts[i] = Level.secondSetPieces[GameMenu.levelIndex][i];
            }
            else if (GameMenu.setIndex == 2) {
                Piece.pieceCounts[i] = Level.thirdSetPieces[GameMenu.levelIndex][i];
            }
        }
    }

    /**
     * Keys 17 or 14 start the online login in the background, and key 18 skips it. Both go to
     * state 1 and clear the keys, so the next state does not see the press again.
     */
    public static void updateNetworkPrompt() {
        if (GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(14)) {
            GameConfig.onlineService.loginAndLoadAsync();
            GameConfig.setState((byte)1);
            GameConfig.resetKeys();
        }
        else if (GameConfig.isKeyPressed(18)) {
            GameConfig.setState((byte)1);
            GameConfig.resetKeys();
        }
    }

    /**
     * Pause menu input; music is stopped on every call. While the confirmation dialog is open,
     * keys are ignored until it has grown fully, so the press that opened it cannot also answer
     * it.
     */
    public final void updatePauseMenu() {
        Progress.stopMusic();
        if (GameMenu.dialogOpen) {
            advanceDialogTimer();
            if (!isDialogTimerDone()) {
                return;
            }
            // Confirm answers the dialog for the row that opened it: row 1 restarts and row 4 goes
            // to state 4. Both paths clear the timer so the next dialog grows again.
            if (GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(14)) {
                GameMenu.dialogOpen = false;
                switch (GameMenu.cursorIndex) {
                    case 1 -> {
                        // A restart re-enters the mode it came from: state 1 replays the chosen
                        // tutorial step, 3 restarts the story sequence, and other modes go back to
                        // play state 6.
                        switch (GameScreen.state) {
                            case 1 -> {
                                switch (GameMenu.subIndex) {
                                    case 0 -> Script.step = 0;
                                    case 1 -> Script.step = 4;
                                    case 2 -> Script.step = 6;
                                }
                                GameConfig.setState((byte)26);
                            }
                            case 3 -> {
                                GameConfig.setState((byte)28);
                                this.resetSequence();
                            }
                            default -> GameConfig.setState((byte)6);
                        }
                        // The play clock and nextLevel are cleared on every restart path.
                        GameScreen.tickCounter = 0L;
                        GameScreen.nextLevel = 0;
                    }
                    case 4 -> GameConfig.setState((byte)4);
                }
                GameMenu.dialogTimer = 0;
            }
            else if (GameConfig.isKeyPressed(18)) {
                GameMenu.dialogOpen = false;
                GameMenu.dialogTimer = 0;
            }
            return;
        }
        // Row 0 and key 18 resume play in state 14, row 2 goes to state 8 and row 3 to state 22.
        // The move keys are still read in the same call.
        if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(5) || GameConfig.isKeyPressed(17)) {
            switch (GameMenu.cursorIndex) {
                case 0 -> GameConfig.setState((byte)14);
                case 1 -> GameMenu.dialogOpen = true;
                case 2 -> GameConfig.setState((byte)8);
                case 3 -> GameConfig.setState((byte)22);
                case 4 -> GameMenu.dialogOpen = true;
            }
        }
        else if (GameConfig.isKeyPressed(18)) {
            GameConfig.setState((byte)14);
        }
        // The cursor stops at 0 and 4 rather than wrapping.
        if (GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2)) {
            --GameMenu.cursorIndex;
            if (GameMenu.cursorIndex < 0) {
                GameMenu.cursorIndex = 0;
            }
        }
        else if (GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8)) {
            ++GameMenu.cursorIndex;
            if (GameMenu.cursorIndex > 4) {
                GameMenu.cursorIndex = 4;
            }
        }
    }

    /**
     * Tutorial menu input. Confirm enters state 26 with Script.step set from subIndex (0, 4 or 6),
     * key 18 returns to state 4, and the cursor stops at 0 and 2.
     */
    public static void updateTutorialMenu() {
        if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(5) || GameConfig.isKeyPressed(17)) {
            GameConfig.setState((byte)26);
            switch (GameMenu.subIndex) {
                case 0 -> Script.step = 0;
                case 1 -> Script.step = 4;
                case 2 -> Script.step = 6;
            }
        }
        else if (GameConfig.isKeyPressed(18)) {
            GameConfig.setState((byte)4);
        }
        if (GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2)) {
            --GameMenu.subIndex;
            if (GameMenu.subIndex < 0) {
                GameMenu.subIndex = 0;
            }
        }
        else if (GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8)) {
            ++GameMenu.subIndex;
            if (GameMenu.subIndex > 2) {
                GameMenu.subIndex = 2;
            }
        }
    }

    /**
     * Mode-select input. Confirm clears the play clock and routes by page: page 0 goes to state 19
     * with piece table 0 and page 1 to state 21 with table 3, both starting at level 0; page 2
     * goes to state 7 with table 0, page 3 to state 17 with table 2, and page 4 to state 20.
     */
    public static void updateModeSelect() {
        if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(5) || GameConfig.isKeyPressed(17)) {
            GameScreen.tickCounter = 0L;
            GameScreen.nextLevel = 0;
            switch (GameMenu.pageIndex) {
                case 0, 1 -> {
                    switch (GameMenu.pageIndex) {
                        case 0 -> {
                            GameMenu.setIndex = 0;
                            GameConfig.setState((byte)19);
                        }
                        case 1 -> {
                            GameMenu.setIndex = 3;
                            GameConfig.setState((byte)21);
                        }
                    }
                    GameMenu.levelId = 0;
                }
                case 2 -> {
                    GameMenu.setIndex = 0;
                    GameConfig.setState((byte)7);
                }
                case 3 -> {
                    GameMenu.setIndex = 2;
                    GameConfig.setState((byte)17);
                }
                case 4 -> GameConfig.setState((byte)20);
            }
        }
        else if (GameConfig.isKeyPressed(18)) {
            GameConfig.setState((byte)4);
        }
        // Up and down walk the rows 0/1, 2/3 and 4 as a loop: up from 0 or 1 jumps to 4, and down
        // from 4 returns to 0. Leaving page 4 always lands on page 2 or 0, the left column.
        if (GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2)) {
            if (GameMenu.pageIndex == 0 || GameMenu.pageIndex == 1) {
                GameMenu.pageIndex = 4;
            }
            else if (GameMenu.pageIndex == 2 || GameMenu.pageIndex == 3) {
                GameMenu.pageIndex -= 2;
            }
            else if (GameMenu.pageIndex == 4) {
                GameMenu.pageIndex = 2;
            }
        }
        else if (GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8)) {
            if (GameMenu.pageIndex == 0 || GameMenu.pageIndex == 1) {
                GameMenu.pageIndex += 2;
            }
            else if (GameMenu.pageIndex == 2 || GameMenu.pageIndex == 3) {
                GameMenu.pageIndex = 4;
            }
            else if (GameMenu.pageIndex == 4) {
                GameMenu.pageIndex = 0;
            }
        }
        else if (GameConfig.isKeyPressed(12) || GameConfig.isKeyPressed(6)) {
            if (GameMenu.pageIndex == 0 || GameMenu.pageIndex == 2) {
                ++GameMenu.pageIndex;
            }
            else if (GameMenu.pageIndex == 1 || GameMenu.pageIndex == 3) {
                --GameMenu.pageIndex;
            }
        }
        else if (GameConfig.isKeyPressed(10) || GameConfig.isKeyPressed(4)) {
            if (GameMenu.pageIndex == 0 || GameMenu.pageIndex == 2) {
                ++GameMenu.pageIndex;
            }
            else if (GameMenu.pageIndex == 1 || GameMenu.pageIndex == 3) {
                --GameMenu.pageIndex;
            }
        }
    }

    /**
     * Copies the settings of level levelId from Level's tables. Minutes become seconds, so a
     * 3-minute level sets timeLimit and remainingTime to 180. The theme table is offset by 3, so a
     * stored theme 5 gives levelIndex 2.
     */
    private static void loadLevelData() {
        GameMenu.setIndex = Level.levelSets[GameMenu.levelId];
        GameScreen.targetScore = Level.levelTargetScores[GameMenu.levelId];
        GameScreen.timeLimit = Level.levelMinutes[GameMenu.levelId] * 60;
        GameScreen.remainingTime = Level.levelMinutes[GameMenu.levelId] * 60;
        GameScreen.pendingCount = Level.levelTargets[GameMenu.levelId];
        GameMenu.selectedMode = Level.levelModes[GameMenu.levelId];
        GameMenu.levelIndex = Level.levelThemes[GameMenu.levelId] - 3;
    }

    /**
     * Level-list input. Confirm and back are only read when no move is pending. A move onto a cell
     * whose state is 0 is undone, so the cursor stays put, and a move past an edge wraps only if
     * the cell on the far edge is open.
     */
    public final void updateLevelList() {
        if (GameMenu.moveDirection == -1) {
            if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(5) || GameConfig.isKeyPressed(17)) {
                GameMenu.levelId = (short)(GameMenu.listCol + GameMenu.listRow * 5);
                // Level 0 plays the story intro first until the tutorial is marked done: the
                // sequence is reset and state 28 begins.
                if (!LevelData.tutorialDone && GameMenu.levelId == 0) {
                    GameConfig.setState((byte)28);
                    this.resetSequence();
                }
                else {
                    loadLevelData();
                    loadPieceTypes();
                    GameConfig.setState((byte)6);
                    GameMenu.moveDirection = -1;
                }
            }
            else if (GameConfig.isKeyPressed(18)) {
                GameConfig.setState((byte)18);
                GameMenu.moveDirection = -1;
            }
        }
        // Example: at row 0, column 2, up checks levelStates[17]. If that cell is open, the cursor
        // wraps to row 3 with move code 0; otherwise it stays on row 0. listRow is a byte, so it
        // can briefly hold -1.
        if (GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2)) {
            --GameMenu.listRow;
            if (GameMenu.listRow < 0) {
                if (LevelData.levelStates[15 + GameMenu.listCol] != 0) {
                    GameMenu.listRow = 3;
                    GameMenu.moveDirection = 0;
                    return;
                }
                GameMenu.listRow = 0;
            }
            else if (LevelData.levelStates[GameMenu.listRow * 5 + GameMenu.listCol] == 0) {
                ++GameMenu.listRow;
            }
            else {
                GameMenu.moveDirection = 1;
            }
        }
        else if (GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8)) {
            ++GameMenu.listRow;
            if (GameMenu.listRow > 3) {
                if (LevelData.levelStates[0 + GameMenu.listCol] != 0) {
                    GameMenu.listRow = 0;
                    GameMenu.moveDirection = 2;
                    return;
                }
                GameMenu.listRow = 3;
            }
            else if (LevelData.levelStates[GameMenu.listRow * 5 + GameMenu.listCol] == 0) {
                --GameMenu.listRow;
            }
            else {
                GameMenu.moveDirection = 3;
            }
        }
        else if (GameConfig.isKeyPressed(12) || GameConfig.isKeyPressed(6)) {
            // Right wraps to column 0 only if levelStates[row*5] is open. A step onto a locked
            // cell is undone with --listCol.
            ++GameMenu.listCol;
            if (GameMenu.listCol > 4) {
                if (LevelData.levelStates[GameMenu.listRow * 5] != 0) {
                    GameMenu.listCol = 0;
                    GameMenu.moveDirection = 4;
                    return;
                }
                GameMenu.listCol = 4;
            }
            else if (LevelData.levelStates[GameMenu.listRow * 5 + GameMenu.listCol] == 0) {
                --GameMenu.listCol;
            }
            else {
                GameMenu.moveDirection = 5;
            }
        }
        else if (GameConfig.isKeyPressed(10) || GameConfig.isKeyPressed(4)) {
            --GameMenu.listCol;
            if (GameMenu.listCol < 0) {
                if (LevelData.levelStates[GameMenu.listRow * 5 + 4] != 0) {
                    GameMenu.listCol = 4;
                    GameMenu.moveDirection = 6;
                    return;
                }
                GameMenu.listCol = 0;
            }
            else if (LevelData.levelStates[GameMenu.listRow * 5 + GameMenu.listCol] == 0) {
                ++GameMenu.listCol;
            }
            else {
                GameMenu.moveDirection = 7;
            }
        }
    }

    /**
     * Board list input. Every cell can be chosen, and moves wrap freely on both axes. Confirm
     * starts the board with mode 0.
     */
    public final void updateBoardList() {
        if (GameMenu.moveDirection == -1) {
            if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(5) || GameConfig.isKeyPressed(17)) {
                // Only levelId and mode 0 are set here before state 6.
                GameMenu.levelId = (short)(GameMenu.gridCol + GameMenu.gridRow * 5);
                selectedMode = 0;
                GameConfig.setState((byte)6);
                GameMenu.moveDirection = -1;
            }
            else if (GameConfig.isKeyPressed(18)) {
                GameConfig.setState((byte)18);
                GameMenu.moveDirection = -1;
            }
        }
        if (GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2)) {
            --GameMenu.gridRow;
            if (GameMenu.gridRow < 0) {
                GameMenu.gridRow = 3;
                GameMenu.moveDirection = 0;
            }
            else {
                GameMenu.moveDirection = 1;
            }
        }
        else if (GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8)) {
            ++GameMenu.gridRow;
            if (GameMenu.gridRow > 3) {
                GameMenu.gridRow = 0;
                GameMenu.moveDirection = 2;
            }
            else {
                GameMenu.moveDirection = 3;
            }
        }
        else if (GameConfig.isKeyPressed(12) || GameConfig.isKeyPressed(6)) {
            ++GameMenu.gridCol;
            if (GameMenu.gridCol > 4) {
                GameMenu.gridCol = 0;
                GameMenu.moveDirection = 4;
            }
            else {
                GameMenu.moveDirection = 5;
            }
        }
        else if (GameConfig.isKeyPressed(10) || GameConfig.isKeyPressed(4)) {
            --GameMenu.gridCol;
            if (GameMenu.gridCol < 0) {
                GameMenu.gridCol = 4;
                GameMenu.moveDirection = 6;
            }
            else {
                GameMenu.moveDirection = 7;
            }
        }
    }

    /**
     * Survival options input. optionIndex 0..6 cycles with wrap. Confirm on 0..5 stores mode or
     * speed. Confirm on 6 turns them into setIndex and pendingCount, then enters state 30.
     */
    public static void updateSurvivalOptions() {
        if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(5) || GameConfig.isKeyPressed(17)) {
            if (GameMenu.optionIndex < 6) {
                switch (GameMenu.optionIndex) {
                    case 0 -> GameMenu.modeFlag = 0;
                    case 1, 2, 3, 4 -> GameMenu.speedLevel = (byte)(GameMenu.optionIndex - 1);
                    case 5 -> GameMenu.modeFlag = 1;
                }
            }
            else {
                // Start maps the stored choices. modeFlag 0 gives piece table 2 and 1 gives table
                // 1, and speed rows 0..3 give pendingCount 100, 80, 70 and 60 in label order.
                switch (GameMenu.modeFlag) {
                    case 0 -> GameMenu.setIndex = 2;
                    case 1 -> GameMenu.setIndex = 1;
                }
                switch (GameMenu.speedLevel) {
                    case 0 -> GameScreen.pendingCount = 100;
                    case 1 -> GameScreen.pendingCount = 80;
                    case 2 -> GameScreen.pendingCount = 70;
                    case 3 -> GameScreen.pendingCount = 60;
                }
                GameConfig.setState((byte)30);
            }
        }
        // Key 18 is checked on its own, after the confirm handling.
        if (GameConfig.isKeyPressed(18)) {
            GameConfig.setState((byte)18);
        }
        if (GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2)) {
            --GameMenu.optionIndex;
            if (GameMenu.optionIndex < 0) {
                GameMenu.optionIndex = 6;
            }
        }
        else if (GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8)) {
            ++GameMenu.optionIndex;
            if (GameMenu.optionIndex > 6) {
                GameMenu.optionIndex = 0;
            }
        }
    }

    /**
     * Awards input, ignored entirely while an upload runs. An open network prompt takes the keys
     * once its timer has finished. Otherwise the first matching key moves the 5x4 cursor with
     * wrap, starts an upload, or leaves.
     */
    public final void updateAwards() {
        if (!GameConfig.onlineService.uploading) {
            if (GameMenu.networkPromptOpen) {
                advanceDialogTimer();
                if (!isDialogTimerDone()) {
                    return;
                }
                if (GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(5)) {
                    GameConfig.onlineService.loginAndLoadAsync();
                    GameMenu.networkPromptOpen = false;
                    GameMenu.dialogTimer = 0;
                }
                else if (GameConfig.isKeyPressed(18)) {
                    GameMenu.networkPromptOpen = false;
                    GameMenu.dialogTimer = 0;
                }
            }
            else if (GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2)) {
                --this.menuRow;
                if (this.menuRow < 0) {
                    this.menuRow = 4;
                }
            }
            else if (GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8)) {
                ++this.menuRow;
                if (this.menuRow > 4) {
                    this.menuRow = 0;
                }
            }
            else if (GameConfig.isKeyPressed(10) || GameConfig.isKeyPressed(4)) {
                --this.menuCol;
                if (this.menuCol < 0) {
                    this.menuCol = 3;
                }
            }
            else if (GameConfig.isKeyPressed(12) || GameConfig.isKeyPressed(6)) {
                ++this.menuCol;
                if (this.menuCol > 3) {
                    this.menuCol = 0;
                }
            }
            else if (GameConfig.isKeyPressed(15)) {
                GameConfig.resetKeys();
                if (!GameConfig.onlineService.uploading) {
                    if (!GameConfig.onlineService.isAvailable()) {
                        GameMenu.networkPromptOpen = true;
                    }
                    else {
                        GameConfig.onlineService.uploadStep = 0;
                        GameConfig.onlineService.uploading = true;
                    }
                }
            }
            else if (GameConfig.isKeyPressed(17)) {
                // Keys 17 and 18 both return to the previous state.
                GameConfig.setState(GameConfig.previousState);
            }
            else if (GameConfig.isKeyPressed(18)) {
                GameConfig.setState(GameConfig.previousState);
            }
        }
    }

    /**
     * Rebirth options input. See drawThemeOptions for the position map. Up from the top
     * row goes to start (14); down from the bottom row steps into 6 and onward; 6 and 7 and the
     * slot column jump sideways to each other. Confirm stores the choice for the current group, or
     * on 14 applies pieces and time and starts play.
     */
    public final void updateThemeOptions() {
        switch (GameMenu.cursorPosition) {
            case 0, 1, 2, 3, 4, 5 -> {
                if (GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(5)) {
                    GameMenu.levelIndex = GameMenu.cursorPosition;
                }
                else if (GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2)) {
                    // Up from the top row jumps to the start button (14). From the bottom row it
                    // moves up three places to the same column.
                    if (GameMenu.cursorPosition >= 0 && GameMenu.cursorPosition < 3) {
                        GameMenu.cursorPosition = 14;
                    }
                    else if (GameMenu.cursorPosition >= 3 && GameMenu.cursorPosition < 6) {
                        GameMenu.cursorPosition -= 3;
                    }
                }
                else if (GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8)) {
                    if (GameMenu.cursorPosition >= 0 && GameMenu.cursorPosition < 3) {
                        GameMenu.cursorPosition += 3;
                    }
                    else if (GameMenu.cursorPosition >= 3 && GameMenu.cursorPosition < 6) {
                        ++GameMenu.cursorPosition;
                    }
                }
                else if (GameConfig.isKeyPressed(10) || GameConfig.isKeyPressed(4)) {
                    // Left and right wrap within the row: left from 0 goes to 2, and right from 5
                    // goes to 3.
                    if (GameMenu.cursorPosition >= 0 && GameMenu.cursorPosition < 3) {
                        if (GameMenu.cursorPosition == 0) {
                            GameMenu.cursorPosition = 2;
                        }
                        else {
                            --GameMenu.cursorPosition;
                        }
                    }
                    else if (GameMenu.cursorPosition >= 3 && GameMenu.cursorPosition < 6) {
                        if (GameMenu.cursorPosition == 3) {
                            GameMenu.cursorPosition = 5;
                        }
                        else {
                            --GameMenu.cursorPosition;
                        }
                    }
                }
                else if (GameConfig.isKeyPressed(12) || GameConfig.isKeyPressed(6)) {
                    if (GameMenu.cursorPosition >= 0 && GameMenu.cursorPosition < 3) {
                        if (GameMenu.cursorPosition == 2) {
                            GameMenu.cursorPosition = 0;
                        }
                        else {
                            ++GameMenu.cursorPosition;
                        }
                    }
                    else if (GameMenu.cursorPosition >= 3 && GameMenu.cursorPosition < 6) {
                        if (GameMenu.cursorPosition == 5) {
                            GameMenu.cursorPosition = 3;
                        }
                        else {
                            ++GameMenu.cursorPosition;
                        }
                    }
                }
            }
            case 6, 7 -> {
                if (GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(5)) {
                    GameMenu.selectedMode = GameMenu.cursorPosition - 6;
                }
                else if (GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2)) {
                    // Up from mode button 6 returns to theme 5 and from 7 to 6. Down goes 6, 7,
                    // then the start button.
                    switch (GameMenu.cursorPosition) {
                        case 6 -> GameMenu.cursorPosition = 5;
                        case 7 -> GameMenu.cursorPosition = 6;
                    }
                }
                else if (GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8)) {
                    switch (GameMenu.cursorPosition) {
                        case 6 -> GameMenu.cursorPosition = 7;
                        case 7 -> GameMenu.cursorPosition = 14;
                    }
                }
                else if (GameConfig.isKeyPressed(10) || GameConfig.isKeyPressed(4)) {
                    // Either sideways key jumps from the mode buttons to the top of the slot
                    // column, and back.
                    GameMenu.cursorPosition = 9;
                }
                else if (GameConfig.isKeyPressed(12) || GameConfig.isKeyPressed(6)) {
                    GameMenu.cursorPosition = 9;
                }
            }
            case 9, 10, 11, 12, 13 -> {
                if (GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(5)) {
                    GameMenu.slotIndex = GameMenu.cursorPosition - 9;
                }
                else if (GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2)) {
                    // Up from the top slot returns to theme 5. Down from slot 13 reaches the start
                    // button, 14.
                    if (GameMenu.cursorPosition == 9) {
                        GameMenu.cursorPosition = 5;
                    }
                    else {
                        --GameMenu.cursorPosition;
                    }
                }
                else if (GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8)) {
                    ++GameMenu.cursorPosition;
                }
                else if (GameConfig.isKeyPressed(10) || GameConfig.isKeyPressed(4)) {
                    GameMenu.cursorPosition = 6;
                }
                else if (GameConfig.isKeyPressed(12) || GameConfig.isKeyPressed(6)) {
                    GameMenu.cursorPosition = 6;
                }
            }
            case 14 -> {
                if (GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(5)) {
                    loadPieceTypes();
                    // Rebirth has no score target: a story level's target must not decide its end.
                    GameScreen.targetScore = -1L;
                    // Level.timeLimits entries are multiplied by 60, like levelMinutes in
                    // loadLevelData. An entry of -1 is kept as -1 in timeLimit.
                    if (Level.timeLimits[GameMenu.slotIndex] != -1) {
                        GameScreen.timeLimit = Level.timeLimits[GameMenu.slotIndex] * 60;
                    }
                    else {
                        GameScreen.timeLimit = -1;
                    }
                    GameScreen.remainingTime = Level.timeLimits[GameMenu.slotIndex] * 60;
                    GameConfig.setState((byte)6);
                }
                else if (GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2)) {
                    // Up from the start button goes to 13, the last slot. Down wraps to theme 0.
                    --GameMenu.cursorPosition;
                }
                else if (GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8)) {
                    GameMenu.cursorPosition = 0;
                }
            }
        }
        if (GameConfig.isKeyPressed(18)) {
            GameConfig.setState((byte)18);
        }
    }

    /**
     * Same cursor logic as updateThemeOptions, but back returns to state 17.
     */
    public final void updateSurvivalThemeOptions() {
        switch (GameMenu.cursorPosition) {
            case 0, 1, 2, 3, 4, 5 -> {
                if (GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(5)) {
                    GameMenu.levelIndex = GameMenu.cursorPosition;
                }
                else if (GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2)) {
                    if (GameMenu.cursorPosition >= 0 && GameMenu.cursorPosition < 3) {
                        GameMenu.cursorPosition = 14;
                    }
                    else if (GameMenu.cursorPosition >= 3 && GameMenu.cursorPosition < 6) {
                        GameMenu.cursorPosition -= 3;
                    }
                }
                else if (GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8)) {
                    if (GameMenu.cursorPosition >= 0 && GameMenu.cursorPosition < 3) {
                        GameMenu.cursorPosition += 3;
                    }
                    else if (GameMenu.cursorPosition >= 3 && GameMenu.cursorPosition < 6) {
                        ++GameMenu.cursorPosition;
                    }
                }
                else if (GameConfig.isKeyPressed(10) || GameConfig.isKeyPressed(4)) {
                    if (GameMenu.cursorPosition >= 0 && GameMenu.cursorPosition < 3) {
                        if (GameMenu.cursorPosition == 0) {
                            GameMenu.cursorPosition = 2;
                        }
                        else {
                            --GameMenu.cursorPosition;
                        }
                    }
                    else if (GameMenu.cursorPosition >= 3 && GameMenu.cursorPosition < 6) {
                        if (GameMenu.cursorPosition == 3) {
                            GameMenu.cursorPosition = 5;
                        }
                        else {
                            --GameMenu.cursorPosition;
                        }
                    }
                }
                else if (GameConfig.isKeyPressed(12) || GameConfig.isKeyPressed(6)) {
                    if (GameMenu.cursorPosition >= 0 && GameMenu.cursorPosition < 3) {
                        if (GameMenu.cursorPosition == 2) {
                            GameMenu.cursorPosition = 0;
                        }
                        else {
                            ++GameMenu.cursorPosition;
                        }
                    }
                    else if (GameMenu.cursorPosition >= 3 && GameMenu.cursorPosition < 6) {
                        if (GameMenu.cursorPosition == 5) {
                            GameMenu.cursorPosition = 3;
                        }
                        else {
                            ++GameMenu.cursorPosition;
                        }
                    }
                }
            }
            case 6, 7 -> {
                if (GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(5)) {
                    GameMenu.selectedMode = GameMenu.cursorPosition - 6;
                }
                else if (GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2)) {
                    switch (GameMenu.cursorPosition) {
                        case 6 -> GameMenu.cursorPosition = 5;
                        case 7 -> GameMenu.cursorPosition = 6;
                    }
                }
                else if (GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8)) {
                    switch (GameMenu.cursorPosition) {
                        case 6 -> GameMenu.cursorPosition = 7;
                        case 7 -> GameMenu.cursorPosition = 14;
                    }
                }
                else if (GameConfig.isKeyPressed(10) || GameConfig.isKeyPressed(4)) {
                    GameMenu.cursorPosition = 9;
                }
                else if (GameConfig.isKeyPressed(12) || GameConfig.isKeyPressed(6)) {
                    GameMenu.cursorPosition = 9;
                }
            }
            case 9, 10, 11, 12, 13 -> {
                if (GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(5)) {
                    GameMenu.slotIndex = GameMenu.cursorPosition - 9;
                }
                else if (GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2)) {
                    if (GameMenu.cursorPosition == 9) {
                        GameMenu.cursorPosition = 5;
                    }
                    else {
                        --GameMenu.cursorPosition;
                    }
                }
                else if (GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8)) {
                    ++GameMenu.cursorPosition;
                }
                else if (GameConfig.isKeyPressed(10) || GameConfig.isKeyPressed(4)) {
                    GameMenu.cursorPosition = 6;
                }
                else if (GameConfig.isKeyPressed(12) || GameConfig.isKeyPressed(6)) {
                    GameMenu.cursorPosition = 6;
                }
            }
            case 14 -> {
                if (GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(5)) {
                    loadPieceTypes();
                    if (Level.timeLimits[GameMenu.slotIndex] != -1) {
                        GameScreen.timeLimit = Level.timeLimits[GameMenu.slotIndex] * 60;
                    }
                    else {
                        GameScreen.timeLimit = -1;
                    }
                    GameScreen.remainingTime = Level.timeLimits[GameMenu.slotIndex] * 60;
                    GameConfig.setState((byte)6);
                }
                else if (GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2)) {
                    --GameMenu.cursorPosition;
                }
                else if (GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8)) {
                    GameMenu.cursorPosition = 0;
                }
            }
        }
        if (GameConfig.isKeyPressed(18)) {
            GameConfig.setState((byte)17);
        }
    }

    /**
     * Main-menu input. With the dialog open, keys wait until the dialog has grown; confirm then
     * acts on the item that opened it, and back just closes it.
     */
    public final void updateMainMenu() {
        if (GameMenu.confirmPending) {
            advanceDialogTimer();
            if (!isDialogTimerDone()) {
                return;
            }
            if (GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(5)) {
                switch (GameMenu.selectedItem) {
                    case 1 -> {
                        // The service was unavailable when the dialog opened, so login is started
                        // before the service page opens.
                        GameConfig.onlineService.loginAndLoadAsync();
                        GameConfig.onlineService.openGameCenter();
                    }
                    case 2 -> {
                        GameConfig.onlineService.loginAndLoadAsync();
                        GameConfig.onlineService.openMoreGames();
                    }
                    case 8 -> GameConfig.setState((byte)15);
                }
                GameMenu.confirmPending = false;
                GameMenu.dialogTimer = 0;
            }
            else if (GameConfig.isKeyPressed(18)) {
                GameMenu.confirmPending = false;
                GameMenu.dialogTimer = 0;
            }
            // Up and down do not move the selection under the open dialog.
            return;
        }
        else if (GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(5)) {
            // Item 0 goes to state 18. Items 1 and 2 open the service pages directly when the
            // service is available and otherwise ask first. Items 4..7 go to states 27, 8, 9 and
            // 13, and item 8 asks before going to state 15.
            switch (GameMenu.selectedItem) {
                case 0 -> GameConfig.setState((byte)18);
                case 1 -> {
                    if (!GameConfig.onlineService.isAvailable()) {
                        GameMenu.confirmPending = true;
                    }
                    else {
                        GameConfig.onlineService.openGameCenter();
                    }
                }
                case 2 -> {
                    if (!GameConfig.onlineService.isAvailable()) {
                        GameMenu.confirmPending = true;
                    }
                    else {
                        GameConfig.onlineService.openMoreGames();
                    }
                }
                case 3 -> {
                    try {
                        // Item 3 passes a fixed URL to MIDlet.platformRequest and prints the trace
                        // if no handler accepts it. The game exits in either case.
                        GameConfig.midlet.platformRequest("http://portal.example/gcomm1/portal/spchannel.do?url=http://wap.example/wap/s.do?j=3channel");
                    }
                    catch (ConnectionNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    GameConfig.exitGame();
                }
                case 4 -> GameConfig.setState((byte)27);
                case 5 -> GameConfig.setState((byte)8);
                case 6 -> GameConfig.setState((byte)9);
                case 7 -> GameConfig.setState((byte)13);
                case 8 -> GameMenu.confirmPending = true;
            }
        }
        else {
            GameConfig.isKeyPressed(18);
        }
        // The cursor wraps over mainMenuItems, so adding items needs no change here.
        if (GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2)) {
            --GameMenu.selectedItem;
            if (GameMenu.selectedItem < 0) {
                GameMenu.selectedItem = GameResources.mainMenuItems.length - 1;
            }
        }
        else if (GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8)) {
            ++GameMenu.selectedItem;
            if (GameMenu.selectedItem > GameResources.mainMenuItems.length - 1) {
                GameMenu.selectedItem = 0;
            }
        }
    }

    /**
     * Soft-key label in the bottom-left corner: a 37x25 button image with its text anchored
     * BOTTOM|LEFT, 7 px in and 2 px above the bottom.
     */
    public static void drawConfirmButton(final Graphics g) {
        ImageUtil.drawRegionPart(g, GameResources.uiImages[31], 0, 0, 37, 25, 0, 0, 320, 36);
        TextRenderer.setColor(0);
        TextRenderer.drawText(g, 12, "\u786e\u5b9a", 7, GameConfig.screenHeight - 2, 36);
    }

    /**
     * Bottom-right counterpart of drawConfirmButton, anchored BOTTOM|RIGHT.
     */
    public static void drawBackButton(final Graphics g) {
        ImageUtil.drawRegionPart(g, GameResources.uiImages[31], 0, 0, 37, 25, 0, 240, 320, 40);
        TextRenderer.setColor(0);
        TextRenderer.drawText(g, 12, "\u8fd4\u56de", GameConfig.screenWidth - 7, GameConfig.screenHeight - 2, 40);
    }

    /**
     * Same button as drawConfirmButton with another label, set 12 px in.
     */
    public static void drawYesButton(final Graphics g) {
        ImageUtil.drawRegionPart(g, GameResources.uiImages[31], 0, 0, 37, 25, 0, 0, 320, 36);
        TextRenderer.setColor(0);
        TextRenderer.drawText(g, 12, "\u662f", 12, GameConfig.screenHeight - 2, 36);
    }

    /**
     * Bottom-right counterpart of drawYesButton.
     */
    public static void drawNoButton(final Graphics g) {
        ImageUtil.drawRegionPart(g, GameResources.uiImages[31], 0, 0, 37, 25, 0, 240, 320, 40);
        TextRenderer.setColor(0);
        TextRenderer.drawText(g, 12, "\u5426", GameConfig.screenWidth - 12, GameConfig.screenHeight - 2, 40);
    }

    /**
     * Sets the clip to the w x h area from the origin and fills it. That clip stays in place for
     * the rest of the frame.
     */
    private static void clearScreen(final Graphics g, final int x, final int y, final int w, final int h) {
        g.setClip(0, 0, w, h);
        g.setColor(16777215);
        g.fillRect(0, 0, w, h);
    }

    /**
     * Returns true once duration milliseconds have passed since stateStartTime. It keeps returning
     * true until drawIntroFlash clears timerExpired.
     */
    private boolean hasElapsed(final long duration) {
        if (System.currentTimeMillis() - this.stateStartTime >= duration) {
            this.timerExpired = true;
        }
        return this.timerExpired;
    }

    /**
     * Arms drawIntroFlash to restart its stopwatch on its next frame. The zero start time is never
     * measured, because the restart happens before hasElapsed is called.
     */
    public final void resetTimer() {
        this.timerExpired = true;
        this.stateStartTime = 0L;
    }

    /**
     * Growing text box centred on x cx at y 282: a fill, edge tiles, four corner images, and two
     * icons once fully grown. At animStep 2 it is 130x30, with its top-left at (cx-65, 267).
     */
    private static void drawDialogBox(final Graphics g, final int cx, final int cy) {
        final int spkX = cx + 55;
        final int actX = cx + 80;
        final int y = 282;
        final int diaX = cx;
        // animStep at or past the table end uses the last entry, 230x75.
        final int width = (GameMenu.animStep < GameMenu.widthSteps.length) ? GameMenu.widthSteps[GameMenu.animStep] : GameMenu.widthSteps[GameMenu.animStep - 1];
        final int height = (GameMenu.animStep < GameMenu.heightSteps.length) ? GameMenu.heightSteps[GameMenu.animStep] : GameMenu.heightSteps[GameMenu.animStep - 1];
        final int left = diaX - (width >> 1);
        final int top = y - (height >> 1);
        g.setColor(9502718);
        resetClip(g);
        g.fillRect(left, top, width, height);
        drawTiledImageFrame(g, GameResources.uiImages[29], left, top, width, height);
        final Image corner = GameResources.uiImages[30];
        // The corner images are clipped to the box so they do not spill outside while it is small.
        g.setClip(left, top, width, height);
        g.drawImage(corner, left, top, 20);
        ImageUtil.drawTransformed(g, corner, left + width, top, 5, 24);
        ImageUtil.drawTransformed(g, corner, left, top + height, 6, 36);
        ImageUtil.drawTransformed(g, corner, left + width, top + height, 3, 40);
        // The icons appear only once the growth has finished, 55 and 80 px right of centre and 20
        // px below y.
        if (isDialogDone()) {
            final int spkY = y + 20;
            g.drawImage(GameResources.uiImages[27], spkX, spkY - GameResources.uiImages[27].getHeight() / 3 * 0, 20);
            final int actY = y + 20;
            g.drawImage(GameResources.uiImages[28], actX, actY - GameResources.uiImages[28].getHeight() / 3 * 0, 20);
        }
        resetClip(g);
    }

    /**
     * True once animStep has reached widthSteps.length, the fully grown size.
     */
    private static boolean isDialogDone() {
        if (GameMenu.animStep >= GameMenu.widthSteps.length) {
            return true;
        }
        return false;
    }

    /**
     * Draws the text dialog for the current mode. Text starts at the top-left of the boxWidth x
     * boxHeight area centred on (cx, 282), which is 100 px left and 23 px up.
     */
    public static void drawTextDialog(final Graphics g) {
        final int cx = GameConfig.screenWidth >> 1;
        final int cy = 282;
        final int textX = cx - (GameMenu.boxWidth >> 1);
        final int textY = cy - (GameMenu.boxHeight >> 1) + 2;
        switch (GameMenu.textMode) {
            case 0 -> drawDialogBox(g, cx, 282);
            case 1 -> {
                drawDialogBox(g, cx, 282);
                TextRenderer.setColor(1148074);
                final String allText = GameMenu.textLines[GameMenu.lineIndex];
                int colCount;
                // In typing mode the characters flow into a grid colCount wide, the smaller of the
                // page length and boxWidth/charWidth. With charWidth 12 that is 16 columns, so
                // character 20 goes to column 4 of row 1.
                if (allText.length() > GameMenu.boxWidth / GameConfig.charWidth) {
                    colCount = GameMenu.boxWidth / GameConfig.charWidth;
                }
                else {
                    colCount = allText.length();
                }
                for (int i = 0; i < GameMenu.charIndex; ++i) {
                    final int colX = i % colCount * GameConfig.charWidth;
                    final int rowY = i / colCount * GameConfig.fontHeight;
                    TextRenderer.drawText(g, 12, "" + allText.charAt(i), textX + colX, textY + rowY, 20);
                }
            }
            case 2 -> {
                drawDialogBox(g, cx, 282);
                TextRenderer.setColor(1148074);
                // Mode 2 draws the whole page wrapped to boxWidth.
                drawWrappedText(g, GameMenu.textLines[GameMenu.lineIndex], textX, textY, GameMenu.boxWidth, 20);
            }
            case 3 -> drawDialogBox(g, cx, 282);
        }
    }

    /**
     * Restart confirmation. After the dialog has grown, confirm closes it and restarts play in
     * state 6 with a cleared clock; key 18 only closes it.
     */
    public static void updateRestartDialog() {
        advanceDialogTimer();
        if (!isDialogTimerDone()) {
            return;
        }
        if (GameConfig.isKeyPressed(5) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(14)) {
            GameScreen.closeDialog();
            GameConfig.setState((byte)6);
            GameScreen.tickCounter = 0L;
            GameScreen.nextLevel = 0;
        }
        else if (GameConfig.isKeyPressed(18)) {
            GameScreen.closeDialog();
        }
    }

    /**
     * Advances the text dialog by one step per call.
     */
    public static void updateDialogTextLines() {
        switch (GameMenu.textMode) {
            case 0 -> {
                // Mode 0 grows the box. Once it is full, typing starts from the first page, and
                // the keys are cleared so the press that led here does not skip the text.
                if (++GameMenu.animStep >= GameMenu.widthSteps.length) {
                    GameMenu.animStep = GameMenu.widthSteps.length;
                }
                if (isDialogDone()) {
                    setMode(1);
                    GameConfig.resetKeys();
                    GameMenu.lineIndex = 0;
                    GameMenu.charIndex = 0;
                }
            }
            case 1 -> {
                // Mode 1 reveals one more character. Key 5 or 14 shows the rest of the page at
                // once. Key 0 jumps past the last page and tells Script to skip all, and mode 3
                // then closes the dialog.
                if (++GameMenu.charIndex < GameMenu.textLines[GameMenu.lineIndex].length()) {
                    if (GameConfig.isKeyPressed(5) || GameConfig.isKeyPressed(14)) {
                        if (GameMenu.charIndex < GameMenu.textLines[GameMenu.lineIndex].length()) {
                            GameMenu.charIndex = GameMenu.textLines[GameMenu.lineIndex].length();
                            setMode(2);
                        }
                    }
                    else if (GameConfig.isKeyPressed(0)) {
                        GameMenu.lineIndex = GameMenu.textLines.length;
                        setMode(3);
                        Script.skipAll();
                    }
                }
                else {
                    // The page is fully shown, so the dialog waits in mode 2.
                    GameMenu.charIndex = GameMenu.textLines[GameMenu.lineIndex].length();
                    setMode(2);
                }
            }
            case 2 -> {
                if (GameConfig.isKeyPressed(5) || GameConfig.isKeyPressed(14)) {
                    setMode(3);
                }
                else if (GameConfig.isKeyPressed(0)) {
                    GameMenu.lineIndex = GameMenu.textLines.length;
                    setMode(3);
                    Script.skipAll();
                }
            }
            case 3 -> {
                // Mode 3 moves to the next page and types it from its start. After the last page
                // the index returns to 0 and GameScreen closes the dialog; with three pages, that
                // happens when lineIndex reaches 3.
                ++GameMenu.lineIndex;
                GameMenu.charIndex = 0;
                if (GameMenu.lineIndex >= GameMenu.textLines.length) {
                    GameMenu.lineIndex = 0;
                    GameScreen.closeDialog();
                }
                else {
                    setMode(1);
                }
            }
        }
    }

    /**
     * Opens a rule text, where -1 means none. The text is split into pages that fit the text box,
     * GameScreen's dialog 1 is opened, and the box starts growing.
     */
    public static void loadText(final int index) {
        if (index == -1) {
            return;
        }
        GameMenu.textLines = wrapText(GameResources.ruleTexts[index], GameMenu.boxWidth, GameMenu.boxHeight, GameConfig.charWidth, GameConfig.fontHeight);
        GameScreen.openDialog(1);
        setMode(0);
    }

    /**
     * Only mode 0 needs extra setup: the growth restarts from the smallest size.
     */
    private static void setMode(final int mode) {
        GameMenu.textMode = mode;
        switch (mode) {
            case 0 -> GameMenu.animStep = 0;
        }
    }

    /**
     * Like clearScreen, but always for the whole screen.
     */
    private static void clearBackground(final Graphics g) {
        final int w = GameConfig.screenWidth;
        final int h = GameConfig.screenHeight;
        g.setColor(16777215);
        g.setClip(0, 0, w, h);
        g.fillRect(0, 0, w, h);
    }

    private static void resetClip(final Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Tiles img along the four edges of a box. Rows and columns both step by the image width, so
     * the tile is used as a square, and one extra tile per edge covers the remainder. The clip is
     * left on the box, so callers reset it.
     */
    private static void drawTiledImageFrame(final Graphics g, final Image img, final int x, final int y, final int w, final int h) {
        final int imgW = img.getWidth();
        final int cols = w / imgW + 1;
        final int rows = h / imgW + 1;
        g.setClip(x, y, w, h);
        for (int i = 0; i < cols; ++i) {
            g.drawImage(img, x + imgW * i, y, 20);
            ImageUtil.drawTransformed(g, img, x + imgW * i, y + h, 1, 36);
        }
        for (int j = 0; j < rows; ++j) {
            ImageUtil.drawTransformed(g, img, x, y + imgW * j, 6, 20);
            ImageUtil.drawTransformed(g, img, x + w, y + imgW * j, 5, 24);
        }
    }

    /**
     * Draws img at each corner of a box with a different transform per corner, clipped to the box.
     * The clip is left set.
     */
    private static void drawFrameCorners(final Graphics g, final Image img, final int x, final int y, final int w, final int h) {
        g.setClip(x, y, w, h);
        ImageUtil.drawTransformed(g, img, x, y, 3, 20);
        ImageUtil.drawTransformed(g, img, x + w, y, 6, 24);
        ImageUtil.drawTransformed(g, img, x, y + h, 5, 36);
        ImageUtil.drawTransformed(g, img, x + w, y + h, 0, 40);
    }

    /**
     * Splits text into pages of at most (width/charW)*maxRows characters and starts a new page at
     * each newline, which is consumed. A 200x50 box with 10-px characters and 16-px lines gives 20
     * columns times 3 rows, 60 characters per page. The first pass counts pages to size the array,
     * and the second pass fills them.
     */
    public static String[] wrapText(final String text, final int width, final int height, final int charW, final int lineH) {
        int maxRows = height / lineH;
        // A box shorter than one line still gets one row.
        if (maxRows <= 0) {
            maxRows = 1;
        }
        int charsPerPage = width / charW * maxRows;
        int totalLines = 0;
        int cursor = 0;
        final StringBuffer buf = new StringBuffer();
        int i = 1;
        for (int j = 0; j < text.length(); ++j) {
            if (i % charsPerPage == 0) {
                ++totalLines;
                i = 1;
            }
            else if (text.charAt(j) == '\n') {
                ++totalLines;
                i = 1;
            }
            else {
                ++i;
            }
        }
        if (i != 1) {
            ++totalLines;
        }
        final String[] list = new String[totalLines];
        for (int row = 0; row < list.length; ++row) {
            i = 1;
            while (i <= charsPerPage && cursor <= text.length() - 1) {
                if (text.charAt(cursor) == '\n') {
                    ++cursor;
                    break;
                }
                buf.append(text.charAt(cursor));
                ++cursor;
                ++i;
            }
            list[row] = buf.toString();
            buf.delete(0, buf.length());
        }
        return list;
    }

    /**
     * Draws text one character at a time in a grid maxWidth/charWidth columns wide, shifted for
     * the anchor like drawTextList but using the whole block. With 25 characters, maxWidth 200 and
     * charWidth 12, the block is 16 columns by 2 rows, and anchor 3 shifts it left 96 px and up
     * one font height.
     */
    public static void drawWrappedText(final Graphics g, final String text, final int x, final int y, final int maxWidth, final int align) {
        g.setFont(GameConfig.font);
        int offX = 0;
        int offY = 0;
        int colsPerRow = maxWidth / GameConfig.charWidth;
        int rows = 1;
        int cols;
        if (text.length() > colsPerRow) {
            cols = colsPerRow;
            if (text.length() % colsPerRow == 0) {
                rows = text.length() / colsPerRow;
            }
            else {
                rows = text.length() / colsPerRow + 1;
            }
        }
        else {
            cols = text.length();
        }
        switch (align) {
            case 20 -> offX = 0;
            case 3 -> {
                offX = cols * GameConfig.charWidth >> 1;
                offY = rows * GameConfig.fontHeight >> 1;
            }
            case 33 -> {
                offX = cols * GameConfig.charWidth >> 1;
                offY = GameConfig.fontHeight;
            }
            case 17 -> offX = cols * GameConfig.charWidth >> 1;
            case 24 -> offX = cols * GameConfig.charWidth;
        }
        // Empty text draws nothing: the loop does not run, so the zero column count is never used.
        for (int i = 0; i < text.length(); ++i) {
            final int cx = i % cols * GameConfig.charWidth;
            final int cy = i / cols * GameConfig.fontHeight;
            TextRenderer.drawText(g, 12, "" + text.charAt(i), x + cx - offX, y + cy - offY, 20);
        }
    }

    /**
     * End-of-tutorial dialog, growing with dialogTimer like the other centred dialogs.
     */
    public static void drawTutorialEnd(final Graphics g) {
        resetClip(g);
        g.setColor(16776960);
        drawDialogMessage(g, "\u6559\u5b66\u5173\u5361\u7ed3\u675f");
    }

    /**
     * Waits for the dialog to grow. Confirm then stops the music, goes to state 27 and clears
     * GameScreen's dialog flag.
     */
    public static void updateTutorialEnd() {
        Progress.stopMusic();
        advanceDialogTimer();
        if (!isDialogTimerDone()) {
            return;
        }
        if (GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5) || GameConfig.isKeyPressed(14)) {
            Progress.stopMusic();
            GameConfig.setState((byte)27);
            GameScreen.dialogOpen = false;
        }
    }

    /**
     * Same as updateTutorialEnd but leads to state 5.
     */
    public static void updateQuit() {
        advanceDialogTimer();
        if (!isDialogTimerDone()) {
            return;
        }
        if (GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5) || GameConfig.isKeyPressed(14)) {
            Progress.stopMusic();
            GameConfig.setState((byte)5);
            GameScreen.dialogOpen = false;
        }
    }

    /**
     * Draws a centred dialog frame sized from the tables at index, using the last entry once index
     * passes their end. With drawDialogMessage's tables, index 2 gives 140x55.
     */
    public static void drawDialogFrame(final Graphics g, final int style, final int cx, final int cy, final int[] wSteps, final int[] hSteps, final int index) {
        final int width = (index < wSteps.length) ? wSteps[index] : wSteps[wSteps.length - 1];
        final int height = (index < hSteps.length) ? hSteps[index] : hSteps[hSteps.length - 1];
        final int x = cx - (width >> 1);
        final int y = cy - (height >> 1);
        // the style argument is ignored; the filled frame style is always used
        final int frameStyle = 2;
        switch (frameStyle) {
            case 0 -> {
                drawTiledImageFrame(g, GameResources.uiImages[26], x, y, width, height);
                drawFrameCorners(g, GameResources.uiImages[25], x, y, width, height);
            }
            case 1 -> {
                g.setColor(245, 229, 175);
                resetClip(g);
                g.fillRect(x, y, width, height);
                drawTiledImageFrame(g, GameResources.uiImages[26], x, y, width, height);
                drawFrameCorners(g, GameResources.uiImages[25], x, y, width, height);
            }
            case 2 -> {
                g.setColor(245, 229, 175);
                resetClip(g);
                g.fillRect(x, y, width, height);
                drawTiledImageFrame(g, GameResources.uiImages[26], x, y, width, height);
                drawFrameCorners(g, GameResources.uiImages[25], x, y, width, height);
            }
            case 3 -> {
                resetClip(g);
                g.setColor(245, 229, 175);
                g.fillRect(x, y, width, height);
                drawTiledImageFrame(g, GameResources.uiImages[26], x, y, width, height);
                drawFrameCorners(g, GameResources.uiImages[25], x, y, width, height);
            }
            case 4 -> {
                resetClip(g);
                final Image img = GameResources.uiImages[26];
                g.setClip(x, y, width, height);
                g.drawImage(img, 0, 0, 20);
                ImageUtil.drawTransformed(g, img, GameConfig.screenWidth, 0, 3, 24);
            }
        }
    }

    /**
     * Centred dialog sized by dialogTimer, showing the message text only once it is fully open.
     * The text wraps at 185-30 = 155 px and is centred on the screen centre.
     */
    public static void drawDialogMessage(final Graphics g, final String message) {
        final int cx = GameConfig.screenWidth >> 1;
        final int cy = GameConfig.screenHeight >> 1;
        final int width = GameMenu.dialogRadii[GameMenu.dialogRadii.length - 1];
        drawDialogFrame(g, 2, cx, cy, GameMenu.dialogRadii, GameMenu.dialogSizes, GameMenu.dialogTimer);
        final int msgWidth = width - 10 - 20;
        TextRenderer.setColor(7620877);
        if (isDialogTimerDone()) {
            drawWrappedText(g, message, cx, cy, msgWidth, 3);
        }
        resetClip(g);
    }

    /**
     * Record dialog growing to 240x150. When open it shows an image 40 px above centre and
     * newRecordLines. That list goes through the shared instance's drawTextList, which also
     * replaces its itemCount and visibleRows.
     */
    public static void drawWinDialog(final Graphics g) {
        final int cx = GameConfig.screenWidth >> 1;
        final int cy = GameConfig.screenHeight >> 1;
        drawDialogFrame(g, 2, cx, cy, GameMenu.dialogWidths, GameMenu.dialogHeights, GameMenu.dialogTimer);
        TextRenderer.setColor(7620877);
        if (isDialogTimerDone()) {
            ImageUtil.drawRegionPart(g, GameResources.uiImages[24], 0, 0, GameResources.uiImages[24].getWidth(), GameResources.uiImages[24].getHeight(), 0, cx, cy - 40, 3);
            GameMenu.getInstance().drawTextList(g, GameResources.newRecordLines, 40, cy - 10, 60, 20);
        }
        resetClip(g);
    }

    /**
     * Advances dialogTimer and caps it at dialogRadii.length (5), the point isDialogTimerDone
     * treats as open. The other size tables also hold five entries, so the cap is one past their
     * last index.
     */
    public static void advanceDialogTimer() {
        if (++GameMenu.dialogTimer >= GameMenu.dialogRadii.length) {
            GameMenu.dialogTimer = GameMenu.dialogRadii.length;
        }
    }

    public static boolean isDialogTimerDone() {
        if (GameMenu.dialogTimer >= GameMenu.dialogRadii.length) {
            return true;
        }
        return false;
    }

    /**
     * Lays one particle in each 16-px cell, with a random offset from ImageUtil.randomBelow and a
     * negative start delay; sizes start at 0. On a 240x320 screen that is 16 columns by 21 rows,
     * 336 particles.
     */
    private static void initParticles(final int style) {
        GameMenu.particleCols = GameConfig.screenWidth / GameMenu.particleSize + 1;
        GameMenu.particleRows = GameConfig.screenHeight / GameMenu.particleSize + 1;
        GameMenu.particles = new int[GameMenu.particleCols * GameMenu.particleRows][4];
        for (int i = 0; i < GameMenu.particleRows; ++i) {
            for (int j = 0; j < GameMenu.particleCols; ++j) {
                GameMenu.particles[i * GameMenu.particleCols + j][0] = j * GameMenu.particleSize + ImageUtil.randomBelow(GameMenu.particleSize);
                GameMenu.particles[i * GameMenu.particleCols + j][1] = i * GameMenu.particleSize + ImageUtil.randomBelow(GameMenu.particleSize);
                GameMenu.particles[i * GameMenu.particleCols + j][2] = 0 - ImageUtil.randomBelow(GameMenu.particleSize);
            }
        }
        GameMenu.particleStyle = style;
        GameMenu.particlesActive = true;
    }

    /**
     * Advances every particle one frame and draws it as a square centred on its point. Once its
     * delay counter reaches 0, a particle grows 4 px per frame and is finished at 32 px, twice the
     * cell, after 8 growing frames. Grow style draws the current size and shrink style draws 32
     * minus it. Only particles that have started count toward the end test.
     */
    private static void drawParticles(final Graphics g) {
        boolean allDone = true;
        g.setColor(0);
        for (int i = 0; i < GameMenu.particleRows; ++i) {
            for (int j = 0; j < GameMenu.particleCols; ++j) {
                if (GameMenu.particles[i * GameMenu.particleCols + j][2] >= 0) {
                    GameMenu.particles[i * GameMenu.particleCols + j][3] += 4;
                    if (GameMenu.particles[i * GameMenu.particleCols + j][3] < GameMenu.particleSize << 1) {
                        allDone = false;
                    }
                }
                if (GameMenu.particleStyle == GameMenu.styleGrow) {
                    final int size = GameMenu.particles[i * GameMenu.particleCols + j][3];
                    g.fillRect(GameMenu.particles[i * GameMenu.particleCols + j][0] - size / 2, GameMenu.particles[i * GameMenu.particleCols + j][1] - size / 2, size, size);
                }
                else if (GameMenu.particleStyle == GameMenu.styleShrink) {
                    final int size = (GameMenu.particleSize << 1) - GameMenu.particles[i * GameMenu.particleCols + j][3];
                    g.fillRect(GameMenu.particles[i * GameMenu.particleCols + j][0] - size / 2, GameMenu.particles[i * GameMenu.particleCols + j][1] - size / 2, size, size);
                }
                ++GameMenu.particles[i * GameMenu.particleCols + j][2];
            }
        }
        if (allDone) {
            GameMenu.particlesActive = false;
        }
    }

    /**
     * All three effect types draw the same particle pass.
     */
    public static void drawEffect(final Graphics g) {
        switch (GameMenu.effectType) {
            case 0 -> drawParticles(g);
            case 1 -> drawParticles(g);
            case 2 -> drawParticles(g);
        }
    }

    /**
     * Keys are cleared on every call, so input during an effect is dropped. Type 0 ends when the
     * shrink finishes, type 1 applies its result once the grow finishes, and type 2 applies its
     * result after growing, then shrinks before ending.
     */
    public static void updateEffect() {
        GameConfig.resetKeys();
        switch (GameMenu.effectType) {
            case 0 -> {
                if (!GameMenu.particlesActive) {
                    GameMenu.effectRunning = false;
                }
            }
            case 1 -> {
                if (!GameMenu.particlesActive) {
                    applyEffectResult(GameMenu.effectArg);
                    GameMenu.effectRunning = false;
                }
            }
            case 2 -> {
                if (!GameMenu.particlesActive) {
                    if (GameMenu.effectPhase == 0) {
                        ++GameMenu.effectPhase;
                        applyEffectResult(GameMenu.effectArg);
                        initParticles(GameMenu.styleShrink);
                    }
                    else if (GameMenu.effectPhase == 1) {
                        GameMenu.effectRunning = false;
                    }
                }
            }
        }
    }

    /**
     * Starts an effect. Type 0 shrinks from a covered screen and applies its result at once. Types
     * 1 and 2 grow first and leave the result to updateEffect.
     */
    public static void startEffect(final int type, final int target, final int effectArg) {
        GameMenu.effectRunning = true;
        GameMenu.effectPhase = 0;
        GameMenu.effectType = type;
        GameMenu.effectTarget = target;
        GameMenu.effectArg = effectArg;
        switch (type) {
            case 0 -> {
                initParticles(GameMenu.styleShrink);
                applyEffectResult(GameMenu.effectArg);
            }
            case 1 -> initParticles(GameMenu.styleGrow);
            case 2 -> initParticles(GameMenu.styleGrow);
        }
    }

    /**
     * Target 0 sets the state to arg. Target 1 ignores arg and enters state 14 with the play
     * screen in GameScreen state 3, and other targets do nothing.
     */
    private static void applyEffectResult(final int arg) {
        switch (GameMenu.effectTarget) {
            case 0 -> GameConfig.setState((byte)arg);
            case 1 -> {
                GameConfig.setState((byte)14);
                GameScreen.setScreen(1);
                GameScreen.setState(3);
            }
        }
    }

    static {
        // Sets the same values as the field initializers.
        GameMenu.particleSize = 16;
        GameMenu.styleGrow = 1;
        GameMenu.styleShrink = 2;
    }
}
