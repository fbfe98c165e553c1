/*
 * Drives the cursor of an 8-by-10 puzzle board. Each tick, updateState or updateStateAlt reads at
 * most one key: it steps the cursor with wraparound, tries a match around the cursor cell, or
 * spends a power item, and then advances the animation frame of the current state. paint then
 * draws the sprite row chosen by the state, either on the cursor cell or, during a move, at the
 * in-between spot the update computed, plus any timed effect image. Matching looks outward from an
 * empty cursor cell to the nearest piece on each side and pairs pieces of equal type, updating
 * score, counters and piece states held in PuzzleGame, LevelData and GameScreen. effectIndex,
 * effectTimer, specialActive and scriptedKeys are static, so every instance shares them.
 */
import javax.microedition.lcdui.Graphics;

public final class MoveController extends GameObject
{
	/**
	 * Column of the cursor, kept in 0..7 by advanceCursor; the pixel x of a cell's sprite is 36 +
	 * 24*cellX, so column 7 sits at 204.
	 */
	public int cellX = 0;
	/**
	 * Row of the cursor, kept in 0..9; the pixel y is 68 + 24*cellY, so row 9 sits at 284.
	 */
	public int cellY = 0;

	/**
	 * Pixel position used only while state is 1; updateState sets it from the already-moved cell
	 * and the step direction.
	 */
	private int spriteX = 0;
	private int spriteY = 0;
	   
	/**
	 * Step direction as applied by advanceCursor: 0 decrements cellX, 1 increments it, 2
	 * decrements cellY, 3 increments it; 4 to 7 replace 0 to 3 when the step wrapped round a board
	 * edge, so the move frame is drawn as a long jump.
	 */
	private byte direction =0;
	/**
	 * Column index into the sprite row picked by state; setState resets it to 0, and each state's
	 * branch in updateState keeps it within that row's range.
	 */
	private short frame =0;

	/**
	 * Counts action presses on an empty cursor cell; it is incremented before it is known whether
	 * any pair was found.
	 */
	public int matchCount = 0;

	/**
	 * Set when the hourglass is used, and cleared only by the constructor and reset in this class.
	 */
	public static boolean specialActive = false;
	/**
	 * Index into GameResources.sbImages of the image paint overlays, or -1 for none; 0 is set when
	 * an item cannot be bought for lack of score, and 2 after a purchase.
	 */
	public static byte effectIndex = -1;
	/**
	 * Counts paint calls since the effect image was set; paint clears the effect once it reaches
	 * 20.
	 */
	public static byte effectTimer = 0;

	/**
	 * When true, isKeyPressed answers from GameConfig.isScriptKey and ignores real key presses.
	 */
	private static boolean scriptedKeys;

	/**
	 * Because the effect fields and specialActive are static, constructing a new controller also
	 * clears an effect started through any other instance.
	 */
	public MoveController()
    {
        state = 0;
        frame = 0;
        cellX = 0;
        cellY = 0;
        direction = 0;
        matchCount = 0;
        specialActive = false;

        effectIndex = -1;
        effectTimer = 0;
    }
	/**
	 * Puts the cursor back to cell (0,0) in state 0, as the constructor does; spriteX, spriteY and
	 * scriptedKeys keep their values.
	 */
	public final void reset()
    {
        state = 0;
        frame = 0;
        cellX = 0;
        cellY = 0;
        direction = 0;
        matchCount = 0;
        specialActive = false;

        effectIndex = -1;
        effectTimer = 0;
    }

	//paint
	/**
	 * Draws the sprite frame for the current state and, while an effect is
	 * active, the effect image.
	 * 
	 * @param g Graphics - Graphics class object for displaying images on the screen.
	 */
	final public void paint(Graphics g)
	{
		// Every state except 1 draws at the cursor cell's fixed spot; only the move state uses
		// spriteX and spriteY, and any state not listed draws nothing.
		switch(state)
		{
			case 0:
				 // Idle loop; updateState cycles frame through 0..3.
				 GameConfig.sprites[0].drawFrame(g, 24+12+(cellX*24), 68+(cellY*24), GameConfig.sprites[0].frames[6][frame], 0);
			    break;

			//case 1 = move state
			case 1:
			{
				// The sprite row follows the on-screen motion, not the key. A wrapped right step
				// (5) slides left across the board like a left step (0), so both use row 2;
				// likewise 4 pairs with 1, 7 with 2, and 6 with 3.
				switch(direction)
				{
					case 0:
					case 5:
						 GameConfig.sprites[0].drawFrame(g, spriteX, spriteY, GameConfig.sprites[0].frames[2][frame], 0);
					    break;

					case 1:
					case 4:
						 GameConfig.sprites[0].drawFrame(g, spriteX, spriteY, GameConfig.sprites[0].frames[3][frame], 0);
					    break;

					case 2:
					case 7:
						 GameConfig.sprites[0].drawFrame(g, spriteX, spriteY, GameConfig.sprites[0].frames[0][frame], 0);
					    break;

					case 3:
					case 6:
						 GameConfig.sprites[0].drawFrame(g, spriteX, spriteY, GameConfig.sprites[0].frames[1][frame], 0);
					break;
				}
			    break;
			}

			case 5:
				 // frame runs 0..11 in this state.
				 GameConfig.sprites[0].drawFrame(g, 24+12+(cellX*24), 68+(cellY*24), GameConfig.sprites[0].frames[4][frame], 0);
			    break;

			case 6:
				 // frame is held at 11 in this state, so row 11 needs at least 12 frames.
				 GameConfig.sprites[0].drawFrame(g, 24+12+(cellX*24), 68+(cellY*24), GameConfig.sprites[0].frames[11][frame], 0);
		    break;

			case 7:
				 // frame climbs to 18 and stays there, so row 10 needs at least 19 frames.
				 GameConfig.sprites[0].drawFrame(g, 24+12+(cellX*24), 68+(cellY*24), GameConfig.sprites[0].frames[10][frame], 0);
		    break;

			//case 8 = selected cell is not empty
			case 8:
				 // States 8 and 9 both run frame 0..4 before returning to idle.
				 GameConfig.sprites[0].drawFrame(g, 24+12+(cellX*24), 68+(cellY*24), GameConfig.sprites[0].frames[12][frame], 0);
		    break;

			//case 9 = no match found
			case 9:
				 GameConfig.sprites[0].drawFrame(g, 24+12+(cellX*24), 68+(cellY*24), GameConfig.sprites[0].frames[13][frame], 0);
		    break;

			default:
			    break;
		}

		// effectIndex -1 means no effect. Any value 0 or above must be a valid index into
		// GameResources.sbImages.
		if (effectIndex >= 0)
		{
			// The source region is the whole image, from (0,0) to its own width and height.
			ImageUtil.drawRegionPart(g,
				GameResources.sbImages[effectIndex],
				0, 0,
				GameResources.sbImages[effectIndex].getWidth(),
				GameResources.sbImages[effectIndex].getHeight(),
				0, 10, 50, 36);
			// The effect image stays for 20 frames
			if (effectTimer >= 20)
			{
				// The timer advances here in paint, not in updateState, so the effect's lifetime
				// counts paint calls: starting at 0, it is drawn on 21 calls, and the last of
				// these, at timer 20, clears it.
				effectTimer = 0;
				effectIndex = -1;
			}
			else
				effectTimer++;
		}
	}

	/**
	 * Switches every instance to scripted input, since the flag is static.
	 */
	public static void enableScriptedKeys()
	{
		scriptedKeys = true;
	}

	/**
	 * Returns isKeyPressed to reading GameConfig.isKeyPressed.
	 */
	public static void disableScriptedKeys()
	{
		scriptedKeys = false;
	}

	//setState
	/**
	 * This method sets the state of the object.
	 * @param st int - defines the value that state needs to be set to
	 */
	public final void setState(int st)
	{
		// Restarts the animation at frame 0 even when st equals the current state; the item keys
		// in updateState rely on this to cut short a running 5, 8 or 9 animation.
		state = st;
		frame = 0;
	}

	// Match logic
	private void matchTiles()
	{
					// Works from PuzzleGame.cursor, not from this object's cellX and cellY, on
					// board[x][y] with x in 0..7 and y in 0..9. If the cursor cell is not empty
					// (type 8), nothing is scanned and state 8 is shown instead.
					int part = PuzzleGame.cursor.cellX;
					int part2 = PuzzleGame.cursor.cellY;

					// selected cell is empty (type 8)
					if(PuzzleGame.board[PuzzleGame.cursor.cellX][PuzzleGame.cursor.cellY].type == 8)
					{
						// Counted for every try on an empty cell, whether or not a pair is found
						// below.
						matchCount++;
						//First tile to the left, or the edge
						if(part > 0)
							while(--part > 0 && PuzzleGame.board[part][part2].type == 8);
						// The scan stops at column 0 without testing it, so at the edge the piece
						// taken may itself be empty, even the cursor cell when cellX is 0; the
						// type != 8 checks below keep such edges from matching. Example: cursor at
						// (3,5) with (2,5) empty and (1,5) filled gives board[1][5].
						PuzzleGame.pieces[0] = PuzzleGame.board[part][part2];
						//First tile above, or the edge
						part = PuzzleGame.cursor.cellX;
						// part2 still holds the cursor row here, because the left scan only moved
						// part.
						if(part2 > 0)
							while(--part2 > 0 && PuzzleGame.board[part][part2].type == 8);
						PuzzleGame.pieces[1] = PuzzleGame.board[part][part2];
						//First tile to the right, or the edge
						part = PuzzleGame.cursor.cellX;
						part2 = PuzzleGame.cursor.cellY;
						if(part < 7)
							while(++part < 7 && PuzzleGame.board[part][part2].type == 8);
						// Same edge rule on the other sides: column 7 and, below, row 9 are taken
						// untested.
						PuzzleGame.pieces[2] = PuzzleGame.board[part][part2];
						//First tile below, or the edge
						part = PuzzleGame.cursor.cellX;
						part2 = PuzzleGame.cursor.cellY;
						if(part2 < 9)
							while(++part2 < 9 && PuzzleGame.board[part][part2].type == 8);
						PuzzleGame.pieces[3] = PuzzleGame.board[part][part2];
						// pieces is indexed 0 left, 1 up, 2 right, 3 down. Pairs are tried in the
						// order (0,1), (0,2), (0,3), (1,2), (1,3), (2,3); the first equal
						// non-empty pair opens a branch, which then looks for a third equal piece
						// or a second pair among the rest.
						if(PuzzleGame.pieces[0].type == PuzzleGame.pieces[1].type && PuzzleGame.pieces[1].type != 8)
						{
							if(PuzzleGame.pieces[0].type == PuzzleGame.pieces[2].type)
							{
								if(PuzzleGame.pieces[0].type == PuzzleGame.pieces[3].type)
								{
									// Scoring is skipped when every piece of the group is already
									// in state 1, as an earlier match leaves them; in that case
									// only the unguarded pieces[2].setState after this block still
									// runs.
									if(!(PuzzleGame.pieces[0].state == 1 &&
									   PuzzleGame.pieces[1].state == 1 &&
									   PuzzleGame.pieces[2].state == 1 &&
									   PuzzleGame.pieces[3].state == 1))
									{
										// variant 0 goes to the left and upper pieces, variant 1 to the
										// right and lower ones. In three-piece groups the ends of
										// the group get opposite sides.
										PuzzleGame.pieces[3].setState(1);
										PuzzleGame.pieces[0].variant = 0;
										PuzzleGame.pieces[1].variant = 0;
										PuzzleGame.pieces[2].variant = 1;
										PuzzleGame.pieces[3].variant = 1;
										// Four equal pieces count as one four-match; pieces[2] is
										// set just after this block, and pieces[0] and pieces[1]
										// in the shared tail of the branch.
										LevelData.fourMatches++;
										// The addScore argument is 0 for a pair, 1 for three and
										// 2 for four or for two pairs.
										GameScreen.addScore((byte)2);
									}
								}
								else
								{
									if(!(PuzzleGame.pieces[0].state == 1 &&
									   PuzzleGame.pieces[1].state == 1 &&
									   PuzzleGame.pieces[2].state == 1))
									{
										PuzzleGame.pieces[0].variant = 0;
										PuzzleGame.pieces[1].variant = 0;
										PuzzleGame.pieces[2].variant = 1;
										LevelData.threeMatches++;
										GameScreen.addScore((byte)1);
									}
								}
								// Runs for both the four-piece and the (0,1,2) three-piece case,
								// outside their guards, so pieces[2] is restarted in state 1 even
								// when scoring was skipped.
								PuzzleGame.pieces[2].setState(1);
							}
							else if(PuzzleGame.pieces[0].type == PuzzleGame.pieces[3].type)
							{
								if(!(PuzzleGame.pieces[0].state == 1 &&
								   PuzzleGame.pieces[1].state == 1 &&
								   PuzzleGame.pieces[3].state == 1))
								{
									PuzzleGame.pieces[0].variant = 0;
									PuzzleGame.pieces[1].variant = 0;
									PuzzleGame.pieces[3].variant = 1;
									LevelData.threeMatches++;
									GameScreen.addScore((byte)1);
								}
								// Three-piece (0,1,3): pieces[3] is set here, and pieces[0] and
								// pieces[1] in the tail below.
								PuzzleGame.pieces[3].setState(1);
							}
							else if(PuzzleGame.pieces[2].type == PuzzleGame.pieces[3].type && PuzzleGame.pieces[2].type != 8)
							{
								if(!(PuzzleGame.pieces[0].state == 1 &&
								   PuzzleGame.pieces[1].state == 1 &&
								   PuzzleGame.pieces[2].state == 1 &&
								   PuzzleGame.pieces[3].state == 1))
								{
									PuzzleGame.pieces[0].variant = 0;
									PuzzleGame.pieces[1].variant = 0;
									PuzzleGame.pieces[2].variant = 1;
									PuzzleGame.pieces[3].variant = 1;
									LevelData.doublePairs++;
									GameScreen.addScore((byte)2);
								    // For two pairs, the second pair's type is recorded here and
								    // the first pair's in the tail below, so recordType runs once
								    // per pair.
								    LevelData.recordType(PuzzleGame.pieces[3].type);
									PuzzleGame.pieces[3].setState(1);
									PuzzleGame.pieces[2].setState(1);
								}
							}
							else if(!(PuzzleGame.pieces[0].state == 1 && PuzzleGame.pieces[1].state == 1))
							{
								// In a lone pair, in every branch, the lower-indexed piece gets
								// variant 0 and the other gets 1.
								PuzzleGame.pieces[0].variant = 0;
								PuzzleGame.pieces[1].variant = 1;
								GameScreen.addScore((byte)0);
							}
							// Shared tail of the branch: one recordType, one timer stage advance
							// and state 1 for the pair that opened it. It also covers the
							// three-piece and two-pair cases above, since they include this pair.
							if(!(PuzzleGame.pieces[0].state == 1 && PuzzleGame.pieces[1].state == 1))
							{
								LevelData.recordType(PuzzleGame.pieces[0].type);
								PuzzleGame.timerState.advanceStage();
								PuzzleGame.pieces[0].setState(1);
								PuzzleGame.pieces[1].setState(1);
							}
						}
						else if(PuzzleGame.pieces[0].type == PuzzleGame.pieces[2].type && PuzzleGame.pieces[0].type != 8)
						{
							// Reached only when (0,1) did not form a non-empty pair, so the
							// three-piece group here is (0,2,3) and a second pair can only be
							// (1,3).
							if(PuzzleGame.pieces[0].type == PuzzleGame.pieces[3].type)
							{
								if(!(PuzzleGame.pieces[0].state == 1 &&
								   PuzzleGame.pieces[2].state == 1 &&
								   PuzzleGame.pieces[3].state == 1))
								{
									PuzzleGame.pieces[0].variant = 0;
									PuzzleGame.pieces[2].variant = 1;
									PuzzleGame.pieces[3].variant = 1;
									LevelData.threeMatches++;
									GameScreen.addScore((byte)1);
									PuzzleGame.pieces[3].setState(1);
								}
							}
							else if(PuzzleGame.pieces[1].type == PuzzleGame.pieces[3].type && PuzzleGame.pieces[1].type != 8)
							{
								if(!(PuzzleGame.pieces[0].state == 1 &&
								   PuzzleGame.pieces[1].state == 1 &&
								   PuzzleGame.pieces[2].state == 1 &&
								   PuzzleGame.pieces[3].state == 1))
								{
									PuzzleGame.pieces[0].variant = 0;
									PuzzleGame.pieces[1].variant = 0;
									PuzzleGame.pieces[2].variant = 1;
									PuzzleGame.pieces[3].variant = 1;
								    LevelData.recordType(PuzzleGame.pieces[3].type);
									LevelData.doublePairs++;
									GameScreen.addScore((byte)2);
									PuzzleGame.pieces[3].setState(1);
									PuzzleGame.pieces[1].setState(1);
								}
							}
							else if(!(PuzzleGame.pieces[0].state == 1 && PuzzleGame.pieces[2].state == 1))
							{
								GameScreen.addScore((byte)0);
								PuzzleGame.pieces[0].variant = 0;
								PuzzleGame.pieces[2].variant = 1;
							}
							if(!(PuzzleGame.pieces[0].state == 1 && PuzzleGame.pieces[2].state == 1))
							{
								LevelData.recordType(PuzzleGame.pieces[0].type);
								PuzzleGame.timerState.advanceStage();
								PuzzleGame.pieces[0].setState(1);
								PuzzleGame.pieces[2].setState(1);
							}
						}
						else if(PuzzleGame.pieces[0].type == PuzzleGame.pieces[3].type && PuzzleGame.pieces[0].type != 8)
						{
							// (0,1) and (0,2) have already failed here, so only (1,2) can form a
							// second pair.
							if(PuzzleGame.pieces[1].type == PuzzleGame.pieces[2].type && PuzzleGame.pieces[1].type != 8)
							{
								if(!(PuzzleGame.pieces[0].state == 1 &&
								   PuzzleGame.pieces[1].state == 1 &&
								   PuzzleGame.pieces[2].state == 1 &&
								   PuzzleGame.pieces[3].state == 1))
								{
									PuzzleGame.pieces[0].variant = 0;
									PuzzleGame.pieces[1].variant = 0;
									PuzzleGame.pieces[2].variant = 1;
									PuzzleGame.pieces[3].variant = 1;
								    LevelData.recordType(PuzzleGame.pieces[2].type);
									LevelData.doublePairs++;
									GameScreen.addScore((byte)2);
									PuzzleGame.pieces[2].setState(1);
									PuzzleGame.pieces[1].setState(1);
								}
							}
							else if(!(PuzzleGame.pieces[0].state == 1 && PuzzleGame.pieces[3].state == 1))
							{
								GameScreen.addScore((byte)0);
								PuzzleGame.pieces[0].variant = 0;
								PuzzleGame.pieces[3].variant = 1;
							}
							if(!(PuzzleGame.pieces[0].state == 1 && PuzzleGame.pieces[3].state == 1))
							{
								LevelData.recordType(PuzzleGame.pieces[3].type);
								PuzzleGame.timerState.advanceStage();
								PuzzleGame.pieces[0].setState(1);
								PuzzleGame.pieces[3].setState(1);
							}
						}
						else if(PuzzleGame.pieces[1].type == PuzzleGame.pieces[2].type && PuzzleGame.pieces[1].type != 8)
						{
							// Every pair that contains piece 0 has failed by now, so a third piece
							// can only be piece 3.
							if(PuzzleGame.pieces[1].type == PuzzleGame.pieces[3].type)
							{
								if(!(PuzzleGame.pieces[1].state == 1 &&
								   PuzzleGame.pieces[2].state == 1 &&
								   PuzzleGame.pieces[3].state == 1))
								{
									PuzzleGame.pieces[1].variant = 0;
									PuzzleGame.pieces[2].variant = 1;
									PuzzleGame.pieces[3].variant = 1;
									GameScreen.addScore((byte)1);
									LevelData.threeMatches++;
									PuzzleGame.pieces[3].setState(1);
								}
							}
							else if(PuzzleGame.pieces[0].type == PuzzleGame.pieces[3].type && PuzzleGame.pieces[0].type != 8)
							{
								if(!(PuzzleGame.pieces[0].state == 1 &&
								   PuzzleGame.pieces[1].state == 1 &&
								   PuzzleGame.pieces[2].state == 1 &&
								   PuzzleGame.pieces[3].state == 1))
								{
									PuzzleGame.pieces[0].variant = 0;
									PuzzleGame.pieces[1].variant = 0;
									PuzzleGame.pieces[2].variant = 1;
									PuzzleGame.pieces[3].variant = 1;
								    LevelData.recordType(PuzzleGame.pieces[3].type);
									GameScreen.addScore((byte)2);
									LevelData.doublePairs++;
									PuzzleGame.pieces[0].setState(1);
									PuzzleGame.pieces[3].setState(1);
								}
							}
							else if(!(PuzzleGame.pieces[1].state == 1 && PuzzleGame.pieces[2].state == 1))
							{
								GameScreen.addScore((byte)0);
								PuzzleGame.pieces[1].variant = 0;
								PuzzleGame.pieces[2].variant = 1;
							}
							if(!(PuzzleGame.pieces[1].state == 1 && PuzzleGame.pieces[2].state == 1))
							{
								LevelData.recordType(PuzzleGame.pieces[1].type);
								PuzzleGame.timerState.advanceStage();
								PuzzleGame.pieces[1].setState(1);
								PuzzleGame.pieces[2].setState(1);
							}
						}
						else if(PuzzleGame.pieces[1].type == PuzzleGame.pieces[3].type && PuzzleGame.pieces[1].type != 8)
						{
							if(PuzzleGame.pieces[0].type == PuzzleGame.pieces[2].type && PuzzleGame.pieces[0].type != 8)
							{
								if(!(PuzzleGame.pieces[0].state == 1 &&
								   PuzzleGame.pieces[1].state == 1 &&
								   PuzzleGame.pieces[2].state == 1 &&
								   PuzzleGame.pieces[3].state == 1))
								{
									PuzzleGame.pieces[0].variant = 0;
									PuzzleGame.pieces[1].variant = 0;
									PuzzleGame.pieces[2].variant = 1;
									PuzzleGame.pieces[3].variant = 1;
								    LevelData.recordType(PuzzleGame.pieces[2].type);
									GameScreen.addScore((byte)2);
									LevelData.doublePairs++;
									PuzzleGame.pieces[0].setState(1);
									PuzzleGame.pieces[2].setState(1);
								}
							}
							else if(!(PuzzleGame.pieces[1].state == 1 && PuzzleGame.pieces[3].state == 1))
							{
								GameScreen.addScore((byte)0);
								PuzzleGame.pieces[1].variant = 0;
								PuzzleGame.pieces[3].variant = 1;
							}
							if(!(PuzzleGame.pieces[1].state == 1 && PuzzleGame.pieces[3].state == 1))
							{
								// pieces[3] has the same type as pieces[1] here, so either could
								// be recorded.
								LevelData.recordType(PuzzleGame.pieces[3].type);
								PuzzleGame.timerState.advanceStage();
								PuzzleGame.pieces[1].setState(1);
								PuzzleGame.pieces[3].setState(1);
							}
						}
						else if(PuzzleGame.pieces[2].type == PuzzleGame.pieces[3].type && PuzzleGame.pieces[2].type != 8)
						{
							if(PuzzleGame.pieces[0].type == PuzzleGame.pieces[1].type && PuzzleGame.pieces[1].type != 8)
							{
								if(!(PuzzleGame.pieces[0].state == 1 &&
								   PuzzleGame.pieces[1].state == 1 &&
								   PuzzleGame.pieces[2].state == 1 &&
								   PuzzleGame.pieces[3].state == 1))
								{
									PuzzleGame.pieces[0].variant = 0;
									PuzzleGame.pieces[1].variant = 0;
									PuzzleGame.pieces[2].variant = 1;
									PuzzleGame.pieces[3].variant = 1;
								    LevelData.recordType(PuzzleGame.pieces[0].type);
									GameScreen.addScore((byte)2);
									LevelData.doublePairs++;
									PuzzleGame.pieces[0].setState(1);
									PuzzleGame.pieces[1].setState(1);
								}
							}
							else if(!(PuzzleGame.pieces[2].state == 1 && PuzzleGame.pieces[3].state == 1))
							{
								GameScreen.addScore((byte)0);
								PuzzleGame.pieces[2].variant = 0;
								PuzzleGame.pieces[3].variant = 1;
							}
							if(!(PuzzleGame.pieces[2].state == 1 && PuzzleGame.pieces[3].state == 1))
							{
								PuzzleGame.timerState.advanceStage();
								LevelData.recordType(PuzzleGame.pieces[2].type);
								PuzzleGame.pieces[2].setState(1);
								PuzzleGame.pieces[3].setState(1);
							}
						}
						else
						{
							// No equal pair on any side: the timer stage is reset, and state 9
							// plays its five frames before returning to idle.
							PuzzleGame.timerState.reset();
							setState(9);
						}
					}
					else
						setState(8);
	}

	private static void useBomb()
	{
		// Each purchase costs 1000 score; with less, only effect image 0 is shown, even when the
		// bar is not full.
		if (GameScreen.totalScore < 1000)
		{
			effectIndex = 0;
			effectTimer = 0;
			return;
		}
		// All of these must hold: empty cursor cell, bar 2 at its maximum, setIndex not 3, and at
		// least one of pageIndex not 0, item 2 unlocked, or levelId 4. If any fails, nothing
		// happens: no cost and no effect image.
		if (PuzzleGame.board[PuzzleGame.cursor.cellX][PuzzleGame.cursor.cellY].type == 8 &&
			GameScreen.barValues[2] >= Level.maxBars[2] &&
			GameMenu.setIndex != 3 &&
			(GameMenu.pageIndex != 0 ||
			LevelData.unlocked[2] ||
			GameMenu.levelId == 4))
		{
			// The mark goes on the cursor cell's cellMeta entry, not on the board piece; bar 2
			// empties and must refill before the next use.
			PuzzleGame.cellMeta[PuzzleGame.cursor.cellX][PuzzleGame.cursor.cellY].setState(1);
			GameScreen.barValues[2] = 0;
			GameScreen.itemCounts[2]++;
			GameScreen.totalScore -= 1000;
			effectIndex = 2;
			effectTimer = 0;
			if (GameScreen.totalScore < 0) GameScreen.totalScore = 0;
		}
	}

	private static void useHourglass()
	{
		// Same 1000-score gate as the bomb.
		if (GameScreen.totalScore < 1000)
		{
			effectIndex = 0;
			effectTimer = 0;
			return;
		}
		// Unlike the bomb, the cursor cell need not be empty; setIndex 1, 2 and 3 all block it,
		// and the level exception is levelId 9.
		if (GameScreen.barValues[0] >= Level.maxBars[0] &&
			GameMenu.setIndex != 3 &&
			GameMenu.setIndex != 2 &&
			GameMenu.setIndex != 1 &&
			(GameMenu.pageIndex != 0 ||
			LevelData.unlocked[0] ||
			GameMenu.levelId == 9))
		{
			PuzzleGame.cellMeta[PuzzleGame.cursor.cellX][PuzzleGame.cursor.cellY].setState(2);
			// Uses state 2 on the cell's cellMeta entry, where the bomb uses 1.
			specialActive = true;
			PuzzleGame.decrementTimer();
			GameScreen.barValues[0] = 0;
			GameScreen.itemCounts[0]++;
			GameScreen.totalScore -= 1000;
			effectIndex = 2;
			effectTimer = 0;
			if (GameScreen.totalScore < 0) GameScreen.totalScore = 0;
		}
	}

	private static void useLantern()
	{
		// The lantern costs no score and shows no effect image. It needs bonusMode off, bar 1
		// full, setIndex not 3, and at least one of pageIndex not 0, item 1 unlocked, or levelId
		// 6.
		if (!GameScreen.bonusMode &&
			GameScreen.barValues[1] >= Level.maxBars[1] &&
			GameMenu.setIndex != 3 &&
			(GameMenu.pageIndex != 0 ||
			LevelData.unlocked[1] ||
			GameMenu.levelId == 6))
		{
			// With bonusMode on, the first condition above blocks another lantern until other code
			// turns it off.
			GameScreen.bonusMode = true;
			GameScreen.delay = 0;
			GameScreen.barValues[1] = 0;
			GameScreen.itemCounts[1]++;
			if (GameScreen.totalScore < 0) GameScreen.totalScore = 0;
		}
	}

	private void advanceCursor()
	{
            // Moves one cell for direction 0..3. Stepping past an edge wraps to the far side and
            // switches to direction 4..7, so updateState draws a long slide back across. Example:
            // cellX 7 moving right becomes 0 with direction 5.
            switch(direction)
            {
                case 0:
                    cellX--;
                    if(cellX < 0)
                    {
                        cellX = 7;
                        direction = 4;
                    }
                    break;

                case 1:
                    cellX++;
                    if(cellX > 7)
                    {
                        cellX = 0;
                        direction = 5;
                    }
                    break;

                case 2:
                    cellY--;
                    if(cellY < 0)
                    {
                        cellY = 9;
                        direction = 6;
                    }
                    break;

                case 3:
                    cellY++;
                    if(cellY > 9)
                    {
                        cellY = 0;
                        direction = 7;
                    }
                    break;

                default:
                    break;
            }
	}

	//updateState
	/**
	 * Moves the cursor or triggers an action depending on the checks made
	 * through isKeyPressed, then advances the animation of the current state.
	 */
	public final void updateState()
	{
		
		// No key is read while a move animation (1) or a result state (6, 7) is running.
		if(state != 1 && state != 7 && state != 6)
		{
        	// Keys are tested in a fixed priority, and only the first pressed one acts in a tick.
        	// A move key sets state 1 before setting the step, so setState's frame reset comes
        	// before the switch below computes the frame-1 position in this same tick.
        	if (isKeyPressed(10) || isKeyPressed(4))
        	{
        		setState(1);
        		direction = 0;
        		advanceCursor();
        	}
            else if (isKeyPressed(12) || isKeyPressed(6))
        	{
        		setState(1);
        		direction = 1;
        		advanceCursor();
        	}
            else if (isKeyPressed(11) || isKeyPressed(2))
        	{
        		setState(1);
        		direction = 2;
        		advanceCursor();
        	}
            else if(isKeyPressed(13) || isKeyPressed(8))
        	{
        		setState(1);
        		direction = 3;
        		advanceCursor();
        	}
            else if (isKeyPressed(5) || isKeyPressed(14))
        	{
        		// matchTiles leaves the state alone when a pair is found, and sets 8 or 9 when
        		// none is.
        		matchTiles();
        	}
            else if (isKeyPressed(15))
        	{
        		// The setState(0) before each item runs whether or not the item is then used.
        		setState(0);
        		useHourglass();
        	}
            else if (isKeyPressed(16))
        	{
        		setState(0);
        		useBomb();
        	}
            else if (GameMenu.selectedMode == 1 && isKeyPressed(0))
        	{
        		setState(0);
        		useLantern();
        	}
            else if (isKeyPressed(1))
        	{
        		// The state is not changed, so the current animation keeps running below.
        		GameScreen.openDialog(5);
        	}
		}

		switch(state)
		{
			case 0:
				if(frame >= 3){frame = 0;}
			    else{frame++;}
			    break;

			case 1:
				// A move lasts two ticks, with no keys read: on the first, frame goes from 0 to 1
				// and the in-between position is set; on the next, frame is above 0, so the state
				// returns to idle.
				if (frame <= 0)
				{
					frame++;
				switch(direction)
				{
					case 0:
						// cellX already holds the new column, so cellX+1 is the column just left,
						// and the sprite is drawn 8 px from it toward the new cell. Example:
						// column 3 to 2 gives 24+72+12-8 = 100, between 108 and 84.
						spriteX = 24+((cellX+1)*24)+12-(8*frame);
						spriteY = 68+(cellY*24);
						break;

					case 1:
						spriteX = 24+((cellX-1)*24)+12+(8*frame);
						spriteY = 68+(cellY*24);
						break;

					case 2:
						spriteX = 24+(cellX*24)+12;
						spriteY = 68+((cellY+1)*24)-(8*frame);
						break;

					case 3:
						spriteX = 24+(cellX*24)+12;
						spriteY = 68+((cellY-1)*24)+(8*frame);
						break;

					case 4:
						// Wrapped left step: cellX is now 7, so cellX-7 is column 0, and the
						// sprite sits 60 px to its right, at 96, heading for column 7 at 204.
						spriteX = 24+((cellX-7)*24)+12+(60*frame);
						spriteY = 68+(cellY*24);
						break;

					case 5:
						// Wrapped right step: from column 7 at 204, the sprite is placed 60 px
						// left, at 144.
						spriteX = 24+((cellX+7)*24)+12-(60*frame);
						spriteY = 68+(cellY*24);
						break;

					case 6:
						spriteX = 24+(cellX*24)+12;
						// Wrapped up step: from row 0 at 68, the sprite drops 70 px to 138,
						// heading for row 9 at 284.
						spriteY = 68+((cellY-9)*24)+(70*frame);
						break;

					case 7:
						spriteX = 24+(cellX*24)+12;
						// Wrapped down step: from row 9 at 284, the sprite rises 70 px to 214.
						spriteY = 68+((cellY+9)*24)-(70*frame);
						break;

					default:
						break;
				}
				}
				else
				{
					frame = 0;
					setState(0);
				}
			    break;
			case 5:
				// Plays frames 0..11 once, then returns to idle; this class never sets state 5, 6
				// or 7 itself.
				if(frame >= 11)
				{
					frame = 0;
					setState(0);
				}
			    else{frame++;}
			    break;

			case 6:
				if(frame >= 11)
				{
					// The frame is held at the last one, so pieceSetup.setState(1) is called
					// again on every later tick.
					frame = 11;
					PuzzleGame.pieceSetup.setState(1);
				}
			    else{frame++;}
			    break;

			case 7:
				if(frame >= 18)
				{
					frame = 18;
					// The frame is held at 18, and pieceSetup.setState(2) repeats on every tick.
					PuzzleGame.pieceSetup.setState(2);
				}
			    else{frame++;}
			    break;

			case 8:
			case 9:
				// Key handling still runs in these states, so a move or item key cuts the
				// animation short.
				if(frame >= 4)
				{
					frame = 0;
					setState(0);
				}
			    else{frame++;}
			    break;

			default:
			    break;
		}
	}

	/**
	 * Same as updateState, except that key 1 never leads to GameScreen.openDialog(5).
	 */
	public final void updateStateAlt()
	{

		// Same key priority as updateState, but the chain ends after the lantern test, so key 1 is
		// never checked. The two methods share no code, so a change to one does not reach the
		// other.
		if(state != 1 && state != 7 && state != 6)
		{
        	if (isKeyPressed(10) || isKeyPressed(4))
        	{
        		setState(1);
        		direction = 0;
        		advanceCursor();
        	}
            else if (isKeyPressed(12) || isKeyPressed(6))
        	{
        		setState(1);
        		direction = 1;
        		advanceCursor();
        	}
            else if (isKeyPressed(11) || isKeyPressed(2))
        	{
        		setState(1);
        		direction = 2;
        		advanceCursor();
        	}
            else if(isKeyPressed(13) || isKeyPressed(8))
        	{
        		setState(1);
        		direction = 3;
        		advanceCursor();
        	}
            else if (isKeyPressed(5) || isKeyPressed(14))
        	{
        		matchTiles();
        	}
            else if (isKeyPressed(15))
        	{
        		setState(0);
        		useHourglass();
        	}
            else if (isKeyPressed(16))
        	{
        		setState(0);
        		useBomb();
        	}
            else if (GameMenu.selectedMode == 1 && isKeyPressed(0))
        	{
        		setState(0);
        		useLantern();
        	}
		}

		switch(state)
		{
			case 0:
				if(frame >= 3){frame = 0;}
			    else{frame++;}
			    break;

			case 1:
				// Same two-tick move and same in-between positions as in updateState.
				if (frame <= 0)
				{
					frame++;
				switch(direction)
				{
					case 0:
						spriteX = 24+((cellX+1)*24)+12-(8*frame);
						spriteY = 68+(cellY*24);
						break;

					case 1:
						spriteX = 24+((cellX-1)*24)+12+(8*frame);
						spriteY = 68+(cellY*24);
						break;

					case 2:
						spriteX = 24+(cellX*24)+12;
						spriteY = 68+((cellY+1)*24)-(8*frame);
						break;

					case 3:
						spriteX = 24+(cellX*24)+12;
						spriteY = 68+((cellY-1)*24)+(8*frame);
						break;

					case 4:
						spriteX = 24+((cellX-7)*24)+12+(60*frame);
						spriteY = 68+(cellY*24);
						break;

					case 5:
						spriteX = 24+((cellX+7)*24)+12-(60*frame);
						spriteY = 68+(cellY*24);
						break;

					case 6:
						spriteX = 24+(cellX*24)+12;
						spriteY = 68+((cellY-9)*24)+(70*frame);
						break;

					case 7:
						spriteX = 24+(cellX*24)+12;
						spriteY = 68+((cellY+9)*24)-(70*frame);
						break;

					default:
						break;
				}
				}
				else
				{
					frame = 0;
					setState(0);
				}
			    break;
			case 5:
				if(frame >= 11)
				{
					frame = 0;
					setState(0);
				}
			    else{frame++;}
			    break;

			case 6:
				if(frame >= 11)
				{
					frame = 11;
					PuzzleGame.pieceSetup.setState(1);
				}
			    else{frame++;}
			    break;

			case 7:
				if(frame >= 18)
				{
					frame = 18;
					PuzzleGame.pieceSetup.setState(2);
				}
			    else{frame++;}
			    break;

			case 8:
			case 9:
				if(frame >= 4)
				{
					frame = 0;
					setState(0);
				}
			    else{frame++;}
			    break;

			default:
			    break;
		}
	}

	/**
	 * While the tutorial script plays, the keys it presses stand in for the player's.
	 */
	private static boolean isKeyPressed(int key)
	{
		// In scripted mode real presses are ignored entirely, so the player cannot move, match or
		// use items until disableScriptedKeys is called.
		if (scriptedKeys)
		{
			if (GameConfig.isScriptKey(key)) return true;
			return false;
		}
		if (GameConfig.isKeyPressed(key)) return true;
		return false;
	}
}
