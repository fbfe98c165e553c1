/*
 * Walks the game from start-up through loading, intro, main menu and the menu's sub-screens,
 * checking each step by Game.state() and by colours read off Game.screen. The tests share one
 * running game and must run in their @Order. The first one brings the game to the main menu (state
 * 4), and each later one calls menu() to get back there before picking an item with select(). The
 * private helpers turn pixels into answers: which row or help entry is highlighted, how many
 * volume segments are lit, and whether help text scrolled.
 */
import engine.base.MyMidlet;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenuTest {
	/**
	 * Colours are 0xRRGGBB; count() and text() drop the top byte of each getRGB value before
	 * comparing.
	 */
	static final int BLACK = 0, TITLE_ART = 0x3C7A3C, PLATE = 0xF4F0DC, MARKER = 0xFF8000, ENTRY_ON = 0xFFE070;
	static final int TEXT = 0xDCCD89, ARROW = 0x7BFFB3, BAR = 0x40E040, BAR_EMPTY = 0x404040, TIP = 0xC0FBFF, DIALOG = 0xF5E5AF;
	/**
	 * Screen rows of the help pages' up and down scroll arrows, sampled at x 120 by arrow().
	 */
	static final int UP_ARROW = 84, DOWN_ARROW = 297;

	@Test
	@Order(1)
	void startFlashPromptsLoadingIntroAndMenu() throws Exception {
		Game.start();
		Game.frames(1);
		// The first frame's centre must be yellow; the loop then allows up to 30 waits of 100 ms,
		// one frame each, for it to turn red.
		assertEquals(0xFFF000, Game.pixel(120, 160));
		for (int i = 0; i < 30 && Game.pixel(120, 160) != 0xFF0000; i++) {
			Thread.sleep(100);
			Game.frames(1);
		}
		assertEquals(0xFF0000, Game.pixel(120, 160));
		Game.until(2, 50, 100);

		Game.press(Game.FIRE);
		assertEquals(1, Game.state());
		for (int i = 0; i < 40 && !GameConfig.onlineService.isAvailable(); i++) {
			Thread.sleep(50);
		}
		assertTrue(GameConfig.onlineService.isAvailable());

		// Here the right soft key leaves sound off at volume 0 and opens the loading screen, state
		// 31.
		Game.press(Game.SOFT_RIGHT);
		assertEquals(31, Game.state());
		assertEquals(0, Progress.volumeLevel);
		assertFalse(GameConfig.soundEnabled);

		Game.frames(10);
		// Ten frames in, the green bar ends between x 119 and 121 and tip text lies in y 50 to 90.
		// The game becomes state 3 on the twenty-first frame.
		assertEquals(BAR, Game.pixel(119, 280));
		assertEquals(BAR_EMPTY, Game.pixel(121, 280));
		assertTrue(count(TIP, 0, 50, 240, 90) > 0);
		Game.frames(10);
		assertEquals(31, Game.state());
		Game.frames(1);
		assertEquals(3, Game.state());

		assertEquals(BLACK, Game.pixel(5, 5));
		assertFalse(Game.pixel(120, 160) == BLACK);
		// The title art reaches the centre after 7 frames. The first FIRE does not leave state 3;
		// after 6 more frames the art fills the corner and FIRE opens the menu.
		Game.frames(7);
		assertEquals(BLACK, Game.pixel(5, 5));
		assertEquals(TITLE_ART, Game.pixel(120, 160));
		Game.press(Game.FIRE);
		assertEquals(3, Game.state());
		Game.frames(6);
		assertEquals(TITLE_ART, Game.pixel(5, 5));
		Game.press(Game.FIRE);
		assertEquals(4, Game.state());

		// Nine plates sit 35 pixels apart from y 20; the marker wraps, so UP from item 0 lands on
		// item 8.
		for (int i = 0; i < 9; i++) {
			assertEquals(PLATE, Game.pixel(70, 20 + 35 * i));
		}
		assertEquals(0, marker());
		Game.press(Game.UP);
		assertEquals(8, marker());
		Game.press(Game.DOWN);
		assertEquals(0, marker());
		Game.press(Game.DOWN);
		assertEquals(1, marker());

		select(7);
		Game.press(Game.FIRE);
		assertEquals(13, Game.state());
		// About lines are 14 pixels apart from y 94, so aboutLines[2] is checked at y 122; going
		// back keeps the marker on item 7.
		assertTrue(Game.text(GameResources.aboutLines[2], 22, 94 + 2 * 14, 20, TEXT));
		Game.press(Game.SOFT_RIGHT);
		assertEquals(4, Game.state());
		assertEquals(7, marker());
	}

	@Test
	@Order(2)
	void helpShowsThreePagesScrollingLineByLineBetweenTheirFirstAndLastLines() throws Exception {
		menu();
		select(6);
		Game.press(Game.FIRE);
		assertEquals(9, Game.state());
		for (int entry = 0; entry < 3; entry++) {
			assertEquals(entry, helpEntry());
			Game.press(Game.FIRE);
			assertEquals(10 + entry, Game.state());
			boolean[][] top = text();
			assertTrue(count(TEXT, 0, 94, 240, 290) > 0);
			Game.press(Game.UP);
			assertArrayEquals(top, text());
			Game.press(Game.DOWN);
			// Entry 0 fits one page, so DOWN changes nothing and no arrow shows; the others scroll
			// one 14-pixel line and show both arrows, and UP returns to the top, where only the
			// down arrow shows.
			if (entry == 0) {
				assertArrayEquals(top, text());
				assertFalse(arrow(UP_ARROW) || arrow(DOWN_ARROW));
			} else {
				assertTrue(scrolledOneLine(top, text()));
				assertTrue(arrow(UP_ARROW) && arrow(DOWN_ARROW));
				Game.press(Game.UP);
				assertArrayEquals(top, text());
				assertTrue(arrow(DOWN_ARROW));
				assertFalse(arrow(UP_ARROW));
			}
			if (entry == 2) {
				// Fourteen lines fit a page, so controlsLines.length - 14 DOWN presses reach the
				// end, e.g. 20 lines need 6; one more changes nothing.
				Game.press(Game.DOWN, GameResources.controlsLines.length - 14);
				boolean[][] bottom = text();
				assertFalse(arrow(DOWN_ARROW));
				Game.press(Game.DOWN);
				assertArrayEquals(bottom, text());
			}
			Game.press(Game.SOFT_RIGHT);
			assertEquals(9, Game.state());
			// DOWN after entry 2 wraps to entry 0, and UP from entry 0 wraps back to 2.
			Game.press(Game.DOWN);
		}
		assertEquals(0, helpEntry());
		Game.press(Game.UP);
		assertEquals(2, helpEntry());
		Game.press(Game.SOFT_RIGHT);
		assertEquals(4, Game.state());
	}

	@Test
	@Order(3)
	void settingsSetsVolumeZeroToFiveAndReturns() throws Exception {
		menu();
		select(5);
		Game.press(Game.FIRE);
		assertEquals(8, Game.state());
		assertEquals(0, volumeBar());
		Game.press(Game.LEFT);
		assertEquals(0, volumeBar());
		for (int level = 1; level <= 5; level++) {
			Game.press(Game.RIGHT);
			assertEquals(level, volumeBar());
		}
		Game.press(Game.RIGHT);
		assertEquals(5, volumeBar());
		assertEquals(5, Progress.volumeLevel);
		Game.press(Game.LEFT, 5);
		assertEquals(0, volumeBar());
		Game.press(Game.SOFT_RIGHT);
		assertEquals(4, Game.state());
		// Leaving at level 0 turns sound off again.
		assertEquals(0, Progress.volumeLevel);
		assertFalse(GameConfig.soundEnabled);
	}

	@Test
	@Order(4)
	void keyCodesMapToGameKeyNumbers() throws Exception {
		menu();
		select(7);
		Game.press(Game.FIRE);
		assertEquals(13, Game.state());
		// Each code's index is the game key number it must set: ASCII digits 48 to 57 give keys 0
		// to 9, the named keys give 10 to 18. The sweep's right soft key also leaves the about
		// screen.
		int[] codes = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, Game.LEFT, Game.UP, Game.RIGHT, Game.DOWN, Game.FIRE, Game.STAR, Game.POUND, Game.SOFT_LEFT, Game.SOFT_RIGHT };
		for (int key = 0; key < codes.length; key++) {
			Game.press(codes[key]);
			for (int k = 0; k < codes.length; k++) {
				assertEquals(k == key, GameConfig.isKeyPressed(k), "code " + codes[key] + " key " + k);
			}
		}
		assertEquals(4, Game.state());
	}

	@Test
	@Order(5)
	void exitAsksThenNoKeepsAndYesEndsTheGame() throws Exception {
		menu();
		select(8);
		Game.press(Game.FIRE);
		Game.frames(5);
		// The back key removes the exit dialog and keeps the game's MIDlet current; FIRE reopens
		// it and a second FIRE hands control to the Launcher, still current three frames later.
		assertEquals(DIALOG, Game.pixel(40, 140));
		Game.press(Game.SOFT_RIGHT);
		Game.frames(5);
		assertEquals(4, Game.state());
		assertEquals(TITLE_ART, Game.pixel(40, 140));
		assertEquals(MyMidlet.instance, MIDletBridge.getCurrentMIDlet());
		Game.press(Game.FIRE);
		Game.frames(5);
		Game.press(Game.FIRE);
		Game.frames(1);
		Object launcher = MIDletBridge.getCurrentMIDlet();
		assertInstanceOf(Launcher.class, launcher);
		Game.frames(3);
		assertSame(launcher, MIDletBridge.getCurrentMIDlet());
	}

	/**
	 * Checks x 158, 8 pixels below each plate's top; -1 when no row has the marker colour.
	 */
	private static int marker() {
		for (int i = 0; i < 9; i++) {
			if (Game.pixel(158, 35 * i + 8) == MARKER) {
				return i;
			}
		}
		return -1;
	}

	/** Reaches the main menu from wherever the last test stopped, with the back key. */
	private static void menu() throws Exception {
		Game.start();
		// Up to 100 back presses, pausing 100 ms before each one made in state 0.
		for (int i = 0; i < 100 && Game.state() != 4; i++) {
			if (Game.state() == 0) {
				Thread.sleep(100);
			}
			Game.press(Game.SOFT_RIGHT);
		}
		assertEquals(4, Game.state());
	}

	private static void select(int item) {
		// Adding 9 keeps the press count non-negative: from item 7 to 5 it is (5 - 7 + 9) % 9 = 7,
		// wrapping past item 8.
		Game.press(Game.DOWN, (item - marker() + 9) % 9);
		assertEquals(item, marker());
	}

	private static int helpEntry() {
		for (int i = 0; i < 3; i++) {
			if (Game.pixel(115, 104 + 70 * i) == ENTRY_ON) {
				return i;
			}
		}
		return -1;
	}

	private static int volumeBar() {
		// Row y 160 from x 112 to the edge; each level lights 20 green pixels, so 60 read as level
		// 3.
		return count(BAR, 112, 160, 240, 161) / 20;
	}

	/**
	 * The rectangle is half-open: x0 to x1 - 1, y0 to y1 - 1.
	 */
	private static int count(int colour, int x0, int y0, int x1, int y1) {
		int n = 0;
		for (int rgb : rgb(x0, y0, x1 - x0, y1 - y0)) {
			if ((rgb & 0xFFFFFF) == colour) {
				n++;
			}
		}
		return n;
	}

	private static int[] rgb(int x, int y, int w, int h) {
		int[] rgb = new int[w * h];
		Game.screen.getRGB(rgb, 0, w, x, y, w, h);
		return rgb;
	}

	private static boolean[][] text() {
		// Masks the 240 × 196 band below y 94, fourteen 14-pixel lines, true where a pixel has the
		// text colour.
		int[] rgb = rgb(0, 94, 240, 14 * 14);
		boolean[][] rows = new boolean[14 * 14][240];
		for (int i = 0; i < rgb.length; i++) {
			rows[i / 240][i % 240] = (rgb[i] & 0xFFFFFF) == TEXT;
		}
		return rows;
	}

	private static boolean scrolledOneLine(boolean[][] before, boolean[][] after) {
		// Each row must equal the row one line lower before the step, and the masks must differ,
		// so a blank page never counts as scrolled.
		for (int y = 0; y + 14 < before.length; y++) {
			if (!java.util.Arrays.equals(after[y], before[y + 14])) {
				return false;
			}
		}
		return !java.util.Arrays.deepEquals(before, after);
	}

	private static boolean arrow(int y) {
		// Samples up to three successive frames, since an arrow may be absent from one frame.
		for (int i = 0; i < 3; i++) {
			if (Game.pixel(120, y) == ARROW) {
				return true;
			}
			Game.frames(1);
		}
		return false;
	}
}
