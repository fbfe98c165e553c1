/**
 * Builds and updates an 8 by 10 board of Piece cells for the mode in GameMenu.setIndex, using type
 * 8 throughout as the empty cell. generatePuzzle first fills a staging grid sized from
 * Level.gridSizes with random pieces under adjacency and emptiness rules, restarting all of it
 * when a placement fails 100 times, and then copies a window of it into board. Set 3 and
 * loadSavedBoard fill board from level tables instead. Both paths end by creating the cursor,
 * stage and meter objects, so they must run before the drop and shift methods, which read board,
 * grid and cursor. All state is static and shared with the rest of the game.
 */
public final class PuzzleGame {

	/**
	 * Tick counter, capped at 3600000 by incrementTimer and floored at 0 by decrementTimer.
	 */
	private static int timer = 0;

	/**
	 * Random tries spent on the current placement. Past 100, generation starts over.
	 */
	private static int attempts = 0;

	/**
	 * Becomes true only after every placement succeeds. A labelled continue jumps to the loop test
	 * while this is still false, which restarts generation.
	 */
	private static boolean finished = false;

	public static void incrementTimer() {
		if (timer < 3600000)
			timer++;
	}

	/**
	 * Removes 600 ticks and clamps at zero. For example, 500 becomes -100 and then 0.
	 */
	public static void decrementTimer() {
		timer -= 600;
		if (timer <= 0)
			timer = 0;
	}

	public static int getTimer() {
		return timer;
	}

	public static void generatePuzzle() {
		// Any placement that runs out of attempts restarts the whole generation
		generate: do {
			initBoards();
			attempts = 0;
			finished = false;
			if (GameMenu.setIndex == 0) {
				for (int type = 0; type < 8; type++) {
					// Set 0 places pieces in pairs: for each of the 8 types, pieceCounts[type]/2
					// pairs go down on empty cells, and no cell may touch an equal type.
					for (int count = 0; count < Piece.pieceCounts[type] / 2;) {
						int colIdx = 0;
						int rowIdx = 0;
						int secColIdx = 0;
						int secRowIdx = 0;
						attempts = 0;
						// The first cell must be empty, must leave at least 3 empties in its
						// column and 2 in its row, and must not touch the same type.
						do {
							if (++attempts > 100)
								continue generate;
							colIdx = ImageUtil.randomInRange(0,
									Level.gridSizes[GameMenu.setIndex][0] - 1);
							rowIdx = ImageUtil.randomInRange(0,
									Level.gridSizes[GameMenu.setIndex][1] - 1);
						} while (grid[colIdx][rowIdx].type != 8
								|| !hasEnoughEmpty(colIdx, rowIdx)
								|| !isFreeOfNeighbour(colIdx, rowIdx, type));
						grid[colIdx][rowIdx].col = colIdx;
						grid[colIdx][rowIdx].row = rowIdx;
						grid[colIdx][rowIdx].type = (byte) type;
						attempts = 0;
						do {
							if (++attempts > 100)
								continue generate;
							secColIdx = ImageUtil.randomInRange(0,
									Level.gridSizes[GameMenu.setIndex][0] - 1);
							secRowIdx = ImageUtil.randomInRange(0,
									Level.gridSizes[GameMenu.setIndex][1] - 1);
						} while (secColIdx == colIdx
								&& secRowIdx == rowIdx
								|| (secColIdx == colIdx && secRowIdx == rowIdx - 1)
								|| (secColIdx == colIdx && secRowIdx == rowIdx + 1)
								|| (secColIdx == colIdx - 1 && secRowIdx == rowIdx)
								|| (secColIdx == colIdx + 1 && secRowIdx == rowIdx)
								|| grid[secColIdx][secRowIdx].type != 8
								|| grid[secColIdx][rowIdx].type == grid[colIdx][secRowIdx].type
								&& grid[secColIdx][rowIdx].type != 8
								|| !hasEnoughEmpty(secColIdx, secRowIdx)
								|| !isFreeOfNeighbour(secColIdx, secRowIdx, type));
						grid[secColIdx][secRowIdx].col = secColIdx;
						grid[secColIdx][secRowIdx].row = secRowIdx;
						grid[secColIdx][secRowIdx].type = (byte) type;
						count++;
					}
				}
			}
			if (GameMenu.setIndex == 1) {
				// Only columns 4 and up receive pieces, 6 placements each.
				for (int colIdx = 0; colIdx < Level.gridSizes[GameMenu.setIndex][0]; colIdx++) {
					if (colIdx < 4)
						continue;
					for (int count = 0; count < 6;) {
						int rowIdx = 0;
						attempts = 0;
						do {
							if (++attempts > 100) {
								continue generate;
							}
							// Each try first empties the cell picked on the previous try, then
							// draws a new empty row.
							grid[colIdx][rowIdx].type = 8;
							do
								rowIdx = ImageUtil.randomInRange(0, 9);
							while (grid[colIdx][rowIdx].type != 8);
							grid[colIdx][rowIdx].type = (byte) ImageUtil
									.randomInRange(0,
											Level.typeCounts[GameMenu.levelIndex] - 1);
						} while (!isFreeOfNeighbour(colIdx, rowIdx,
								grid[colIdx][rowIdx].type)
								&& grid[colIdx][rowIdx].type != 8);
						count++;
					}

				}

			}
			if (GameMenu.setIndex == 2) {
				for (int row = 0; row < Level.gridSizes[GameMenu.setIndex][1]; row++) {
					// The last 5 rows of the staging grid are skipped; the other rows get 6
					// placements each.
					if (row >= Level.gridSizes[GameMenu.setIndex][1] - 5)
						continue;
					for (int count = 0; count < 6;) {
						int colIdx = 0;
						attempts = 0;
						do {
							if (++attempts > 100) {
								continue generate;
							}
							grid[colIdx][row].type = 8;
							do
								colIdx = ImageUtil.randomInRange(0, 7);
							while (grid[colIdx][row].type != 8);
							int emptyCount = 0;
							for (int j = 0; j < 8; j++)
								if (grid[j][row].type == 8)
									emptyCount++;

							// With 2 or fewer empties left in the row, the range grows by one and
							// that extra value is turned into 8. For example, a typeCount of 5
							// draws 0 to 5, and 5 leaves the cell empty.
							if (emptyCount > 2) {
								grid[colIdx][row].type = (byte) ImageUtil
										.randomInRange(0,
												Level.typeCounts[GameMenu.levelIndex] - 1);
							} else {
								grid[colIdx][row].type = (byte) ImageUtil
										.randomInRange(0,
												Level.typeCounts[GameMenu.levelIndex]);
								if (grid[colIdx][row].type == Level.typeCounts[GameMenu.levelIndex])
									grid[colIdx][row].type = 8;
							}
						} while (!isFreeOfNeighbour(colIdx, row,
								grid[colIdx][row].type)
								&& grid[colIdx][row].type != 8);
						count++;
					}

				}

			}
			finished = true;
			int i;
			int j;
			switch (GameMenu.setIndex) {
			case 0:
				// Set 0 copies the grid cell for cell and then drops grid, so the shift methods
				// cannot read it afterwards.
				for (i = 0; i < 8; i++) {
					for (j = 0; j < 10; j++) {
						board[i][j].col = i;
						board[i][j].row = j;
						board[i][j].type = grid[i][j].type;
					}

				}
				grid = null;
				break;

			case 1:
				for (i = 0; i < 8; i++) {
					for (j = 0; j < 10; j++) {
						board[i][j].col = i;
						board[i][j].row = j;
						board[i][j].type = grid[i][j].type;
					}

				}

				break;

			case 2:
				// Set 2 shows a 10-row window that starts at staging row gridSizes[2][1] - 11.
				// With 30 rows, board row 0 holds grid row 19 and board row 9 holds grid row 28.
				for (int i1 = 0; i1 < 8; i1++) {
					for (int j1 = 0; j1 < 10; j1++) {
						board[i1][j1].col = i1;
						board[i1][j1].row = j1;
						board[i1][j1].type = grid[i1][(j1 + Level.gridSizes[2][1])
								- 11].type;
					}

				}

				break;

			case 3:
				for (int i2 = 0; i2 < 8; i2++) {
					for (int j2 = 0; j2 < 10; j2++) {
						board[i2][j2].col = i2;
						board[i2][j2].row = j2;
						// The level table is indexed as row then column, so its indices are
						// swapped to fill board[col][row].
						board[i2][j2].type = GameScreen.crossCancelData[GameMenu.levelId][j2][i2];
					}

				}

				break;

			default:
				break;
			}
		} while (!finished);
		initCursor();
		initTimerState();
		if (GameMenu.setIndex == 2)
			initScore();
	}

	public static void loadSavedBoard() {
		initBoards();
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 10; j++) {
				board[i][j].col = i;
				board[i][j].row = j;
				// The story table is indexed as row then column, so it is read transposed. No
				// random generation runs on this path.
				board[i][j].type = GameScreen.juqingData[GameMenu.subIndex][j][i];
			}

		}

		initCursor();
		initTimerState();
		if (GameMenu.setIndex == 2)
			initScore();
	}

	/**
	 * Replaces every board array with fresh objects, so pieces and effects from the previous board
	 * are dropped. grid is rebuilt only for sets 0 to 2.
	 */
	private static void initBoards() {
		board = new Piece[8][10];
		cellMeta = new CellMeta[8][10];
		slots = new CellEffect[8][10];
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 10; j++)
				slots[i][j] = new CellEffect();

		}

		if (GameMenu.setIndex < 3) {
			grid = new Piece[Level.gridSizes[GameMenu.setIndex][0]][Level.gridSizes[GameMenu.setIndex][1]];
			for (int i = 0; i < Level.gridSizes[GameMenu.setIndex][0]; i++)
				for (int j = 0; j < Level.gridSizes[GameMenu.setIndex][1]; j++) {
					grid[i][j] = new Piece();
					grid[i][j].col = i;
					grid[i][j].row = j;
				}

		}
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 10; j++) {
				board[i][j] = new Piece();
				cellMeta[i][j] = new CellMeta();
				board[i][j].col = i;
				board[i][j].row = j;
				cellMeta[i][j].cellCol = i;
				cellMeta[i][j].cellRow = j;
			}

		}

	}

	private static void initCursor() {
		cursor = new MoveController();
		pieceSetup = new GameStageScene();
		pieceSetup.reset();
		cursor.reset();
	}

	private static void initScore() {
		separator = new SeparatorLine();
	}

	private static void initTimerState() {
		timerState = new ComboMeter();
	}

	/**
	 * Loops until it places a piece; a successful placement is the only way out. A cell qualifies
	 * when it is empty, its column keeps at least 3 empties and its row at least 2, and both its
	 * column and its row differ from the cursor's.
	 */
	public static void addRandomPiece() {
		boolean canMove = false;
		boolean fits = false;
		int col = 0;
		do {
			col = ImageUtil.randomInRange(0, 7);
			int row = ImageUtil.randomInRange(0, 9);
			if (board[col][row].type == 8) {
				int numBlanks = 0;
				for (int i = 0; i < 10; i++)
					if (board[col][i].type == 8)
						numBlanks++;

				if (numBlanks <= 2)
					canMove = false;
				else
					canMove = true;
				if (canMove) {
					numBlanks = 0;
					for (int i = 0; i < 8; i++)
						if (board[i][row].type == 8)
							numBlanks++;

					if (numBlanks <= 1)
						canMove = false;
					else
						canMove = true;
				}
				if (canMove
						&& (col != cursor.cellX && row != cursor.cellY)) {
					board[col][row].type = (byte) ImageUtil
							.randomInRange(
									0,
									Level.typeCounts[GameMenu.levelIndex]
											- 1);
					fits = true;
					byte type = board[col][row].type;
					// A type that matches any orthogonal neighbour is undone back to 8, and a new
					// cell is drawn.
					if (col > 0 && board[col - 1][row].type == type) {
						fits = false;
						board[col][row].type = 8;
					} else if (col < 7 && board[col + 1][row].type == type) {
						fits = false;
						board[col][row].type = 8;
					} else if (row > 0 && board[col][row - 1].type == type) {
						fits = false;
						board[col][row].type = 8;
					} else if (row < 9 && board[col][row + 1].type == type) {
						fits = false;
						board[col][row].type = 8;
					}
					if (!fits)
						continue;
					board[col][row].col = col;
					board[col][row].row = row;
					// The chosen type waits in nextType while the cell stays empty in state 2, so
					// the piece appears through that state.
					board[col][row].nextType = board[col][row].type;
					board[col][row].type = 8;
					board[col][row].setState(2);
					break;
				}
			}
		} while (true);
	}

	/**
	 * Returns false on the first neighbour that holds value, checking left, right, above and below
	 * within gridSizes. As a side effect it writes 8 into the tested cell on failure.
	 */
	private static boolean isFreeOfNeighbour(int col, int row, int value) {
		if (col > 0 && grid[col - 1][row].type == value) {
			grid[col][row].type = 8;
			return false;
		}
		if (col < Level.gridSizes[GameMenu.setIndex][0] - 1
				&& grid[col + 1][row].type == value) {
			grid[col][row].type = 8;
			return false;
		}
		if (row > 0 && grid[col][row - 1].type == value) {
			grid[col][row].type = 8;
			return false;
		}
		if (row < Level.gridSizes[GameMenu.setIndex][1] - 1
				&& grid[col][row + 1].type == value) {
			grid[col][row].type = 8;
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Requires at least 3 empty cells in the column, counted over rows 0 to 9, and at least 2 in
	 * the row, counted over columns 0 to 7.
	 */
	private static boolean hasEnoughEmpty(int col, int row) {
		short numEmpty = 0;
		for (int i = 0; i < 10; i++)
			if (grid[col][i].type == 8)
				numEmpty++;

		if (numEmpty <= 2)
			return false;
		numEmpty = 0;
		for (int i = 0; i < 8; i++)
			if (grid[i][row].type == 8)
				numEmpty++;

		if (numEmpty <= 1)
			return false;
		else
			return true;
	}

	/**
	 * Board column i takes staging column i + l and is drawn one cell to the right, at x = 24 + (i
	 * + 1) * 24, so it can slide left. With l 3, board column 0 shows grid column 3 at x 48.
	 * Columns run in ascending order, so state and mergeStep are copied from the column to the
	 * right before that column is overwritten. The last column restarts at 0.
	 */
	public static void shiftColumnsLeft(long l) {
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 10; j++) {
				board[i][j].col = i;
				board[i][j].row = j;
				board[i][j].setSliding(true);
				board[i][j].x = 24 + (i + 1) * 24;
				board[i][j].type = grid[(int) (i + l)][j].type;
				if (i < 7) {
					board[i][j].state = board[i + 1][j].state;
					board[i][j].mergeStep = board[i + 1][j].mergeStep;
				} else {
					board[i][j].state = 0;
					board[i][j].mergeStep = 0;
				}
			}

		}

	}

	/**
	 * A cell counts only when it is non-empty and not in state 1.
	 */
	public static boolean hasPieceInFirstColumn() {
		for (int i = 0; i < 10; i++)
			if (board[0][i].type != 8 && board[0][i].state != 1)
				return true;

		return false;
	}

	public static boolean hasPieceInLastRow() {
		for (int i = 0; i < 8; i++)
			if (board[i][9].type != 8 && board[i][9].state != 1)
				return true;

		return false;
	}

	public static void shiftRowsDown(long l) {
		// Rows are walked from the bottom up, so each row takes the fall state of the row above
		// before that row is overwritten in turn.
		for (int i = 0; i < 8; i++)
			for (int j = 9; j >= 0; j--) {
				board[i][j].col = i;
				board[i][j].row = j;
				board[i][j].setMovingDown(true);
				board[i][j].y = 55 + (j - 1) * 24;
				// Board row j takes staging row gridSizes[2][1] - 11 - l + j and starts one cell
				// higher, at y = 55 + (j - 1) * 24. With 30 rows and l 2, row 9 shows grid row 26
				// and row 0 shows grid row 17 at y 31.
				board[i][j].type = grid[i][(int) (Level.gridSizes[2][1] - 11 - l + j)].type;
				if (j > 0) {
					board[i][j].state = board[i][j - 1].state;
					board[i][j].mergeStep = board[i][j - 1].mergeStep;
				} else {
					board[i][j].state = 0;
					board[i][j].mergeStep = 0;
				}
			}

	}

	/**
	 * Zeroes the timer and every score total before GameScreen resets its own counters.
	 */
	public static final void resetState() {
		timer = 0;
		GameScreen.totalScore = 0L;
		GameScreen.lightScore = 0L;
		GameScreen.strikeScore = 0L;
		GameScreen.bombScore = 0L;
		GameScreen.fireScore = 0L;
		GameScreen.timeSeconds = 0;
		GameScreen.bonusMode = false;
		GameScreen.resetCounters();
	}

	public static MoveController cursor = new MoveController();

	public static GameStageScene pieceSetup = new GameStageScene();

	/**
	 * Staging grid of size gridSizes[setIndex], indexed [col][row]. It is null after a set 0
	 * generation.
	 */
	public static Piece grid[][];

	/**
	 * Visible 8 by 10 board, indexed [col][row].
	 */
	public static Piece board[][];

	public static SeparatorLine separator = new SeparatorLine();

	public static ComboMeter timerState = new ComboMeter();

	public static Piece pieces[] = new Piece[4];

	public static CellMeta cellMeta[][];

	public static CellEffect slots[][];

}
