/*
 * Drives the promotion test menu MIDlet by reflection on GameCanvas's static fields. After each
 * key it checks the state, the menu and language indexes and Promotion's message. It then waits
 * for the canvas's run thread to end, and repaints the canvas into a recording Graphics to check
 * where the title is drawn.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import org.junit.Test;

/** The suite's second MIDlet, the promotion test menu: language, the promotion screen, exit. */
public class PromotionMenuTest extends Phone {
	/**
	 * Resolving GameCanvas through loader reads the statics of the class the booted MIDlet runs;
	 * get(null) works because the fields are static.
	 */
	static Object menu(String name) throws Exception {
		return field(Class.forName("GameCanvas", true, loader), name).get(null);
	}

	/**
	 * The 150 ms pauses after key down and key up let the canvas act before the caller asserts.
	 */
	static void press(int code) throws Exception {
		Object canvas = menu("instance");
		canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, code);
		Thread.sleep(150);
		canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, code);
		Thread.sleep(150);
	}

	@Test
	public void languagePromotionScreenAndExit() throws Exception {
		boot("PromotionMenu");
		waitFor("the menu", 10000, () -> menu("instance") != null && (int) menu("state") == 1);
		press(RIGHT);
		assertEquals("IT is the only language", 0, menu("languageIndex"));
		press(DOWN);
		assertEquals(1, menu("menuIndex"));
		press(FIRE);
		assertEquals("the promotion screen", 2, menu("state"));
		assertEquals("Loading IT", field(Class.forName("Promotion", true, loader), "message").get(null));
		press(FIRE);
		assertEquals("a key closes it", 1, menu("state"));
		Thread loop = null;
		// Searched before right soft, while run is still on a stack; the last matching thread
		// wins.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement s : t.getStackTrace()) {
				loop = s.getClassName().equals("GameCanvas") && s.getMethodName().equals("run") ? t : loop;
			}
		}
		press(RSOFT);
		loop.join(3000);
		assertFalse("right soft ends the menu", loop.isAlive());
		assertNotEquals("and the MIDlet", "PromotionMenu", midlet().getClass().getName());
		StringBuilder title = new StringBuilder();
		Object canvas = menu("instance");
		canvas.getClass().getMethod("paint", Graphics.class).invoke(canvas, new Graphics() {
			public void setClip(int x, int y, int w, int h) {
			}

			public void setColor(int rgb) {
			}

			public void fillRect(int x, int y, int w, int h) {
			}

			public void drawString(String text, int x, int y, int anchor) {
				// Only the title is recorded: 17 is HCENTER (1) | TOP (16).
				title.append(text.equals("MAIN MENU") ? x + "," + anchor : "");
			}
		});
		assertEquals("the title is centred on the screen", "88,17", title.toString());
	}
}
