/*
 * Holds a separator's rows and draws it as two one-pixel lines in two colours, from x 12 to 228 at
 * lineY and lineY+1, with k1Image at each end 15 px higher.
 */
import javax.microedition.lcdui.Graphics;

public final class SeparatorLine extends GameObject {
	public short row;
	public short targetRow;
	public int lineY;
	public short wait;
	public byte step;

	public SeparatorLine() {
		this.row = 3;
		// Both rows start at 3. Piece reads targetRow to decide how far falling pieces go.
		this.targetRow = 3;
		this.lineY = 0;
		this.state = 0;
		this.step = 0;
	}

	public final void paint(final Graphics graphics) {
		graphics.setColor(4985258);
		graphics.drawLine(12, this.lineY, 228, this.lineY);
		graphics.setColor(7846894);
		graphics.drawLine(12, this.lineY + 1, 228, this.lineY + 1);
		ImageUtil.drawRegionPart(graphics, GameResources.k1Image, 0, 0, GameResources.k1Image.getWidth(),
				GameResources.k1Image.getHeight(), 0, 0, this.lineY - 15, 20);
		ImageUtil.drawRegionPart(graphics, GameResources.k1Image, 0, 0, GameResources.k1Image.getWidth(),
				GameResources.k1Image.getHeight(), 2, 216, this.lineY - 15, 20);
	}

	public final void setState(final int newState) {
		this.state = newState;
	}
}
