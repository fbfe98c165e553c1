package lib;

/**
 * Stand-in for the publisher SDK's logger, which cannot be had: prints each message to standard
 * output.
 */
public class Logger {
	public static void log(String message) {
		System.out.println(message);
	}
}
