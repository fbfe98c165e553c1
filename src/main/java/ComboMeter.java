/*
 * Tracks a hit combo and draws its on-screen meter. advanceStage records hits, update runs the
 * decay timer, and paint draws the counter, the border and the stage-up effect from the same
 * fields. Each advanceStage call sets state to 1 and restarts frameTimer. update then steps state
 * from 1 to 2 to 3 and back to 0, and clears the combo when it returns to 0. Every ten hits raise
 * stage by one, up to 2, and start an effect that paint advances once per call. update also keeps
 * a static idle counter that can latch timedOut.
 */
import javax.microedition.lcdui.Graphics;

public final class ComboMeter extends GameObject {
	/**
	 * Counts updates within decay state 1, 2 or 3. Reaching 20 moves to the next state.
	 */
	private int frameTimer = 0;
	/**
	 * Frame of the stage-up effect, advanced by paint rather than update. -1 means no effect is
	 * showing.
	 */
	private int effectFrame = -1;
	/**
	 * Hits since the last stage change. It stays in 0..9 because advanceStage resets it on
	 * reaching 10.
	 */
	private int hitCount = 0;
	/**
	 * Combo level from 0 to 2. advanceStage never raises it past 2.
	 */
	public int stage = 0;
	/**
	 * Set when stage first reaches 2. In this class only the constructor clears it.
	 */
	public static boolean bonusReady = false;
	public static byte bonusStep = 0;
	private short animTick = 0;
	private static int idleFrames = 0;
	public static boolean timedOut = false;

	/**
	 * Resets the static idle counter and the bonus fields along with the instance, but leaves
	 * timedOut as it was.
	 */
	public ComboMeter() {
		this.hitCount = 0;
		this.stage = 0;
		this.state = 0;
		this.frameTimer = 0;
		this.effectFrame = -1;
		ComboMeter.idleFrames = 0;
		ComboMeter.bonusReady = false;
		ComboMeter.bonusStep = 0;
	}

	public final void paint(final Graphics graphics) {
		ImageUtil.drawRegionPart(graphics, GameResources.uiImages[40], 0, 0, GameResources.uiImages[40].getWidth(),
				GameResources.uiImages[40].getHeight(), 0, 191, 23, 3);
		// The overlay is the third of uiImages[15] that matches the decay state. State 1 takes the
		// right third (source x 2w/3), state 2 the middle and state 3 the left. State 0 draws only
		// the base image.
		switch (this.state) {
		case 1: {
			ImageUtil.drawRegionPart(graphics, GameResources.uiImages[15], 2 * GameResources.uiImages[15].getWidth() / 3, 0,
					GameResources.uiImages[15].getWidth() / 3, GameResources.uiImages[15].getHeight(), 0, 191, 23, 3);
			break;
		}
		case 2: {
			ImageUtil.drawRegionPart(graphics, GameResources.uiImages[15], 1 * GameResources.uiImages[15].getWidth() / 3, 0,
					GameResources.uiImages[15].getWidth() / 3, GameResources.uiImages[15].getHeight(), 0, 191, 23, 3);
			break;
		}
		case 3: {
			ImageUtil.drawRegionPart(graphics, GameResources.uiImages[15], 0 * GameResources.uiImages[15].getWidth() / 3, 0,
					GameResources.uiImages[15].getWidth() / 3, GameResources.uiImages[15].getHeight(), 0, 191, 23, 3);
			break;
		}
		}
		ImageUtil.drawRegionPart(graphics, GameResources.uiImages[12], 0, 0, GameResources.uiImages[12].getWidth(),
				GameResources.uiImages[12].getHeight(), 0, 160, 17, 20);
		final Graphics counterGraphics = graphics;
		// Example: stage 1 with 4 hits gives 14, drawn as digit 1 from source x w/10 and digit 4
		// from 4w/10. The highest reachable value is 2*10+9 = 29, which the cap shows as 20.
		int count = this.stage * 10 + this.hitCount;
		if (count > 20) {
			count = 20;
		}
		final int shown = count;
		final int base = 10;
		// two-digit counter taken from a strip of ten digit images
		if (shown >= base) {
			ImageUtil.drawRegionPart(counterGraphics, GameResources.uiImages[13],
					shown / base * GameResources.uiImages[13].getWidth() / base, 0, GameResources.uiImages[13].getWidth() / base,
					GameResources.uiImages[13].getHeight(), 0, 140, 19, 20);
		}
		ImageUtil.drawRegionPart(counterGraphics, GameResources.uiImages[13],
				shown % base * GameResources.uiImages[13].getWidth() / base, 0, GameResources.uiImages[13].getWidth() / base,
				GameResources.uiImages[13].getHeight(), 0, 150, 19, 20);
		if (this.stage > 0) {
			final Graphics borderGraphics = graphics;
			final ComboMeter comboMeter = this;
			// The border frame cycles through txImages[2..4] with animTick, which advances once
			// per paint and wraps at 100. Because 100 is not a multiple of 3, the wrap from 99 to
			// 0 shows frame 2 twice in a row.
			final byte frame = (byte) (2 + comboMeter.animTick % 3);
			// Ten tiles 25 px apart along two rows, then seven down two columns, all using the
			// same frame.
			for (int i = 0; i < 10; ++i) {
				ImageUtil.drawRegionPart(borderGraphics, GameResources.txImages[frame], 0, 0, GameResources.txImages[frame].getWidth(),
						GameResources.txImages[frame].getHeight(), 0, i * 25, 30, 20);
				ImageUtil.drawRegionPart(borderGraphics, GameResources.txImages[frame], 0, 0, GameResources.txImages[frame].getWidth(),
						GameResources.txImages[frame].getHeight(), 0, i * 25, 320, 36);
			}
			for (int j = 0; j < 7; ++j) {
				ImageUtil.drawRegionPart(borderGraphics, GameResources.txImages[frame], 0, 0, GameResources.txImages[frame].getWidth(),
						GameResources.txImages[frame].getHeight(), 6, 0, 30 + j * 25, 20);
				ImageUtil.drawRegionPart(borderGraphics, GameResources.txImages[frame], 0, 0, GameResources.txImages[frame].getWidth(),
						GameResources.txImages[frame].getHeight(), 6, 240, 30 + j * 25, 24);
			}
			++comboMeter.animTick;
			if (comboMeter.animTick >= 100) {
				comboMeter.animTick = 0;
			}
			switch (this.stage) {
			case 1: {
				// Each effect image lasts two paints: effectFrame 0-1 is phase 0, 2-3 is phase 1,
				// and so on. Phases 5 to 10 hold the last image.
				int phase = this.effectFrame / 2;
				if (this.effectFrame < 0) {
					phase = -1;
				}
				switch (phase) {
				case 0: {
					ImageUtil.drawRegionPart(graphics, GameResources.uiImages[67], 0, 0, GameResources.uiImages[67].getWidth(),
							GameResources.uiImages[67].getHeight(), 0, 170, 70, 33);
					break;
				}
				case 1: {
					ImageUtil.drawRegionPart(graphics, GameResources.uiImages[68], 0, 0, GameResources.uiImages[68].getWidth(),
							GameResources.uiImages[68].getHeight(), 0, 170, 70, 33);
					break;
				}
				case 2: {
					ImageUtil.drawRegionPart(graphics, GameResources.uiImages[69], 0, 0, GameResources.uiImages[69].getWidth(),
							GameResources.uiImages[69].getHeight(), 0, 170, 70, 33);
					break;
				}
				case 3: {
					ImageUtil.drawRegionPart(graphics, GameResources.uiImages[70], 0, 0, GameResources.uiImages[70].getWidth(),
							GameResources.uiImages[70].getHeight(), 0, 170, 70, 33);
					break;
				}
				case 4: {
					ImageUtil.drawRegionPart(graphics, GameResources.uiImages[71], 0, 0, GameResources.uiImages[71].getWidth(),
							GameResources.uiImages[71].getHeight(), 0, 170, 70, 33);
					break;
				}
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10: {
					ImageUtil.drawRegionPart(graphics, GameResources.uiImages[100], 0, 0, GameResources.uiImages[100].getWidth(),
							GameResources.uiImages[100].getHeight(), 0, 170, 70, 33);
					break;
				}
				}
				// effectFrame climbs to 21 (phase 10). The paint that draws frame 21 then sets it
				// to -1, so the effect spans 22 paints.
				if (this.effectFrame >= 0 && this.effectFrame <= 20) {
					++this.effectFrame;
					break;
				}
				this.effectFrame = -1;
				break;
			}
			case 2: {
				// Same timing as stage 1, but with the stage-2 images from phase 2 on.
				int phase = this.effectFrame / 2;
				if (this.effectFrame < 0) {
					phase = -1;
				}
				switch (phase) {
				case 0: {
					ImageUtil.drawRegionPart(graphics, GameResources.uiImages[67], 0, 0, GameResources.uiImages[67].getWidth(),
							GameResources.uiImages[67].getHeight(), 0, 170, 70, 33);
					break;
				}
				case 1: {
					ImageUtil.drawRegionPart(graphics, GameResources.uiImages[68], 0, 0, GameResources.uiImages[68].getWidth(),
							GameResources.uiImages[68].getHeight(), 0, 170, 70, 33);
					break;
				}
				case 2: {
					ImageUtil.drawRegionPart(graphics, GameResources.uiImages[101], 0, 0, GameResources.uiImages[101].getWidth(),
							GameResources.uiImages[101].getHeight(), 0, 170, 70, 33);
					break;
				}
				case 3: {
					ImageUtil.drawRegionPart(graphics, GameResources.uiImages[102], 0, 0, GameResources.uiImages[102].getWidth(),
							GameResources.uiImages[102].getHeight(), 0, 170, 70, 33);
					break;
				}
				case 4: {
					ImageUtil.drawRegionPart(graphics, GameResources.uiImages[103], 0, 0, GameResources.uiImages[103].getWidth(),
							GameResources.uiImages[103].getHeight(), 0, 170, 70, 33);
					break;
				}
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10: {
					ImageUtil.drawRegionPart(graphics, GameResources.uiImages[104], 0, 0, GameResources.uiImages[104].getWidth(),
							GameResources.uiImages[104].getHeight(), 0, 170, 70, 33);
					break;
				}
				}
				if (this.effectFrame >= 0 && this.effectFrame <= 20) {
					++this.effectFrame;
					break;
				}
				this.effectFrame = -1;
				break;
			}
			}
		}
	}

	private void setState(final int newState) {
		this.state = newState;
	}

	/**
	 * Each decay state lasts 21 updates. frameTimer climbs from 0 to 20 one step per update, and
	 * the 21st update, seeing 20, moves on. Without another advanceStage, the combo clears about
	 * 63 updates after the last hit.
	 */
	public final void update() {
		switch (this.state) {
		case 1: {
			if (this.frameTimer >= 20) {
				this.frameTimer = 0;
				this.setState(2);
				break;
			}
			++this.frameTimer;
			break;
		}
		case 2: {
			if (this.frameTimer >= 20) {
				this.frameTimer = 0;
				this.setState(3);
				break;
			}
			++this.frameTimer;
			break;
		}
		case 3: {
			if (this.frameTimer >= 20) {
				this.frameTimer = 0;
				// Returning to state 0 also drops hitCount and stage, so the counter shows 0.
				this.setState(0);
				this.hitCount = 0;
				this.stage = 0;
				break;
			}
			++this.frameTimer;
			break;
		}
		}
		// The idle counter only runs while timerState.stage is 2 or more, timedOut is unset and
		// award 13 is not earned. Otherwise it is held at 0. After 3000 counted updates timedOut
		// latches true and stays set, since nothing here clears it.
		if (PuzzleGame.timerState.stage < 2 || ComboMeter.timedOut || LevelData.awards[13] != 0) {
			ComboMeter.idleFrames = 0;
			return;
		}
		if (++ComboMeter.idleFrames >= 3000) {
			ComboMeter.timedOut = true;
		}
	}

	/**
	 * Clears the combo at once. Unlike the constructor, it leaves effectFrame and the static
	 * fields alone.
	 */
	public final void reset() {
		this.frameTimer = 0;
		this.setState(0);
		this.hitCount = 0;
		this.stage = 0;
	}

	/**
	 * Every hit restarts the decay at state 1. Example: at stage 0 with 9 hits, the tenth hit
	 * makes hitCount 10, so stage becomes 1, effectFrame 0 and hitCount 0. At stage 2, a tenth hit
	 * only resets hitCount.
	 */
	public final void advanceStage() {
		this.setState(1);
		this.frameTimer = 0;
		++this.hitCount;
		if (this.hitCount >= 10) {
			if (this.stage < 2) {
				++this.stage;
				// Reaching stage 2 sets bonusReady and restarts bonusStep at 0.
				if (this.stage == 2) {
					ComboMeter.bonusReady = true;
					ComboMeter.bonusStep = 0;
				}
				this.effectFrame = 0;
			}
			this.hitCount = 0;
		}
	}
}
