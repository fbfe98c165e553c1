package lib;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the publisher's online game-centre SDK, which cannot be had. There is no server:
 * login succeeds at once with the local user below, uploads and unlocks succeed for a logged-in
 * user and are remembered and printed, and fail without one. No challenge is ever active. The
 * game-centre screens only print what they would open.
 */
public class GameCenterCore {
	/** The local user that login() signs in; null makes every login fail. */
	public static String user = "local";
	public static String loginUser;
	public static boolean available;
	public static boolean closeGameWhenToBrowser;
	public static Vector scores = new Vector();
	public static Hashtable achievements = new Hashtable();
	private static String gameName;
	private static int appId;

	public static void setConfig(String name, int id, String key, String encodeKey, String iconPath) {
		gameName = name;
		appId = id;
	}

	public static void setKeyCode(int left, int right) {
	}

	public static void login() {
		loginUser = user;
		available = loginUser != null;
		Logger.log("game centre: login " + (available ? loginUser : "failed") + " for " + gameName + " (" + appId + ")");
	}

	public static void open(MIDlet midlet) {
		Logger.log("game centre: would open the game circle of " + gameName);
	}

	public static void openMoreGames(MIDlet midlet) {
		Logger.log("game centre: would open the recommended games of " + gameName);
	}

	public static void loadMoreGameData() {
		Logger.log("game centre: more-games list loaded");
	}

	public static void loadMoreGameImages() {
		Logger.log("game centre: more-games images loaded");
	}

	public static boolean uploadScore(int score) {
		return record("score", String.valueOf(score));
	}

	public static boolean uploadScoreBySms(int score) {
		return record("score by SMS", String.valueOf(score));
	}

	public static boolean uploadChallengeResult(String id, int score) {
		return record("challenge " + id, String.valueOf(score));
	}

	public static boolean unlockAchievement(String id) {
		if (!record("achievement", id)) {
			return false;
		}
		achievements.put(id, loginUser);
		return true;
	}

	public static boolean isInChallenge() {
		return false;
	}

	public static void clearChallenge() {
	}

	public static String getChallengeId() {
		return null;
	}

	private static boolean record(String what, String value) {
		if (loginUser == null) {
			Logger.log("game centre: " + what + " " + value + " refused, nobody is logged in");
			return false;
		}
		if (!what.equals("achievement")) {
			scores.addElement(value);
		}
		Logger.log("game centre: " + what + " " + value + " stored for " + loginUser);
		return true;
	}
}
