import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.Message;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SoundTest {
	static final int MARKER = 0xFF8000, START = 0xD06030;
	static final String LINK = "http://portal.example/gcomm1/portal/spchannel.do?url=http://wap.example/wap/s.do?j=3channel";
	/** What the game tells the players, in order: "m0 start", "m0 level 60", "e4 stop"... */
	static final List<String> log = new ArrayList<>();

	@Test
	@Order(1)
	void soundPromptYesPlaysStoryMusicAtVolumeThree() throws Exception {
		Game.start();
		Game.until(2, 50, 100);
		Game.press(Game.SOFT_RIGHT);
		Game.press(Game.FIRE);
		assertEquals(3, Progress.volumeLevel);
		assertTrue(GameConfig.soundEnabled);
		Game.until(3, 22, 0);
		Game.frames(15);
		Game.press(Game.FIRE);
		assertEquals(4, Game.state());
		assertFalse(GameConfig.onlineService.isAvailable());
		Progress progress = Progress.getInstance();
		for (int i = 0; i < 5; i++) {
			progress.music[i] = probe("m" + i);
			progress.effects[i] = probe("e" + i);
		}
		LevelData.tutorialDone = true;
		mode(0);
		Game.press(Game.FIRE);
		play();
		Game.frames(30);
		assertEquals(List.of("m0 level 60", "m0 start"), log);
	}

	@Test
	@Order(2)
	void musicTurnsPhantomStopsInPauseAndComesBack() throws Exception {
		menu();
		mode(0);
		Game.press(Game.FIRE);
		play();
		log.clear();
		for (int i = 0; i < 40 && PuzzleGame.timerState.stage < 2; i++) {
			match();
		}
		Game.frames(2);
		assertEquals(List.of("m0 stop", "m1 level 60", "m1 start"), log);
		Game.press(Game.SOFT_LEFT);
		Game.frames(1);
		assertEquals("m1 stop", last());
		Game.press(Game.SOFT_RIGHT);
		Game.frames(1);
		assertEquals("m1 start", last());
	}

	@Test
	@Order(3)
	void survivalShiftPlaysItsEffect() throws Exception {
		menu();
		survival(false);
		log.clear();
		for (int i = 0; i < 2 * GameScreen.pendingCount && log.isEmpty(); i++) {
			Game.frames(1);
		}
		assertEquals(List.of("e4 level 60", "e4 start"), log);
		assertEquals(0, GameScreen.tickCounter % GameScreen.pendingCount);
		Game.frames(25);
		assertEquals(1, GameScreen.nextLevel);
	}

	@Test
	@Order(4)
	void eachModeAsksForItsOwnTrack() throws Exception {
		menu();
		mode(2);
		toStart();
		Game.press(Game.FIRE);
		play();
		assertEquals("m0 start", last());
		menu();
		survival(true);
		assertEquals("m2 start", last());
		menu();
		survival(false);
		assertEquals("m3 start", last());
		menu();
		mode(1);
		Game.press(Game.FIRE);
		play();
		assertEquals("m4 start", last());
		menu();
		select(4);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Game.until(14, 40, 0);
		for (int i = 0; i < 20 && GameScreen.dialogOpen; i++) {
			Game.digit(0);
		}
		Game.frames(1);
		assertEquals("m4 start", last());
	}

	@Test
	@Order(5)
	void volumeScreenSetsThePlayersLevelAndZeroSilences() throws Exception {
		menu();
		survival(false);
		volume(Game.RIGHT, 1);
		assertEquals(List.of("m3 level 80", "m3 start"), log);
		volume(Game.LEFT, 4);
		assertFalse(GameConfig.soundEnabled);
		Game.frames(2 * GameScreen.pendingCount);
		assertEquals(List.of(), log);
	}

	@Test
	@Order(6)
	void aDeviceWithoutPlayersPlaysSilently() throws Exception {
		menu();
		select(5);
		Game.press(Game.FIRE);
		Game.press(Game.RIGHT, 3);
		Game.press(Game.SOFT_RIGHT);
		assertTrue(GameConfig.soundEnabled);
		Arrays.fill(Progress.getInstance().music, null);
		Arrays.fill(Progress.getInstance().effects, null);
		survival(false);
		Game.frames(GameScreen.pendingCount + 30);
		Game.press(Game.SOFT_LEFT);
		Game.frames(1);
		Game.press(Game.SOFT_RIGHT);
		Game.frames(1);
		assertEquals(14, Game.state());
		assertEquals(1, GameScreen.nextLevel);
	}

	@Test
	@Order(7)
	void moreGamesRequestsTheLinkThenEndsTheGame() throws Exception {
		menu();
		List<String> messages = Collections.synchronizedList(new ArrayList<>());
		Message.addListener((level, title, text, e) -> messages.add(text));
		select(3);
		Game.press(Game.FIRE);
		for (int i = 0; i < 40 && messages.stream().noneMatch(t -> t.endsWith(LINK)); i++) {
			Thread.sleep(50);
		}
		assertTrue(messages.stream().anyMatch(t -> t.endsWith(LINK)), messages.toString());
		assertInstanceOf(Launcher.class, MIDletBridge.getCurrentMIDlet());
	}

	private static Player probe(String name) {
		ClassLoader loader = SoundTest.class.getClassLoader();
		Object volume = Proxy.newProxyInstance(loader, new Class<?>[] { VolumeControl.class }, (p, m, a) -> {
			log.add(name + " level " + a[0]);
			return 0;
		});
		return (Player) Proxy.newProxyInstance(loader, new Class<?>[] { Player.class }, (p, m, a) -> {
			if (m.getName().equals("getControl")) {
				return volume;
			}
			log.add(name + " " + m.getName());
			return null;
		});
	}

	private static String last() {
		return log.isEmpty() ? "" : log.get(log.size() - 1);
	}

	/** Backs out of whatever screen the last test left to the main menu, as a player would. */
	private static void menu() throws Exception {
		Game.start();
		for (int i = 0; i < 100 && Game.state() != 4; i++) {
			if (Game.state() == 0) {
				Thread.sleep(100);
				Game.frames(1);
			} else if (Game.state() == 16) {
				Game.press(Game.DOWN, 4);
				Game.press(Game.FIRE);
				Game.frames(5);
				Game.press(Game.FIRE);
			} else if (Game.state() == 14 && GameScreen.getScreen() == 1) {
				Game.press(GameScreen.dialogOpen ? 48 : Game.SOFT_LEFT);
			} else {
				Game.press(Game.SOFT_RIGHT);
			}
		}
		assertEquals(4, Game.state());
	}

	private static void select(int item) {
		int at = -1;
		for (int i = 0; i < 9; i++) {
			if (Game.pixel(158, 35 * i + 8) == MARKER) {
				at = i;
			}
		}
		Game.press(Game.DOWN, (item - at + 9) % 9);
	}

	/** Opens mode page 0 story, 1 smart, 2 rebirth or 3 survival from the main menu. */
	private static void mode(int page) {
		select(0);
		Game.press(Game.FIRE);
		for (int i = 0; i < 3 && GameMenu.pageIndex != 0; i++) {
			Game.press(Game.DOWN);
		}
		if (page >= 2) {
			Game.press(Game.DOWN);
		}
		if (page % 2 == 1) {
			Game.press(Game.RIGHT);
		}
		Game.press(Game.FIRE);
	}

	private static void toStart() {
		for (int i = 0; i < 10 && Game.pixel(120, 300) == START; i++) {
			Game.press(Game.UP);
		}
	}

	private static void survival(boolean wider) throws Exception {
		mode(3);
		toStart();
		Game.press(wider ? Game.UP : Game.DOWN);
		Game.press(Game.FIRE);
		toStart();
		Game.press(Game.FIRE);
		toStart();
		Game.press(Game.FIRE);
		play();
	}

	private static void play() throws Exception {
		Game.until(14, 40, 0);
		Game.frames(1);
	}

	/** In play: pause, settings, volume key n times, back to the pause menu and back to play. */
	private static void volume(int key, int n) {
		Game.press(Game.SOFT_LEFT);
		Game.press(Game.UP, 4);
		Game.press(Game.DOWN, 2);
		Game.press(Game.FIRE);
		assertEquals(8, Game.state());
		Game.press(key, n);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(16, Game.state());
		log.clear();
		Game.press(Game.SOFT_RIGHT);
		Game.frames(1);
	}

	private static void match() {
		int[] m = Game.findMatch();
		assertNotNull(m);
		move(m[0] - PuzzleGame.cursor.cellX, 8, Game.RIGHT, Game.LEFT);
		move(m[1] - PuzzleGame.cursor.cellY, 10, Game.DOWN, Game.UP);
		Game.press(Game.FIRE);
		for (int i = 0; i < 30 && (PuzzleGame.cursor.state != 0 || clearing()); i++) {
			Game.frames(1);
		}
	}

	/** The cursor wraps at the board's edges: moves the shorter way round. */
	private static void move(int d, int size, int forward, int back) {
		d = (d + size) % size;
		for (int i = 0; i < Math.min(d, size - d); i++) {
			Game.press(d <= size / 2 ? forward : back);
			Game.frames(1);
		}
	}

	private static boolean clearing() {
		for (Piece[] column : PuzzleGame.board) {
			for (Piece p : column) {
				if (p.state != 0) {
					return true;
				}
			}
		}
		return false;
	}
}
