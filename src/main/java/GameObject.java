import javax.microedition.lcdui.Graphics;

/**
 * Base of everything drawn on the board. Each subclass keeps its own state machine in state.
 */
public abstract class GameObject {
	/**
	 * Each subclass gives the values its own meaning. In CellMeta, 0 draws nothing.
	 */
	public int state;

	public abstract void paint(Graphics g);
}
