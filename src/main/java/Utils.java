/*
 * Static helpers for a MIDP game: loading string tables from resources, drawing aligned and
 * word-wrapped text with a scroll bar, blending colours, integer and fixed-point maths (modulo,
 * Newton square root, Taylor sine), record store checks, random numbers and key mapping.
 * layoutWrappedText packs line breaks into a short[] summary that drawWrappedText then reads. The
 * two are linked by font flags that fontToFlags packs and fontFromFlags unpacks. drawWrappedText
 * also reads the scroll offset at index 7, which layout starts at zero.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Utils {
	/**
	 * Count from the most recent readStringArray call; each call overwrites it.
	 */
	public static int stringCount;

	public static String[] readStringArray(Object object, String resName)
			throws IOException {
		// The resource is found relative to the object's class and holds an unsigned 16-bit count
		// followed by that many modified-UTF-8 strings.
		InputStream inputStream = object.getClass().getResourceAsStream(resName);
		DataInputStream dis = new DataInputStream(inputStream);
		try {
			stringCount = dis.readUnsignedShort();

			String[] strings = new String[stringCount];
			for (int idx = 0; idx < stringCount; ++idx)
				strings[idx] = dis.readUTF();
			return strings;
		} finally {
			dis.close();
		}
	}

	public static final void drawAlignedText(Graphics graphics, String text, int xPos,
			int yPos, int align, int[] bounds, Font font, int color, int colorCopy) {
		// The clip stays set on the Graphics after this method returns.
		Utils.setClipRect(graphics, bounds);

		// The offsets move the anchor to the text's top-left corner, so drawString can use anchor
		// 0; a 40-pixel-wide string with HCENTER starts 20 pixels left of xPos.
		xPos += Utils.alignOffsetX(font.stringWidth(text), align);
		yPos += Utils.alignOffsetY(font.getHeight(), align);

		graphics.setFont(font);
		graphics.setColor(color);
		graphics.drawString(text, xPos, yPos, 0);
	}

	public static final void setClipRect(Graphics graphics, int[] bounds) {
		// Bounds are {left, top, right, bottom} and become x, y, width and height here.
		graphics.setClip(bounds[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1]);
	}

	public static final int alignOffsetX(int width, int align) {
		// Anything else is treated as left-aligned.
		if ((align & Graphics.HCENTER) == Graphics.HCENTER)
			return -(width >>> 1);
		if ((align & Graphics.RIGHT) == Graphics.RIGHT)
			return -width;
		return 0;
	}

	public static final int alignOffsetY(int height, int align) {
		// Anything else is treated as top-aligned.
		if ((align & Graphics.VCENTER) == Graphics.VCENTER)
			return -(height >>> 1);
		if ((align & Graphics.BOTTOM) == Graphics.BOTTOM)
			return -height;
		return 0;
	}

	public static final int positiveMod(int value, int divisor) {
		// For a positive divisor the result lies in [0, divisor); for example -7 mod 5 gives 7 % 5
		// = 2, then 5 - 2 = 3, and -10 mod 5 gives 0.
		return value >= 0 ? (value % divisor)
				: ((value = -value % divisor) == 0 ? 0 : (divisor - value));
	}

	public static final int blendColor(int color1, int color2, int blendFactor,
			int totalSteps) {
		// Steps at or past totalSteps - 1 return color2 outright; the top byte of both colours is
		// dropped.
		if (blendFactor <= 0)
			return color1;

		if (blendFactor >= totalSteps - 1)
			return color2;

		int weight1 = totalSteps - blendFactor;
		int weight2 = blendFactor;

		// Each channel is a weighted average; blending 0x000000 to 0xFF0000 at step 2 of 4 gives
		// red 255*2/4 = 127, so 0x7F0000.
		int red = (color1 & 0xff0000) >>> 16;
		int green = (color1 & 0xff00) >>> 8;
		int blue = color1 & 0xff;

		red = ((red * weight1 + weight2 * ((color2 & 0xff0000) >>> 16)) / totalSteps) << 16;
		green = (((green) * weight1 + weight2 * ((color2 & 0xff00) >>> 8)) / totalSteps) << 8;
		blue = (blue * weight1 + weight2 * (color2 & 0xff)) / totalSteps;

		return red | green | blue;
	}

	public static final Font fontFromFlags(int flags) {
		// The masks cover the MIDP face (0x60), style (0x7) and size (0x18) bits, which don't
		// overlap, so fontToFlags output converts back to the same font.
		return Font.getFont(flags & 0x60, flags & 0x7, flags & 0x18);
	}

	public static final byte fontToFlags(Font font) {
		return (byte) (font.getFace() | font.getStyle() | font.getSize());
	}

	/*
	 * Summary layout: [0] font flags, [1] line count, [2] widest line,
	 * [3..6] bounds, [7] scroll offset, [8] maximum scroll offset,
	 * then one (start, end, width) triple per line from index 9.
	 */
	public static final short[] layoutWrappedText(String text, Font font, int[] bounds) {
		int boundsWidth = bounds[2] - bounds[0];
		int boundsHeight = bounds[3] - bounds[1];

		int lineStart = 0;
		int lastWordStart = 0;

		// 84 entries hold the 9-entry header plus 25 line triples.
		short[] summary = new short[84];

		int x = 0;
		int i = 0;
		summary[0] = Utils.fontToFlags(font);
		summary[1] = 0;
		summary[2] = 0;
		summary[3] = (short) bounds[0];
		summary[4] = (short) bounds[1];
		summary[5] = (short) bounds[2];
		summary[6] = (short) bounds[3];
		summary[7] = 0;
		int index = 9;
		while (i < text.length()) {
			int lineWidth;
			// Once index nears the array end, the per-line area after the 9-entry header doubles,
			// so 84 entries grow to 159.
			if (index >= summary.length - 2) {
				short[] newSummary = new short[9 + (summary.length - 9) * 2];
				System.arraycopy(summary, 0, newSummary, 0, summary.length);
				summary = newSummary;
			}

			char c1 = text.charAt(i);
			switch (c1) {
			// A newline ends the line before itself and is skipped; the line width is the width
			// measured so far.
			case '\n':
				summary[index++] = (short) lineStart;
				summary[index++] = (short) i;
				summary[index++] = (short) x;
				++summary[1];
				summary[2] = (short) Math.max(summary[2], x);
				x = 0;
				lineStart = ++i;
				lastWordStart = lineStart;
				continue;
			case ' ':
				// A space is a break candidate at its own position.
				lastWordStart = i;
				break;
			}

			lineWidth = font.charWidth(c1);
			// With no break candidate since the line start, the line is cut before the current
			// character, which is not consumed and so opens the next line.
			if (x + lineWidth > boundsWidth) {
				summary[index++] = (short) lineStart;
				if (lastWordStart == lineStart) {
					summary[index++] = (short) i;
				} else {
					summary[index++] = (short) lastWordStart;
					// The line's width ends at the break point. Layout resumes there, or one past
					// it when that point is a space, which is drawn on neither line.
					x = font.substringWidth(text, lineStart, lastWordStart - lineStart);
					i = text.charAt(lastWordStart) == ' ' ? lastWordStart + 1 : lastWordStart;
				}
				summary[index++] = (short) x;
				++summary[1];
				summary[2] = (short) Math.max(summary[2], x);
				x = 0;

				lineStart = i;
				lastWordStart = lineStart;
			} else {
				x += lineWidth;
				++i;

				// The last character closes the final line; text ending in a newline adds no empty
				// line, and empty text yields zero lines.
				if (i == text.length()) {
					summary[index++] = (short) lineStart;
					summary[index++] = (short) i;
					summary[index++] = (short) x;
					++summary[1];
					summary[2] = (short) Math.max(summary[2], x);
					break;
				}

				// These characters set the candidate after themselves, so the punctuation stays on
				// the earlier line.
				switch (c1) {
				case '-':
				case ',':
				case '.':
				case ';':
				case ':':
				case '?':
				case '!':
					lastWordStart = i;
					break;
				}
			}
		}

		// Maximum scroll is content height minus visible height; 10 lines of 12 pixels in a
		// 100-pixel box give 20.
		summary[8] = (short) Math.max(0, summary[1] * font.getHeight() - boundsHeight);

		return summary;
	}

	public static final void drawWrappedText(Graphics graphics, int x, int y, String text,
			short[] summary, int align, int color) {
		Font font = fontFromFlags(summary[0]);
		int lineHeight = font.getHeight();
		int xPos = x + summary[3];
		// Lines move up by the scroll offset and are clipped to the box.
		int yPos = y + summary[4] - summary[7];

		int index = 9;

		int width = summary[5] - summary[3];
		int height = summary[6] - summary[4];
		graphics.setClip(xPos, summary[4], width, height);
		graphics.setFont(font);
		graphics.setColor(color);

		for (int p = 0; p < summary[1]; ++p) {
			int lineStart = summary[index++];
			int lineEnd = summary[index++];
			int lineWidth = summary[index++];
			// alignOffsetX returns a negative shift, so subtracting moves the line right: a
			// 60-pixel line in a 100-pixel box moves 40 with RIGHT and 20 with HCENTER.
			graphics.drawString(text.substring(lineStart, lineEnd), xPos
					- Utils.alignOffsetX(width - lineWidth, align), yPos, 0);
			yPos += lineHeight;
		}
		// The scroll bar appears only when text overflows and sits in a column just right of the
		// box.
		if (summary[8] > 0) {
			int arrowsWidth = PoolCanvas.menuArrowsImage.getWidth() - 2;
			int arrowsHeight = PoolCanvas.menuArrowsImage.getHeight() / 2;
			int[] clipRect = { summary[5] + 2, summary[4] + arrowsHeight + 2,
					summary[5] + arrowsWidth, summary[6] - arrowsHeight - 2 };
			Utils.setClipRect(graphics, clipRect);

			graphics.setColor(0x127B76);
			graphics.fillRect(0, 0, 128, 128);

			int scrollBarHeight = height - 2 * arrowsHeight - 2 - 2;

			// Thumb length is track length times track over content height; an 80-pixel track over
			// 160 pixels of text gives 40, and it moves through the remaining 40 pixels in
			// proportion to scroll over maximum scroll.
			int thumbHeight = scrollBarHeight * scrollBarHeight
					/ (lineHeight * summary[1]);
			int thumbOffset = (scrollBarHeight - thumbHeight) * summary[7] / summary[8];

			graphics.setColor(0xA99D);
			graphics.fillRect(clipRect[0], clipRect[1] + thumbOffset, arrowsWidth, thumbHeight);

			int arrowOffset = 0;
			if (summary[7] > 0) {
				graphics.setClip(summary[5], summary[4] + 1 - arrowOffset, arrowsWidth + 2,
						arrowsHeight);
				// The clip shows only the top half of the arrows image; the down arrow below is
				// drawn shifted up by half the image so its bottom half shows.
				graphics.drawImage(PoolCanvas.menuArrowsImage, summary[5],
						summary[4] + 1 - arrowOffset, 0);
			}

			// The down arrow shows while the offset is below maximum minus one.
			if (summary[7] < summary[8] - 1) {
				graphics.setClip(summary[5], summary[6] - 1 - 10 + arrowOffset,
						arrowsWidth + 2, arrowsHeight);
				graphics.drawImage(PoolCanvas.menuArrowsImage, summary[5],
						summary[6] - 1 - 10 + arrowOffset - arrowsHeight, 0);
			}
		}
	}

	public static final int[] makeIntRect(int x1, int y1, int x2, int y2) {
		return new int[] { x1, y1, x2, y2 };
	}

	public static final String zeroPadInt(int value, int length) {
		// zeroPadInt(7, 3) gives "007"; longer strings are never cut.
		return padLeftWithZeros(value + "", length);
	}

	public static final String padLeftWithZeros(String s, int desiredLength) {
		String padded;
		for (padded = s; padded.length() < desiredLength;)
			padded = '0' + padded;
		return padded;
	}

	public static final long positiveLongMod(long value, long divisor) {
		return value >= 0L ? (value % divisor)
				: ((value = -value % divisor) == 0 ? 0 : (divisor - value));
	}

	public static final long sqrtFixed(long value) {
		// The estimate starts at value / 1,000,000, so values under 1,000,000 skip the loop and
		// return 0.
		return newtonSqrt(value, value / 1000000L);
	}

	public static final long newtonSqrt(long value, long estimate) {
		while (estimate > 0L) {
			long next = (estimate + value / estimate) / 2L;
			long change = Math.abs(next - estimate);
			estimate = next;
			// Iteration stops once a step changes the estimate by less than 2, so the result can
			// be one off.
			if (change < 2L)
				break;
		}
		return estimate;
	}

	public static final long degreesToRadians(int degrees) {
		// The int is multiplied by a long, so there is no int overflow; 90 degrees gives
		// 282,743,459 / 180 = 1,570,796, the quarter turn used by sinFixed.
		return (degrees * 3141592L + 179L) / 180L;
	}

	// Fixed-point sine (radians scaled by 1,000,000) via Taylor series, scaled to the given range.
	public static final long sinFixed(long radians, long scale) {
		// The angle is reduced to one turn, and then folded by symmetry into the first quadrant;
		// angles past half a turn have their sign negated.
		radians = positiveLongMod(radians, 6283184L);

		boolean negate = false;
		if (radians > 3141592L)
			negate = true;

		if (radians >= 4712388L)
			radians = 6283184L - radians;
		else if (radians >= 3141592L)
			radians -= 3141592L;
		else if (radians >= 1570796L)
			radians = 3141592L - radians;

		// Each term is the previous one times -x² / (k(k+1)); x² carries scale 10^12, so dividing
		// by 10^12 keeps terms at scale 10^6, and the series ends when a term truncates to 0.
		long xSquared = -radians * radians;
		long accumulator = radians;
		long result = accumulator;
		for (int divisor = 2; accumulator != 0L; divisor += 2) {
			accumulator = xSquared * accumulator / (divisor * (divisor + 1))
					/ 1000000000000L;
			result += accumulator;
		}

		if (negate)
			result = -result;
		// The result is rescaled from 1,000,000 to scale, with values rounding up; sin of a
		// quarter turn near 1,000,000 at scale 100 gives 100.
		result = (result * scale + 1000000L - 1L) / 1000000L;
		return result;
	}

	public static final boolean recordStoreExists(String recordStoreName) {
		try {
			String[] recordStoreNames = RecordStore.listRecordStores();
			if (recordStoreNames != null)
				for (int idx = 0; idx < recordStoreNames.length; ++idx)
					if (recordStoreNames[idx].equals(recordStoreName))
						return true;
		} catch (Exception exception) {
			// Any exception is printed, and the store is reported as absent.
			exception.printStackTrace();
		}
		return false;
	}

	/**
	 * A failed delete is ignored.
	 */
	public static void deleteRecordStoreIfExists(String recordStoreName) {
		try {
			if (recordStoreExists(recordStoreName)) {
				RecordStore.deleteRecordStore(recordStoreName);
			}
		} catch (RecordStoreException recordStoreException) {
		}
	}

	private static Random random = new Random(System.currentTimeMillis());

	public static int randomUpTo(int upperBound) {
		if (upperBound < 0)
			return 0;

		// Masking the sign bit keeps the value non-negative, so results range from 0 to upperBound
		// inclusive.
		return (random.nextInt() & Integer.MAX_VALUE) % (upperBound + 1);
	}

	public static int mapKeyCode(int keyCode, Canvas canvas) {
		// Keys 2, 4, 5, 6 and 8 map to directions and fire whatever the device mapping; other keys
		// go to getGameAction.
		switch (keyCode) {
		case Canvas.KEY_NUM2:
			return Canvas.UP;
		case Canvas.KEY_NUM4:
			return Canvas.LEFT;
		case Canvas.KEY_NUM5:
			return Canvas.FIRE;
		case Canvas.KEY_NUM6:
			return Canvas.RIGHT;
		case Canvas.KEY_NUM8:
			return Canvas.DOWN;
		}
		return canvas.getGameAction(keyCode);
	}
}
