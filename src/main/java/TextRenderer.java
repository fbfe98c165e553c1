/*
 * Draws a string in a bitmap font from GlyphFont, placing it by anchor bits and rendering each
 * glyph as an ARGB image. A first pass sums advance widths to resolve horizontal anchoring, and a
 * second pass draws the glyphs left to right. A '$' draws nothing and switches the static text
 * colour, so the colour carries over between calls until setColor replaces it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {
	/**
	 * Supplies the alpha byte for set glyph pixels.
	 */
	private static int alphaMask;
	private static int[] pixelBuffer;
	private static int textColor;
	/**
	 * This is static, so an odd number of '$' in one string changes which colour the next '$'
	 * picks, even in a later call.
	 */
	private static boolean colorToggled;

	static {
		TextRenderer.alphaMask = -16777216;
		TextRenderer.textColor = 2905420;
	}

	public static void drawText(final Graphics graphics, final int mode, final String s, final int x, final int y, final int anchor) {
		if (s == null || s.equals("")) {
			return;
		}
		int drawY;
		// Bits 0x2 and 0x20 have the values of Graphics.VCENTER and Graphics.BOTTOM. They move the
		// text up 8 or 16 px.
		if ((anchor & 0x2) == 0x2) {
			drawY = y - 8;
		}
		else if ((anchor & 0x20) == 0x20) {
			drawY = y - 16;
		}
		else {
			drawY = y;
		}
		final int fontSize = 12;
		final String string = s;
		// Example: "A$b" measures 6 + 0 + 6 = 12 px, so with bit 0x1 (HCENTER) it starts at x - 6.
		int textWidth = 0;
		final char[] charArray = string.toCharArray();
		for (int i = 0; i < charArray.length; ++i) {
			textWidth += charWidth(charArray[i], fontSize);
		}
		int drawX;
		if ((anchor & 0x1) == 0x1) {
			drawX = x - textWidth / 2;
		}
		else if ((anchor & 0x8) == 0x8) {
			drawX = x - textWidth;
		}
		else {
			drawX = x;
		}
		final char[] chars = s.toCharArray();
		for (int j = 0; j < chars.length; ++j) {
			// '$' switches between the two highlight colours
			if (chars[j] == '$') {
				switch (chars[j]) {
				case '$': {
					if (TextRenderer.colorToggled) {
						TextRenderer.textColor = 14085119;
					}
					else {
						TextRenderer.textColor = 16777215;
					}
					TextRenderer.colorToggled = !TextRenderer.colorToggled;
					break;
				}
				}
			}
			else {
				final int glyphX = drawX;
				final int glyphY = drawY;
				// glyphs are 1-bit bitmaps expanded into ARGB pixels; code 1 is drawn mirrored
				if ((0 + chars[j]) % 1000000 != 1) {
					final int glyphSize = GlyphFont.size;
					final byte[] bits = GlyphFont.glyph(chars[j]);
					final Graphics target = graphics;
					final byte[] bitmap = bits;
					final int size = glyphSize;
					final int py = glyphY;
					final int px = glyphX;
					if (bitmap != null) {
						// Each glyph row is size/8 bytes, with the most significant bit leftmost.
						// Drawn as an RGB image: the host's drawRGB neither blends nor clips.
						// The buffer is reused and only reallocated when the glyph size changes.
						// Clear bits are written as 0, which is fully transparent.
						final int bytesPerRow = size / 8;
						if (TextRenderer.pixelBuffer == null
								|| TextRenderer.pixelBuffer.length != (bytesPerRow << 3) * size) {
							// With size 16, that is 2 bytes per row and 16*16 = 256 pixels.
							TextRenderer.pixelBuffer = new int[(bytesPerRow << 3) * size];
						}
						int index = 0;
						for (int row = 0; row < size; ++row) {
							final int color = TextRenderer.textColor;
							for (int column = 0; column < bytesPerRow; ++column) {
								for (int bit = 0; bit < 8; ++bit) {
									if ((bitmap[row * bytesPerRow + column] & 128 >> bit) != 0x0) {
										TextRenderer.pixelBuffer[index] = (TextRenderer.alphaMask | color);
									}
									else {
										TextRenderer.pixelBuffer[index] = 0;
									}
									++index;
								}
							}
						}
						target.drawImage(Image.createRGBImage(TextRenderer.pixelBuffer, size, size, true), px, py, 20);
					}
				}
				else {
					final int glyphSize = GlyphFont.size;
					final byte[] bits = GlyphFont.glyph(chars[j]);
					final Graphics target = graphics;
					final byte[] bitmap = bits;
					final int size = glyphSize;
					final int py = glyphY;
					final int px = glyphX;
					if (bitmap != null) {
						final int bytesPerRow = size / 8;
						if (TextRenderer.pixelBuffer == null
								|| TextRenderer.pixelBuffer.length != (bytesPerRow << 3) * size) {
							TextRenderer.pixelBuffer = new int[(bytesPerRow << 3) * size];
						}
						int index = 0;
						for (int row = 0; row < size; ++row) {
							final int color = TextRenderer.textColor;
							// Mirrored: bytes are read right to left and bits from least to most
							// significant, so each row is reversed horizontally.
							for (int column = bytesPerRow - 1; column >= 0; --column) {
								for (int bit = 7; bit >= 0; --bit) {
									if ((bitmap[row * bytesPerRow + column] & 128 >> bit) != 0x0) {
										TextRenderer.pixelBuffer[index] = (TextRenderer.alphaMask | color);
									}
									else {
										TextRenderer.pixelBuffer[index] = 0;
									}
									++index;
								}
							}
						}
						target.drawImage(Image.createRGBImage(TextRenderer.pixelBuffer, size, size, true), px, py, 20);
					}
				}
				// The pen advances by the width for size 12 whatever GlyphFont.size is. The '$'
				// branch does not advance it.
				drawX += charWidth(chars[j], 12);
			}
		}
	}

	/**
	 * Advance width is 0 for '$', n/2 for characters below U+0080 and n for the rest. With n 12,
	 * that gives 6 or 12.
	 */
	private static int charWidth(final char c, final int n) {
		if (c == '$') {
			return 0;
		}
		if (c < '\u0080') {
			return n / 2;
		}
		return n;
	}

	/**
	 * Replaces the current colour but leaves colorToggled as it is, so the next '$' still follows
	 * the toggle.
	 */
	public static void setColor(final int textColor) {
		TextRenderer.textColor = textColor;
	}
}
