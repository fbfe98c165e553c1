import engine.base.MyMidlet;

import java.util.function.Consumer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * Starts the real MIDlet in MicroEmulator's headless host, once per test JVM, then runs the game's
 * frames one at a time instead of the canvas' own 100 ms loop, and presses keys as a player does.
 */
final class Game {
	/**
	 * Device key codes matching GameCanvas.keyCodes; STAR and POUND are the character codes of '*'
	 * and '#'.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, STAR = 42, POUND = 35;
	static Image screen;

	static synchronized void start() throws Exception {
		// screen is set last, so it marks a finished start and later calls return at once.
		if (screen != null) {
			return;
		}
		// Memory RMS starts with no records in each JVM. 240 x 320 matches the test images.
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--resizableDevice", "240", "320", "--usesystemclassloader", "engine.base.MyMidlet" });
		// Waits at most 500 x 10 ms = 5 s for the game screen.
		for (int i = 0; i < 500 && GameConfig.instance == null; i++) {
			Thread.sleep(10);
		}
		// Stopping the canvas thread leaves frames() as the only thing that advances the game.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("GameCanvas")) {
				// The host may swallow an interrupt while the loop waits for a repaint.
				while (t.isAlive()) {
					t.interrupt();
					t.join(50);
				}
			}
		}
		screen = Image.createImage(240, 320);
	}

	static int state() {
		return GameConfig.instance.state;
	}

	static void frames(int n) {
		Graphics g = screen.getGraphics();
		for (int i = 0; i < n; i++) {
			// tick then paint, as the canvas loop does, but without the sleep.
			GameConfig.instance.tick();
			GameConfig.instance.paint(g);
		}
	}

	/** Presses a key (a device key code) and runs the frame that reads it. */
	static void press(int keyCode) {
		MyMidlet.instance.canvas.keyPressed(keyCode);
		frames(1);
	}

	static void press(int keyCode, int times) {
		for (int i = 0; i < times; i++) {
			press(keyCode);
		}
	}

	static void digit(int n) {
		// 48 is the code of '0', so digit(5) presses 53.
		press(48 + n);
	}

	/** Runs frames until the game is in state s, at most max of them, ms milliseconds apart. */
	static void until(int s, int max, int ms) throws Exception {
		// The ms pause lets parts that run on real time move on between frames.
		for (int i = 0; i < max && state() != s; i++) {
			frames(1);
			Thread.sleep(ms);
		}
		if (state() != s) {
			fail("state " + state() + " instead of " + s);
		}
	}

	/** From the start: flash, network prompt (no), sound prompt (no), loading and intro. */
	static void toMainMenu() throws Exception {
		start();
		if (state() == 4) {
			return;
		}
		// State 2 is the network prompt and state 1 the sound prompt; the right soft key answers
		// no to each.
		until(2, 100, 100);
		press(SOFT_RIGHT);
		until(1, 5, 0);
		press(SOFT_RIGHT);
		until(3, 40, 0);
		// Twenty frames of intro, after which fire leads to state 4.
		frames(20);
		press(FIRE);
		until(4, 2, 0);
	}

	/**
	 * An empty cell whose nearest pieces left, up, right and down hold two of one type, found by
	 * the rules of MoveController.matchTiles (a scan that runs off the board takes the edge cell);
	 * null when the board has none.
	 */
	static int[] findMatch() {
		Piece[][] b = PuzzleGame.board;
		for (int c = 0; c < 8; c++) {
			for (int r = 0; r < 10; r++) {
				// Only empty cells (type 8) whose state is 0 are tried.
				if (b[c][r].type != 8 || b[c][r].state != 0) {
					continue;
				}
				int[] t = new int[4];
				int p = c;
				while (p > 0 && b[--p][r].type == 8 && p > 0);
				t[0] = b[p][r].type;
				p = r;
				while (p > 0 && b[c][--p].type == 8 && p > 0);
				t[1] = b[c][p].type;
				p = c;
				while (p < 7 && b[++p][r].type == 8 && p < 7);
				t[2] = b[p][r].type;
				p = r;
				while (p < 9 && b[c][++p].type == 8 && p < 9);
				t[3] = b[c][p].type;
				for (int i = 0; i < 4; i++) {
					for (int j = i + 1; j < 4; j++) {
						// Two of the four nearest types agree and are not empty.
						if (t[i] != 8 && t[i] == t[j]) {
							return new int[] { c, r };
						}
					}
				}
			}
		}
		return null;
	}

	/** Moves the cursor to col, row with the arrow keys and presses fire there. */
	static void click(int col, int row) {
		// The loops stop once the cursor state reaches 6, so they end even if the cursor no longer
		// moves.
		while (PuzzleGame.cursor.cellX != col && PuzzleGame.cursor.state < 6) {
			press(PuzzleGame.cursor.cellX < col ? RIGHT : LEFT);
			// Two extra frames after each move, as the tutorial script allows.
			frames(2);
		}
		while (PuzzleGame.cursor.cellY != row && PuzzleGame.cursor.state < 6) {
			press(PuzzleGame.cursor.cellY < row ? DOWN : UP);
			frames(2);
		}
		press(FIRE);
	}

	/** The colour at x, y of the last frame. */
	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops alpha, so colours compare as 0xRRGGBB.
		return rgb[0] & 0xFFFFFF;
	}

	/** The colour of an image's top-left pixel: every placeholder image is one flat colour. */
	static int color(Image image) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/** Whether every pixel of colour rgb that draw paints is on the last frame, and there is one. */
	static boolean shows(int rgb, Consumer<Graphics> draw) {
		Image expected = Image.createImage(240, 320);
		Graphics g = expected.getGraphics();
		// The background is the inverse of rgb, so no background pixel can match it.
		g.setColor(~rgb & 0xFFFFFF);
		g.fillRect(0, 0, 240, 320);
		TextRenderer.setColor(rgb);
		draw.accept(g);
		int[] want = new int[240 * 320];
		int[] got = new int[240 * 320];
		expected.getRGB(want, 0, 240, 0, 0, 240, 320);
		screen.getRGB(got, 0, 240, 0, 0, 240, 320);
		int n = 0;
		for (int i = 0; i < want.length; i++) {
			if ((want[i] & 0xFFFFFF) == rgb) {
				if ((got[i] & 0xFFFFFF) != rgb) {
					return false;
				}
				n++;
			}
		}
		// false when draw paints nothing, so an empty drawing never passes.
		return n > 0;
	}

	/** The text as TextRenderer draws it at x, y: every pixel of it is on the last frame. */
	static boolean text(String s, int x, int y, int anchor, int rgb) {
		return shows(rgb, g -> TextRenderer.drawText(g, 12, s, x, y, anchor));
	}

	/** Leaves a game (through the pause menu or the result screen) and the menus for the main menu. */
	static void mainMenu() {
		// At most 12 steps, then the assert reports where it stuck.
		for (int i = 0; i < 12 && state() != 4; i++) {
			if (state() == 14 && GameScreen.getScreen() == 1) {
				press(SOFT_LEFT);
				pauseItem(4);
				frames(5);
				press(FIRE);
			} else if (state() == 6) {
				frames(25);
			} else if (state() == 14) {
				frames(31);
				press(GameScreen.phase == 0 || GameScreen.pendingAction == 0 ? SOFT_RIGHT : FIRE);
			} else {
				press(SOFT_RIGHT);
			}
		}
		assertEquals(4, state());
	}

	/** From the main menu to mode select page p. */
	static void modeSelect(int p) {
		press(FIRE);
		for (int i = 0; i < 6 && GameMenu.pageIndex != p; i++) {
			// RIGHT is pressed within the same pair of pages (p / 2) and DOWN otherwise; page 4 is
			// reached only by DOWN.
			press(p == 4 || GameMenu.pageIndex / 2 != p / 2 ? DOWN : RIGHT);
		}
		assertEquals(p, GameMenu.pageIndex);
	}

	/** Chooses item i of the pause menu. */
	static void pauseItem(int i) {
		// Four UPs reach the top item whatever the start, then i DOWNs pick the item.
		press(UP, 4);
		press(DOWN, i);
		press(FIRE);
	}

	/** Runs the loading screen until play starts. */
	static void playing() {
		for (int i = 0; i < 40 && state() != 14; i++) {
			frames(1);
		}
		assertEquals(14, state());
		assertEquals(1, GameScreen.getScreen());
	}
}
