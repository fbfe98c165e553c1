/*
 * Plays the records and awards through the Game driver. The tests run in @Order sequence on one
 * running game, so each starts on the screen that the one before left, with the LevelData static
 * fields and the "records" store as it left them. The first test saves progress and writes the
 * saved bytes back as record 1 after memory has moved on. It then resets memory to first-start
 * values and checks that reaching the main menu reloads the stored state. Level tests use toList
 * and pickMode to reach a list, pickLevel to start a level, endGame to force the result screen and
 * leaveResults to back out; edge checks award thresholds directly through saveProgress.
 */
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Records and awards, played from the main menu. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RecordsTest {
	@Test
	@Order(1)
	void recordsOfTheLastSessionAreLoadedAtTheIntro() throws Exception {
		Game.start();
		// Every persisted field gets a value unlike firstStartValues, so the final comparison can
		// only pass if the whole record is read back from the store.
		LevelData.levelStates[0] = 2;
		LevelData.levelStates[1] = 1;
		LevelData.challengeStates[3] = 2;
		LevelData.awards[2] = 2;
		LevelData.unlocked[1] = true;
		LevelData.tutorialDone = true;
		LevelData.replayable = true;
		LevelData.saveProgress(false, 700);
		// Both snapshots are taken right after the save with 700: saved from memory and bytes from
		// record 1 of the store.
		String saved = records();
		byte[] bytes = storedRecord();
		// The best score in memory moves on to 900 while the store keeps 700: the next test sees which was loaded.
		LevelData.saveProgress(false, 900);
		// Writing the 700 bytes back over record 1 undoes whatever the 900 save stored, leaving
		// store and memory apart.
		RecordStore store = RecordStore.openRecordStore("records", true);
		store.setRecord(1, bytes, 0, bytes.length);
		store.closeRecordStore();
		// Memory now holds first-start values, so only a load of record 1 on the way to the main
		// menu can make records() equal saved.
		firstStartValues();
		Game.toMainMenu();
		assertEquals(saved, records());
	}

	@Test
	@Order(2)
	void onlyAScoreAboveTheBestSetsTheRecordFlag() throws Exception {
		// Rests on the best of 700 loaded by the first test: an equal score keeps newRecord false
		// and 701, one above, sets it.
		LevelData.saveProgress(false, 700);
		assertFalse(LevelData.newRecord);
		LevelData.saveProgress(false, 701);
		assertTrue(LevelData.newRecord);
	}

	@Test
	@Order(3)
	void resultTotalGrowsAndABestGameOpensTheRecordDialogFirst() throws Exception {
		// LevelData.totalScore grows with each result; total tracks it by adding each game's
		// score, and the result screen draws it at (195, 255).
		long total = LevelData.totalScore;
		LevelData.tutorialDone = true;
		toList(0);
		pickLevel(0);
		matches(2);
		endGame(GameScreen.totalScore);
		total += GameScreen.totalScore;
		assertTrue(Game.text("" + total, 195, 255, 24, 0x563300));
		// The first game, a best, leaves pendingAction 0 after FIRE, which leaveResults answers
		// with a further FIRE.
		Game.press(Game.FIRE);
		assertEquals(0, GameScreen.pendingAction);
		leaveResults();
		pickLevel(0);
		// A single match keeps this game below the two-match best, so FIRE brings no dialog:
		// pendingAction -1 and phase 0.
		matches(1);
		endGame(GameScreen.totalScore);
		total += GameScreen.totalScore;
		assertTrue(Game.text("" + total, 195, 255, 24, 0x563300));
		Game.press(Game.FIRE);
		assertEquals(-1, GameScreen.pendingAction);
		assertEquals(0, GameScreen.phase);
		leaveResults();
	}

	@Test
	@Order(4)
	void winningAStoryLevelOpensTheNextAndItsItemStays() throws Exception {
		// Levels 0 to 3 are won (2), level 4 is open (1), the rest are 0 and no item is unlocked.
		Arrays.fill(LevelData.levelStates, (byte) 0);
		Arrays.fill(LevelData.levelStates, 0, 4, (byte) 2);
		LevelData.levelStates[4] = 1;
		Arrays.fill(LevelData.unlocked, false);
		pickLevel(4);
		// Row k is the unlocked array expected after winning level id 4 + k: item 2 comes with the
		// first win, item 1 with id 6 and item 0 with id 9.
		boolean[][] items = { { false, false, true }, { false, false, true }, { false, true, true }, { false, true, true },
				{ false, true, true }, { true, true, true } };
		for (int id = 4; id <= 9; id++) {
			assertEquals(id, GameMenu.levelId);
			// Scoring exactly the target, held at no less than zero, wins the level.
			endGame(Math.max(0, GameScreen.targetScore));
			leaveResults();
			assertArrayEquals(items[id - 4], LevelData.unlocked, "after level " + (id + 1));
			// The list has five columns and RIGHT from the last one wraps within its row, so ids 4
			// and 9 also take a DOWN to reach the next id.
			Game.press(Game.RIGHT);
			if (id % 5 == 4) {
				Game.press(Game.DOWN);
			}
			Game.press(Game.FIRE);
			Game.until(14, 40, 0);
		}
		assertEquals(10, GameMenu.levelId);
		endGame(0);
		leaveResults();
	}

	@Test
	@Order(5)
	void aSolvedSmartBoardIsMarkedInTheGrid() throws Exception {
		toList(1);
		Game.press(Game.FIRE);
		Game.until(14, 40, 0);
		// One type-0 piece at each end of row 5 with empty cells between; a click at (3, 5) on
		// that row matches the pair and leaves the board empty.
		setBoard(0, 5, 0, 7, 5, 0);
		Game.click(3, 5);
		endGame(GameScreen.totalScore);
		leaveResults();
		// Back on the grid, state 21, the first board's cell at (27, 12) is drawn from
		// uiImages[87] and the cell beside it from uiImages[85].
		assertEquals(21, Game.state());
		assertEquals(Game.color(GameResources.uiImages[87]), Game.pixel(27, 12));
		assertEquals(Game.color(GameResources.uiImages[85]), Game.pixel(73, 20));
	}

	@Test
	@Order(7)
	void theAwardsScreenShowsEachAwardWithItsTextCountAndTotal() throws Exception {
		toList(0);
		pickLevel(0);
		// These fields are cleared once the level is picked, so winning level 0 from nothing earns
		// a single award, shown as "1/20", and the score of 5000 becomes the whole total.
		Arrays.fill(LevelData.awards, (byte) 0);
		Arrays.fill(LevelData.levelStates, (byte) 0);
		LevelData.levelStates[0] = 1;
		Arrays.fill(LevelData.challengeStates, (byte) 0);
		LevelData.totalScore = 0;
		ComboMeter.timedOut = false;
		endGame(5000);
		leaveResults();
		// SOFT_RIGHT returns to mode select, whose page 4 opens the awards screen, state 20.
		Game.press(Game.SOFT_RIGHT);
		pickMode(4);
		Game.press(Game.FIRE);
		Game.frames(1);
		assertEquals(20, Game.state());
		assertEquals(Game.color(GameResources.awordImages[8]), Game.pixel(30, 12));
		assertEquals(Game.color(GameResources.awordImages[7]), Game.pixel(80, 12));
		assertTrue(Game.text(GameResources.awardLines[0][0], 30, 212, 20, 15255916));
		assertTrue(Game.text("1/20", 60, 270, 20, 0xFFFFFF));
		assertTrue(Game.text("总分 5000", 120, 270, 20, 0xFFFFFF));
		// From award 0, LEFT then UP wrap the selection round to award 19, whose text then shows.
		Game.press(Game.LEFT);
		Game.press(Game.UP);
		assertTrue(Game.text(GameResources.awardLines[19][0], 30, 212, 20, 15255916));
		Game.press(Game.SOFT_RIGHT);
		Game.frames(1);
		assertEquals(18, Game.state());
	}

	@Test
	@Order(8)
	void eachAwardIsEarnedOnItsEdge() throws Exception {
		// Awards 0 to 4 each come from winning one of these story levels (state 2), not from
		// having it open (state 1).
		int[] levels = { 0, 4, 9, 14, 19 };
		for (int a = 0; a < 5; a++) {
			int id = levels[a];
			edge(a, () -> LevelData.levelStates[id] = 1, () -> LevelData.levelStates[id] = 2);
		}
		// Award 5 needs challenge 0 itself won; awards 6 and 7 need 10 and 20 won challenges,
		// counted from index 0.
		edge(5, () -> LevelData.challengeStates[1] = 2, () -> LevelData.challengeStates[0] = 2);
		edge(6, () -> Arrays.fill(LevelData.challengeStates, 0, 9, (byte) 2), () -> LevelData.challengeStates[9] = 2);
		edge(7, () -> Arrays.fill(LevelData.challengeStates, 0, 19, (byte) 2), () -> LevelData.challengeStates[19] = 2);
		// Match counters: award 8 comes with the first three-match, 9 at ten of them, 10 with the
		// first four-match, 11 with the first double pair and 12 at five.
		edge(8, () -> LevelData.fourMatches = 1, () -> LevelData.threeMatches = 1);
		edge(9, () -> LevelData.threeMatches = 9, () -> LevelData.threeMatches = 10);
		edge(10, () -> LevelData.threeMatches = 1, () -> LevelData.fourMatches = 1);
		edge(11, () -> LevelData.fourMatches = 1, () -> LevelData.doublePairs = 1);
		edge(12, () -> LevelData.doublePairs = 4, () -> LevelData.doublePairs = 5);
		// Award 13 comes after 3000 frames in the phantom stage, 14 at 20 clears of type 0, 15
		// once types 0 to 7 are each cleared, and 16 to 18 at total scores of 100000, 500000 and
		// 1000000.
		edge(13, () -> phantom(2999), () -> phantom(1));
		edge(14, () -> match(0, 19), () -> match(0, 1));
		edge(15, () -> { for (int t = 0; t < 7; t++) match(t, 1); }, () -> match(7, 1));
		edge(16, () -> LevelData.totalScore = 99999, () -> LevelData.totalScore = 100000);
		edge(17, () -> LevelData.totalScore = 499999, () -> LevelData.totalScore = 500000);
		edge(18, () -> LevelData.totalScore = 999999, () -> LevelData.totalScore = 1000000);
		// Award 19 comes when awards 0 to 18 are all non-zero, the last set only to 1.
		edge(19, () -> Arrays.fill(LevelData.awards, 0, 18, (byte) 2), () -> LevelData.awards[18] = 1);
	}

	@Test
	@Order(9)
	void winningStoryLevel20PlaysTheEndingAndReturnsToTheList() throws Exception {
		Arrays.fill(LevelData.levelStates, (byte) 2);
		LevelData.levelStates[19] = 1;
		LevelData.replayable = false;
		toList(0);
		pickLevel(19);
		endGame(GameScreen.targetScore);
		leaveResults();
		Game.until(29, 40, 0);
		Game.frames(17);
		assertTrue(Game.text(GameResources.endingLines[0], 30, 80, 20, 0));
		assertTrue(Game.shows(0, g -> GameMenu.drawWrappedText(g, "\u6309\u4efb\u610f\u952e\u9000\u51fa", 60, 260, 220, 20)));
		Game.press(Game.FIRE);
		Game.until(19, 40, 0);
	}

	@Test
	@Order(10)
	void onlyAWonStoryLevel20PlaysTheEnding() throws Exception {
		toList(1);
		Game.press(Game.LEFT);
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		Game.until(14, 40, 0);
		assertEquals(19, GameMenu.levelId);
		setBoard(0, 0, 0);
		endGame(0);
		leaveResults();
		Game.frames(30);
		assertEquals(21, Game.state(), "smart board 20");
		toList(0);
		pickLevel(19);
		endGame(0);
		leaveResults();
		Game.frames(30);
		assertEquals(19, Game.state(), "story level 20 lost");
	}

	/** From the main menu or a screen below the mode select: the story list (0) or the smart grid (1). */
	private static void toList(int mode) {
		// SOFT_RIGHT backs up a screen at a time until mode select, state 18; on the main menu,
		// state 4, FIRE goes forward instead, with at most 200 presses.
		for (int i = 0; i < 200 && Game.state() != 18; i++) {
			Game.press(Game.state() == 4 ? Game.FIRE : Game.SOFT_RIGHT);
		}
		pickMode(mode);
		Game.press(Game.FIRE);
	}

	private static void pickMode(int page) {
		for (int i = 0; i < 6 && GameMenu.pageIndex != page; i++) {
			// Pages sit two to a row with page 4 alone, so a move inside a row is RIGHT and any
			// other is DOWN: from 0 to 1 one RIGHT, since 0 / 2 == 1 / 2; from 1 to 4 DOWN.
			boolean sameRow = GameMenu.pageIndex != 4 && page != 4 && GameMenu.pageIndex / 2 == page / 2;
			Game.press(sameRow ? Game.RIGHT : Game.DOWN);
		}
		assertEquals(page, GameMenu.pageIndex);
	}

	/** Finds the cursor of the level list by the level text it shows, moves it to level id and starts it. */
	private static void pickLevel(int id) throws Exception {
		int at = -1;
		for (int i = 0; i < 20 && at < 0; i++) {
			at = Game.text(GameResources.levelLines[i][0], 30, 230, 20, 0xFFFFFF) ? i : -1;
		}
		assertTrue(at >= 0);
		// Ids run five to a row, with id % 5 the column and id / 5 the row: from 7 to 12 the
		// column stays 2 and one DOWN moves row 1 to row 2.
		for (int c = at % 5; c != id % 5; c += c < id % 5 ? 1 : -1) {
			Game.press(c < id % 5 ? Game.RIGHT : Game.LEFT);
		}
		for (int r = at / 5; r != id / 5; r += r < id / 5 ? 1 : -1) {
			Game.press(r < id / 5 ? Game.DOWN : Game.UP);
		}
		Game.press(Game.FIRE);
		Game.until(14, 40, 0);
		assertEquals(id, GameMenu.levelId);
	}

	private static void matches(int n) {
		for (int i = 0; i < n; i++) {
			// findMatch gives a cell as column and row; 15 frames let each clear play out before
			// the next search.
			int[] m = Game.findMatch();
			Game.click(m[0], m[1]);
			Game.frames(15);
		}
	}

	/** Skips the rest of the play: the score is set and the clock runs out after one second. */
	private static void endGame(long score) {
		GameScreen.totalScore = score;
		GameScreen.timeLimit = 1;
		// The loop waits for screen 13 with animStep at least 30 and gives up after 300 frames, so
		// a game that never ends fails the assertion instead of hanging.
		for (int i = 0; i < 300 && (GameScreen.getScreen() != 13 || GameScreen.animStep < 30); i++) {
			Game.frames(1);
		}
		assertEquals(13, GameScreen.getScreen());
	}

	/** Result screen: record dialog if any, then "no" to the upload question. */
	private static void leaveResults() {
		// Both negative takes one FIRE first; pendingAction 0 is the dialog of a best game, closed
		// by FIRE after five frames; the final SOFT_RIGHT is the "no".
		if (GameScreen.pendingAction < 0 && GameScreen.phase < 0) {
			Game.press(Game.FIRE);
		}
		if (GameScreen.pendingAction == 0) {
			Game.frames(5);
			Game.press(Game.FIRE);
		}
		Game.frames(5);
		Game.press(Game.SOFT_RIGHT);
	}

	private static void setBoard(int... pieces) {
		// Every cell is first made empty (type 8); pieces then reads as (column, row, type)
		// triples, so setBoard(0, 5, 0, 7, 5, 0) puts type 0 at (0, 5) and (7, 5).
		for (Piece[] column : PuzzleGame.board) {
			for (Piece p : column) {
				p.type = 8;
			}
		}
		for (int i = 0; i < pieces.length; i += 3) {
			PuzzleGame.board[pieces[i]][pieces[i + 1]].type = (byte) pieces[i + 2];
		}
	}

	/** Award a stays unearned after below and is earned once at is added. */
	private static void edge(int a, Runnable below, Runnable at) {
		// All counters the awards read are zeroed so that only below's change counts; saveProgress
		// with score 0 evaluates the awards, and a fresh earn must give exactly 1.
		Arrays.fill(LevelData.levelStates, (byte) 0);
		Arrays.fill(LevelData.challengeStates, (byte) 0);
		Arrays.fill(LevelData.awards, (byte) 0);
		LevelData.totalScore = 0;
		LevelData.resetMatchCounts();
		ComboMeter.timedOut = false;
		below.run();
		LevelData.saveProgress(false, 0);
		assertEquals(0, LevelData.awards[a], "award " + a + " below its edge");
		at.run();
		LevelData.saveProgress(false, 0);
		assertEquals(1, LevelData.awards[a], "award " + a + " on its edge");
	}

	/** Runs the combo meter for n frames of the phantom state. */
	private static void phantom(int n) {
		// reset then stage 2 start the meter in the phantom stage; each update is one frame of it.
		PuzzleGame.timerState.reset();
		PuzzleGame.timerState.stage = 2;
		for (int i = 0; i < n; i++) {
			PuzzleGame.timerState.update();
		}
	}

	private static void match(int type, int n) {
		for (int i = 0; i < n; i++) {
			LevelData.recordType(type);
		}
	}

	private static void firstStartValues() {
		// A first start: only level 0 open, nothing earned or unlocked, no score, tutorial not
		// done.
		Arrays.fill(LevelData.levelStates, (byte) 0);
		LevelData.levelStates[0] = 1;
		Arrays.fill(LevelData.challengeStates, (byte) 0);
		Arrays.fill(LevelData.awards, (byte) 0);
		Arrays.fill(LevelData.unlocked, false);
		LevelData.totalScore = 0;
		LevelData.tutorialDone = false;
		LevelData.replayable = false;
	}

	private static String records() {
		// Joins every persisted field into one string, so one assertEquals compares the whole
		// record.
		return Arrays.toString(LevelData.levelStates) + Arrays.toString(LevelData.challengeStates) + Arrays.toString(LevelData.awards)
				+ Arrays.toString(LevelData.unlocked) + LevelData.totalScore + LevelData.tutorialDone + LevelData.replayable;
	}

	private static byte[] storedRecord() throws Exception {
		RecordStore store = RecordStore.openRecordStore("records", true);
		// The progress lives in record 1 of the "records" store.
		byte[] bytes = store.getRecord(1);
		store.closeRecordStore();
		return bytes;
	}
}
