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
		GameResources.loadHelpLines();
		nextState = 0;
	}

	public static void setState(byte s) {
		previousState = (byte) instance.state;
		instance.nextState = s;
	}

	public static boolean isKeyPressed(int key) {
		return (keys & (1 << key)) != 0;
	}

	public static boolean isAnyKeyPressed() {
		return keys != 0;
	}

	public static void resetKeys() {
		keys = 0;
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
			GameMenu.textIndex = ImageUtil.randomBelow(Level.tips.length);
			loadingScreen = ImageUtil.randomBelow(3);
			break;
		}
	}

	public void onUpdate() {
		keys = GameCanvas.takeKeys();
		frameCount++;
		if (GameMenu.effectRunning) {
			GameMenu.updateEffect();
			return;
		}
		switch (state) {
		case 1: GameMenu.startGame(); break;
		case 2: GameMenu.handleCancel(); break;
		case 3: menu.updateIntroStep(); break;
		case 4: menu.updateConfirm(); break;
		case 5: menu.updateSequenceStage(); break;
		case 6: menu.updateEndSequence(); break;
		case 7: menu.updateCursor(); break;
		case 8: GameMenu.updateSoundMenu(); break;
		case 9: menu.updateMenuIndex(); break;
		case 10: case 11: case 12: menu.updateStartMenu(); break;
		case 13: menu.updateExitMenu(); break;
		case 14: GameScreen.update(); break;
		case 15: exitGame(); break;
		case 16: menu.updateDialog(); break;
		case 17: GameMenu.updateLevelSelect(); break;
		case 18: GameMenu.updateJobSelect(); break;
		case 19: menu.drawSelectMenuKeys(); break;
		case 20: menu.updateDialogCancel(); break;
		case 21: menu.drawGridSelectKeys(); break;
		case 22: menu.updateMenuIndexBack(); break;
		case 23: case 24: case 25: menu.updateOptionsMenu(); break;
		case 26: menu.updateFailSequence(); break;
		case 27: GameMenu.updateTextReveal(); break;
		case 28: menu.updateWinSequence(); break;
		case 29: menu.updateWaitStage(); break;
		case 30: menu.updateCursorAlt(); break;
		case 31: menu.runSequenceStep(); break;
		}
	}

	public void paintContent(Graphics g) {
		switch (state) {
		case 0: menu.drawIntroFlash(g); break;
		case 1: GameMenu.drawSoundPrompt(g); break;
		case 2: GameMenu.drawResultScreen(g); break;
		case 3: menu.drawIntroStage(g); break;
		case 4: GameMenu.drawMenuList(g); break;
		case 5: menu.drawEffect2(g); break;
		case 6: case 26: case 28: case 31:
			switch (loadingScreen) {
			case 0: menu.drawProgressScreen(g); break;
			case 1: menu.drawLoadingScreen(g); break;
			default: menu.drawProgressScreenAlt(g); break;
			}
			break;
		case 7: case 30: menu.drawCharacterSelect(g); break;
		case 8: menu.drawTitle(g); break;
		case 9: case 22: menu.drawSelectMenu(g); break;
		case 10: case 23: menu.drawHelpPage(g); break;
		case 11: case 24: menu.drawHelpRules(g); break;
		case 12: case 25: menu.drawHelpGame(g); break;
		case 13: menu.drawAbout(g); break;
		case 14: GameScreen.render(g); break;
		case 16: menu.drawSlotList(g); break;
		case 17: menu.drawLevelSelectScreen(g); break;
		case 18: menu.drawAchievementScreen(g); break;
		case 19: menu.drawCharacterSelect2(g); break;
		case 20: menu.drawMapScreen(g); break;
		case 21: menu.drawCharacterSelectGrid(g); break;
		case 27: menu.drawOptionList(g); break;
		case 29: menu.drawStageMenu(g); break;
		}
		if (GameMenu.effectRunning) {
			GameMenu.drawEffect(g);
		}
	}
}
