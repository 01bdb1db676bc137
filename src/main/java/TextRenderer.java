import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Draws and measures text in the six fonts of the game, on the graphics of
    the current canvas. */
public class TextRenderer
{
	/** The MIDP style of each font. */
	public static final byte[] fontStyle = new byte[6];
	/** The MIDP size of each font. */
	private static final byte[] fontSize = new byte[6];
	/** The colour of each font. */
	private static final int[] fontColor = new int[6];

	/** Reads the style byte, size byte and colour int of each of the six
	    fonts. */
	public static final void loadFont(DataInputStream input) throws IOException {
		for (int font = 0; font < 6; font++) {
			fontStyle[font] = input.readByte();
			fontSize[font] = input.readByte();
			fontColor[font] = input.readInt();
		}
	}

	private static Font getFont(int font) {
		return Font.getFont(Font.FACE_PROPORTIONAL, fontStyle[font], fontSize[font]);
	}

	public static final int lineHeight(int font) {
		return getFont(font).getHeight();
	}

	public static final int charWidth(int font, char letter) {
		return getFont(font).charWidth(letter);
	}

	public static final int stringWidth(int font, String text) {
		return getFont(font).stringWidth(text);
	}

	/** Draws a string with anchor 0 (TOP|LEFT) or 17 (HCENTER|TOP). The text
	    sets its own clip, its box, whatever clip was set before. */
	public static final void drawString(int font, String text, int x, int y, int anchor) {
		final Font face = getFont(font);
		final int width = face.stringWidth(text);
		if (anchor == 17) {
			x -= width / 2;
		}
		final Graphics graphics = GameCanvas.instance.graphics;
		graphics.setClip(x, y, width, face.getHeight());
		graphics.setFont(face);
		graphics.setColor(fontColor[font]);
		graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Draws the first count characters at a point, as drawString does. */
	public static final void drawChars(int font, char[] chars, int count, int x, int y) {
		drawString(font, new String(chars, 0, count), x, y, 0);
	}

	/** Returns the lines of a text wrapped to a width in pixels. */
	public static final String[] wrapLines(String text, int width, int font) {
		final Vector lines = new Vector();
		addLines(lines, text, width, font);
		final String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** Wraps a text to a width in pixels and adds its lines to a vector. A
	    newline starts a new line, and a word wider than the width stands on a
	    line of its own. */
	public static final void addLines(Vector lines, String text, int width, int font) {
		final StringBuffer line = new StringBuffer();
		int start = 0;
		while (start <= text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			//Add the words of this paragraph while they fit.
			int index = start;
			while (index < end) {
				int space = text.indexOf(' ', index);
				if (space < 0 || space > end) {
					space = end;
				}
				final String word = text.substring(index, space);
				if (line.length() > 0 && stringWidth(font, line + " " + word) > width) {
					lines.addElement(line.toString());
					line.setLength(0);
				}
				if (line.length() > 0) {
					line.append(' ');
				}
				line.append(word);
				index = space + 1;
			}
			lines.addElement(line.toString());
			line.setLength(0);
			start = end + 1;
		}
	}
}
