/*
 * MIDlet that builds one GameCanvas2 on first start and, on later starts, shows it again and calls
 * showNotify. destroyApp opens any Promotion.exitUrl, then ends the MIDlet and clears its statics.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Gloft1Ctr100 extends MIDlet {
	public static Gloft1Ctr100 instance = null;
	public static GameCanvas2 screen = null;

	public final void startApp() {
		if (screen == null) {
			instance = this;
			screen = new GameCanvas2();
			Display.getDisplay(this).setCurrent(screen);
		} else {
			// resume
			Display.getDisplay(this).setCurrent(screen);
			screen.showNotify();
		}
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
		// open the pending URL before exiting
		if (Promotion.exitUrl != null) {
			try {
				// A failed request is ignored, so exit still proceeds.
				instance.platformRequest(Promotion.exitUrl);
			} catch (Exception e) {
			}
		}
		notifyDestroyed();
		GameCanvas2.release();
		screen = null;
		instance = null;
	}
}
