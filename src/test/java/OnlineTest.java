/*
 * Drives the online features from the main menu and awards screen and checks them two ways: by
 * dialogs on screen, through prompt(), and by printed lines starting "game centre: ". The static
 * block swaps System.out for a stream whose println copies such lines, prefix removed, into log
 * and hands the full line to onLine on whichever thread printed it. Tests reassign onLine to fail,
 * delay or log in from inside that call. Tests share one game and the GameCenterCore fields and
 * run in @Order, each starting where the last one left off.
 */
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import lib.GameCenterCore;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The online service, through GameCenterBase and the stand-in game centre. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OnlineTest {
	/**
	 * Text of the dialog that an online action raises while the service is unavailable; matched
	 * through prompt().
	 */
	private static final String NETWORK = "\u9700\u8981\u8054\u7f51\u624d\u80fd\u4f7f\u7528\u4e92\u52a8\u529f\u80fd\uff0c\u662f\u5426\u8054\u7f51\uff1f";
	/**
	 * Colour given to Game.shows for every prompt comparison.
	 */
	private static final int DIALOG = 7620877;
	/** What the stand-in game centre printed, in order. */
	private static final List<String> log = new ArrayList<>();
	/** Runs on the worker thread for each printed line. */
	private static volatile Consumer<String> onLine = line -> { };

	static {
		// Autoflush is on; only println(String) is intercepted, other print calls pass straight
		// through.
		System.setOut(new PrintStream(System.out, true) {
			@Override
			public void println(String line) {
				if (line != null && line.startsWith("game centre: ")) {
					synchronized (log) {
						// 13 is the prefix length, so log keeps only what follows it.
						log.add(line.substring(13));
					}
					// onLine runs before the echo, so a pause there holds up the printing thread,
					// and an exception thrown there reaches the printer's caller and the line is
					// never echoed.
					onLine.accept(line);
				}
				super.println(line);
			}
		});
	}

	@Test
	@Order(1)
	void startPromptNoGoesOnWithoutTheNetwork() throws Exception {
		Game.toMainMenu();
		// Twelve frames 100 ms apart give any background login time to appear; nothing may be
		// logged in or printed.
		for (int i = 0; i < 12; i++) {
			Game.frames(1);
			Thread.sleep(100);
		}
		assertNull(GameCenterCore.loginUser);
		assertFalse(GameConfig.onlineService.isAvailable());
		assertEquals("[]", logged());
	}

	@Test
	@Order(2)
	void gameCircleAndRecommendedAskForTheNetworkFirst() throws Exception {
		// Items 2 and 1 each raise the network dialog and back dismisses it; accepting on item 1
		// makes the service available and opens the game circle.
		Game.press(Game.DOWN, 2);
		Game.press(Game.FIRE);
		Game.frames(5);
		assertTrue(prompt(NETWORK));
		Game.press(Game.SOFT_RIGHT);
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		Game.frames(5);
		assertTrue(prompt(NETWORK));
		assertEquals("[]", logged());
		Game.press(Game.FIRE);
		await(() -> GameConfig.onlineService.isAvailable() && logged().contains("would open the game circle"));
		// With the service up, item 2 acts without the dialog and a local login is logged.
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.frames(5);
		assertFalse(prompt(NETWORK));
		await(() -> logged().contains("would open the recommended games of CrossPuzzle"));
		assertTrue(logged().contains("login local for CrossPuzzle (1001)"), logged());
	}

	@Test
	@Order(3)
	void onlyFailedUploadsAreRetriedInTheirQueueOrder() throws Exception {
		// The log below pairs slot i with achievement i + 1 (slot 0 is ach01), and a stored award
		// turns from 1 to 2; slot 2 already holds 2 and is not sent.
		byte[] awards = { 1, 1, 2, 1 };
		System.arraycopy(awards, 0, LevelData.awards, 0, 4);
		LevelData.totalScore = 4321;
		toAwards();
		Game.press(Game.STAR);
		Game.frames(1);
		assertTrue(prompt("是否上传积分？"));
		// Back on the score question moves on to the achievements question.
		Game.press(Game.SOFT_RIGHT);
		Game.frames(1);
		assertTrue(prompt("是否开启成就？"));
		networkLost();
		// With no user the first achievement, ach01, is refused; this hook then sets user "local",
		// so ach02 and ach04 are stored and only ach01 stays at 1 and is sent alone on retry.
		onLine = line -> {
			if (line.endsWith("refused, nobody is logged in")) {
				GameCenterCore.user = "local";
			}
		};
		clearLog();
		Game.press(Game.FIRE);
		await(() -> prompt("上传失败，是否重新上传？"));
		assertEquals("[1, 2, 2, 2]", Arrays.toString(Arrays.copyOf(LevelData.awards, 4)));
		Game.press(Game.FIRE);
		await(() -> prompt("上传成功！"));
		Game.press(Game.FIRE);
		Game.frames(1);
		assertEquals("[achievement ach01 refused, nobody is logged in, achievement ach02 stored for local, achievement ach04 stored for local, "
				+ "achievement ach01 stored for local]", achievements());
		assertEquals("[2, 2, 2, 2]", Arrays.toString(Arrays.copyOf(LevelData.awards, 4)));
		assertFalse(GameConfig.onlineService.uploading);
	}

	@Test
	@Order(4)
	void aFailedUploadAsksToRetryYesRetriesNoCloses() throws Exception {
		// Throwing while a score line prints makes that upload fail; the hook is cleared before
		// FIRE answers the retry question.
		onLine = line -> {
			if (line.startsWith("game centre: score")) {
				throw new IllegalStateException("connection reset");
			}
		};
		Game.press(Game.STAR);
		Game.frames(1);
		Game.press(Game.FIRE);
		await(() -> prompt("上传失败，是否重新上传？"));
		onLine = line -> { };
		Game.press(Game.FIRE);
		await(() -> prompt("上传成功！"));
		Game.press(Game.FIRE);
		Game.frames(1);
		// Next the network is dropped, so the upload fails; a user is set before the retry, and
		// exactly one score is stored. Finally back on the retry question ends the upload without
		// sending and leaves the service inactive.
		GameCenterCore.scores.clear();
		networkLost();
		Game.press(Game.STAR);
		Game.frames(1);
		Game.press(Game.FIRE);
		await(() -> prompt("上传失败，是否重新上传？"));
		GameCenterCore.user = "local";
		Game.press(Game.FIRE);
		await(() -> prompt("上传成功！"));
		assertEquals("[4321]", GameCenterCore.scores.toString());
		Game.press(Game.FIRE);
		Game.frames(1);
		assertFalse(GameConfig.onlineService.uploading);
		networkLost();
		Game.press(Game.STAR);
		Game.frames(1);
		Game.press(Game.FIRE);
		await(() -> prompt("上传失败，是否重新上传？"));
		Game.press(Game.SOFT_RIGHT);
		Game.frames(1);
		assertFalse(GameConfig.onlineService.isActive());
		assertFalse(prompt("上传失败，是否重新上传？"));
		assertEquals("[4321]", GameCenterCore.scores.toString());
	}

	@Test
	@Order(5)
	void awardsStarAsksForTheNetworkThenUploadsTheScoreAndTheAwards() throws Exception {
		// Slots 5 and 6 upload as ach06 and ach07. The service is unavailable after the previous
		// test, so STAR first raises the network dialog.
		GameCenterCore.user = "local";
		GameCenterCore.scores.clear();
		LevelData.awards[5] = 1;
		LevelData.awards[6] = 1;
		LevelData.totalScore = 5555;
		Game.press(Game.STAR);
		Game.frames(5);
		assertTrue(prompt(NETWORK));
		Game.press(Game.FIRE);
		await(() -> GameConfig.onlineService.isAvailable());
		// Each stored line sleeps 300 ms on the printing thread, so a FIRE returning under 300 ms
		// shows the upload was queued, not awaited.
		onLine = line -> {
			if (line.contains(" stored for ")) {
				pause(300);
			}
		};
		Game.press(Game.STAR);
		Game.frames(1);
		assertTrue(prompt("是否上传积分？"));
		// the login still runs on the worker; the frame that queues the upload does not wait for it
		long start = System.nanoTime();
		Game.press(Game.FIRE);
		assertTrue(System.nanoTime() - start < 300_000_000L);
		Game.frames(1);
		assertTrue(prompt("上传中，请稍候。。。"));
		await(() -> prompt("上传成功！"));
		Game.press(Game.FIRE);
		Game.frames(1);
		assertTrue(prompt("是否开启成就？"));
		Game.press(Game.FIRE);
		await(() -> prompt("上传成功！"));
		Game.press(Game.FIRE);
		Game.frames(1);
		assertEquals("[5555]", GameCenterCore.scores.toString());
		assertTrue(GameCenterCore.achievements.containsKey("ach06") && GameCenterCore.achievements.containsKey("ach07"));
		// Clearing and reloading proves slots 5 and 6 were saved as 2, not only changed in memory.
		Arrays.fill(LevelData.awards, (byte) 0);
		LevelData.load();
		assertEquals(2, LevelData.awards[5]);
		assertEquals(2, LevelData.awards[6]);
	}

	@Test
	@Order(6)
	void aConfigLongerThan2048BytesKeepsItsTags() throws Exception {
		// loadConfig is private, so reflection reaches it; the named config must yield 80
		// achievement entries, the last mapping back to ach80.
		Method load = GameCenterBase.class.getDeclaredMethod("loadConfig", String.class);
		load.setAccessible(true);
		load.invoke(GameConfig.onlineService, "long-option.ini");
		assertEquals(80, GameConfig.onlineService.achievementContents_.length);
		assertEquals("ach80", GameConfig.onlineService.getAchievementContent("第80项成就的说明"));
	}

	/** Main menu, mode select, awards screen. */
	private static void toAwards() {
		// At most nine UP presses, until pixel (155, 5) has maoImage's colour; FIRE, UP, FIRE must
		// then reach state 20.
		for (int i = 0; i < 9 && Game.pixel(155, 5) != Game.color(GameResources.maoImage); i++) {
			Game.press(Game.UP);
		}
		Game.press(Game.FIRE);
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		assertEquals(20, Game.state());
	}

	/** The stand-in loses its user: the next login and every upload fail. */
	private static void networkLost() {
		GameCenterCore.user = null;
		GameCenterCore.loginUser = null;
		GameCenterCore.available = false;
	}

	private static void await(BooleanSupplier done) throws Exception {
		// Up to 60 rounds of one frame and 50 ms, about three seconds.
		for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
			Game.frames(1);
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	private static void pause(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching the exception cleared.
			Thread.currentThread().interrupt();
		}
	}

	private static String logged() {
		// The printing thread adds to log, so reads and clears lock it too.
		synchronized (log) {
			return log.toString();
		}
	}

	private static String achievements() {
		synchronized (log) {
			return log.stream().filter(l -> l.startsWith("achievement")).toList().toString();
		}
	}

	private static void clearLog() {
		synchronized (log) {
			log.clear();
		}
	}

	/** A one-line dialog text as GameCenterBase and GameMenu draw it, centred on the screen. */
	private static boolean prompt(String s) {
		// Renders s with the game's own wrapped-text routine at the screen centre, 155 pixels
		// wide, and lets Game.shows compare it with the screen.
		return Game.shows(DIALOG, g -> GameMenu.drawWrappedText(g, s, 120, 160, 155, 3));
	}
}
