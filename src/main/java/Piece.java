/*
 * Models one board cell that holds a piece type, 0 to 7, or 8 when empty, and animates it. update
 * advances the per-state counters and slide offsets, and paint draws from them. setState starts
 * clearing a cell: it marks the matching grid cell empty and configures the CellEffect in
 * PuzzleGame.slots. State 0 is idle with random blinking, state 1 clears the cell over 13 updates,
 * and state 2 plays a disappear sequence during which paint swaps in nextType. In set 2, pieces
 * fall through board cells one row at a time and copy their type into PuzzleGame.grid.
 */
import javax.microedition.lcdui.Graphics;

public final class Piece extends GameObject {
	public static short[] pieceCounts;
	/**
	 * 0 to 7 is a piece. 8 is empty: paint skips it and setState(1) refuses it.
	 */
	public byte type;
	/**
	 * Copied into type when paint reaches mergeStep 8 in state 2, then reset to 8.
	 */
	public byte nextType;
	public byte variant;
	/**
	 * Board cell. x and y are derived as 24 + col*24 and 55 + row*24, so col 2, row 1 gives (72,
	 * 79).
	 */
	public int col;
	public int row;
	public int x;
	public int y;
	/**
	 * Set 1 only: moves the piece in from one cell to the right over 9 updates.
	 */
	private boolean sliding;
	/**
	 * Set 2 only: both flags slide the piece down from the row above over 9 updates. A falling
	 * piece may also pass itself on to the cell below when it lands.
	 */
	private boolean movingDown;
	private boolean falling;
	public short tick;
	private short animTick;
	/**
	 * Step counter for states 1 and 2. setState zeroes it on any change of state.
	 */
	public byte mergeStep;
	/**
	 * Runs from 0 to 8 at 3 px per step. All three slide kinds share it.
	 */
	private byte slideOffset;
	private boolean blinking;

	static {
		// Six pieces of each of the 8 types, then 32 empty cells.
		Piece.pieceCounts = new short[] { 6, 6, 6, 6, 6, 6, 6, 6, 32 };
	}

	/**
	 * Starts as an empty cell at (0, 0). type and nextType are 8, so paint's state-0 branch draws
	 * nothing for it.
	 */
	public Piece() {
		this.sliding = false;
		this.movingDown = false;
		this.falling = false;
		this.tick = 0;
		this.mergeStep = 0;
		this.blinking = false;
		this.col = 0;
		this.row = 0;
		this.x = 0;
		this.y = 0;
		this.type = 8;
		this.nextType = 8;
		this.tick = 0;
		this.animTick = 0;
		this.sliding = false;
		this.movingDown = false;
		this.falling = false;
	}

	public final void paint(final Graphics graphics) {
		switch (this.state) {
		case 0: {
			if (this.type > 7) {
				break;
			}
			// From timer stage 2 on, pieces show a still frame: row 5 for type 0, row 7 for the
			// others. Sprites are indexed by type + 1 and centred at x+12, y+12, the middle of a
			// 24 px cell.
			if (PuzzleGame.timerState.stage >= 2) {
				if (this.type == 0) {
					GameConfig.sprites[this.type + 1].drawFrame(graphics, this.x + 12, this.y + 12,
							GameConfig.sprites[this.type + 1].frames[5][0], 0);
					break;
				}
				GameConfig.sprites[this.type + 1].drawFrame(graphics, this.x + 12, this.y + 12,
						GameConfig.sprites[this.type + 1].frames[7][0], 0);
				break;
			}
			else if (this.blinking) {
				if (this.type == 0) {
					GameConfig.sprites[this.type + 1].drawFrame(graphics, this.x + 12, this.y + 12,
							GameConfig.sprites[this.type + 1].frames[2][this.animTick % 20], 0);
					break;
				}
				GameConfig.sprites[this.type + 1].drawFrame(graphics, this.x + 12, this.y + 12,
						GameConfig.sprites[this.type + 1].frames[3][this.animTick % 20], 0);
				break;
			}
			else {
				if (this.type == 0) {
					GameConfig.sprites[this.type + 1].drawFrame(graphics, this.x + 12, this.y + 12,
							GameConfig.sprites[this.type + 1].frames[2][0], 0);
					break;
				}
				GameConfig.sprites[this.type + 1].drawFrame(graphics, this.x + 12, this.y + 12,
						GameConfig.sprites[this.type + 1].frames[3][0], 0);
				break;
			}
		}
		case 2: {
			// The new type is taken during paint, so the swap depends on drawing rather than on
			// update.
			if (this.mergeStep == 8) {
				this.type = this.nextType;
				this.nextType = 8;
			}
			switch (this.mergeStep) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7: {
				// Steps 0 to 7 show disappearImages[0..3] for two steps each. Steps 8 to 11 show
				// images 4 to 7 for one step each.
				ImageUtil.drawRegionPart(graphics, GameResources.disappearImages[this.mergeStep / 2], 0, 0,
						GameResources.disappearImages[this.mergeStep / 2].getWidth(),
						GameResources.disappearImages[this.mergeStep / 2].getHeight(), 0, this.x, this.y, 20);
				break;
			}
			case 8: {
				ImageUtil.drawRegionPart(graphics, GameResources.disappearImages[4], 0, 0, GameResources.disappearImages[4].getWidth(),
						GameResources.disappearImages[4].getHeight(), 0, this.x, this.y, 20);
				break;
			}
			case 9: {
				ImageUtil.drawRegionPart(graphics, GameResources.disappearImages[5], 0, 0, GameResources.disappearImages[5].getWidth(),
						GameResources.disappearImages[5].getHeight(), 0, this.x, this.y, 20);
				break;
			}
			case 10: {
				ImageUtil.drawRegionPart(graphics, GameResources.disappearImages[6], 0, 0, GameResources.disappearImages[6].getWidth(),
						GameResources.disappearImages[6].getHeight(), 0, this.x, this.y, 20);
				break;
			}
			case 11: {
				ImageUtil.drawRegionPart(graphics, GameResources.disappearImages[7], 0, 0, GameResources.disappearImages[7].getWidth(),
						GameResources.disappearImages[7].getHeight(), 0, this.x, this.y, 20);
				break;
			}
			case 12:
			case 13: {
				// Steps 12 and 13 draw the new piece. Before timer stage 2 they also lay
				// disappearImages[8] or [9] over it.
				if (PuzzleGame.timerState.stage >= 2) {
					if (this.type == 0) {
						if (this.type != 8) {
							GameConfig.sprites[this.type + 1].drawFrame(graphics, this.x + 12, this.y + 12,
									GameConfig.sprites[this.type + 1].frames[5][0], 0);
						}
					}
					else if (this.type != 8) {
						GameConfig.sprites[this.type + 1].drawFrame(graphics, this.x + 12, this.y + 12,
								GameConfig.sprites[this.type + 1].frames[7][0], 0);
					}
				}
				else {
					if (this.type == 0) {
						if (this.type != 8) {
							GameConfig.sprites[this.type + 1].drawFrame(graphics, this.x + 12, this.y + 12,
									GameConfig.sprites[this.type + 1].frames[2][this.animTick % 20], 0);
						}
					}
					else if (this.type != 8) {
						GameConfig.sprites[this.type + 1].drawFrame(graphics, this.x + 12, this.y + 12,
								GameConfig.sprites[this.type + 1].frames[3][this.animTick % 20], 0);
					}
					ImageUtil.drawRegionPart(graphics, GameResources.disappearImages[this.mergeStep - 4], 0, 0,
							GameResources.disappearImages[this.mergeStep - 4].getWidth(),
							GameResources.disappearImages[this.mergeStep - 4].getHeight(), 0, this.x, this.y, 20);
				}
			}
			}
			break;
		}
		}
	}

	/**
	 * A move to state 1 is refused for an empty cell, so an empty cell never starts a clear.
	 */
	public final void setState(final int newState) {
		if (newState == 1 && this.type == 8) {
			return;
		}
		if (newState == 1) {
			// Sets 1 and 2 scroll the level, so the board cell maps into the larger grid through
			// an offset. For set 1 the column is offset by nextLevel. For set 2 the row is offset
			// by gridSizes[2][1]-11-nextLevel.
			if (GameMenu.setIndex == 1) {
				PuzzleGame.grid[this.col + GameScreen.nextLevel][this.row].type = 8;
			}
			else if (GameMenu.setIndex == 2) {
				PuzzleGame.grid[this.col][(Level.gridSizes[2][1] - 11 - GameScreen.nextLevel) + this.row].type = 8;
			}
			// Only a piece leaving the idle state starts the pop effect, so a repeated setState(1)
			// does not restart it.
			if (this.state == 0) {
				// start the pop effect in the matching slot
				final CellEffect slot = PuzzleGame.slots[this.col][this.row];
				final int col = this.col;
				final int row = this.row;
				final byte type = this.type;
				final CellEffect effect = slot;
				final int effectRow = row;
				final int effectCol = col;
				effect.setState(2);
				effect.x = effectCol;
				effect.y = effectRow;
				effect.currX = 24 + effectCol * 24;
				effect.currY = 55 + effectRow * 24;
				effect.pieceType = type;
				// Before timer stage 2, and only while the slot's lastSpriteId is -1, this picks
				// one of two sprite ids for the type. A random 0 gives the first id and any other
				// value the second, so type 4 gives 12 or 15. Setting lastSpriteId to 0 makes
				// later calls skip this.
				if (PuzzleGame.timerState.stage < 2 && effect.lastSpriteId == -1) {
					effect.lastSpriteId = 0;
					effect.spriteId = (short) ImageUtil.randomInRange(0, 1);
					final int centerX = effect.currX + 12;
					final int centerY = effect.currY + 12;
					final int randomX = ImageUtil.randomInRange(centerX - 30, centerX + 30);
					final int randomY = ImageUtil.randomInRange(centerY - 30, centerY + 30);
					switch (effect.pieceType) {
					case 0: {
						if (effect.spriteId == 0) {
							effect.spriteId = 24;
							break;
						}
						effect.spriteId = 27;
						break;
					}
					case 7: {
						if (effect.spriteId == 0) {
							effect.spriteId = 0;
							break;
						}
						effect.spriteId = 3;
						break;
					}
					case 4: {
						if (effect.spriteId == 0) {
							effect.spriteId = 12;
							break;
						}
						effect.spriteId = 15;
						break;
					}
					case 3: {
						if (effect.spriteId == 0) {
							effect.spriteId = 30;
							break;
						}
						effect.spriteId = 33;
						break;
					}
					case 1:
					case 2:
					case 6: {
						if (effect.spriteId == 0) {
							effect.spriteId = 6;
							break;
						}
						effect.spriteId = 9;
						break;
					}
					case 5: {
						if (effect.spriteId == 0) {
							effect.spriteId = 18;
							break;
						}
						effect.spriteId = 21;
						break;
					}
					}
				}
			}
		}
		// mergeStep restarts only on a real change, so setting the same state again keeps the
		// animation running.
		if (newState != this.state) {
			this.mergeStep = 0;
		}
		this.state = newState;
	}

	public final void update() {
		switch (this.state) {
		case 0: {
			// Idle pieces snap to their cell on each update. The slide code below may then
			// override x or y.
			this.x = 24 + this.col * 24;
			this.y = 55 + this.row * 24;
			// A blink starts only when animTick % 40 equals the type and a random draw returns 1.
			// It stops when animTick % 20 equals the type, so each type blinks at its own phase.
			if (!this.blinking) {
				if (this.animTick % 40 == this.type && ImageUtil.randomInRange(0, 5) == 1) {
					this.blinking = true;
				}
				break;
			}
			else {
				if (this.animTick % 20 == this.type) {
					this.blinking = false;
					break;
				}
				break;
			}
		}
		case 1: {
			this.movingDown = false;
			this.falling = false;
			// The clear animation lasts 13 updates. After that the cell becomes empty type 8 and
			// returns to state 0. In set 0 this also triggers PuzzleGame.addRandomPiece.
			if (this.mergeStep >= 12) {
				this.mergeStep = 0;
				this.state = 0;
				this.type = 8;
				if (GameMenu.setIndex == 0) {
					PuzzleGame.addRandomPiece();
					break;
				}
				break;
			}
			else {
				++this.mergeStep;
				break;
			}
		}
		case 2: {
			// Trace: starting from 0, mergeStep reaches 9 after nine updates. On the tenth update
			// it increments, then setState(0) zeroes it, so state 2 lasts ten updates.
			if (this.mergeStep >= 9) {
				++this.mergeStep;
				this.setState(0);
				break;
			}
			++this.mergeStep;
			break;
		}
		}
		if (GameMenu.setIndex == 1 && this.sliding) {
			// Example: slideOffset 0 puts x one cell right of col. At 8, x is 24 px less, exactly
			// the cell position, and the ninth step ends the slide.
			this.x = 24 + (this.col + 1) * 24 - this.slideOffset * 3;
			++this.slideOffset;
			if (this.slideOffset == 9) {
				this.slideOffset = 0;
				this.sliding = false;
			}
		}
		if (GameMenu.setIndex == 2) {
			if (this.movingDown) {
				// Same 9-step timing as the sideways slide, moving from the row above down to this
				// row.
				this.y = 55 + (this.row - 1) * 24 + this.slideOffset * 3;
				++this.slideOffset;
				if (this.slideOffset == 9) {
					this.slideOffset = 0;
					this.movingDown = false;
					// Only a piece on row 0 hands itself on, to row 1: board row 1 takes the type
					// and starts falling, and row 0 becomes empty.
					if (this.row == 0 && PuzzleGame.board[this.col][this.row + 1].type == 8) {
						PuzzleGame.board[this.col][this.row + 1].falling = true;
						PuzzleGame.board[this.col][this.row + 1].type = PuzzleGame.board[this.col][this.row].type;
						// Board row r maps to grid row gridSizes[2][1] - 11 - nextLevel + r. With
						// 20 grid rows and nextLevel 3, board row 4 is grid row 10. The range
						// check skips rows outside the grid.
						if (Level.gridSizes[2][1] - 11 - GameScreen.nextLevel + this.row + 1 < Level.gridSizes[GameMenu.setIndex][1]
								&& Level.gridSizes[2][1] - 11 - GameScreen.nextLevel + this.row + 1 >= 0) {
							PuzzleGame.grid[this.col][Level.gridSizes[2][1] - 11 - GameScreen.nextLevel + this.row + 1].type = PuzzleGame.board[this.col][this.row].type;
						}
						PuzzleGame.board[this.col][this.row].type = 8;
						if (Level.gridSizes[2][1] - 11 - GameScreen.nextLevel + this.row < Level.gridSizes[GameMenu.setIndex][1]
								&& Level.gridSizes[2][1] - 11 - GameScreen.nextLevel + this.row >= 0) {
							PuzzleGame.grid[this.col][Level.gridSizes[2][1] - 11 - GameScreen.nextLevel + this.row].type = 8;
						}
					}
				}
			}
			if (this.falling) {
				this.y = 55 + (this.row - 1) * 24 + this.slideOffset * 3;
				++this.slideOffset;
				if (this.slideOffset == 9) {
					this.slideOffset = 0;
					this.falling = false;
					// A piece keeps falling while the cell below is empty and within
					// separator.targetRow. At row 9 it is removed instead, if targetRow is below 9.
					if (this.row < 9 && PuzzleGame.board[this.col][this.row + 1].type == 8
							&& this.row < PuzzleGame.separator.targetRow) {
						PuzzleGame.board[this.col][this.row + 1].falling = true;
						PuzzleGame.board[this.col][this.row + 1].type = PuzzleGame.board[this.col][this.row].type;
						if (Level.gridSizes[2][1] - 11 - GameScreen.nextLevel + this.row + 1 < Level.gridSizes[GameMenu.setIndex][1]
								&& Level.gridSizes[2][1] - 11 - GameScreen.nextLevel + this.row + 1 >= 0) {
							PuzzleGame.grid[this.col][Level.gridSizes[2][1] - 11 - GameScreen.nextLevel + this.row + 1].type = PuzzleGame.board[this.col][this.row].type;
						}
						PuzzleGame.board[this.col][this.row].type = 8;
						if (Level.gridSizes[2][1] - 11 - GameScreen.nextLevel + this.row < Level.gridSizes[GameMenu.setIndex][1]
								&& Level.gridSizes[2][1] - 11 - GameScreen.nextLevel + this.row >= 0) {
							PuzzleGame.grid[this.col][Level.gridSizes[2][1] - 11 - GameScreen.nextLevel + this.row].type = 8;
						}
					}
					else if (this.row == 9 && PuzzleGame.separator.targetRow < 9) {
						PuzzleGame.board[this.col][this.row].type = 8;
						if (Level.gridSizes[2][1] - 11 - GameScreen.nextLevel + this.row < Level.gridSizes[GameMenu.setIndex][1]
								&& Level.gridSizes[2][1] - 11 - GameScreen.nextLevel + this.row >= 0) {
							PuzzleGame.grid[this.col][Level.gridSizes[2][1] - 11 - GameScreen.nextLevel + this.row].type = 8;
						}
					}
				}
			}
		}
		// tick and animTick both wrap at 100. animTick drives blinking and the animation frames.
		if (++this.tick >= 100) {
			this.tick = 0;
		}
		if (++this.animTick >= 100) {
			this.animTick = 0;
		}
	}

	/**
	 * Sets only the flag. slideOffset keeps its current value.
	 */
	public final void setSliding(final boolean sliding) {
		this.sliding = sliding;
	}

	/**
	 * Starts the set-2 drop from the row above. update clears the flag after 9 steps.
	 */
	public final void setMovingDown(final boolean movingDown) {
		this.movingDown = movingDown;
	}
}
