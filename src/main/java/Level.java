/**
 * The game's fixed tables: board sizes, piece counts, item bars, the 20 story levels, the 20
 * smart-mode boards and every description text. A level theme is its number of piece types
 * (3..8); levelIndex is theme - 3.
 */
public final class Level {
	/** Generation grid {columns, rows} per set: 0 story and rebirth, 1 and 2 survival, 3 smart. */
	public static int[][] gridSizes = { { 8, 10 }, { 60, 10 }, { 8, 60 }, { 8, 10 } };

	/** Survival shifts run until the board has moved stageLimits[1][0] - 9 columns or [2][1] - 11 rows. */
	public static int[][] stageLimits = { { 8, 10 }, { 60, 10 }, { 8, 60 }, { 8, 10 } };

	/**
	 * typeCounts[levelIndex] equals the theme: index 0 gives 3 types.
	 */
	public static int[] typeCounts = { 3, 4, 5, 6, 7, 8 };

	/** Hourglass, lantern and bomb bars; each refills one unit a second. */
	public static short[] maxBars = { 80, 30, 20 };

	/** Pieces of each of the 8 types, then the empty cells, per theme. */
	public static short[][] firstSetPieces = {
			{ 12, 12, 12, 0, 0, 0, 0, 0, 44 },
			{ 10, 10, 10, 10, 0, 0, 0, 0, 40 },
			{ 8, 8, 8, 8, 8, 0, 0, 0, 40 },
			{ 8, 8, 8, 8, 8, 8, 0, 0, 32 },
			{ 8, 8, 8, 6, 6, 6, 6, 0, 32 },
			{ 6, 6, 6, 6, 6, 6, 6, 6, 32 } };
	/**
	 * All three sets share one table, so a change to one row changes every set. Each row sums to
	 * 80 cells, 8 x 10: 3 x 12 + 44 = 80.
	 */
	public static short[][] secondSetPieces = firstSetPieces;
	public static short[][] thirdSetPieces = firstSetPieces;

	/** Minutes of the rebirth and survival time choices; -1 is no limit. */
	public static int[] timeLimits = { 1, 2, 3, 5, -1 };

	/** The 20 story levels. */
	public static byte[] levelSets = { 0, 0, 0, 1, 0, 2, 0, 0, 1, 0, 2, 0, 0, 1, 0, 2, 0, 1, 0, 0 };
	/**
	 * -1 marks a survival level (set 1 or 2), which has no target score. Its text never prints the
	 * score.
	 */
	public static long[] levelTargetScores = { 5000, 8000, 10000, -1, 12000, -1, 12000, 20000, -1, 25000, -1, 25000, 30000, -1, 30000, -1,
			40000, -1, 45000, 60000 };
	public static int[] levelMinutes = { 2, 2, 2, 2, 2, 2, 2, 3, 2, 3, 3, 3, 3, 3, 3, 3, 4, 3, 4, 5 };
	/**
	 * 1 is the dark mode; its texts gain the dark tag.
	 */
	public static int[] levelModes = { 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 1, 0 };
	/**
	 * Theme is the number of piece types, 3..8, so levelIndex = theme - 3.
	 */
	public static int[] levelThemes = { 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 5, 6, 6, 6, 6, 7, 7, 7, 8, 8 };

	/**
	 * Shared by both lists of 20: a smart board's most tries (-1 for none), and a survival story
	 * level's frames per shift.
	 */
	public static int[] levelTargets = { -1, 12, 14, 100, 16, 100, 18, 20, 90, 21, 90, 21, 21, 80, 21, 80, 26, 70, 21, 27 };

	public static String[] tips = {
			"提示：找到十字线上没有阻挡的相同水果，在交叉的空白处点击即可消除。",
			"提示：连续正确消除10次分数加倍，20次进入幻影模式，分数四倍。",
			"提示：*键使用沙漏，#键使用炸弹，黑暗模式下0键使用灯笼。",
			"提示：故事模式第5、7、10关会得到炸弹、灯笼和沙漏。",
			"提示：按右软键可以随时查看成就和总分。" };

	public static String[] modeTexts = {
			"故事模式：跟随剑客闯过20个关卡，在规定时间内达到目标，收集道具和成就。",
			"聪明模式：20道固定的谜题，在规定的步数内消除全部水果才能过关。",
			"重生模式：自选水果种类、普通或黑暗模式和时间，尽情刷分。",
			"生存模式：水果会不断推进，碰到边缘就失去一颗心，3颗心用完游戏结束。" };

	/**
	 * Both text arrays are filled for all 20 entries by the static block below.
	 */
	public static String[] levelTexts = new String[20];
	public static String[] levelHintTexts = new String[20];

	/** How each of the 20 awards is earned, in the order of LevelData.awards. */
	public static String[] awardTexts = {
			"通过故事模式第1关。",
			"通过故事模式第5关。",
			"通过故事模式第10关。",
			"通过故事模式第15关。",
			"通过故事模式全部20关。",
			"解开聪明模式第1题。",
			"解开聪明模式10道题。",
			"解开聪明模式全部20题。",
			"一局中完成1次三个一组的消除。",
			"一局中完成10次三个一组的消除。",
			"一局中完成1次四个一组的消除。",
			"一局中完成1次两组同时消除。",
			"一局中完成5次两组同时消除。",
			"幻影状态连续保持5分钟。",
			"一局中同一种水果消除20次。",
			"一局中8种水果都消除过。",
			"总分达到10万。",
			"总分达到50万。",
			"总分达到100万。",
			"获得其他全部19个成就。" };

	static {
		// Static fields initialise in textual order, so the tables above are ready when this runs.
		for (int i = 0; i < 20; i++) {
			String mode = levelModes[i] == 1 ? "（黑暗）" : "";
			// Set 0 levels are scored. Sets 1 and 2 are survival, to be lasted out; level 1 reads
			// 2 minutes and 5000 points.
			if (levelSets[i] == 0) {
				levelTexts[i] = "第" + (i + 1) + "关" + mode + "：" + levelMinutes[i] + "分钟内得到" + levelTargetScores[i] + "分。";
			}
			else {
				levelTexts[i] = "第" + (i + 1) + "关" + mode + "：坚持" + levelMinutes[i] + "分钟，别让水果碰到边缘。";
			}
			// Here levelTargets serves the smart boards: -1 means no limit on tries.
			if (levelTargets[i] == -1) {
				levelHintTexts[i] = "第" + (i + 1) + "题：消除全部水果，不限步数。";
			}
			else {
				levelHintTexts[i] = "第" + (i + 1) + "题：在" + levelTargets[i] + "步内消除全部水果。";
			}
		}
	}
}
