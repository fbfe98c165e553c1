/**
 * The tutorial. Each step shows its rule text, then moves the cursor by itself and clicks its
 * cells, pressing the keys that MoveController reads through GameConfig.isScriptKey. Demo 0 (steps
 * 0..3) shows the cross, three, four and two-pair matches, demo 1 (steps 4..5) the overlapping
 * match and demo 2 (steps 6..9) a run of hits; their boards are juqing.dat 0..2. A step with no
 * text and no clicks ends its demo.
 */
public final class Script {
	public static int step;
	/**
	 * -1 is no text. A step with -1 and no clicks ends its demo: steps 3, 5 and 9.
	 */
	private static final int[] texts = { 0, 1, 2, -1, 3, -1, 4, 5, 6, -1 };
	/** Per step: {column, row, frames to wait after the click} for each click. */
	private static final byte[][] clicks = {
			{ 1, 3, 15 },
			{ 5, 2, 15, 5, 6, 15 },
			{ 2, 7, 15 },
			{},
			{ 1, 2, 1, 2, 3, 1, 3, 5, 15 },
			{},
			{ 1, 0, 5, 4, 0, 5, 1, 1, 15 },
			{ 4, 1, 5, 1, 2, 5, 4, 2, 5, 1, 3, 5, 4, 3, 5, 1, 4, 5, 4, 4, 15 },
			{ 1, 5, 5, 4, 5, 5, 1, 6, 5, 4, 6, 5, 1, 7, 5, 4, 7, 5, 1, 8, 5, 4, 8, 5, 1, 9, 5, 4, 9, 15 },
			{} };
	private static boolean textShown;
	private static boolean skipped;
	/**
	 * Index into clicks[step], advancing 3 per click.
	 */
	private static int next;
	private static int wait;

	public static void reset() {
		textShown = false;
		skipped = false;
		next = 0;
		// Five frames pass before the first action.
		wait = 5;
		MoveController.enableScriptedKeys();
	}

	public static void start() {
		reset();
	}

	/** Key 0 in a text: the rest of the demo runs without texts. */
	public static void skipAll() {
		skipped = true;
	}

	public static boolean isFinished() {
		return texts[step] == -1 && clicks[step].length == 0;
	}

	/** Runs one frame of the current step. */
	public static void update() {
		// Cleared every frame, so a scripted key lasts exactly one frame.
		GameConfig.scriptKey = -1;
		if (isFinished()) {
			return;
		}
		if (!textShown) {
			textShown = true;
			if (!skipped) {
				// Showing the text uses up this frame. When skipped, the step carries on in the
				// same frame.
				GameMenu.loadText(texts[step]);
				return;
			}
		}
		if (wait > 0) {
			wait--;
			return;
		}
		// Every click is done: the next step begins, and its text shows on the next frame.
		if (next == clicks[step].length) {
			step++;
			textShown = false;
			next = 0;
			return;
		}
		int col = clicks[step][next];
		int row = clicks[step][next + 1];
		// One cell a key; a move takes two frames, so the next key waits two.
		wait = 2;
		// Columns are matched before rows, and fire is pressed only on the cell. Keys are 12
		// right, 10 left, 13 down and 11 up.
		if (PuzzleGame.cursor.cellX < col) {
			GameConfig.scriptKey = 12;
		}
		else if (PuzzleGame.cursor.cellX > col) {
			GameConfig.scriptKey = 10;
		}
		else if (PuzzleGame.cursor.cellY < row) {
			GameConfig.scriptKey = 13;
		}
		else if (PuzzleGame.cursor.cellY > row) {
			GameConfig.scriptKey = 11;
		}
		else {
			GameConfig.scriptKey = 14;
			// After the click, waits that step's frames: 15 is 1.5 s.
			wait = clicks[step][next + 2];
			next += 3;
		}
	}
}
