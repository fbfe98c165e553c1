/*
 * Checks the game's audio through the music and effect players that Progress holds, in ordered
 * tests on one running game, each after the first backing out to the main menu with menu(). The
 * third test swaps the five music players for probe proxies that write each call into log, and
 * later tests read from log which track the game starts and at what level. The menus are driven by
 * keys and by reading pixel colours, through select, mode, survival and toStart.
 */
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SoundTest {
	/**
	 * select looks for MARKER at x 158 to find the main menu cursor; toStart presses UP for as
	 * long as START is at (120, 300).
	 */
	static final int MARKER = 0xFF8000, START = 0xD06030;
	/** What the game tells the music players, in order: "m0 start", "m0 level 60", "m0 stop"... */
	static final List<String> log = new ArrayList<>();

	@Test
	@Order(1)
	void soundPromptYesOpensEveryPlayerAndThePauseMenuStopsTheMusic() throws Exception {
		Game.start();
		Game.until(2, 50, 100);
		Game.press(Game.SOFT_RIGHT);
		// SOFT_RIGHT then FIRE answer yes to the sound prompt, which leaves volumeLevel 3 with
		// sound on.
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
			assertNotNull(progress.music[i], "music " + i);
			assertNotNull(progress.effects[i], "sound " + i);
		}
		LevelData.tutorialDone = true;
		mode(0);
		Game.press(Game.FIRE);
		play();
		// Pausing leaves music 0 prefetched, read 300 ms after the pause; resuming starts it
		// again.
		assertEquals(Player.STARTED, progress.music[0].getState());
		Game.press(Game.SOFT_LEFT);
		Game.frames(1);
		Thread.sleep(300);
		assertEquals(Player.PREFETCHED, progress.music[0].getState());
		Game.press(Game.SOFT_RIGHT);
		Game.frames(1);
		assertEquals(Player.STARTED, progress.music[0].getState());
	}

	@Test
	@Order(2)
	void everySurvivalShiftPlaysItsEffectToTheEnd() throws Exception {
		menu();
		survival(false);
		Progress progress = Progress.getInstance();
		for (int shift = 1; shift <= 3; shift++) {
			// Runs frames until tickCounter reaches shift * pendingCount, the next shift, capped
			// at two periods; the shift's effect must then report an event within three seconds.
			for (int i = 0; i < 2 * GameScreen.pendingCount && GameScreen.tickCounter < shift * GameScreen.pendingCount; i++) {
				Game.frames(1);
			}
			CountDownLatch ended = new CountDownLatch(1);
			progress.effects[4].addPlayerListener((player, event, data) -> ended.countDown());
			assertTrue(ended.await(3, TimeUnit.SECONDS), "shift " + shift);
		}
		// An effect the device could not open at loading stays silent.
		Player effect = progress.effects[4];
		progress.effects[4] = null;
		// A whole period with effects[4] null passes with play still on state 14 and the slot left
		// null.
		Game.frames(GameScreen.pendingCount);
		assertNull(progress.effects[4]);
		assertEquals(14, Game.state());
		progress.effects[4] = effect;
	}

	@Test
	@Order(3)
	void musicTurnsPhantomAtItsLevel() throws Exception {
		menu();
		for (int i = 0; i < 5; i++) {
			Progress.getInstance().music[i] = probe("m" + i);
		}
		mode(0);
		Game.press(Game.FIRE);
		play();
		// The level is set before start, and volumeLevel 3 reads as 60.
		assertEquals(List.of("m0 level 60", "m0 start"), log);
		log.clear();
		// Matches until the combo stage reaches 2, at most 40 times; two frames later track 0
		// stops and track 1 gets the level and starts.
		for (int i = 0; i < 40 && PuzzleGame.timerState.stage < 2; i++) {
			match();
		}
		Game.frames(2);
		assertEquals(List.of("m0 stop", "m1 level 60", "m1 start"), log);
	}

	@Test
	@Order(4)
	void eachModeAsksForItsOwnTrack() throws Exception {
		menu();
		// Tracks by mode: rebirth 0, wider survival 2, the other survival 3, smart 4, and menu
		// item 4 also 4.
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
		// One RIGHT on the volume screen moves from 60 to 80 and restarts the track; four LEFT
		// take it to zero, which turns sound off.
		volume(Game.RIGHT, 1);
		assertEquals(List.of("m3 level 80", "m3 start"), log);
		volume(Game.LEFT, 4);
		assertFalse(GameConfig.soundEnabled);
		Player effect = Progress.getInstance().effects[4];
		// Two survival periods pass with nothing logged, and effects[4] is still the same player.
		Game.frames(2 * GameScreen.pendingCount);
		assertEquals(List.of(), log);
		assertSame(effect, Progress.getInstance().effects[4]);
	}

	private static Player probe(String name) {
		ClassLoader loader = SoundTest.class.getClassLoader();
		// The volume proxy logs any call as a level with its first argument and returns 0; the
		// player proxy returns it from getControl and logs every other call by method name,
		// returning null.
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
		// Gives "" when nothing is logged.
		return log.isEmpty() ? "" : log.get(log.size() - 1);
	}

	/** Backs out of whatever screen the last test left to the main menu, as a player would. */
	private static void menu() throws Exception {
		Game.start();
		for (int i = 0; i < 100 && Game.state() != 4; i++) {
			// State 0 is waited out with 100 ms sleeps; on state 16, four DOWN and FIRE, then FIRE
			// again after five frames; on state 14 with screen 1, key 48 (the MIDP code of 0)
			// while a dialog is open, else SOFT_LEFT; on anything else, SOFT_RIGHT; at most 100
			// rounds.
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
		// Menu rows are 35 pixels apart from y 8, and the row with MARKER at x 158 is the cursor;
		// DOWN wraps over nine items, so from 7 to 0 takes (0 - 7 + 9) % 9 = 2 presses.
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
		// Pages form two rows of two: DOWN until page 0, one more DOWN for 2 and 3, RIGHT for 1
		// and 3.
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
		// UP picks the wider survival and DOWN the other at the first choice.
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
		// log is cleared while still paused, so it keeps only what resuming play does.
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
		// Waits, at most 30 frames, until the cursor is back in state 0 and no cell is out of
		// state 0.
		for (int i = 0; i < 30 && (PuzzleGame.cursor.state != 0 || clearing()); i++) {
			Game.frames(1);
		}
	}

	/** The cursor wraps at the board's edges: moves the shorter way round. */
	private static void move(int d, int size, int forward, int back) {
		// d is brought into 0 to size - 1, then moved the shorter way: d = 5 on 8 columns gives
		// three LEFT presses.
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
