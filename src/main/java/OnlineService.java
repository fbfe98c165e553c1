import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * The game's online service: the confirm key accepts GameCenterBase's questions, the back key
 * declines them; only positive scores and earned, not yet uploaded awards are sent.
 */
public final class OnlineService extends GameCenterBase {

	public OnlineService(MIDlet midlet) {
		super(midlet);
	}

	protected boolean isConfirmPressed() {
		// Left soft (17), fire (14) or digit 5.
		return GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(5);
	}

	protected boolean isBackPressed() {
		// Only the right soft key (18).
		return GameConfig.isKeyPressed(18);
	}

	protected String[] filterItems(String[] scores) {
		Vector kept = new Vector();
		for (int i = 0; i < scores.length; i++) {
			// Zero and negative scores are dropped. Every entry must parse as a long, or
			// NumberFormatException ends the call.
			if (Long.parseLong(scores[i]) > 0) {
				kept.addElement(scores[i]);
			}
		}
		String[] items = new String[kept.size()];
		kept.copyInto(items);
		return items;
	}

	/** The ids of the awards earned and not yet uploaded (1; 2 is uploaded). */
	protected String[] parseItems(byte[] awards) {
		Vector ids = new Vector();
		// Stops at the shorter of the two arrays.
		for (int i = 0; i < awards.length && i < achievementContents_.length; i++) {
			if (awards[i] == 1) {
				ids.addElement(achievementContents_[i]);
			}
		}
		String[] items = new String[ids.size()];
		ids.copyInto(items);
		return items;
	}
}
