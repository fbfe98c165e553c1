import java.io.DataInputStream;
import java.io.IOException;

// /glyphs.bin (big-endian): int count, count chars sorted ascending, then count x 32 bytes of
// 16x16 1-bit bitmaps, 2 bytes per row, most significant bit leftmost (12 px WenQuanYi Bitmap Song).
public final class GlyphFont {
	public static final int size = 16;
	/**
	 * 16 x 16 bits = 256 bits = 32 bytes per glyph.
	 */
	private static final int GLYPH_BYTES = size * size / 8;
	private static char[] codes;
	private static byte[] bitmaps;

	static {
		try {
			DataInputStream data = new DataInputStream(GlyphFont.class.getResourceAsStream("/glyphs.bin"));
			codes = new char[data.readInt()];
			for (int i = 0; i < codes.length; ++i) {
				// readChar reads two big-endian bytes per code.
				codes[i] = data.readChar();
			}
			bitmaps = new byte[codes.length * GLYPH_BYTES];
			data.readFully(bitmaps);
			data.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Returns a new 32-byte bitmap for c, or null when the font has no glyph for it.
	public static byte[] glyph(final char c) {
		int low = 0;
		// The binary search relies on codes being sorted ascending, as the file stores them.
		int high = codes.length - 1;
		while (low <= high) {
			// The unsigned shift keeps the middle index non-negative even if low + high overflows
			// an int.
			final int mid = (low + high) >>> 1;
			final char code = codes[mid];
			if (code < c) {
				low = mid + 1;
			}
			else if (code > c) {
				high = mid - 1;
			}
			else {
				// A fresh copy each call, so a caller can change it without touching the shared
				// table.
				final byte[] bitmap = new byte[GLYPH_BYTES];
				System.arraycopy(bitmaps, mid * GLYPH_BYTES, bitmap, 0, GLYPH_BYTES);
				return bitmap;
			}
		}
		return null;
	}
}
