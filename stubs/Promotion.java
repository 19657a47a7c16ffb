/*
 * Stand-in for the in-game promotion ("more games") service, an ad service that is not part of
 * this project and is not rebuilt. It is always enabled, paints a plain page with the text it was
 * given, is done at the first key, and never hands back a URL to open.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class Promotion {
	public static boolean enabled = true;
	/** URL to open when the MIDlet ends; the stand-in never sets one. */
	public static String exitUrl = null;
	/** Asks the game to stop its music; the stand-in plays nothing, so it stays false. */
	public static boolean stopSound = false;

	private static String message = "";
	private static boolean done = false;

	public static void init(MIDlet midlet) {
	}

	public static void reset() {
		done = false;
	}

	public static void startLoading(String text, int language) {
		message = text;
		done = false;
	}

	public static void paint(Graphics g) {
		g.setClip(0, 0, 176, 208);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 176, 208);
		g.setColor(0);
		g.drawString(message, 88, 100, Graphics.HCENTER | Graphics.TOP);
	}

	/** The game's frame step: true once the screen is done. */
	public static boolean update() {
		return done;
	}

	/** The test menu's key step (0 = no key): true once the screen is done. */
	public static boolean handleKey(int action) {
		done = done || action != 0;
		return done;
	}

	public static void handleKeyDown(int keyCode) {
		done = true;
	}

	public static void handleKeyUp(int keyCode) {
	}
}
