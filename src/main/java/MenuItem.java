import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite. frames[action][n] is the frame image shown at step n of that action; frame
 * images sit side by side in one strip.
 */
public final class MenuItem {
	public byte[][] frames;
	private final Image strip;
	private final int frameWidth;
	private final int frameHeight;

	public MenuItem(Image strip, int frameWidth, int frameHeight, byte[][] frames) {
		this.strip = strip;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.frames = frames;
	}

	/** Draws frame image number frame centred at x, y. */
	public final void drawFrame(Graphics g, int x, int y, int frame, int transform) {
		// Frames sit in one row, so frame 3 of 24 px wide frames starts at x 72.
		g.drawRegion(strip, frame * frameWidth, 0, frameWidth, frameHeight, transform, x, y, Graphics.HCENTER | Graphics.VCENTER);
	}
}
