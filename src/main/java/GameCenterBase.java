/*
 * Drives a small modal dialog that asks the player to upload scores or unlock achievements through
 * the GameCenter library, runs the network calls on a background thread and reports the outcome.
 * The constructor reads tagged settings from the Option.ini resource, wraps the prompt texts into
 * lines and hands the settings and key codes to GameCenter. submitScores or submitAwards store the
 * pending items and open the dialog; after that the game calls paint each frame, which checks
 * finished work, draws the prompt for the current state and phase, then reads the confirm and back
 * keys through the subclass. Upload tasks go into the TaskQueue and write into arrays and a map
 * that paint reads once the queue is idle, keeping failed items for a retry.
 */
import com.calmero.gamecenter.GameCenter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameCenterBase {
	private MIDlet midlet;
	private String terminal;
	private String gameName;
	private String appId;
	private String key;
	private String encodeKey;
	private String gameIconPath;
	private Hashtable achievementMap;
	private Hashtable textLines;
	private int leftKeyCode;
	private int rightKeyCode;
	private boolean available;
	private boolean active;
	/**
	 * Dialog step, also the prompt key shown: 0 asks before uploading, 1 waits while tasks run, 2
	 * reports success, 3 reports failure and offers a retry.
	 */
	private int state;
	/**
	 * 1 lets the back key close the dialog in states 0 and 3; 0 is set only together with state 2,
	 * where just confirm closes it.
	 */
	private int mode;
	/**
	 * 0 regular scores, 1 scores during a challenge, 2 achievements; it picks the upload code and,
	 * in state 0, the prompt text.
	 */
	private int phase;
	/**
	 * Items still to send; after each round paint replaces it with only the failed ones.
	 */
	private String[] pendingItems;
	private TaskQueue taskQueue;
	/**
	 * Achievement to Boolean outcome; it is not cleared between rounds, so paint retries every
	 * entry still false.
	 */
	private Hashtable unlockedMap;
	/**
	 * One slot per pending score: 0 when the item was skipped as blank, 1 failed, 2 uploaded.
	 */
	private byte[] uploadResults;
	/**
	 * The very array passed to submitAwards; the worker writes 2 into it for each achievement that
	 * unlocks.
	 */
	private byte[] achievementResults;
	String[] achievementContents_;
	public int uploadStep;
	public boolean uploading;

	private static final String[][] platformModels = {
			{ "N73" , "E62" , "5800" , "N95" , "E2" , "E6" , "V8" , "N97" ,
					"N81" },
			{ "N7370" , "S700" , "K790" , "E680" }, { "K506" , "K700" , "V600" } };
	/**
	 * Split on '/' and each entry at its first '-' into a key and its text; keys 00 to 02 are the
	 * state-0 prompts per phase, single digits belong to the other states.
	 */
	private String promptText = "00-是否上传积分？/01-是否上传挑战积分？/02-是否开启成就？/1-上传中，请稍候。。。/2-上传成功！/3-上传失败，是否重新上传？/4-网络不可用，请尝试重新进入游戏！/5-登陆失败，是否重新登录？/6-网络链接中。。。";
	private static Font font;

	static {
		// Small plain system font, used both for measuring while wrapping and for drawing the
		// dialog.
		GameCenterBase.font = Font.getFont(0 , 0 , 8);
		GameCenterBase.font.charWidth('扯');
		GameCenterBase.font.getHeight();
	}

	public GameCenterBase(MIDlet param1) {
		this(param1 , "Option.ini");
	}

	private GameCenterBase(MIDlet param1 , String param2) {
		this.achievementMap = new Hashtable();
		this.textLines = new Hashtable();
		this.unlockedMap = new Hashtable();
		this.uploadStep = 0;
		this.uploading = false;
		this.midlet = param1;
		// Settings must be loaded before SetConfig; AppID must hold a decimal integer, or
		// Integer.parseInt throws and construction fails.
		this.loadConfig(param2);
		this.splitMenuLines();
		GameCenter.SetConfig(this.gameName , Integer.parseInt(this.appId) ,
				this.key , this.encodeKey , this.gameIconPath);
		GameCenter.SetKeyCode(this.leftKeyCode , this.rightKeyCode);
		System.out.println(param2);
		// The queue starts its worker thread at once, so each instance owns one running thread.
		this.taskQueue = new TaskQueue();
	}

	/**
	 * Runs on the worker thread, so the caller returns at once; the task records availability
	 * after login, then waits a second before loading the extra game data and images.
	 */
	public final void loginAndLoadAsync() {
		this.taskQueue.enqueue(new Runnable() {
			public final void run() {
				GameCenter.login();
				GameCenterBase.this.available = GameCenter.isAvailable();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
				}
				GameCenter.loadMoreGameData();
				GameCenter.loadMoreGameImages();
			}
		});
	}

	private void loadConfig(String fileName) {
		InputStream i = this.getClass().getResourceAsStream("/" + fileName);
		ByteArrayOutputStream arrayOfByte = new ByteArrayOutputStream();
		String str = "";
		try {
			int m = 0;
			// line breaks and tabs are dropped while reading
			while ((m = (byte) i.read()) != -1) {
				if ((m == '\n') || (m == '\r') || (m == '\t')) {
					continue;
				}
				arrayOfByte.write(m);
			}
			// The kept bytes are decoded as UTF-8 in one go, so multi-byte characters survive the
			// byte-by-byte copy.
			str = new String(arrayOfByte.toByteArray() , "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				i.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		this.terminal = extractTag("Terminal" , str);
		findModelGroup(this.terminal);
		String str1 = extractTag("LeftKeyCode" , str);
		// A missing tag gives "" and falls back to -6 and -7; any other text must parse as an
		// integer.
		this.leftKeyCode = (str1.equals("") ? -6 : Integer.parseInt(str1));
		str1 = extractTag("RightKeyCode" , str);
		this.rightKeyCode = (str1.equals("") ? -7 : Integer.parseInt(str1));
		this.gameName = extractTag("GameName" , str);
		this.appId = extractTag("AppID" , str);
		this.key = extractTag("Key" , str);
		this.encodeKey = extractTag("EncodeKey" , str);
		this.gameIconPath = extractTag("GameIconPath" , str);
		String[] arrayOfString1 = splitString(
				extractTag("AchievementName" , str) , "/");
		this.achievementContents_ = splitString(
				extractTag("AchievementContent" , str) , "/");
		// Names and contents pair by position; on a count mismatch the map stays empty. Absent
		// tags each split to one empty string, so they pair "" with "".
		if (arrayOfString1.length != this.achievementContents_.length) {
			return;
		}
		for (int k = 0; k < arrayOfString1.length; k++) {
			this.achievementMap.put(arrayOfString1[k] ,
					this.achievementContents_[k]);
		}
	}

	private void splitMenuLines() {
		String[] arrayOfString = splitString(promptText , "/");
		for (int i = 0; i < arrayOfString.length; i++) {
			int j = arrayOfString[i].indexOf("-");
			this.textLines.put(arrayOfString[i].substring(0 , j) ,
					wrapText(arrayOfString[i].substring(j + 1 ,
							arrayOfString[i].length()) , font , 190));
		}
		// Dropped after use, so this method can run only once.
		this.promptText = null;
	}

	/**
	 * Width is summed per character: with 12-pixel glyphs and maxWidth 190, fifteen characters
	 * fill 180 and the sixteenth would reach 192, so the line breaks before it. A '\n' also ends a
	 * line and is not kept; the last character flushes whatever remains.
	 */
	private static String[] wrapText(String text, Font font, int maxWidth) {
		if (font.stringWidth(text) <= maxWidth) {
			return new String[] { text };
		}
		StringBuffer sb = new StringBuffer();
		Vector vector = new Vector();
		char[] arrayOfChar = text.toCharArray();
		int currentWidth = 0;
		for (int i = 0; i < arrayOfChar.length; i++) {
			int charWidth = font.charWidth(arrayOfChar[i]);
			if (currentWidth + charWidth >= maxWidth
					|| arrayOfChar[i] == '\n') {
				vector.addElement(sb.toString());
				sb.delete(0 , sb.length());
				currentWidth = 0;
				if (arrayOfChar[i] == '\n')
					continue;
			}
			sb.append(arrayOfChar[i]);
			currentWidth += font.charWidth(arrayOfChar[i]);
			if (i == arrayOfChar.length - 1) {
				vector.addElement(sb.toString());
			}
		}
		String[] arrayOfString = new String[vector.size()];
		for (int j = 0; j < arrayOfString.length; j++) {
			arrayOfString[j] = ((String) vector.elementAt(j));
		}
		vector.removeAllElements();
		return arrayOfString;
	}

	/**
	 * Every state change also reopens the dialog by setting active.
	 */
	private void setState(int mode, int param2, int state) {
		this.mode = mode;
		this.phase = param2;
		this.state = state;
		this.active = true;
	}

	/**
	 * Keeps the current phase; the second argument becomes the state, not the phase.
	 */
	private void setMode(int param1, int param2) {
		this.setState(param1, this.phase, param2);
	}

	// returns the trimmed text between <tag> and </tag>, or "" if not found
	private static String extractTag(String param1, String param2) {
		String str1 = new StringBuffer()
				.append("<")
				.append(param1)
				.append(">")
				.toString();
		String str2 = new StringBuffer().append("</").append(param1)
				.append(">").toString();
		int i = param2.indexOf(str1) + str1.length();
		int j = param2.indexOf(str2);
		if ((i == -1) || (j == -1) || (i > j)) {
			return "";
		}
		return param2.substring(i , j).trim();
	}

	/**
	 * Assumes a one-character separator, since only one character is skipped after each match;
	 * "a/b/" gives "a", "b" and "", and an empty input gives a single empty string.
	 */
	private static String[] splitString(String param1, String param2) {
		String str = param1;
		int i = 0;
		Vector localVector = new Vector();
		while ((i = str.indexOf(param2)) != -1) {
			localVector.addElement(str.substring(0 , i));
			str = str.substring(i + 1);
		}
		localVector.addElement(str);
		String[] arrayOfString = new String[localVector.size()];
		localVector.copyInto(arrayOfString);
		localVector.removeAllElements();
		return arrayOfString;
	}

	/**
	 * Centers the frame on the screen; the text width is the outer radius minus 30 and lines sit
	 * 14 pixels apart.
	 */
	private void drawItems(Graphics gr, int param2) {
		int i = GameConfig.screenWidth >> 1;
		int j = GameConfig.screenHeight >> 1;
		int k = GameMenu.dialogRadii[(GameMenu.dialogRadii.length - 1)];
		GameMenu.drawDialogFrame(gr , 2 , i , j , GameMenu.dialogRadii , GameMenu.dialogSizes , 4);
		int m = k - 10 - 20;
		String[] arrayOfString = null;
		// State 0 looks up state and phase joined, such as "02" for the achievement prompt; other
		// states use the state digit alone.
		arrayOfString = this.state != 0 ? ((String[]) this.textLines.get(String
				.valueOf(this.state))) : ((String[]) this.textLines
				.get(String.valueOf(this.state) + String.valueOf(param2)));
		TextRenderer.setColor(7620877);
		for (int n = 0; n < arrayOfString.length; n++) {
			GameMenu.drawWrappedText(gr , arrayOfString[n] , i , j + n * 14 , m , 3);
		}
		if (this.state == 1) {
			return;
		}
	}

	/**
	 * Confirm is read first: in state 0 or 3 it queues the uploads and moves to state 1, in state
	 * 2 it closes the dialog. Back then closes only in mode 1 during state 0 or 3, so it cannot
	 * stop a running upload.
	 */
	private void processPending() {
		if (this.isConfirmPressed()) {
			int i = 0;
			switch (this.state) {
				case 0 :
				case 3 :
					switch (this.phase) {
						case 0 :
						case 1 :
							// Blank or "null" items get no task and keep 0, so paint drops them
							// instead of retrying them.
							this.uploadResults = new byte[this.pendingItems.length];
							for (i = 0; i < this.pendingItems.length; i++) {
								String s = null;
								if (null != (s = this.pendingItems[i])
										&& !"".equals(s.trim())
										&& !"null".equals(s.trim()
												.toLowerCase())) {
									final int index = i;
									final String temp = s;
									this.taskQueue.enqueue(new Runnable() {
										public final void run() {
											// Failed until the upload answers, so a task that
											// throws is offered for retry.
											GameCenterBase.this.uploadResults[index] = 1;
											if (!GameCenter.isLogin()) {
												GameCenter.login();
												GameCenterBase.this.available = GameCenter
														.isAvailable();
											}
											boolean bool = GameCenter
													.uploadScore(Integer
															.parseInt(temp));
											// 2 = uploaded, 1 = failed
											GameCenterBase.this.uploadResults[index] = (bool ? (byte) 2
													: (byte) 1);
											// A challenge score is also sent as a challenge
											// result; the slot stays 2 only if both calls succeed.
											if ((GameCenter.isInChallenge())) {
												bool = GameCenter
														.uploadChallengerResult(
																GameCenter
																		.getChallengeID() ,
																Integer.parseInt(temp));
												GameCenter.clearChallenge();
												if (GameCenterBase.this.uploadResults[index] == 2) {
													GameCenterBase.this.uploadResults[index] = (bool ? (byte) 2
															: (byte) 1);
												}
											}
										}
									});
								}
							}
							// enqueue has already marked the queue busy, so the next paint waits
							// for these tasks before judging results.
							this.setMode(1 , 1);
							break;
						case 2 :
							for (i = 0; i < this.pendingItems.length; i++) {
								final String achievement = this.pendingItems[i];
								if ((null != achievement)
										&& (!"".equals(achievement.trim()))
										&& (!"null".equals(achievement.trim()
												.toLowerCase()))) {
									this.taskQueue.enqueue(new Runnable() {
										public final void run() {
											// failed until the unlock answers, as above
											GameCenterBase.this.unlockedMap.put(achievement ,
													new Boolean(false));
											if (!(GameCenter.isLogin())) {
												GameCenter.login();
												GameCenterBase.this.available = GameCenter
														.isAvailable();
											}
											boolean resutl = GameCenter
													.unlockAchievement(achievement);
											if (resutl) {
												// achievementResults comes from
												// submitAwards and must be at least as
												// long as achievementContents_, otherwise the write
												// overflows.
												for (int i = 0; i < GameCenterBase.this.achievementContents_.length; i++) {
													if (GameCenterBase.this.achievementContents_[i]
															.equals(achievement)) {
														GameCenterBase.this.achievementResults[i] = 2;
													}
												}
											}
											GameCenterBase.this.unlockedMap
													.put(achievement ,
															new Boolean(resutl));
										}
									});
								}
							}
							this.setMode(1 , 1);
							break;
					}
					break;
				case 2 :
					this.active = false;
			}
		}
		if (this.mode == 1) {
			if (this.isBackPressed()) {
				switch (this.state) {
					case 0 :
					case 3 :
						this.active = false;
				}
			}
		} else if (this.mode == 0) {
			// The result is ignored, so back does nothing after a success.
			this.isBackPressed();
		}
	}

	/**
	 * Returns the index of the group holding the model, for example 1 for "K790"; an unknown model
	 * falls into the last group, 2.
	 */
	private static int findModelGroup(String param1) {
		int nGroups = platformModels.length;
		for (int i = 0; i < nGroups; i++) {
			for (int j = 0; j < platformModels[i].length; j++) {
				if (platformModels[i][j].equals(param1)) {
					return i;
				}
			}
		}
		return nGroups - 1;
	}

	/**
	 * True for null, an empty array or only "" entries; a null entry counts as non-empty, so {"",
	 * null} gives false.
	 */
	private static boolean isAllEmpty(String[] param1) {
		if ((param1 == null) || (param1.length == 0)) {
			return true;
		}
		boolean bool = true;
		for (int i = 0; i < param1.length; i++) {
			if (!"".equals(param1[i])) {
				bool = false;
				break;
			}
		}
		return bool;
	}

	protected final String getAchievementContent(String param1) {
		return (String) this.achievementMap.get(param1);
	}

	protected abstract String[] filterItems(String[] paramArrayOfString);

	protected abstract String[] parseItems(byte[] paramArrayOfByte);

	protected abstract boolean isConfirmPressed();

	protected abstract boolean isBackPressed();

	public final boolean isActive() {
		return this.active;
	}

	public final boolean isAvailable() {
		return this.available;
	}

	public final void openGameCenter() {
		GameCenter.call(this.midlet);
		this.available = GameCenter.isAvailable();
	}

	public final void openMoreGames() {
		GameCenter.call_MoreGame(this.midlet);
		this.available = GameCenter.isAvailable();
	}

	public final void submitScores(String[] scores) {
		String[] arrayOfString = null;
		// With nothing to send, the dialog state and active flag stay as they were.
		if (isAllEmpty((arrayOfString = filterItems(scores)))) {
			return;
		}
		this.pendingItems = arrayOfString;
		// Phase 1 during a challenge makes state 0 show the challenge prompt.
		if (GameCenter.isInChallenge()) {
			this.setState(1 , 1 , 0);
		} else {
			this.setState(1 , 0 , 0);
		}
	}

	public final void submitAwards(byte[] awards) {
		// Stored before the empty check, so it is replaced even when nothing is submitted.
		this.achievementResults = awards;
		String[] arrayOfString = null;
		if (isAllEmpty((arrayOfString = this.parseItems(awards)))) {
			return;
		}
		this.pendingItems = arrayOfString;
		this.setState(1 , 2 , 0);
	}

	public final void paint(Graphics gr) {
		switch (this.state) {
			case 1 :
				// Results are judged only once the queue is idle, and before drawing, so the frame
				// in which the work ends already shows success (state 2, mode 0) or failure (state
				// 3, mode 1).
				if ((!(this.taskQueue.isBusy()))) {
					int i;
					switch (this.phase) {
						case 0 :
						case 1 :
							// keep only the items whose upload failed
							Vector vector = new Vector();
							// For example results {2, 1, 0} keep only the second item for the
							// retry.
							for (i = 0; i < this.uploadResults.length; i++) {
								if (this.uploadResults[i] == 1) {
									vector.addElement(this.pendingItems[i]);
								}
							}
							this.pendingItems = new String[vector.size()];
							vector.copyInto(this.pendingItems);
							if (this.pendingItems.length == 0) {
								this.setMode(0 , 2);
							} else {
								this.setMode(1 , 3);
							}
							break;
						case 2 :
							vector = new Vector();
							// Every recorded achievement still false is retried, including ones
							// from earlier rounds.
							Enumeration enume = this.unlockedMap.keys();
							while (enume.hasMoreElements()) {
								String str = (String) enume.nextElement();
								if (!(((Boolean) this.unlockedMap.get(str))
										.booleanValue())) {
									vector.addElement(str);
								}
							}
							this.pendingItems = new String[vector.size()];
							vector.copyInto(this.pendingItems);
							if (this.pendingItems.length == 0) {
								this.setMode(0 , 2);
							} else {
								this.setMode(1 , 3);
							}
					}
				}
		}
		gr.setFont(GameCenterBase.font);
		this.drawItems(gr , this.phase);
		// Input is handled after drawing, so a state change shows from the next frame on.
		this.processPending();
	}

	// Ring buffer of tasks run one after another on a worker thread
	final class TaskQueue implements Runnable {
		/**
		 * Fixed 20 slots; head is the oldest task and count how many follow it.
		 */
		private Runnable[] tasks;
		private int count;
		private int head;
		private Thread worker;
		private boolean running;

		public TaskQueue() {
			this(20);
		}

		private TaskQueue(int paramInt) {
			// Always 20 slots, whatever size is passed.
			this.tasks = new Runnable[20];
			this.count = 0;
			this.head = 0;
			this.worker = new Thread(this);
			// The worker loops for the life of the program and is never stopped.
			this.worker.start();
		}

		/**
		 * running is set before the full check, even when the task is not stored; with head 18 and
		 * count 3 the new task goes to slot 1.
		 */
		public final synchronized void enqueue(Runnable param1) {
			this.running = true;
			if (this.count >= this.tasks.length) {
				return;
			}
			this.tasks[((this.head + this.count) % this.tasks.length)] = param1;
			this.count += 1;
		}

		public final void run() {
			while (true) {
				// count is read and running cleared under the lock, so a task that enqueue adds
				// meanwhile keeps running true. Between tasks the flag stays true, and it goes
				// false only after the queue drains, so paint sees isBusy() false once every
				// queued upload has finished.
				boolean idle;
				synchronized (this) {
					idle = this.count == 0;
					if (idle) {
						this.running = false;
					}
				}
				if (idle) {
					try {
						// Idle polling every half second, so a new task waits at most that long to
						// start.
						Thread.sleep(500);
					} catch (InterruptedException localInterruptedException) {
						localInterruptedException.printStackTrace();
					}
				} else {
					this.runNext();
				}
			}
		}

		public final synchronized boolean isBusy() {
			return this.running;
		}

		private void runNext() {
			// The task runs outside the queue lock, so enqueue from the paint thread never waits
			// for a network call. A task that throws is reported and dropped, and the worker goes
			// on with the next one.
			try {
				this.tasks[this.head].run();
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			}
			// The slot advances only after the task ends, so count stays above zero while it runs
			// and isBusy stays true.
			synchronized (this) {
				this.head += 1;
				this.count -= 1;
				this.head %= this.tasks.length;
			}
		}
	}
}
