import javax.microedition.lcdui.Graphics;

/**
 * A part of the play screen that runs its own stages.
 */
public abstract class Scene {
	/**
	 * The subclass's own counter; this class never reads it.
	 */
	public int stage;

	public abstract void reset();

	public abstract void paint(Graphics g);

	public abstract void update();

	public abstract void setState(int s);
}
