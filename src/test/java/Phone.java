import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Map;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;

/**
 * The game started under microemu's headless emulator (one start per JVM), played by its keys and
 * read through its own fields. The MIDlet's classes come from the emulator's class loader, which
 * makes their resource reads find the game's data.
 */
public class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSOFT = -6, RSOFT = -7,
			STAR = 42, HASH = 35;
	static ClassLoader loader;
	static Class<?> game;

	/** Starts the emulator with Gloft1Ctr100 unless this JVM already did. */
	static void boot() throws Exception {
		boot("Gloft1Ctr100");
		game = Class.forName("GameCanvas2", true, loader);
		waitFor("the screen", 20000, () -> screen() != null);
	}

	static synchronized void boot(String midlet) throws Exception {
		if (loader != null) {
			return;
		}
		Thread t = new Thread(() -> org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclasspath",
				"target/classes", midlet, "--propertiesjad", "target/mobquiz.jad" }));
		t.setDaemon(true);
		t.start();
		waitFor("the MIDlet", 20000, () -> MIDletBridge.getCurrentMIDlet() != null);
		loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
	}

	static Object midlet() {
		return MIDletBridge.getCurrentMIDlet();
	}

	static Object screen() throws Exception {
		return Class.forName("Gloft1Ctr100", true, loader).getField("screen").get(null);
	}

	static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** A field of the game: static, or of the current screen. */
	@SuppressWarnings("unchecked")
	static <T> T get(String name) throws Exception {
		Field f = field(game, name);
		return (T) f.get(Modifier.isStatic(f.getModifiers()) ? null : screen());
	}

	static int num(String name) throws Exception {
		return ((Number) get(name)).intValue();
	}

	static void set(String name, Object value) throws Exception {
		Field f = field(game, name);
		f.set(Modifier.isStatic(f.getModifiers()) ? null : screen(), value);
	}

	/** Calls a method of the game (static, or on the screen) by name and argument count. */
	@SuppressWarnings("unchecked")
	static <T> T call(String name, Object... args) throws Exception {
		return (T) call(game, screen(), name, args);
	}

	static Object call(Class<?> c, Object target, String name, Object... args) throws Exception {
		for (Method m : c.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	static String text(int id) throws Exception {
		return call("getExpandedText", id);
	}

	static int stage() throws Exception {
		return num("stage");
	}

	static int state() throws Exception {
		return num("state");
	}

	/** The game loop's thread, found by its run method. */
	static Thread loop() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement s : e.getValue()) {
				if (s.getClassName().equals("GameCanvas2") && s.getMethodName().equals("run")) {
					return e.getKey();
				}
			}
		}
		return null;
	}

	/**
	 * Presses and releases each key as a player does. A press lands while the loop sleeps between
	 * frames, so that the next frame reads it; it is held until a frame has read it (a frame that
	 * tries to start a sound on this soundless host outlasts a short tap).
	 */
	static void key(int... codes) throws Exception {
		for (int code : codes) {
			Thread t = loop();
			long end = System.currentTimeMillis() + 2000;
			while (t != null && System.currentTimeMillis() < end && !sleeping(t)) {
				Thread.sleep(2);
			}
			Object s = screen();
			s.getClass().getMethod("keyPressed", int.class).invoke(s, code);
			Thread.sleep(150);
			for (int i = 0; i < 50 && stage() != 51 && num("pendingKey") != -1; i++) {
				Thread.sleep(20);
			}
			s.getClass().getMethod("keyReleased", int.class).invoke(s, code);
			Thread.sleep(150);
		}
	}

	static boolean sleeping(Thread t) {
		StackTraceElement[] st = t.getStackTrace();
		for (int i = 0; i < st.length && i < 4; i++) {
			if (st[i].getMethodName().startsWith("sleep") && st[i].getClassName().equals("java.lang.Thread")) {
				return i + 1 < st.length && st[i + 1].getClassName().equals("GameCanvas2");
			}
		}
		return false;
	}

	/** Types digits as key codes: "1437" presses 1, 4, 3, 7. */
	static void type(String digits) throws Exception {
		for (char c : digits.toCharArray()) {
			key(c);
		}
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void waitFor(String what, long ms, Check c) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!c.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + describe());
			}
			Thread.sleep(20);
		}
	}

	static String describe() {
		try {
			return loader == null ? "" : " (screen " + stage() + ", state " + state() + ")";
		} catch (Exception e) {
			return "";
		}
	}

	static void waitStage(int s, long ms) throws Exception {
		waitFor("screen " + s, ms, () -> stage() == s);
	}

	/** Starts the game if needed and answers the start-up screens until the main menu. */
	static void menu() throws Exception {
		boot();
		waitFor("the sound question", 30000, () -> stage() == 6 || stage() == 9);
		if (stage() == 6) {
			key(LSOFT);
			waitStage(8, 20000);
			key(FIRE);
			waitStage(9, 3000);
		}
	}

	/** On the main menu, moves to the item showing text id and chooses it. */
	static void choose(int id) throws Exception {
		int[] items = get("menuValues");
		for (int i = 0; i < items.length && items[num("menuSelection")] != id; i++) {
			key(DOWN);
		}
		key(FIRE);
	}

	/** Presses fire as a player reading the host and the animations, until screen s. */
	static void fireTo(int s, long ms) throws Exception {
		fireUntil("screen " + s, ms, () -> stage() == s);
	}

	/** Presses fire on the host's lines, the animations and the loaders until c holds. */
	static void fireUntil(String what, long ms, Check c) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!c.ok()) {
			int now = stage();
			if (System.currentTimeMillis() > end || (now != 14 && now != 19 && now != 23 && now != 27 && now != 41
					&& now != 47 && now != 49 && now != 50 && now != 13)) {
				throw new AssertionError("on the way to " + what + describe());
			}
			key(FIRE);
		}
	}

	/** On the question screen, waits until the answers can be chosen. */
	static void ready() throws Exception {
		waitFor("the question", 30000, () -> stage() == 21 && state() == 1 && (boolean) get("animDone"));
	}

	/** The three answers as shown, top to bottom. */
	static String[] answers() throws Exception {
		String[] a = new String[3];
		for (int c = 0; c < 3; c++) {
			a[c] = String.join(" ", (String[]) call("getAnswerTextLines", num("questionNumber"), c + 1, 500));
		}
		return a;
	}

	/** Moves to the shown answer and locks it in, then waits for the reveal and goes on. */
	static void answer(int shown) throws Exception {
		ready();
		for (int i = 0; i < 4 && num("selectedIndex") != shown; i++) {
			key(DOWN);
		}
		assertEquals(shown, num("selectedIndex"));
		key(FIRE);
		waitFor("the reveal", 10000, () -> state() == 3 && (boolean) get("animDone"));
		key(FIRE);
		waitStage(14, 3000);
	}

	static int right() throws Exception {
		return Arrays.asList(answers()).indexOf("GIUSTA");
	}

	/** Another screen covers the game (a call comes in), or the game's screen comes back. */
	static void cover(boolean covered) throws Exception {
		Display.getDisplay((MIDlet) midlet()).setCurrent(covered ? new Form("") : (Displayable) screen());
	}

	/** Starts the MIDlet again as the emulator's launcher does: a new class loader, fresh classes. */
	static void relaunch() throws Exception {
		Object emulator = MIDletBridge.getMicroEmulator();
		emulator.getClass().getMethod("initMIDlet", boolean.class).invoke(emulator, true);
		waitFor("the MIDlet", 20000, () -> midlet() != null && midlet().getClass().getClassLoader() != loader
				&& midlet().getClass().getName().equals("Gloft1Ctr100"));
		loader = midlet().getClass().getClassLoader();
		game = Class.forName("GameCanvas2", true, loader);
		waitFor("the screen", 20000, () -> screen() != null);
	}
}
