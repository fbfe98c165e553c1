/*
 * Loads and draws game images, most of them taken from packed resource files, and also supplies
 * random numbers and a reader for byte grids. A packed file holds the UTF text PKG0, an int entry
 * count, a directory of UTF name and int length pairs, and then the entry bodies in directory
 * order. readPackageEntry walks that directory to return one body, loadPackedImage decodes it into
 * an Image, and each frame loader calls it once per numbered entry and copies the result through
 * cropImage. Both random helpers draw from one shared Random instance.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtil {

	static {
		// Sine values for 0..90 degrees, scaled by 1000 (not used further)
		short[] sineTable = { 0, 17, 35, 52, 70, 87, 105, 122, 139, 156, 174,
				191, 208, 225, 242, 259, 276, 292, 309, 326, 342, 358, 375,
				391, 407, 423, 438, 454, 469, 485, 500, 515, 530, 545, 559,
				574, 588, 602, 616, 629, 643, 656, 669, 682, 695, 707, 719,
				731, 743, 755, 766, 777, 788, 799, 809, 819, 829, 839, 848,
				857, 866, 875, 883, 891, 899, 906, 914, 921, 927, 934, 940,
				946, 951, 956, 961, 966, 970, 974, 978, 982, 985, 988, 990,
				993, 995, 996, 997, 998, 999, 999, 1000 };
	}

	public static final void drawRegionPart(Graphics g, Image image, int x,
			int y, int width, int height, int type, int pointX, int pointY,
			int anchor) {
		g.drawRegion(image, x, y, width, height, type, pointX, pointY, anchor);
	}

	/**
	 * Draws the whole image, from its origin to its full width and height, under the given
	 * transform type at pointX, pointY.
	 */
	public static final void drawTransformed(Graphics g, Image image, int pointX,
			int pointY, int type, int anchor) {
		g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), type,
				pointX, pointY, anchor);
	}

	/**
	 * Returns null when createImage throws IOException, after printing the stack trace, so callers
	 * must handle a null image.
	 */
	public static final Image loadImage(String file) {
		Image image = null;
		try {
			image = Image.createImage(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * The frame count follows GameResources.backgroundIndex: 5 gives 11, 4 gives 10 and any other
	 * value 12. Entries are read as 1.png up to the count, so slot i holds entry i+1.
	 */
	public static final Image[] loadFrames11Or10Or12(String name) {
		int len = 12;
		if (GameResources.backgroundIndex == 5)
			len = 11;
		else if (GameResources.backgroundIndex == 4)
			len = 10;
		Image[] imgArray = new Image[len];
		for (int i = 0; i < imgArray.length; i++) {
			Image original = loadPackedImage("/" + name + ".pkg", (i + 1)
					+ ".png");
			imgArray[i] = cropImage(original, 0, 0, original.getWidth(),
					original.getHeight());
		}
		return imgArray;
	}

	/**
	 * Reads entries 1.png and 2.png into slots 0 and 1.
	 */
	public static final Image[] loadFrames2(String name) {
		Image[] imgArray = new Image[2];
		for (int i = 0; i < imgArray.length; i++) {
			Image original = loadPackedImage("/" + name + ".pkg", (i + 1)
					+ ".png");
			imgArray[i] = cropImage(original, 0, 0, original.getWidth(),
					original.getHeight());
		}
		return imgArray;
	}

	public static final Image[] loadFramesTwo(String name) {
		Image[] imgArray = new Image[2];
		for (int i = 0; i < imgArray.length; i++) {
			Image original = loadPackedImage("/" + name + ".pkg", (i + 1)
					+ ".png");
			imgArray[i] = cropImage(original, 0, 0, original.getWidth(),
					original.getHeight());
		}
		return imgArray;
	}

	public static final Image[] loadFrames28(String name) {
		Image[] imgArray = new Image[28];
		for (int i = 0; i < imgArray.length; i++) {
			Image original = loadPackedImage("/" + name + ".pkg", (i + 1)
					+ ".png");
			imgArray[i] = cropImage(original, 0, 0, original.getWidth(),
					original.getHeight());
		}
		return imgArray;
	}

	public static final Image[] loadFrames8(String name) {
		Image[] imgArray = new Image[8];
		for (int i = 0; i < imgArray.length; i++) {
			Image original = loadPackedImage("/" + name + ".pkg", (i + 1)
					+ ".png");
			imgArray[i] = cropImage(original, 0, 0, original.getWidth(),
					original.getHeight());
		}
		return imgArray;
	}

	/**
	 * Numbering starts at 0 here: slot i holds i.png, so the entries read are 0.png to 14.png.
	 */
	public static final Image[] loadFrames15(String name) {
		Image[] imgArray = new Image[15];
		for (int i = 0; i < imgArray.length; i++) {
			Image original = loadPackedImage("/" + name + ".pkg", i + ".png");
			imgArray[i] = cropImage(original, 0, 0, original.getWidth(),
					original.getHeight());
		}
		return imgArray;
	}

	public static final Image[] loadFrames10(String name) {
		Image[] imgArray = new Image[10];
		for (int i = 0; i < imgArray.length; i++) {
			Image original = loadPackedImage("/" + name + ".pkg", (i + 1)
					+ ".png");
			imgArray[i] = cropImage(original, 0, 0, original.getWidth(),
					original.getHeight());
		}
		return imgArray;
	}

	/**
	 * Zero-based like loadFrames15: slots 0 to 2 hold 0.png to 2.png.
	 */
	public static final Image[] loadFrames3(String name) {
		Image[] imgArray = new Image[3];
		for (int i = 0; i < imgArray.length; i++) {
			Image original = loadPackedImage("/" + name + ".pkg", i + ".png");
			imgArray[i] = cropImage(original, 0, 0, original.getWidth(),
					original.getHeight());
		}
		return imgArray;
	}

	public static final Image[] loadFrames4(String name) {
		Image[] imgArray = new Image[4];
		for (int i = 0; i < imgArray.length; i++) {
			Image original = loadPackedImage("/" + name + ".pkg", i + ".png");
			imgArray[i] = cropImage(original, 0, 0, original.getWidth(),
					original.getHeight());
		}
		return imgArray;
	}

	/**
	 * Slots 0 and 1 stay null and no entry is read for them. Slots 2 to 5 hold 3.png to 6.png, so
	 * slot i still matches entry i+1 as in the one-based loaders.
	 */
	public static final Image[] loadFrames6Skipping(String name) {
		Image[] imgArray = new Image[6];
		for (int i = 0; i < imgArray.length; i++) {
			if (i < 2) {
				imgArray[i] = null;
			} else {
				Image original = loadPackedImage("/" + name + ".pkg", (i + 1)
						+ ".png");
				imgArray[i] = cropImage(original, 0, 0, original.getWidth(),
						original.getHeight());
			}
		}
		return imgArray;
	}

	public static final Image[] loadFramesFromZero(String name) {
		Image[] imgArray = new Image[2];
		for (int i = 0; i < imgArray.length; i++) {
			Image original = loadPackedImage("/" + name + ".pkg", i + ".png");
			imgArray[i] = cropImage(original, 0, 0, original.getWidth(),
					original.getHeight());
		}
		return imgArray;
	}

	/**
	 * Returns the decoded 0.png directly, without a copy through cropImage.
	 */
	public static final Image loadFirstFrame(String name) {
		return loadPackedImage("/" + name + ".pkg", "0.png");
	}

	/**
	 * Any exception is printed and becomes a null return. This includes a null from
	 * readPackageEntry, because reading abyte0.length then throws.
	 */
	public static final Image loadPackedImage(String packageName,
			String fileName) {
		try {
			byte[] abyte0 = readPackageEntry(packageName, fileName);
			return Image.createImage(abyte0, 0, abyte0.length);
		} catch (Exception exception) {
			System.out.println("loadImage" + exception);
		}
		return null;
	}

	/**
	 * Builds an untransformed copy of a w by h region that starts at the top-left corner of
	 * original. The loaders pass the full width and height, so the copy is the whole image.
	 */
	public static final Image cropImage(Image original, int x, int y, int w,
			int h) {
		return Image.createImage(original, 0, 0, w, h, 0);
	}

	/**
	 * Returns the body of entry fileName, or null when the header is not PKG0, the name is not
	 * listed, or reading fails.
	 */
	private static byte[] readPackageEntry(String packageName, String fileName) {
		byte[] abyte0 = null;
		int offset = 0;
		int length = 0;
		int targetLength = -1;
		String name = null;
		InputStream inputstream = null;
		try {
			inputstream = ImageUtil.class
					.getResourceAsStream(packageName);
			DataInputStream datainputstream = new DataInputStream(inputstream);
			String packageHeader = datainputstream.readUTF();
			if (0 != packageHeader.compareTo("PKG0")) {
				return null;
			}
			// offset sums the lengths of the entries listed before the first match and stops
			// growing once targetLength is set. For a directory of a 100, b 50 and c 30, a search
			// for c gives offset 150 and targetLength 30.
			int fileCount = datainputstream.readInt();
			for (int i = 0; i < fileCount; i++) {
				name = datainputstream.readUTF();
				length = datainputstream.readInt();
				if (0 == fileName.compareTo(name))
					targetLength = length;
				if (-1 == targetLength)
					offset += length;
			}

			if (-1 == targetLength)
				return null;
			byte[] result = new byte[targetLength];
			// Skipping happens after the whole directory is read, so the stream already sits at
			// the first body and the skip lands on the target's bytes. skip may skip fewer bytes
			// than asked, so it repeats until it has skipped them all or skips none.
			long skipped;
			while (offset > 0 && (skipped = datainputstream.skip(offset)) > 0)
				offset -= skipped;
			// readFully throws EOFException if the stream ends before targetLength bytes. The
			// catch turns that into a null return.
			datainputstream.readFully(result);
			return result;
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			// The stream is closed on every return: a wrong header, an unknown name or an error.
			try {
				if (inputstream != null)
					inputstream.close();
			} catch (IOException io) {
				io.printStackTrace();
			}
		}
		return abyte0;
	}

	public static final void logMessage(String message) {
		System.out.println(message);
	}

	/**
	 * One generator shared by randomBelow and randomInRange.
	 */
	private static Random rng = new Random();

	/**
	 * Shifting left by one and then right by one without sign clears the sign bit, so the operand
	 * of % is never negative and the result lies in 0 to max-1. For example, nextInt -1 becomes
	 * 0x7FFFFFFF. max 0 returns 0 at once, which avoids division by zero.
	 */
	public static final int randomBelow(int max) {
		if (max == 0)
			return 0;
		else
			return (rng.nextInt() << 1 >>> 1) % max;
	}

	/**
	 * Returns a value from min to max inclusive. The remainder modulo range can be negative, so it
	 * is negated. For example, min 0 and max 7 give range 8, and nextInt -13 gives -5, then 5, so
	 * 5 is returned.
	 */
	public static final int randomInRange(int min, int max) {
		int range = max - min + 1;
		int value = rng.nextInt() % range;
		if (value < 0)
			value = -value;
		return min + value;
	}

	/**
	 * Reads a signed byte count of grids, then for each grid a row byte, a column byte and rows
	 * times cols cell bytes in row-major order. On an IOException the already allocated array is
	 * returned with its unread grids still null.
	 */
	public static byte[][][] loadByteGrid(String fileName) {
		byte[][][] data = null;
		InputStream resourceStream = null;
		try {
			resourceStream = ImageUtil.class
					.getResourceAsStream("/" + fileName);
			DataInputStream dataInput = new DataInputStream(resourceStream);
			int entryCount = dataInput.readByte();
			data = new byte[entryCount][][];
			for (int i = 0; i < entryCount; i++) {
				int rows = dataInput.readByte();
				int cols = dataInput.readByte();
				data[i] = new byte[rows][cols];
				int totalCells = rows * cols;
				// Cell j maps to row j / cols and column j % cols. With 3 columns, j 7 lands at
				// row 2, column 1.
				for (int j = 0; j < totalCells; j++)
					data[i][j / cols][j % cols] = dataInput.readByte();

			}
		} catch (IOException io) {
			io.printStackTrace();
		} finally {
			// Closed even when a truncated grid makes readByte throw.
			try {
				if (resourceStream != null)
					resourceStream.close();
			} catch (IOException io) {
				io.printStackTrace();
			}
		}
		return data;
	}

}
