package engine.base;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen canvas. It builds the game screen, runs the 100 ms frame loop and turns key
 * codes into the game's key numbers: 0..9 the digits, 10 left, 11 up, 12 right, 13 down, 14 fire,
 * 15 '*', 16 '#', 17 left soft, 18 right soft.
 */
public class GameCanvas extends Canvas implements Runnable {

	public static int screenWidth;
	public static int screenHeight;

	/** True between hideNotify and showNotify; the play clock stops meanwhile. */
	public static boolean paused;

	/** Game keys pressed since the last frame took them, one bit per key number. */
	private static int pendingKeys;

	/**
	 * Index i becomes key 10 + i: -3 gives 10 (left), -5 gives 14 (fire), -7 gives 18 (right
	 * soft).
	 */
	private static final int[] keyCodes = { -3, -1, -4, -2, -5, KEY_STAR, KEY_POUND, -6, -7 };

	private final LoadingScreen screen;

	/** Each frame is drawn here once, so a repaint by the system repeats no frame logic. */
	private final Image buffer;

	public GameCanvas(MyMidlet midlet) {
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		buffer = Image.createImage(screenWidth, screenHeight);
		LoadingScreen created = null;
		try {
			// The game screen lives in the default package, which no named package can import.
			created = (LoadingScreen) Class.forName("GameConfig").newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		screen = created;
		new Thread(this, "GameCanvas").start();
	}

	public void run() {
		while (true) {
			long start = System.currentTimeMillis();
			// tick and paint run as one block under the canvas lock.
			synchronized (this) {
				screen.tick();
				screen.paint(buffer.getGraphics());
			}
			repaint();
			serviceRepaints();
			// A 30 ms frame sleeps 70 ms. An overlong frame still sleeps 1 ms, so other threads
			// get to run.
			long rest = 100 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(rest > 0 ? rest : 1);
			} catch (InterruptedException e) {
				// An interrupt ends the loop; the tests stop it this way.
				return;
			}
		}
	}

	protected void paint(Graphics g) {
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	public void keyPressed(int keyCode) {
		int key = -1;
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			key = keyCode - KEY_NUM0;
		}
		// Digits are checked first; a code found in keyCodes replaces the result.
		for (int i = 0; i < keyCodes.length; i++) {
			if (keyCodes[i] == keyCode) {
				key = 10 + i;
			}
		}
		if (key >= 0) {
			// The same lock as the static synchronized takeKeys, so no press is lost between its
			// read and its clear.
			synchronized (GameCanvas.class) {
				// Presses within one frame merge: pressing a key twice counts once.
				pendingKeys |= 1 << key;
			}
		}
	}

	/** Hands the keys pressed since the last call to the frame and forgets them. */
	public static synchronized int takeKeys() {
		int keys = pendingKeys;
		pendingKeys = 0;
		return keys;
	}

	protected void hideNotify() {
		paused = true;
	}

	protected void showNotify() {
		paused = false;
	}
}
