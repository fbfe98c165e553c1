/*
 * Checks the play rules by pressing keys in the running game and by writing piece types straight
 * into PuzzleGame.board, then reading score, combo stage, match counters, lives and cursor state.
 * @BeforeAll reaches the main menu once and marks the tutorial done, and @BeforeEach goes back to
 * the main menu before each test. Within a test, rebirth, survival or modeSelect start each game.
 * The board is indexed [column][row] over 8 columns and 10 rows, type 8 is an empty cell, and
 * clear, put and go set up a position before FIRE is pressed at the cursor.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules the play modes rest on, run in the game with its keys on boards it made or was given. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RulesTest {
	/** The cross of the crossing (3, 4): left, up, right and down, with empty cells between. */
	private static final int[][] CROSS = { { 1, 4 }, { 3, 1 }, { 6, 4 }, { 3, 9 } };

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
	void aCrossingClearsEveryPieceWithAnEqualOnItsCrossAndScoresBySize() {
		// Each string gives the types on the cross arms in CROSS order (left, up, right, down),
		// with '.' leaving an arm empty.
		rebirth();
		go(3, 4);
		String[] crosses = { "0012", "0102", "0120", "1002", "1020", "1200", "0001", "0010", "0100", "1000", "0000", "0011", "0101",
				"0110", "0123", "..01", ".0.1", ".01.", "0..1", "0.1.", "01.." };
		for (String cross : crosses) {
			clear();
			for (int i = 0; i < 4; i++) {
				if (cross.charAt(i) != '.') {
					put(CROSS[i][0], CROSS[i][1], cross.charAt(i) - '0');
				}
			}
			long score = GameScreen.totalScore;
			int stage = PuzzleGame.timerState.stage;
			int[] counts = { LevelData.threeMatches, LevelData.fourMatches, LevelData.doublePairs };
			Game.press(Game.FIRE);
			int cleared = 0;
			for (int i = 0; i < 4; i++) {
				char t = cross.charAt(i);
				// An arm clears only when another arm holds its type: "0012" clears left and up,
				// "0123" clears nothing.
				boolean match = t != '.' && cross.indexOf(t) != cross.lastIndexOf(t);
				assertEquals(match ? 1 : 0, PuzzleGame.board[CROSS[i][0]][CROSS[i][1]].state, cross + " at " + i);
				cleared += match ? 1 : 0;
			}
			// Base 500, 800 or 1000 for 2, 3 or 4 cleared, doubled per combo stage: a four-clear
			// at stage 2 gives 1000 << 2 = 4000.
			long base = cleared == 2 ? 500 : cleared == 3 ? 800 : cleared == 4 ? 1000 : 0;
			assertEquals(base << stage, GameScreen.totalScore - score, cross);
			boolean oneType = cross.chars().distinct().count() == 1;
			// Three cleared add a three-match, four of one type a four-match, and four of two
			// types, as "0011" or "0101", a double pair.
			int[] added = { cleared == 3 ? 1 : 0, cleared == 4 && oneType ? 1 : 0, cleared == 4 && !oneType ? 1 : 0 };
			assertEquals(Arrays.toString(added), Arrays.toString(
					new int[] { LevelData.threeMatches - counts[0], LevelData.fourMatches - counts[1], LevelData.doublePairs - counts[2] }), cross);
			// A miss sets cursor state 9 and drops the combo stage to 0.
			if (cleared == 0) {
				assertEquals(9, PuzzleGame.cursor.state, cross);
				assertEquals(0, PuzzleGame.timerState.stage, cross);
			}
		}
		// With the cursor on the filled cell (3, 4), FIRE gives cursor state 8 and does not count
		// as a try.
		clear();
		put(2, 4, 0);
		put(3, 4, 0);
		int tries = PuzzleGame.cursor.matchCount;
		Game.press(Game.FIRE);
		assertEquals(8, PuzzleGame.cursor.state);
		assertEquals(tries, PuzzleGame.cursor.matchCount);
	}

	@Test
	@Order(2)
	void theComboStageScalesEachClearHoldsAtTwoAndLapsesWhenIdle() {
		rebirth();
		// Twenty hits raise the stage from 0 to 2, each scored at 500 << stage as hits asserts.
		hits(20);
		assertEquals(2, PuzzleGame.timerState.stage);
		clear();
		for (int[] at : CROSS) {
			put(at[0], at[1], 0);
		}
		go(3, 4);
		long score = GameScreen.totalScore;
		Game.press(Game.FIRE);
		// The full cross of one type at stage 2 scores 1000 << 2 = 4000, and fireScore holds it.
		assertEquals(4000, GameScreen.totalScore - score);
		assertEquals(4000, GameScreen.fireScore);
		hits(10);
		assertEquals(2, PuzzleGame.timerState.stage);
		// Ten more hits at 500 << 2 = 2000 each hold the stage at 2 and bring fireScore to 4000 +
		// 20000 = 24000.
		assertEquals(24000, GameScreen.fireScore);
		assertEquals(5000, GameScreen.strikeScore);
		assertEquals(10000, GameScreen.bombScore);
		// When idle, the stage holds through 55 frames and is back at 0 by frame 65.
		Game.frames(55);
		assertEquals(2, PuzzleGame.timerState.stage);
		Game.frames(10);
		assertEquals(0, PuzzleGame.timerState.stage);
	}

	@Test
	@Order(3)
	void storyAndRebirthBoardsHoldTheirPiecesWithoutEqualNeighbours() {
		// Each pass checks the board in play; digit 1, five frames and FIRE then lead to the next
		// one, awaited by playing().
		rebirth();
		for (int game = 0; game < 5; game++) {
			// Columns need two empty cells and rows one, and the piece counts per type, empty
			// included as type 8, must match Level.firstSetPieces[0].
			int[] counts = new int[9];
			for (int c = 0; c < 8; c++) {
				int empty = 0;
				for (int r = 0; r < 10; r++) {
					counts[PuzzleGame.board[c][r].type]++;
					empty += PuzzleGame.board[c][r].type == 8 ? 1 : 0;
				}
				assertTrue(empty >= 2, "column " + c);
			}
			for (int r = 0; r < 10; r++) {
				int empty = 0;
				for (int c = 0; c < 8; c++) {
					empty += PuzzleGame.board[c][r].type == 8 ? 1 : 0;
				}
				assertTrue(empty >= 1, "row " + r);
			}
			for (int t = 0; t < 9; t++) {
				assertEquals(Level.firstSetPieces[0][t], counts[t], "type " + t);
			}
			noEqualNeighbours(PuzzleGame.board);
			Game.digit(1);
			Game.frames(5);
			Game.press(Game.FIRE);
			Game.playing();
		}
	}

	@Test
	@Order(4)
	void survivalGridsKeepTheirEmptyLinesAndHaveNoEqualNeighbours() {
		for (int set = 1; set <= 2; set++) {
			// Set 1 runs across as 60 columns of 10 rows with the first 4 columns empty; set 2
			// runs down as 8 columns of 60 rows with the last 5 rows empty.
			survival(set);
			Piece[][] grid = PuzzleGame.grid;
			assertEquals(set == 1 ? 60 : 8, grid.length);
			for (int c = 0; c < grid.length; c++) {
				for (int r = 0; r < grid[c].length; r++) {
					boolean kept = set == 1 ? c < 4 : r >= grid[c].length - 5;
					assertTrue(grid[c][r].type < Level.typeCounts[GameMenu.levelIndex] || grid[c][r].type == 8);
					assertTrue(!kept || grid[c][r].type == 8, c + "," + r);
				}
			}
			// No line across the run holds more than six pieces: a column of 10 cells for set 1, a
			// row of 8 for set 2.
			for (int line = 0; line < 60; line++) {
				int pieces = 0;
				for (int i = 0; i < (set == 1 ? 10 : 8); i++) {
					pieces += (set == 1 ? grid[line][i] : grid[i][line]).type != 8 ? 1 : 0;
				}
				assertTrue(pieces <= 6, "line " + line);
			}
			noEqualNeighbours(grid);
			// The board shows grid columns 0 to 7 for set 1 and grid rows 49 to 58 for set 2, so
			// there board row 0 is grid row 49.
			for (int c = 0; c < 8; c++) {
				for (int r = 0; r < 10; r++) {
					assertEquals(set == 1 ? grid[c][r].type : grid[c][r + 49].type, PuzzleGame.board[c][r].type);
				}
			}
			Game.mainMenu();
		}
	}

	@Test
	@Order(5)
	void smartBoardsEndWhenATypeCanNoLongerBeCleared() {
		Game.modeSelect(1);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Game.playing();
		// Positions no crossing can clear: a lone piece and lines of two or three touching pieces,
		// across and down.
		int[][][] stuck = { { { 3, 3 } }, { { 3, 3 }, { 4, 3 } }, { { 3, 3 }, { 3, 4 } }, { { 2, 3 }, { 3, 3 }, { 4, 3 } },
				{ { 3, 2 }, { 3, 3 }, { 3, 4 } } };
		for (int[][] pieces : stuck) {
			clear();
			for (int[] p : pieces) {
				put(p[0], p[1], 0);
			}
			Game.frames(1);
			// One frame after such a board is set the cursor is in state 6; pause item 1 then FIRE
			// bring a new board.
			assertEquals(6, PuzzleGame.cursor.state, Arrays.deepToString(pieces));
			Game.press(Game.SOFT_LEFT);
			Game.pauseItem(1);
			Game.frames(5);
			Game.press(Game.FIRE);
			Game.playing();
		}
		clear();
		// An L of three: the crossing (6, 6) clears (6, 5) and (5, 6) but leaves (5, 5) alone,
		// which sets state 6 within 20 frames.
		put(5, 5, 0);
		put(6, 5, 0);
		put(5, 6, 0);
		Game.frames(5);
		assertEquals(0, PuzzleGame.cursor.state);
		go(6, 6);
		Game.press(Game.FIRE);
		Game.frames(20);
		assertEquals(6, PuzzleGame.cursor.state);
	}

	@Test
	@Order(6)
	void survivalShiftsTheBoardAPeriodAtATimeAndTakesALifeForAPieceAtTheEdge() {
		for (int set = 1; set <= 2; set++) {
			survival(set);
			// Clicking a found match starts a clear; its cells, in state 1, are noted before the
			// first shift.
			int[] match = Game.findMatch();
			Game.click(match[0], match[1]);
			List<int[]> cleared = new ArrayList<>();
			for (int c = 0; c < 8; c++) {
				for (int r = 0; r < 10; r++) {
					if (PuzzleGame.board[c][r].state == 1) {
						cleared.add(new int[] { c, r });
					}
				}
			}
			assertTrue(cleared.size() >= 2);
			int lives = 3;
			// Repeats shifts until all three lives are gone; nextLevel leaving the value shift
			// marks a shift, and the frame before it gives the types and edge line compared
			// against.
			for (int shift = 0; lives > 0; shift++) {
				int[][] before;
				boolean edge;
				do {
					before = types();
					edge = false;
					// The edge is column 0 for set 1 and row 9 for set 2; a piece there that is
					// not clearing costs a life at the shift.
					for (int i = 0; i < (set == 1 ? 10 : 8); i++) {
						Piece p = set == 1 ? PuzzleGame.board[0][i] : PuzzleGame.board[i][9];
						edge |= p.type != 8 && p.state != 1;
					}
					Game.frames(1);
				} while (GameScreen.nextLevel == shift);
				assertEquals(edge, PuzzleGame.pieceSetup.livesLeft < lives, "set " + set + " shift " + shift);
				lives = PuzzleGame.pieceSetup.livesLeft;
				int[][] after = types();
				for (int c = 0; c < 8; c++) {
					for (int r = 0; r < 10; r++) {
						// Set 1 moves every column one left and brings grid column shift + 8 in at
						// column 7; set 2 moves rows one down and brings grid row 48 - shift in at
						// row 0; once no life is left the board stays as it was.
						int moved = set == 1 ? (c < 7 ? before[c + 1][r] : PuzzleGame.grid[c + shift + 1][r].type)
								: (r > 0 ? before[c][r - 1] : PuzzleGame.grid[c][48 - shift].type);
						assertEquals(lives == 0 ? before[c][r] : moved, after[c][r], "set " + set + " shift " + shift + " at " + c + "," + r);
					}
				}
				// At the first shift, the cells the cleared pieces move to are empty.
				for (int[] p : shift == 0 ? cleared : List.<int[]>of()) {
					if (set == 1 ? p[0] > 0 : p[1] < 9) {
						assertEquals(8, set == 1 ? after[p[0] - 1][p[1]] : after[p[0]][p[1] + 1]);
					}
				}
			}
			// After the last life the cursor reaches state 6 within seven frames.
			Game.frames(7);
			assertEquals(6, PuzzleGame.cursor.state);
			Game.mainMenu();
		}
	}

	@Test
	@Order(7)
	void aPairCountsOnceTowardsTheAwardForTwentyClearsOfOneFruit() {
		Game.modeSelect(1);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Game.playing();
		assertEquals(0, GameMenu.levelId);
		clear();
		// Ten crossings, each with one type-0 piece to its left and one above and none sharing a
		// piece, so each press clears a pair for 500.
		int[][] crossings = { { 7, 7 }, { 5, 7 }, { 3, 7 }, { 1, 7 }, { 7, 4 }, { 5, 4 }, { 3, 4 }, { 1, 4 }, { 7, 1 }, { 5, 1 } };
		for (int[] x : crossings) {
			put(x[0] - 1, x[1], 0);
			put(x[0], x[1] - 1, 0);
		}
		for (int[] x : crossings) {
			go(x[0], x[1]);
			long score = GameScreen.totalScore;
			Game.press(Game.FIRE);
			assertEquals(500, GameScreen.totalScore - score);
			Game.frames(14);
		}
		for (int i = 0; i < 100 && GameScreen.getScreen() != 13; i++) {
			Game.frames(1);
		}
		// The board is won, with challenge 0 at 2, yet ten pairs leave award 14 unearned, while
		// RecordsTest's edge earns it at 20 recorded clears, so each pair counts once.
		assertEquals(2, LevelData.challengeStates[0]);
		assertEquals(0, LevelData.awards[14], "10 clears of one fruit");
	}

	private static int[][] types() {
		int[][] t = new int[8][10];
		for (int c = 0; c < 8; c++) {
			for (int r = 0; r < 10; r++) {
				t[c][r] = PuzzleGame.board[c][r].type;
			}
		}
		return t;
	}

	@Test
	@Order(8)
	void piecesStillClearingAtAShiftDownGoOnClearingOneRowLower() {
		survival(2);
		int[] match = Game.findMatch();
		go(match[0], match[1]);
		// FIRE comes at tickCounter 78 while nextLevel is still 0, and the clearing cells of rows
		// 0 to 8 are noted with their mergeStep.
		while (GameScreen.tickCounter < 78) {
			Game.frames(1);
		}
		Game.press(Game.FIRE);
		List<int[]> clearing = new ArrayList<>();
		for (int c = 0; c < 8; c++) {
			for (int r = 0; r < 9; r++) {
				if (PuzzleGame.board[c][r].state == 1) {
					clearing.add(new int[] { c, r, PuzzleGame.board[c][r].mergeStep });
				}
			}
		}
		assertTrue(clearing.size() >= 1);
		while (GameScreen.nextLevel == 0) {
			Game.frames(1);
		}
		// After the shift each is one row lower, still in state 1 and with mergeStep further on.
		for (int[] p : clearing) {
			Piece moved = PuzzleGame.board[p[0]][p[1] + 1];
			assertEquals(1, moved.state, "at " + p[0] + "," + p[1]);
			assertTrue(moved.mergeStep > p[2], "at " + p[0] + "," + p[1]);
		}
	}

	private static void noEqualNeighbours(Piece[][] grid) {
		// Checking only the right and lower neighbour covers each adjacent pair once; empty cells
		// may touch.
		for (int c = 0; c < grid.length; c++) {
			for (int r = 0; r < grid[c].length; r++) {
				int t = grid[c][r].type;
				assertTrue(t == 8 || c + 1 == grid.length || grid[c + 1][r].type != t, "at " + c + "," + r);
				assertTrue(t == 8 || r + 1 == grid[c].length || grid[c][r + 1].type != t, "at " + c + "," + r);
			}
		}
	}

	/** n hits at the crossings of column 1, each between a pair in columns 0 and 2. */
	private static void hits(int n) {
		for (int i = 0; i < n; i++) {
			// Every ten hits the board is rebuilt: columns 0 and 2 hold type r % 2 in row r, so
			// the crossing at (1, r) matches a pair while neighbours within a column differ.
			if (i % 10 == 0) {
				clear();
				for (int r = 0; r < 10; r++) {
					put(0, r, r % 2);
					put(2, r, r % 2);
				}
				go(1, 0);
			}
			go(1, i % 10);
			while (ComboMeter.bonusReady) {
				Game.frames(1);
			}
			long score = GameScreen.totalScore;
			int stage = PuzzleGame.timerState.stage;
			Game.press(Game.FIRE);
			assertEquals(500L << stage, GameScreen.totalScore - score);
		}
	}

	/** Empties the board: every cell empty and at rest. */
	private static void clear() {
		// nextType and state are reset too, so no cell carries a pending type or an unfinished
		// clear into the new position.
		for (Piece[] column : PuzzleGame.board) {
			for (Piece p : column) {
				p.type = 8;
				p.nextType = 8;
				p.state = 0;
			}
		}
	}

	private static void put(int col, int row, int type) {
		PuzzleGame.board[col][row].type = (byte) type;
	}

	/** The options' cursor from the first theme or from "start" (where a game leaves it) to the first time. */
	private static void firstTime() {
		Game.press(Game.DOWN, 5);
		Game.press(Game.LEFT);
	}

	/** A rebirth game of the first theme (three types), normal, without a time limit. */
	private static void rebirth() {
		Game.modeSelect(2);
		Game.press(Game.FIRE);
		firstTime();
		// The key sequence leaves the first theme, normal mode and no time limit, which the
		// asserts confirm as levelIndex 0, selectedMode 0 and timeLimit -1.
		for (int key : new int[] { Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE, Game.LEFT, Game.FIRE, Game.UP, Game.UP, Game.LEFT,
				Game.LEFT, Game.FIRE, Game.UP, Game.FIRE }) {
			Game.press(key);
		}
		Game.playing();
		assertEquals(0, GameMenu.levelIndex);
		assertEquals(0, GameMenu.selectedMode);
		assertEquals(-1, GameScreen.timeLimit);
	}

	/** A survival game of set 1 (across) or 2 (down), speed 60, the first theme, without a time limit. */
	private static void survival(int set) {
		Game.modeSelect(3);
		Game.press(Game.FIRE);
		// Presses FIRE on successive items with DOWN between until one opens state 30, which
		// SOFT_RIGHT leaves before the set and speed are chosen.
		for (int i = 0; i < 7; i++) {
			Game.press(Game.FIRE);
			if (Game.state() == 30) {
				Game.press(Game.SOFT_RIGHT);
				break;
			}
			Game.press(Game.DOWN);
		}
		Game.press(set == 1 ? Game.UP : Game.DOWN);
		Game.press(Game.FIRE);
		Game.press(set == 1 ? Game.UP : Game.DOWN, set == 1 ? 1 : 4);
		Game.press(Game.FIRE);
		Game.press(Game.DOWN, 2);
		Game.press(Game.FIRE);
		assertEquals(30, Game.state());
		firstTime();
		for (int key : new int[] { Game.UP, Game.UP, Game.LEFT, Game.LEFT, Game.FIRE, Game.UP, Game.UP, Game.FIRE, Game.DOWN, Game.FIRE }) {
			Game.press(key);
		}
		Game.playing();
		assertEquals(set, GameMenu.setIndex);
		assertEquals(60, GameScreen.pendingCount);
		assertEquals(0, GameMenu.levelIndex);
		assertEquals(-1, GameScreen.timeLimit);
	}

	private static void go(int col, int row) {
		while (PuzzleGame.cursor.cellX != col) {
			// The cursor wraps at the edges, so it goes the shorter way: from column 7 to 1, (1 -
			// 7 + 8) % 8 = 2 gives two RIGHT presses.
			Game.press((col - PuzzleGame.cursor.cellX + 8) % 8 <= 4 ? Game.RIGHT : Game.LEFT);
			Game.frames(1);
		}
		while (PuzzleGame.cursor.cellY != row) {
			Game.press((row - PuzzleGame.cursor.cellY + 10) % 10 <= 5 ? Game.DOWN : Game.UP);
			Game.frames(1);
		}
	}
}
