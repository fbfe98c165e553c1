/*
 * Plays each mode through its menus with key presses and checks the outcome mostly through static
 * game state (GameScreen, PuzzleGame, LevelData), with pixels only where noted. start() reaches
 * the main menu once and marks the tutorial done, and fromMainMenu() returns there before each
 * ordered test. The board is 8 columns by 10 rows and wraps at every edge. go() and step() move
 * the cursor; click() and hit() choose an empty cell by the pieces its four rays reach and fire on
 * it; endOfGame() and leaveResult() run a game out and return to its menu.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The play modes, each played from the main menu's first item with a player's keys. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlayTest {
	/** The fill of the game's question boxes (GameMenu.drawDialogFrame). */
	private static final int DIALOG = 0xF5E5AF;

	/** A shortest solution of smart board SOLVED_BOARD. */
	private static final int SOLVED_BOARD = 0;
	/**
	 * Four clicks, each a "column,row" pair.
	 */
	private static final String SOLUTION = "2,2 1,5 4,8 3,5";

	@BeforeAll
	static void start() throws Exception {
		Game.toMainMenu();
		LevelData.tutorialDone = true;
	}

	@BeforeEach
	void fromMainMenu() {
		Game.mainMenu();
	}

	@Test
	@Order(1)
	void modeSelectMovesOverTheFourModesAndTheAwards() {
		Game.press(Game.FIRE);
		// names are the start of each mode page's text. screens maps a page to the state FIRE
		// opens, page 4 being the awards; back always returns to mode select, state 18.
		String[] names = { "故事模式", "聪明模式", "重生模式", "生存模式" };
		int[] screens = { 19, 21, 7, 17, 20 };
		int[] keys = { Game.RIGHT, Game.DOWN, Game.LEFT, Game.DOWN, Game.DOWN, Game.UP, Game.UP, Game.UP };
		// pages[i] is the page before keys[i]: RIGHT 0 to 1, DOWN 1 to 3, LEFT 3 to 2, DOWN 2 to
		// 4, DOWN 4 to 0, then UP 0 to 4 to 2 to 0.
		int[] pages = { 0, 1, 3, 2, 4, 0, 4, 2, 0 };
		for (int i = 0; i < pages.length; i++) {
			int page = pages[i];
			assertEquals(page, GameMenu.pageIndex);
			if (page < 4) {
				assertTrue(String.join("", GameResources.modeLines[page]).startsWith(names[page]));
			}
			Game.press(Game.FIRE);
			assertEquals(screens[page], Game.state());
			Game.press(Game.SOFT_RIGHT);
			assertEquals(18, Game.state());
			if (i < keys.length) {
				Game.press(keys[i]);
			}
		}
	}

	@Test
	@Order(2)
	void storyLevelIsLostThenWonAgainstItsTargetAndOpensTheNext() {
		Game.modeSelect(0);
		Game.press(Game.FIRE);
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		assertEquals(0, GameMenu.levelId);
		Game.playing();
		// Unplayed, level 0's clock stops between 1200 and 1209 with state 6, and level 1's entry
		// stays 0.
		assertEquals(120, endOfGame() / 10);
		assertEquals(6, PuzzleGame.cursor.state);
		assertEquals(0, LevelData.levelStates[1]);
		leaveResult(19);

		Game.press(Game.FIRE);
		Game.playing();
		// Scores pairs up to the target, then spends the three items with #, * and 0, leaving
		// every count 0.
		while (GameScreen.totalScore < GameScreen.targetScore) {
			hit();
		}
		Game.press(Game.POUND);
		Game.press(Game.STAR);
		Game.digit(0);
		assertEquals("[0, 0, 0]", Arrays.toString(GameScreen.itemCounts));
		endOfGame();
		// The win is state 7; the total equals its three parts, is copied to LevelData, and marks
		// level 0 as 2. RIGHT and FIRE then start level 1.
		assertEquals(7, PuzzleGame.cursor.state);
		assertEquals(GameScreen.totalScore, GameScreen.strikeScore + GameScreen.bombScore + GameScreen.fireScore);
		assertEquals(GameScreen.totalScore, LevelData.totalScore);
		assertEquals(2, LevelData.levelStates[0]);
		leaveResult(19);
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		assertEquals(1, GameMenu.levelId);
		assertEquals(6, Game.state());
		Game.playing();
	}

	@Test
	@Order(3)
	void smartBoardIsClearedWithinItsTriesOrLostPastThem() {
		Game.modeSelect(1);
		Game.press(Game.FIRE);
		for (int key : new int[] { Game.LEFT, Game.UP, Game.RIGHT, Game.DOWN, Game.FIRE }) {
			Game.press(key);
		}
		assertEquals(SOLVED_BOARD, GameMenu.levelId);
		Game.playing();
		String[] tries = SOLUTION.split(" ");
		for (int i = 0; i < tries.length; i++) {
			String[] at = tries[i].split(",");
			go(Integer.parseInt(at[0]), Integer.parseInt(at[1]), 20);
			Game.press(Game.FIRE);
			Game.frames(14);
			// After the third click (i = 2) the score is at least 1000, and spending all items
			// leaves it unchanged.
			if (i == tries.length / 2) {
				long score = GameScreen.totalScore;
				assertTrue(score >= 1000);
				Game.press(Game.POUND);
				Game.press(Game.STAR);
				Game.digit(0);
				assertEquals("[0, 0, 0]", Arrays.toString(GameScreen.itemCounts));
				assertEquals(score, GameScreen.totalScore);
			}
		}
		// Each solution click counts one match; clearing is state 7 and marks the board 2.
		assertEquals(tries.length, PuzzleGame.cursor.matchCount);
		endOfGame();
		assertEquals(7, PuzzleGame.cursor.state);
		assertEquals(2, LevelData.challengeStates[SOLVED_BOARD]);
		leaveResult(21);

		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		assertEquals(1, GameMenu.levelId);
		Game.playing();
		// On board 1 the test clicks pairless cells levelTargets[1] + 1 times. Each counts and
		// changes the tries display, keeping state 9 until the last ends the game in state 6; a
		// target of 3 means four clicks.
		for (int i = 0; i <= Level.levelTargets[1]; i++) {
			int shown = triesShown();
			click(false);
			assertEquals(i + 1, PuzzleGame.cursor.matchCount);
			assertTrue(shown != triesShown());
			assertEquals(i < Level.levelTargets[1] ? 9 : 6, PuzzleGame.cursor.state);
		}
		endOfGame();
		assertEquals(0, LevelData.challengeStates[1]);
		leaveResult(21);
	}

	@Test
	@Order(4)
	void rebirthOptionsStartATimedGameThatRunsToItsEnd() {
		Game.modeSelect(2);
		Game.press(Game.FIRE);
		for (int key : new int[] { Game.RIGHT, Game.FIRE, Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE, Game.RIGHT, Game.FIRE }) {
			Game.press(key);
		}
		Game.press(Game.DOWN, 5);
		Game.press(Game.FIRE);
		Game.playing();
		assertEquals(1, GameMenu.selectedMode);
		// The chosen options give selectedMode 1 and a 60 limit; every cell is empty (type 8) or a
		// type 0 to 3.
		assertEquals(60, GameScreen.timeLimit);
		for (Piece[] column : PuzzleGame.board) {
			for (Piece p : column) {
				assertTrue(p.type == 8 || p.type < 4);
			}
		}
		// Unplayed, the clock stops between 600 and 609, still in state 7.
		assertEquals(60, endOfGame() / 10);
		assertEquals(7, PuzzleGame.cursor.state, "a rebirth game has no score target");
		leaveResult(7);
	}

	@Test
	@Order(5)
	void survivalShiftsTheBoardEveryPeriodUntilTheLivesAreGone() {
		Game.modeSelect(3);
		Game.press(Game.FIRE);
		for (int key : new int[] { Game.UP, Game.UP, Game.FIRE, Game.UP, Game.FIRE, Game.DOWN, Game.DOWN, Game.FIRE }) {
			Game.press(key);
		}
		// The first eight presses reach state 30; the rest start a game with setIndex 1, 60
		// pending and no limit (-1).
		assertEquals(30, Game.state());
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.playing();
		assertEquals(1, GameMenu.setIndex);
		assertEquals(60, GameScreen.pendingCount);
		assertEquals(-1, GameScreen.timeLimit);
		int frames = 0;
		while (PuzzleGame.cursor.state < 6 && frames < 2000) {
			int shifts = GameScreen.nextLevel;
			Game.frames(1);
			frames++;
			if (GameScreen.nextLevel != shifts) {
				// The shift raising nextLevel from k falls on frame 85 + 60k: frames 85, 145, 205
				// and so on. The loop allows 2000 frames for the lives to run out.
				assertEquals(85 + 60 * shifts, frames);
			}
		}
		assertEquals(0, PuzzleGame.pieceSetup.livesLeft);
		assertEquals(6, PuzzleGame.cursor.state);
		endOfGame();
		leaveResult(17);
	}

	@Test
	@Order(6)
	void playMovesMatchesCombosAndItems() {
		rebirth(false);
		Set<Integer> plain = emptyColours();
		// From (0, 0) every move wraps: LEFT to column 7, UP to row 9, RIGHT to column 0, DOWN to
		// row 0.
		int[][] moves = { { Game.LEFT, 7, 0 }, { Game.UP, 7, 9 }, { Game.RIGHT, 0, 9 }, { Game.DOWN, 0, 0 } };
		for (int[] m : moves) {
			step(m[0]);
			assertEquals(m[1], PuzzleGame.cursor.cellX);
			assertEquals(m[2], PuzzleGame.cursor.cellY);
		}
		hit();
		long score = GameScreen.totalScore;
		// A pairless click gives state 9 and no score.
		click(false);
		assertEquals(9, PuzzleGame.cursor.state);
		assertEquals(score, GameScreen.totalScore);
		for (int i = 1; i <= 21; i++) {
			hit();
		}
		// Twenty-one more pairs bring the timer to stage 2, where none of the first empty-cell
		// colours remains.
		assertEquals(2, PuzzleGame.timerState.stage);
		Set<Integer> phantom = emptyColours();
		phantom.retainAll(plain);
		assertEquals(Set.of(), phantom);

		Game.digit(0);
		assertEquals(false, GameScreen.bonusMode);
		// Takes the clock to at least 600 so STAR can remove 600 plus the press frame, e.g. 700
		// becomes 101, at a cost of 1000 points.
		Game.frames(Math.max(0, 600 - PuzzleGame.getTimer()));
		int timer = PuzzleGame.getTimer();
		score = GameScreen.totalScore;
		Game.press(Game.STAR);
		assertEquals(timer + 1 - 600, PuzzleGame.getTimer());
		assertEquals(score - 1000, GameScreen.totalScore);
		Piece[] around = crowded();
		// # at the most crowded empty cell sets every resting neighbour to state 1 and costs
		// another 1000. The counts show items 0 and 2 used, and the total stays the three scores
		// less the 2000 spent.
		Game.press(Game.POUND);
		Game.frames(1);
		for (Piece p : around) {
			assertEquals(1, p.state);
		}
		assertEquals(score - 2000, GameScreen.totalScore);
		assertEquals("[1, 0, 1]", Arrays.toString(GameScreen.itemCounts));
		assertEquals(GameScreen.strikeScore + GameScreen.bombScore + GameScreen.fireScore - 2000, GameScreen.totalScore);
		// Both used bars fall below 10; bar 2 refills to Level.maxBars[2] within 200 frames.
		assertTrue(GameScreen.barValues[0] < 10 && GameScreen.barValues[2] < 10);
		Game.frames(200);
		assertEquals(Level.maxBars[2], GameScreen.barValues[2]);

		Game.mainMenu();
		rebirth(true);
		// In the dark variant 0 turns bonusMode on and counts item 1; the first pair then scores
		// 300, 200 of it as lightScore.
		Game.digit(0);
		assertTrue(GameScreen.bonusMode);
		assertEquals(1, GameScreen.itemCounts[1]);
		hit();
		assertEquals(300, GameScreen.totalScore);
		assertEquals(200, GameScreen.lightScore);
	}

	@Test
	@Order(7)
	void keyOneAsksWhetherToRestart() {
		rebirth(true);
		Piece[][] board = PuzzleGame.board;
		Game.frames(10);
		int timer = PuzzleGame.getTimer();
		Game.digit(1);
		// While the restart question shows, ten frames add one tick; back closes it and the clock
		// runs on the same board.
		Game.frames(10);
		assertEquals(DIALOG, Game.pixel(40, 150));
		assertEquals(timer + 1, PuzzleGame.getTimer());
		Game.press(Game.SOFT_RIGHT);
		Game.frames(1);
		assertTrue(DIALOG != Game.pixel(40, 150));
		assertEquals(timer + 2, PuzzleGame.getTimer());
		assertSame(board, PuzzleGame.board);
		Game.digit(1);
		Game.frames(5);
		// Confirming restarts: state 6, a new board, clock 0.
		Game.press(Game.FIRE);
		assertEquals(6, Game.state());
		Game.playing();
		assertNotSame(board, PuzzleGame.board);
		assertEquals(0, PuzzleGame.getTimer());
	}

	@Test
	@Order(8)
	void pauseMenuContinuesAsksToRestartSetsHelpsAndLeaves() {
		rebirth(true);
		Game.press(Game.SOFT_LEFT);
		// Pause item 0 resumes play (state 14); item 2 opens settings (8), and back leads to the
		// pause menu (16).
		Game.pauseItem(0);
		assertEquals(14, Game.state());

		Game.press(Game.SOFT_LEFT);
		Game.pauseItem(2);
		assertEquals(8, Game.state());
		Game.press(Game.SOFT_RIGHT);
		assertEquals(16, Game.state());

		// Item 3 lists help; its three entries open states 23, 24 and 25 in some order.
		Game.pauseItem(3);
		assertEquals(22, Game.state());
		Set<Integer> pages = new TreeSet<>();
		for (int i = 0; i < 3; i++) {
			Game.press(Game.FIRE);
			pages.add(Game.state());
			Game.press(Game.SOFT_RIGHT);
			assertEquals(22, Game.state());
			Game.press(Game.DOWN);
		}
		assertEquals(Set.of(23, 24, 25), pages);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(16, Game.state());

		// Restart (item 1) is declined with back; leave (item 4) is confirmed with FIRE and
		// reaches the main menu.
		Game.pauseItem(1);
		Game.frames(5);
		assertEquals(DIALOG, Game.pixel(40, 150));
		Game.press(Game.SOFT_RIGHT);
		assertEquals(16, Game.state());
		assertTrue(DIALOG != Game.pixel(40, 150));

		Game.pauseItem(4);
		Game.frames(5);
		assertEquals(DIALOG, Game.pixel(40, 150));
		Game.press(Game.FIRE);
		assertEquals(4, Game.state());
	}

	@Test
	@Order(9)
	void rightSoftShowsTheAwardsAndReturnsToTheSameGame() {
		rebirth(true);
		Piece[][] board = PuzzleGame.board;
		int timer = PuzzleGame.getTimer();
		Game.press(Game.SOFT_RIGHT);
		assertEquals(20, Game.state());
		// Twenty frames on the awards screen add one tick, and play resumes in state 14 on the
		// same board.
		Game.frames(20);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(14, Game.state());
		assertEquals(timer + 1, PuzzleGame.getTimer());
		Game.frames(1);
		assertEquals(timer + 2, PuzzleGame.getTimer());
		assertSame(board, PuzzleGame.board);
	}

	/** A rebirth game without a time limit. */
	private static void rebirth(boolean dark) {
		Game.modeSelect(2);
		Game.press(Game.FIRE);
		// From the first theme or from "start" (where a game leaves the cursor) to the first time.
		Game.press(Game.DOWN, 5);
		Game.press(Game.LEFT);
		Game.press(Game.DOWN, 4);
		Game.press(Game.FIRE);
		Game.press(Game.LEFT);
		Game.press(Game.DOWN, dark ? 1 : 0);
		Game.press(Game.FIRE);
		Game.press(Game.DOWN, dark ? 1 : 2);
		Game.press(Game.FIRE);
		Game.playing();
		// dark gives selectedMode 1, otherwise 0; either way there is no time limit.
		assertEquals(dark ? 1 : 0, GameMenu.selectedMode);
		assertEquals(-1, GameScreen.timeLimit);
	}

	/** A digest of the pixels where play draws the tries left. */
	private static int triesShown() {
		int[] rgb = new int[64 * 22];
		Game.screen.getRGB(rgb, 0, 64, 96, 296, 64, 22);
		// Hashes the 64 × 22 block at (96, 296), only to tell whether the tries display changed.
		return Arrays.hashCode(rgb);
	}

	/** The colours at the centres of the empty, quiet cells inside the board away from the cursor. */
	private static Set<Integer> emptyColours() {
		Set<Integer> colours = new TreeSet<>();
		for (int c = 1; c < 7; c++) {
			for (int r = 1; r < 9; r++) {
				// Only inner cells (columns 1 to 6, rows 1 to 8) more than two steps from the
				// cursor count. Cells are 24 pixels apart, so cell (1, 1) is sampled at (60, 92).
				if (Math.abs(c - PuzzleGame.cursor.cellX) + Math.abs(r - PuzzleGame.cursor.cellY) > 2 && PuzzleGame.board[c][r].type == 8
						&& PuzzleGame.board[c][r].state == 0 && PuzzleGame.slots[c][r].state == 0 && PuzzleGame.cellMeta[c][r].state == 0) {
					colours.add(Game.pixel(36 + 24 * c, 68 + 24 * r));
				}
			}
		}
		assertTrue(colours.size() > 0);
		return colours;
	}

	/** Runs the game to its end and on to the result screen; returns the play clock at the end. */
	private static int endOfGame() {
		int end = -1;
		// Up to 5000 frames until screen 13; end keeps the clock from the first frame with state 6
		// or more, and stays -1 otherwise.
		for (int i = 0; i < 5000 && GameScreen.getScreen() != 13; i++) {
			Game.frames(1);
			if (end < 0 && PuzzleGame.cursor.state >= 6) {
				end = PuzzleGame.getTimer();
			}
		}
		assertEquals(13, GameScreen.getScreen());
		return end;
	}

	/** Through the result screen's dialogs and back to the mode's own menu. */
	private static void leaveResult(int menu) {
		Game.frames(31);
		Game.press(Game.FIRE);
		// FIRE answers the first dialog after 31 frames; when pendingAction is 0 a second dialog
		// follows. Phase must then be 0 before back leaves.
		if (GameScreen.pendingAction == 0) {
			Game.frames(5);
			Game.press(Game.FIRE);
		}
		assertEquals(0, GameScreen.phase);
		Game.frames(5);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(menu, Game.state());
	}

	private static void step(int key) {
		Game.press(key);
		Game.frames(1);
	}

	/** Moves the cursor n steps towards col, row, the short way round. */
	private static void go(int col, int row, int n) {
		for (int i = 0; i < n; i++) {
			if (PuzzleGame.cursor.cellX != col) {
				// Columns first, then rows; a wrapped gap of at most half the width goes right or
				// down, e.g. column 7 to 1 is (1 - 7 + 8) % 8 = 2, so RIGHT twice. n caps the
				// steps.
				step((col - PuzzleGame.cursor.cellX + 8) % 8 <= 4 ? Game.RIGHT : Game.LEFT);
			} else if (PuzzleGame.cursor.cellY != row) {
				step((row - PuzzleGame.cursor.cellY + 10) % 10 <= 5 ? Game.DOWN : Game.UP);
			}
		}
	}

	/**
	 * Goes to the empty cell with the most pieces at rest around it and returns them.
	 */
	private static Piece[] crowded() {
		List<Piece> best = new ArrayList<>();
		int[] at = null;
		for (int c = 0; c < 8; c++) {
			for (int r = 0; r < 10; r++) {
				List<Piece> around = new ArrayList<>();
				for (int i = Math.max(0, c - 1); i <= Math.min(7, c + 1); i++) {
					for (int j = Math.max(0, r - 1); j <= Math.min(9, r + 1); j++) {
						// Neighbours are the up to eight surrounding cells, cut at the edges
						// without wrapping, holding a resting piece.
						if ((i != c || j != r) && PuzzleGame.board[i][j].type != 8 && PuzzleGame.board[i][j].state == 0) {
							around.add(PuzzleGame.board[i][j]);
						}
					}
				}
				// Only a strictly larger group wins, so ties keep the first cell found.
				if (PuzzleGame.board[c][r].type == 8 && around.size() > best.size()) {
					best = around;
					at = new int[] { c, r };
				}
			}
		}
		go(at[0], at[1], 20);
		return best.toArray(new Piece[0]);
	}

	/** Clicks the nearest match of exactly two pieces. */
	private static void hit() {
		click(true);
	}

	/**
	 * Steps towards the empty cell nearest the cursor whose four nearest pieces, found as
	 * MoveController.matchTiles finds them, are at rest and hold one pair, or with pair false none,
	 * choosing again at each step, and clicks it.
	 */
	private static void click(boolean pair) {
		// Waits until no bonus is pending before reading the board.
		while (ComboMeter.bonusReady) {
			Game.frames(1);
		}
		for (int i = 0; i < 40; i++) {
			int[] best = null;
			int bestDistance = 99;
			for (int c = 0; c < 8; c++) {
				for (int r = 0; r < 10; r++) {
					if (PuzzleGame.board[c][r].type != 8 || PuzzleGame.board[c][r].state != 0) {
						continue;
					}
					Piece[] p = { look(c, r, -1, 0), look(c, r, 0, -1), look(c, r, 1, 0), look(c, r, 0, 1) };
					int pairs = 0;
					boolean still = true;
					for (int a = 0; a < 4; a++) {
						// Pieces must be empty or at rest; pairs counts equal non-empty types, so
						// A, A, B, C gives 1 and A, A, A gives 3, which fits neither choice.
						still &= p[a].type == 8 || p[a].state == 0;
						for (int b = a + 1; b < 4; b++) {
							pairs += p[a].type != 8 && p[a].type == p[b].type ? 1 : 0;
						}
					}
					int dc = (c - PuzzleGame.cursor.cellX + 8) % 8;
					int dr = (r - PuzzleGame.cursor.cellY + 10) % 10;
					// Distance wraps: a column gap of 7 on 8 columns counts as 1.
					int distance = Math.min(dc, 8 - dc) + Math.min(dr, 10 - dr);
					if (still && pairs == (pair ? 1 : 0) && distance < bestDistance) {
						best = new int[] { c, r };
						bestDistance = distance;
					}
				}
			}
			assertTrue(best != null, "no such cell");
			// At distance 0 it fires; otherwise one step, then it chooses again, up to 40 times.
			if (bestDistance == 0) {
				Game.press(Game.FIRE);
				Game.frames(1);
				return;
			}
			go(best[0], best[1], 1);
		}
		throw new AssertionError("never reached a cell");
	}

	private static Piece look(int c, int r, int dc, int dr) {
		// Walks until it leaves the board or finds a piece; with no piece that way it returns the
		// last empty cell reached, or the start cell at the edge.
		while (c + dc >= 0 && c + dc < 8 && r + dr >= 0 && r + dr < 10) {
			c += dc;
			r += dr;
			if (PuzzleGame.board[c][r].type != 8) {
				break;
			}
		}
		return PuzzleGame.board[c][r];
	}
}
