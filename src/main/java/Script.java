/**
 * The tutorial: runs the scripted demos on the juqing.dat boards.
 */
public final class Script {
	public static int step;

	public static void reset() {
	}

	public static void start() {
	}

	public static void loadScript() {
	}

	public static void skipAll() {
	}

	public static boolean isFinished() {
		return false;
	}
}
