/*
 * Runs a 176x208 full-screen menu as a polled state machine: key callbacks only store a mapped
 * code in keyCode, and a worker thread loops updateState, repaint and serviceRepaints. State 0
 * goes straight to the menu (state 1), and the menu's launch row enters state 2, where keys go to
 * Promotion until handleKey returns true. The loop ends when running is 0, stopped is set or
 * Promotion.exitUrl appears, and then destroys the MIDlet. The constructor needs that MIDlet's
 * instance to be set already.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	public static int state = 0;
	public static int menuIndex = 0;
	public static Graphics screenGraphics;
	public static GameCanvas instance;
	public static int running = 1;
	/**
	 * Mapped code of the last press, 0 when none; it is set on the event thread, then read and
	 * cleared by updateState on the worker thread.
	 */
	public static int keyCode = 0;
	public static String[] languages = { "IT" };
	public static int languageIndex = 0;
	public static Image buffer;
	public static Graphics bufferGraphics;
	public static boolean stopped;
	public static boolean initialized = false;

	public GameCanvas() {
		super();
		setFullScreenMode(true);
		instance = this;
		Display.getDisplay(Gloft1Ctr100.instance).setCurrent(this);
		new Thread(this).start();
		createBuffer();
	}

	public static final void createBuffer() {
		buffer = Image.createImage(176, 208);
		bufferGraphics = buffer.getGraphics();
	}

	public static final void pause(int ms) {
		try {
			Thread.sleep(ms);
		} catch (Exception e) {
		}
	}

	public final void run() {
		try {
			// The static flag limits Promotion.init to one call even if run starts again.
			if (!initialized) {
				Promotion.init(Gloft1Ctr100.instance);
				initialized = true;
			}
			while ((running != 0) && (!stopped)) {
				updateState();
				instance.repaint();
				// Blocks until paint finishes, so each update is drawn before the next one; the
				// loop has no sleep.
				instance.serviceRepaints();
				// A pending URL ends the loop, and destroyApp then opens it.
				if (Promotion.exitUrl != null) {
					running = 0;
					break;
				}
				if (stopped) {
					break;
				}
			}
			Gloft1Ctr100.instance.destroyApp(true);
			System.gc();
			pause(6);
		} catch (Exception e) {
		}
	}

	// passes the current key to Promotion; on completion returns to the menu and frees the buffer
	public static final boolean selectAction() {
		int action = 0;
		// Codes 1 to 11 and the listed navigation codes pass through unchanged; any other code
		// becomes 0.
		switch (keyCode) {
		case 21:
			action = 21;
			break;
		case 23:
			action = 23;
			break;
		case 24:
			action = 24;
			break;
		case 25:
			action = 25;
			break;
		case 26:
			action = 26;
			break;
		case 32:
			action = 32;
			break;
		default:
			{
				if (keyCode == 11) {
					action = 11;
					break;
				}
				if ((keyCode >= 1) && (keyCode <= 10)) {
					action = 1 + (keyCode - 1);
				}
				break;
			}
		}
		boolean ok = Promotion.handleKey(action);
		// The key is consumed even if Promotion is not done, so one press acts once.
		keyCode = 0;
		if (ok) {
			state = 1;
			buffer = null;
			bufferGraphics = null;
			return true;
		}
		return false;
	}

	public static final void updateState() {
		int key = keyCode;
		switch (state) {
		case 0:
			state = 1;
			break;
		case 1:
			{
				switch (key) {
				case 3:
				case 21:
					if (Promotion.enabled) {
						menuIndex += 1;
						menuIndex = Math.abs(menuIndex % 2);
					}
					break;
				case 5:
				case 23:
					if (menuIndex == 0) {
						languageIndex += 1;
					}
					// With one language the index stays 0; the modulo wraps it if more are listed.
					languageIndex %= languages.length;
					break;
				case 6:
				case 25:
					if (Promotion.enabled && menuIndex == 1) {
						state = 2;
						// Passes, for example, "Loading IT" with index 0.
						Promotion.startLoading(new StringBuffer().append("Loading ").append(languages[languageIndex]).toString(), languageIndex);
					}
					break;
				case 7:
				case 24:
					if (menuIndex == 0) {
						languageIndex += 1;
					}
					languageIndex %= languages.length;
					break;
				case 9:
				case 32:
					if (Promotion.enabled) {
						menuIndex -= 1;
						// Example: 0 - 1 = -1, -1 % 2 = -1, and abs gives 1, so rows 0 and 1
						// alternate in either direction.
						menuIndex = Math.abs(menuIndex % 2);
					}
					break;
				case 26:
					// Ends the run loop after this pass.
					running = 0;
					break;
				default:
					break;
				}
			}
			break;
		case 2:
			{
				int action = 0;
				switch (key) {
				case 21:
					action = 21;
					break;
				case 23:
					action = 23;
					break;
				case 24:
					action = 24;
					break;
				case 25:
					action = 25;
					break;
				case 26:
					action = 26;
					break;
				case 32:
					action = 32;
					break;
				default:
					if (key == 11) {
						action = 11;
						break;
					}
					if ((key >= 1) && (key <= 10)) {
						action = 1 + (key - 1);
					}
					break;
				}
				// True means Promotion is finished; unlike selectAction, this path keeps the
				// buffer.
				if (Promotion.handleKey(action)) {
					state = 1;
				}
			}
			break;
		default:
			break;
		}
		// Clearing here makes every key act for one update only, even while it stays held. A key
		// pressed during the update is kept for the next one.
		if (keyCode == key) {
			keyCode = 0;
		}
	}

	public final void paint(Graphics g) {
		screenGraphics = g;
		switch (state) {
		case 2:
			Promotion.paint(g);
			break;
		case 1:
			drawMainMenu();
			return;
		case 0:
			break;
		}
	}

	public final void drawMainMenu() {
		screenGraphics.setClip(0, 0, 176, 208);
		// White background with black text; the selected row is drawn in red.
		screenGraphics.setColor(16777215);
		screenGraphics.fillRect(0, 0, 176, 208);
		screenGraphics.setColor(0);

		// Anchor 17 is HCENTER|TOP, centring the title at x 88; anchor 0 below counts as TOP|LEFT.
		screenGraphics.drawString("MAIN MENU", 88, 0, 17);
		if (menuIndex == 0) {
			screenGraphics.setColor(16711680);
		} else {
			screenGraphics.setColor(0);
		}
		screenGraphics.drawString("LANG : ", 20, 52, 0);
		screenGraphics.drawString(languages[languageIndex], 60, 52, 0);
		if (Promotion.enabled) {
			if (menuIndex == 1) {
				screenGraphics.setColor(16711680);
			} else {
				screenGraphics.setColor(0);
			}
			screenGraphics.drawString("LAUNCH IGP", 20, 104, 0);
		}
		drawSoftKeys("EXIT", "SELECT");
	}

	public static final void drawSoftKeys(String rightSoftKeyText, String leftSoftKeyText) {
		screenGraphics.setColor(0);
		// Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, putting the labels in the bottom
		// corners; the first argument goes on the right.
		screenGraphics.drawString(leftSoftKeyText, 1, 207, 36);
		screenGraphics.drawString(rightSoftKeyText, 175, 207, 40);
	}

	public final void keyPressed(int rawKey) {
		keyCode = mapKey(rawKey);
	}

	public final void keyReleased(int rawKey) {
		// Clears keyCode only when it still holds the released key, so releasing an older key
		// after a new press keeps the new one.
		if (keyCode == mapKey(rawKey)) {
			keyCode = 0;
		}
	}

	/**
	 * Digit keys '0' (48) to '9' (57) give 1 to 10, '*' (42) and '#' (35) give 11, and -5 and -6
	 * both give 25; anything unlisted gives 0.
	 */
	public static final int mapKey(int rawKey) {
		switch (rawKey) {
		default:
			return 0;
		case 48:
			return 1;
		case 57:
			return 10;
		case 49:
			return 2;
		case 51:
			return 4;
		case 54:
			return 7;
		case 55:
			return 8;
		case 53:
			return 6;
		case 56:
			return 9;
		case 52:
			return 5;
		case 50:
			return 3;
		case -1:
			return 21;
		case -3:
			return 23;
		case -5:
			return 25;
		case -6:
			return 25;
		case -4:
			return 24;
		case -2:
			return 32;
		case -7:
			return 26;
		case 42:
			return 11;
		case 35:
			return 11;
		}
	}
}
