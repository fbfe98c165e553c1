import engine.base.GameCanvas;
import engine.base.LoadingScreen;
import engine.base.MyMidlet;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game screen and the static facade the other classes call: states, keys, fonts, sprites,
 * sound and the online service. Each state pairs a paint and an update of GameMenu or GameScreen.
 */
public final class GameConfig extends LoadingScreen {
	public static GameConfig instance;
	public static int screenWidth;
	public static int screenHeight;
	/** Counts frames, one each 100 ms. */
	public static int frameCount;
	public static Font font;
	public static int fontHeight = 14;
	public static int charWidth = 12;
	public static MenuItem[] sprites;
	public static byte previousState;
	public static boolean soundEnabled;
	public static OnlineService onlineService;
	public static MyMidlet midlet;
	/** The game keys pressed since the last frame, one bit per key number. */
	private static int keys;
	/** The key the running tutorial script presses this frame, -1 for none. */
	static int scriptKey = -1;
	/** Which of the three loading screens shows: 0, 1 or 2. */
	private static int loadingScreen;
	private static boolean exited;
	private final GameMenu menu;

	public GameConfig() {
		instance = this;
		midlet = MyMidlet.instance;
		screenWidth = GameCanvas.screenWidth;
		screenHeight = GameCanvas.screenHeight;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		menu = GameMenu.getInstance();
		onlineService = new OnlineService(midlet);
		// The sound and network prompts and every soft-key label draw these before any loading.
		GameResources.longImage = ImageUtil.loadFirstFrame("long");
		GameResources.loadUiPackage1();
		GameResources.loadUiPackage4();
		// The record dialog's lines: nothing else loads them.
		GameResources.loadNewRecordLines();
		// The game starts in state 0, the intro flash.
		nextState = 0;
	}

	/**
	 * previousState takes the state running now; s is only requested through nextState, so
	 * previousState stays the state before it.
	 */
	public static void setState(byte s) {
		previousState = (byte) instance.state;
		instance.nextState = s;
	}

	public static boolean isKeyPressed(int key) {
		// One bit per key number from GameCanvas, 0..18. Fire, key 14, tests bit 0x4000.
		return (keys & (1 << key)) != 0;
	}

	public static boolean isAnyKeyPressed() {
		return keys != 0;
	}

	public static void resetKeys() {
		keys = 0;
		// Also drains the canvas's pending keys, so a press made before the reset cannot reach the
		// next frame.
		GameCanvas.takeKeys();
	}

	public static boolean isScriptKey(int key) {
		return scriptKey == key;
	}

	/**
	 * Sprite i is /sprite{i}.png, a strip of equal frames side by side, with /sprite{i}.dat: the
	 * frame width and height (shorts), the row count (byte), then each row's frame count (byte)
	 * and frame numbers (bytes).
	 */
	public static void loadSprite(int i) {
		try {
			DataInputStream in = new DataInputStream(GameConfig.class.getResourceAsStream("/sprite" + i + ".dat"));
			int w = in.readShort();
			int h = in.readShort();
			// Row and frame counts are signed bytes, so each must stay within 0..127.
			byte[][] frames = new byte[in.readByte()][];
			for (int r = 0; r < frames.length; r++) {
				frames[r] = new byte[in.readByte()];
				in.readFully(frames[r]);
			}
			in.close();
			sprites[i] = new MenuItem(ImageUtil.loadImage("/sprite" + i + ".png"), w, h, frames);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void playSound(int n) {
		if (soundEnabled) {
			Progress.getInstance().playEffect(n);
		}
	}

	/** Ends the MIDlet once; state 15 keeps calling this until the host stops the frames. */
	public static void exitGame() {
		// The guard keeps notifyDestroyed to a single call while state 15 keeps running.
		if (exited) {
			return;
		}
		exited = true;
		Progress.getInstance().stop();
		midlet.notifyDestroyed();
	}

	public void onEnter(int s) {
		switch (s) {
		case 0:
			menu.resetTimer();
			break;
		case 6:
		case 26:
		case 28:
		case 31:
			// Each loading state picks a new tip and one of the three loading screens on entry.
			// paintContent reads loadingScreen for all four states.
			GameMenu.textIndex = ImageUtil.randomBelow(Level.tips.length);
			loadingScreen = ImageUtil.randomBelow(3);
			break;
		}
	}

	public void onUpdate() {
		// Keys are taken once a frame. isKeyPressed reads this copy for the whole frame.
		keys = GameCanvas.takeKeys();
		frameCount++;
		// While an effect runs it takes the whole frame: no state update runs, and the keys taken
		// this frame are dropped.
		if (GameMenu.effectRunning) {
			GameMenu.updateEffect();
			return;
		}
		switch (state) {
		case 1: GameMenu.updateSoundPrompt(); break;
		case 2: GameMenu.updateNetworkPrompt(); break;
		case 3: menu.updateIntroStep(); break;
		case 4: menu.updateMainMenu(); break;
		case 5: menu.updateStoryIntro(); break;
		case 6: menu.updateGameLoading(); break;
		case 7: menu.updateThemeOptions(); break;
		case 8: GameMenu.updateSoundMenu(); break;
		case 9: menu.updateHelpMenu(); break;
		case 10: case 11: case 12: menu.updateHelpPage(); break;
		case 13: menu.updateAboutPage(); break;
		case 14: GameScreen.update(); break;
		case 15: exitGame(); break;
		case 16: menu.updatePauseMenu(); break;
		case 17: GameMenu.updateSurvivalOptions(); break;
		case 18: GameMenu.updateModeSelect(); break;
		case 19: menu.updateLevelList(); break;
		case 20: menu.updateAwards(); break;
		case 21: menu.updateBoardList(); break;
		case 22: menu.updatePauseHelpMenu(); break;
		case 23: case 24: case 25: menu.updatePauseHelpPage(); break;
		case 26: menu.updateTutorialLoading(); break;
		case 27: GameMenu.updateTutorialMenu(); break;
		case 28: menu.updateStoryLoading(); break;
		case 29: menu.updateEnding(); break;
		case 30: menu.updateSurvivalThemeOptions(); break;
		case 31: menu.runSequenceStep(); break;
		}
	}

	public void paintContent(Graphics g) {
		switch (state) {
		case 0: menu.drawIntroFlash(g); break;
		case 1: GameMenu.drawSoundPrompt(g); break;
		case 2: GameMenu.drawNetworkPrompt(g); break;
		case 3: menu.drawIntroStage(g); break;
		case 4: GameMenu.drawMainMenu(g); break;
		case 5: menu.drawStoryIntro(g); break;
		// The four loading states share the screen chosen in onEnter.
		case 6: case 26: case 28: case 31:
			switch (loadingScreen) {
			case 0: menu.drawProgressScreen(g); break;
			case 1: menu.drawLoadingScreen(g); break;
			default: menu.drawProgressScreenAlt(g); break;
			}
			break;
		case 7: case 30: menu.drawThemeOptions(g); break;
		case 8: menu.drawSoundMenu(g); break;
		case 9: case 22: menu.drawHelpMenu(g); break;
		case 10: case 23: menu.drawHelpPage(g); break;
		case 11: case 24: menu.drawHelpRules(g); break;
		case 12: case 25: menu.drawHelpGame(g); break;
		case 13: menu.drawAbout(g); break;
		case 14: GameScreen.render(g); break;
		case 16: menu.drawPauseMenu(g); break;
		case 17: menu.drawSurvivalOptions(g); break;
		case 18: menu.drawModeSelect(g); break;
		case 19: menu.drawLevelList(g); break;
		case 20: menu.drawAwards(g); break;
		case 21: menu.drawBoardList(g); break;
		case 27: menu.drawTutorialMenu(g); break;
		case 29: menu.drawEnding(g); break;
		}
		// The effect is drawn last, over every state's content.
		if (GameMenu.effectRunning) {
			GameMenu.drawEffect(g);
		}
	}
}
