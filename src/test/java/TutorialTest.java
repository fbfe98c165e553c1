/*
 * Drives the game frame by frame through its tutorial with the Game harness and checks state
 * codes, Script steps, board cells and score counters after each input. The methods run in @Order
 * order and share the game's static state, so each test starts where the previous one left the
 * game. Test 3 relies on test 2 ending on the tutorial list (state 27). Tests 2 and 4 reach the
 * list through toTutorialList, which pauses any running play first.
 */
import java.util.Arrays;


import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The tutorial, from the main menu and before story level 1. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TutorialTest {
	/**
	 * Indexed by demo: the Script.step each demo starts and ends on, so demo 0 runs steps 0 to 3,
	 * demo 1 steps 4 to 5 and demo 2 steps 6 to 9.
	 */
	private static final int[] FIRST_STEP = { 0, 4, 6 };
	private static final int[] LAST_STEP = { 3, 5, 9 };
	/**
	 * Cursor cell {cellX, cellY} after each demo's last scripted move.
	 */
	private static final int[][] LAST_CLICK = { { 2, 7 }, { 3, 5 }, { 4, 9 } };
	private static final int TEXT = 1148074;

	@Test
	@Order(1)
	void storyLevel1FirstPlaysTheStoryAndTheThreeDemosThenLevel1() throws Exception {
		Game.toMainMenu();
		assertEquals("[1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0]0false", Arrays.toString(LevelData.levelStates)
				+ LevelData.totalScore + LevelData.tutorialDone, "a first start without records");
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Game.until(5, 30, 0);
		Game.press(Game.FIRE);
		Game.frames(15);
		// Fifteen frames after fire the key prompt is still not drawn; eleven frames later it is.
		assertFalse(Game.shows(0, g -> GameMenu.drawWrappedText(g, "\u6309\u4efb\u610f\u952e\u8fdb\u5165\u6559\u5b66\u5173", 60, 260, 220, 20)), "fading in");
		Game.frames(1);
		assertTrue(Game.text(GameResources.storyLines[0], 30, 80, 20, 0));
		Game.frames(10);
		assertTrue(Game.shows(0, g -> GameMenu.drawWrappedText(g, "\u6309\u4efb\u610f\u952e\u8fdb\u5165\u6559\u5b66\u5173", 60, 260, 220, 20)), "waiting for a key");
		Game.press(Game.FIRE);
		Game.frames(10);
		assertEquals(5, Game.state(), "fading out");
		// Each pass checks the demo's starting board, skips its texts, and expects state 5 with
		// particles one frame after the script finishes.
		for (int demo = 0; demo < 3; demo++) {
			Game.until(14, 60, 0);
			assertTrue(GameMenu.effectRunning, "particles over demo " + demo);
			assertEquals(3, GameScreen.state);
			assertDemoBoard(demo);
			playDemo(true);
			assertEquals(LAST_STEP[demo], Script.step);
			Game.frames(1);
			assertEquals(5, Game.state());
			assertTrue(GameMenu.effectRunning, "particles after demo " + demo);
		}
		Game.until(14, 60, 0);
		assertEquals(0, GameScreen.state);
		assertEquals(0, GameMenu.levelId);
		assertTrue(LevelData.tutorialDone);
		// With tutorialDone now true, the same menu path must start level 1 (state 6) instead of
		// replaying the tutorial.
		Game.press(Game.SOFT_LEFT);
		Game.press(Game.DOWN, 4);
		Game.press(Game.FIRE);
		Game.frames(5);
		Game.press(Game.FIRE);
		Game.frames(1);
		Game.press(Game.FIRE, 3);
		assertEquals(6, Game.state(), "level 1 at once");
		Game.until(14, 30, 0);
	}

	@Test
	@Order(2)
	void eachTutorialDemoShowsItsRulesPlaysThemAndReturnsToTheList() throws Exception {
		toTutorialList();
		for (int demo = 0; demo < 3; demo++) {
			startDemo(demo);
			if (demo == 0) {
				String rule = GameResources.ruleTexts[0];
				untilText();
				Game.frames(8);
				// Eight frames into a text only its first letter is drawn. The first fire
				// completes the text and the second closes the dialog.
				assertTrue(glyph(rule, 0), "first letter");
				assertFalse(glyph(rule, rule.length() - 1), "last letter not yet");
				Game.press(Game.FIRE);
				assertTrue(glyph(rule, rule.length() - 1), "fire shows the rest");
				Game.press(Game.FIRE);
				Game.frames(1);
				assertFalse(GameScreen.dialogOpen);
				untilText();
				Game.frames(8);
				assertTrue(glyph(GameResources.ruleTexts[1], 0), "the next text");
			}
			playDemo(false);
			assertEquals(LAST_STEP[demo], Script.step);
			assertEquals(LAST_CLICK[demo][0], PuzzleGame.cursor.cellX);
			assertEquals(LAST_CLICK[demo][1], PuzzleGame.cursor.cellY);
			switch (demo) {
			case 0 -> assertEquals("1 1 1", LevelData.threeMatches + " " + LevelData.fourMatches + " " + LevelData.doublePairs);
			case 1 -> assertEquals(1500, GameScreen.totalScore);
			default -> assertEquals(2, PuzzleGame.timerState.stage);
			}
			Game.frames(6);
			assertTrue(Game.shows(7620877, g -> GameMenu.drawWrappedText(g, "\u6559\u5b66\u5173\u5361\u7ed3\u675f", 120, 160, 155, 3)), "end banner");
			Game.press(Game.FIRE);
			assertEquals(27, Game.state());
		}
	}

	@Test
	@Order(3)
	void keyZeroSkipsTheOtherTextsOfTheDemoOnly() throws Exception {
		startDemo(0);
		untilText();
		Game.frames(6);
		Game.digit(0);
		Game.frames(1);
		// The frame cap stops a stalled script from looping forever; each frame must still show no
		// dialog.
		for (int i = 0; i < 1000 && !Script.isFinished(); i++) {
			assertFalse(GameScreen.dialogOpen, "no text after key 0");
			Game.frames(1);
		}
		assertEquals("1 1 1", LevelData.threeMatches + " " + LevelData.fourMatches + " " + LevelData.doublePairs);
		Game.frames(6);
		Game.press(Game.FIRE);
		// Starting demo 0 again shows a text, so key 0 skips texts for that run only.
		startDemo(0);
		untilText();
	}

	@Test
	@Order(4)
	void restartFromThePauseMenuReplaysTheSameDemo() throws Exception {
		toTutorialList();
		startDemo(1);
		untilText();
		Game.frames(6);
		Game.digit(0);
		// Waits up to 200 frames for the first score, so the restart happens mid-play.
		for (int i = 0; i < 200 && GameScreen.totalScore == 0; i++) {
			Game.frames(1);
		}
		Game.press(Game.SOFT_LEFT);
		Game.press(Game.UP, 4);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.frames(5);
		Game.press(Game.FIRE);
		Game.until(14, 60, 0);
		assertEquals(1, GameScreen.state);
		assertDemoBoard(1);
		assertEquals(0, GameScreen.totalScore);
		untilText();
	}

	/** From play or a rule text: pause, back to the main menu, tutorial (item 4). */
	private static void toTutorialList() {
		// Up to 20 tries: skip any text with key 0, then open the pause menu with soft-left, for
		// as long as play (state 14) lasts.
		for (int i = 0; i < 20 && Game.state() == 14; i++) {
			Game.frames(6);
			Game.digit(0);
			Game.press(Game.SOFT_LEFT);
		}
		Game.press(Game.UP, 4);
		Game.press(Game.DOWN, 4);
		Game.press(Game.FIRE);
		Game.frames(5);
		Game.press(Game.FIRE);
		assertEquals(4, Game.state());
		int item = 0;
		// Finds the list row showing maoImage at x 155; rows are 35 pixels apart from y 5, and the
		// search gives 8 if none matches.
		while (item < 8 && Game.pixel(155, item * 35 + 5) != Game.color(GameResources.maoImage)) {
			item++;
		}
		// Moves from that row to row 4: item 0 takes 4 presses, item 2 takes 2, and item 5 takes
		// (13-5)%9 = 8.
		Game.press(Game.DOWN, (13 - item) % 9);
		Game.press(Game.FIRE);
		assertEquals(27, Game.state());
	}

	/** From the tutorial list: picks demo d, starts it and checks its first step and board. */
	private static void startDemo(int d) throws Exception {
		assertEquals(27, Game.state());
		// Steps from the current entry to demo d, e.g. subIndex 2 and d 0 gives two UP presses.
		Game.press(GameMenu.subIndex < d ? Game.DOWN : Game.UP, Math.abs(GameMenu.subIndex - d));
		Game.press(Game.FIRE);
		Game.until(14, 60, 0);
		assertEquals(1, GameScreen.state);
		assertDemoBoard(d);
	}

	private static void assertDemoBoard(int d) {
		assertEquals(FIRST_STEP[d], Script.step);
		for (int c = 0; c < 8; c++) {
			for (int r = 0; r < 10; r++) {
				// juqingData is indexed [demo][row][column] while board is [column][row], over 8
				// columns by 10 rows.
				assertEquals(GameScreen.juqingData[d][r][c], PuzzleGame.board[c][r].type, "demo " + d + " cell " + c + "," + r);
			}
		}
	}

	/** Runs the demo to its last step; its texts are skipped with key 0 or read with fire. */
	private static void playDemo(boolean skip) {
		// Runs for at most 3000 frames. After an open text has shown for 6 frames, key 0 skips it,
		// or two fires complete it and close it.
		for (int i = 0; i < 3000 && !Script.isFinished(); i++) {
			if (GameScreen.dialogOpen) {
				Game.frames(6);
				if (skip) {
					Game.digit(0);
				}
				else {
					Game.press(Game.FIRE);
					Game.press(Game.FIRE);
				}
			}
			Game.frames(1);
		}
		assertTrue(Script.isFinished());
	}

	private static void untilText() {
		for (int i = 0; i < 200 && !GameScreen.dialogOpen; i++) {
			Game.frames(1);
		}
		assertTrue(GameScreen.dialogOpen, "a rule text");
	}

	/** Letter i of a text box line, drawn where drawTextDialog puts it. */
	private static boolean glyph(String line, int i) {
		// Wraps as the dialog does: with 10-pixel characters and a long line, columns is 20, so
		// letter 25 sits at x 20+5*10 = 70, one fontHeight below y 259.
		int columns = Math.min(line.length(), 200 / GameConfig.charWidth);
		return Game.text("" + line.charAt(i), 20 + i % columns * GameConfig.charWidth, 259 + i / columns * GameConfig.fontHeight, 20, TEXT);
	}
}
