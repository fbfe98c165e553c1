import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The player's records, kept in one RecordStore record: level and board progress, items, awards
 * and scores. The match counters belong to the current game and are not kept.
 */
public final class LevelData {
	/** 0 locked, 1 open, 2 cleared. */
	public static byte[] levelStates = new byte[20];
	/** 2 solved. */
	public static byte[] challengeStates = new byte[20];
	/** 0 not earned, 1 earned, 2 uploaded. */
	public static byte[] awards = new byte[20];
	/** Hourglass, lantern and bomb, once their story levels are won. */
	public static boolean[] unlocked = new boolean[3];
	public static long totalScore;
	private static long bestScore;
	public static boolean tutorialDone;
	public static boolean replayable;
	/** The last game beat the best score; the result screen opens the record dialog. */
	public static boolean newRecord;
	public static String newRecordText = "\u606d\u559c\u4f60\u6253\u7834\u4e86\u6700\u9ad8\u5206\u7eaa\u5f55\uff01";
	public static String networkPromptText = "\u662f\u5426\u8054\u7f51\uff1f\u8054\u7f51\u53ef\u4ee5\u4f7f\u7528\u6e38\u620f\u5708\u5708\u3001\u6392\u884c\u548c\u6210\u5c31\u4e0a\u4f20\uff0c\u4f1a\u4ea7\u751f\u6d41\u91cf\u8d39\u7528\u3002";

	public static int doublePairs;
	public static int threeMatches;
	public static int fourMatches;
	/**
	 * Indexed by piece type, so recordType takes only 0..7.
	 */
	private static int[] typeMatches = new int[8];

	private static final String STORE = "records";

	static {
		// Level 1 always starts open. load replaces it with the stored states when a record
		// exists.
		levelStates[0] = 1;
	}

	public static void recordType(int type) {
		typeMatches[type]++;
	}

	public static void resetMatchCounts() {
		doublePairs = 0;
		threeMatches = 0;
		fourMatches = 0;
		typeMatches = new int[8];
	}

	public static void markTutorialDone() {
		tutorialDone = true;
		saveRecords();
	}

	/**
	 * The end of a game: the score joins the total, a won level or board is marked and opens the
	 * next, the story items arrive with their levels, and the awards are checked.
	 */
	public static void saveProgress(boolean won, long score) {
		totalScore += score;
		// Strictly greater: equalling the best score is no new record.
		newRecord = score > bestScore;
		if (newRecord) {
			bestScore = score;
		}
		// Page 0 plays story levels and page 1 smart boards.
		if (won && GameMenu.pageIndex == 0) {
			int id = GameMenu.levelId;
			levelStates[id] = 2;
			// The next level opens only from locked, so a cleared level (2) never drops back to 1.
			// Level 20 (id 19) has no next.
			if (id < 19 && levelStates[id + 1] == 0) {
				levelStates[id + 1] = 1;
			}
			// |= keeps an item once won. Level 10 (id 9) gives the hourglass, level 7 the lantern
			// and level 5 the bomb.
			unlocked[0] |= id == 9;
			unlocked[1] |= id == 6;
			unlocked[2] |= id == 4;
		}
		// The ending follows only a won story level 20.
		replayable = won && GameMenu.pageIndex == 0 && GameMenu.levelId == 19;
		if (won && GameMenu.pageIndex == 1) {
			challengeStates[GameMenu.levelId] = 2;
		}
		int solved = 0;
		int mostOfOneType = 0;
		int typesMatched = 0;
		for (int i = 0; i < 20; i++) {
			solved += challengeStates[i] == 2 ? 1 : 0;
		}
		for (int i = 0; i < 8; i++) {
			mostOfOneType = Math.max(mostOfOneType, typeMatches[i]);
			typesMatched += typeMatches[i] > 0 ? 1 : 0;
		}
		// Same order as awardTexts. There are 19 entries; award 20 is set below from the count.
		boolean[] earned = { levelStates[0] == 2, levelStates[4] == 2, levelStates[9] == 2, levelStates[14] == 2,
				levelStates[19] == 2, challengeStates[0] == 2, solved >= 10, solved == 20, threeMatches >= 1,
				threeMatches >= 10, fourMatches >= 1, doublePairs >= 1, doublePairs >= 5, ComboMeter.timedOut,
				mostOfOneType >= 20, typesMatched == 8, totalScore >= 100000, totalScore >= 500000, totalScore >= 1000000 };
		int count = 0;
		for (int i = 0; i < earned.length; i++) {
			// Only 0 moves to 1, so an uploaded award (2) stays 2.
			if (earned[i] && awards[i] == 0) {
				awards[i] = 1;
			}
			// Earned and uploaded awards both count.
			count += awards[i] != 0 ? 1 : 0;
		}
		// With awards[19] still 0, a count of 19 means all the other 19 are held.
		if (count == 19 && awards[19] == 0) {
			awards[19] = 1;
		}
		saveRecords();
	}

	public static void load() {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			// An empty store keeps the defaults.
			if (store.getNumRecords() > 0) {
				// Reads in exactly the order saveRecords writes, so a change to one must change
				// the other. That is 60 bytes, 3 booleans, two longs and two booleans: 81 bytes.
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				in.readFully(levelStates);
				in.readFully(challengeStates);
				in.readFully(awards);
				for (int i = 0; i < 3; i++) {
					unlocked[i] = in.readBoolean();
				}
				totalScore = in.readLong();
				bestScore = in.readLong();
				tutorialDone = in.readBoolean();
				replayable = in.readBoolean();
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveRecords() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.write(levelStates);
			out.write(challengeStates);
			out.write(awards);
			for (int i = 0; i < 3; i++) {
				out.writeBoolean(unlocked[i]);
			}
			out.writeLong(totalScore);
			out.writeLong(bestScore);
			out.writeBoolean(tutorialDone);
			out.writeBoolean(replayable);
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			// Only record 1 is used: the first save adds it and later saves overwrite it.
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			}
			else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void drawTotalScore(Graphics g, int x, int y) {
		TextRenderer.setColor(0xFFFFFF);
		// Anchor 20 is Graphics.TOP | Graphics.LEFT.
		TextRenderer.drawText(g, 12, "总分 " + totalScore, x, y, 20);
	}

	public static void drawAwardCount(Graphics g, int x, int y) {
		int count = 0;
		for (int i = 0; i < 20; i++) {
			count += awards[i] != 0 ? 1 : 0;
		}
		TextRenderer.setColor(0xFFFFFF);
		TextRenderer.drawText(g, 12, count + "/20", x, y, 20);
	}
}
