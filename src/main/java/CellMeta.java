import javax.microedition.lcdui.Graphics;

/**
 * The item effect on one board cell. State 1 is the bomb: it plays the eight boom frames on the
 * cell and clears the eight pieces around it. State 2 is the hourglass mark on the cursor cell.
 * Both return to 0 when their frames are shown.
 */
public final class CellMeta extends GameObject {
	public int cellCol;
	public int cellRow;
	private int frame;

	public final void setState(int s) {
		state = s;
		frame = 0;
	}

	public final void update() {
		switch (state) {
		case 1:
			// Only on the first frame, so the eight neighbours are set once per blast. Neighbours
			// off the 8 x 10 board are skipped, so a corner bomb clears only three cells.
			if (frame == 0) {
				// 炸弹可以销毁以其为中心周围的8个物块
				for (int col = cellCol - 1; col <= cellCol + 1; col++) {
					for (int row = cellRow - 1; row <= cellRow + 1; row++) {
						if (col >= 0 && col < 8 && row >= 0 && row < 10 && (col != cellCol || row != cellRow)) {
							PuzzleGame.board[col][row].setState(1);
						}
					}
				}
			}
			if (++frame >= GameResources.boomImages.length) {
				setState(0);
			}
			break;
		case 2:
			// The hourglass mark stays for 10 frames, one second at 100 ms a frame.
			if (++frame >= 10) {
				setState(0);
			}
			break;
		}
	}

	public final void paint(Graphics g) {
		// Cell centre: column 2, row 1 gives x = 24 + 48 + 12 = 84 and y = 55 + 24 + 12 = 91.
		int x = 24 + cellCol * 24 + 12;
		int y = 55 + cellRow * 24 + 12;
		switch (state) {
		case 1:
			ImageUtil.drawTransformed(g, GameResources.boomImages[frame], x, y, 0, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 2:
			ImageUtil.drawTransformed(g, GameResources.uiImages[18], x, y, 0, Graphics.HCENTER | Graphics.VCENTER);
			break;
		}
	}
}
