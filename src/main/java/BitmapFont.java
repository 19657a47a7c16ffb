import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's sprite and font: one library entry (see make_libraries.py for the byte layout).
 * A sprite has modules (one-colour rectangles), frames (modules placed around the frame origin)
 * and animations (frame, duration in ms). A font has one advance width per character of its
 * char map and a few palette colours; each glyph is drawn as its character in the host's small
 * system font.
 */
public class BitmapFont {
	private static final Font SYSTEM_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/** Per frame: module, x, y, flags, module, x, y, flags, ... Null once freed by the caller. */
	public int[][] frames;

	private String charMap;
	private int[] moduleW;
	private int[] moduleH;
	private int[] moduleColor;
	/** Per animation: frame, duration, frame, duration, ... */
	private int[][] anims;
	private int[] glyphW;
	private int spaceW;
	private int glyphH;
	private int[] palettes;
	private int palette;
	private byte[] data;
	private int pos;

	public BitmapFont(String charMap) {
		this.charMap = charMap;
	}

	/** entry is the raw library entry (null for an empty one); mode is always 0 and unused. */
	public void load(byte[] entry, int mode) {
		data = entry;
		pos = 0;
		int n = next();
		moduleW = new int[n];
		moduleH = new int[n];
		moduleColor = new int[n];
		for (int i = 0; i < n; i++) {
			moduleW[i] = next();
			moduleH[i] = next();
			moduleColor[i] = next() | (next() << 16);
		}
		frames = new int[next()][];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = new int[next() * 4];
			for (int j = 0; j < frames[i].length; j += 4) {
				frames[i][j] = next();
				frames[i][j + 1] = (short) next();
				frames[i][j + 2] = (short) next();
				frames[i][j + 3] = next();
			}
		}
		anims = new int[next()][];
		for (int i = 0; i < anims.length; i++) {
			anims[i] = new int[next() * 2];
			for (int j = 0; j < anims[i].length; j++) {
				anims[i][j] = next();
			}
		}
		glyphW = new int[next()];
		for (int i = 0; i < glyphW.length; i++) {
			glyphW[i] = next();
		}
		spaceW = next();
		glyphH = next();
		palettes = new int[next()];
		for (int i = 0; i < palettes.length; i++) {
			palettes[i] = next() | (next() << 16);
		}
		data = null;
	}

	/** Next unsigned 16-bit little-endian value; 0 past the end (so a null entry is empty). */
	private int next() {
		if (data == null || pos + 1 >= data.length) {
			return 0;
		}
		int v = (data[pos] & 0xff) | ((data[pos + 1] & 0xff) << 8);
		pos += 2;
		return v;
	}

	// ---- font ----

	/** Glyph index of c, trying its upper case when the map has no such character; -1 if none. */
	private int glyph(char c) {
		if (charMap == null) {
			return -1;
		}
		int i = charMap.indexOf(c);
		if (i < 0) {
			i = charMap.indexOf(Character.toUpperCase(c));
		}
		return i < glyphW.length ? i : -1;
	}

	public int stringWidth(String s) {
		int w = 0;
		for (int i = 0; i < s.length(); i++) {
			int k = glyph(s.charAt(i));
			w += k < 0 ? spaceW : glyphW[k];
		}
		return w;
	}

	/** Greedy word wrap on spaces; a word wider than width gets a line of its own. */
	public String[] wrapText(String text, int width) {
		Vector lines = new Vector();
		String line = "";
		int start = 0;
		while (start <= text.length()) {
			int end = text.indexOf(' ', start);
			if (end < 0) {
				end = text.length();
			}
			String word = text.substring(start, end);
			start = end + 1;
			if (word.length() == 0) {
				continue;
			}
			if (line.length() == 0) {
				line = word;
			} else if (stringWidth(line + " " + word) <= width) {
				line = line + " " + word;
			} else {
				lines.addElement(line);
				line = word;
			}
		}
		lines.addElement(line);
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public void setPalette(int p) {
		palette = p;
	}

	/** (x, y) is the top-left corner of the text; glyphs are glyphH pixels high above the baseline. */
	public void drawString(Graphics g, String s, int x, int y) {
		int color = g.getColor();
		Font font = g.getFont();
		if (palettes.length > 0) {
			g.setColor(palettes[palette < palettes.length ? palette : 0]);
		}
		g.setFont(SYSTEM_FONT);
		for (int i = 0; i < s.length(); i++) {
			int k = glyph(s.charAt(i));
			if (k < 0) {
				x += spaceW;
			} else {
				g.drawChar(charMap.charAt(k), x, y + glyphH, Graphics.BASELINE | Graphics.LEFT);
				x += glyphW[k];
			}
		}
		g.setFont(font);
		g.setColor(color);
	}

	/** One line placed in the box (x, y, w, h) by a Graphics anchor; lineH is the line's height. */
	public void drawText(Graphics g, String s, int x, int y, int w, int h, int lineH, int anchor) {
		int sw = stringWidth(s);
		if ((anchor & Graphics.HCENTER) != 0) {
			x += (w - sw) >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x += w - sw;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y += (h - lineH) >> 1;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y += h - lineH;
		}
		drawString(g, s, x, y);
	}

	// ---- sprite ----

	/**
	 * flags: bit 0 mirrors the frame left-right, bit 1 up-down, around its origin. anchor 0 puts
	 * the frame origin at (x, y); otherwise the box around the frame's modules and its origin is
	 * placed like a Graphics anchor (so an origin apart from the modules leaves a margin). p6 is
	 * always 0 and unused.
	 */
	public void drawFrame(Graphics g, int frame, int x, int y, int flags, int p6, int anchor) {
		if (frames == null || frame < 0 || frame >= frames.length) {
			return;
		}
		int[] f = frames[frame];
		if (anchor != 0) {
			int minX = 0, minY = 0, maxX = 0, maxY = 0;
			for (int j = 0; j < f.length; j += 4) {
				int mx = (flags & 1) != 0 ? -f[j + 1] - moduleW[f[j]] : f[j + 1];
				int my = (flags & 2) != 0 ? -f[j + 2] - moduleH[f[j]] : f[j + 2];
				minX = Math.min(minX, mx);
				minY = Math.min(minY, my);
				maxX = Math.max(maxX, mx + moduleW[f[j]]);
				maxY = Math.max(maxY, my + moduleH[f[j]]);
			}
			x -= (anchor & Graphics.HCENTER) != 0 ? (minX + maxX) >> 1 : (anchor & Graphics.RIGHT) != 0 ? maxX : minX;
			y -= (anchor & Graphics.VCENTER) != 0 ? (minY + maxY) >> 1 : (anchor & Graphics.BOTTOM) != 0 ? maxY : minY;
		}
		int color = g.getColor();
		for (int j = 0; j < f.length; j += 4) {
			// The placement's own flip flags (f[j + 3]) flip the module picture in place, which
			// changes nothing for a one-colour module.
			int m = f[j];
			g.setColor(moduleColor[m]);
			g.fillRect((flags & 1) != 0 ? x - f[j + 1] - moduleW[m] : x + f[j + 1],
					(flags & 2) != 0 ? y - f[j + 2] - moduleH[m] : y + f[j + 2], moduleW[m], moduleH[m]);
		}
		g.setColor(color);
	}

	public void drawAnimFrame(Graphics g, int anim, int animFrame, int x, int y, int flags, int p7, int anchor) {
		if (animFrame >= 0 && animFrame < getFrameCount(anim)) {
			drawFrame(g, anims[anim][animFrame * 2], x, y, flags, p7, anchor);
		}
	}

	public int getFrameCount(int anim) {
		return anim >= 0 && anim < anims.length ? anims[anim].length >> 1 : 0;
	}

	/** Display time of one animation frame, in ms. */
	public int getFrameDuration(int anim, int animFrame) {
		return animFrame >= 0 && animFrame < getFrameCount(anim) ? anims[anim][animFrame * 2 + 1] : 0;
	}

	/**
	 * Draws a module with its top-left corner at (x, y); transform bit 0 / bit 1 mirror it around
	 * (x, y) left-right / up-down. p1, p7 and p8 are always 0 and unused.
	 */
	public void drawModule(Graphics g, int p1, int module, int x, int y, int transform, int p7, int p8) {
		int color = g.getColor();
		g.setColor(moduleColor[module]);
		g.fillRect((transform & 1) != 0 ? x - moduleW[module] : x, (transform & 2) != 0 ? y - moduleH[module] : y,
				moduleW[module], moduleH[module]);
		g.setColor(color);
	}

	public int moduleWidth(int module) {
		return moduleW[module];
	}

	public int moduleHeight(int module) {
		return moduleH[module];
	}
}
