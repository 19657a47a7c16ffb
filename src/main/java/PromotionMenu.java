import javax.microedition.midlet.MIDlet;

/**
 * The suite's second MIDlet: starts GameCanvas, the small menu that tests the promotion screen.
 * GameCanvas shows itself and ends through Gloft1Ctr100.instance.
 */
public class PromotionMenu extends MIDlet {
	public final void startApp() {
		if (GameCanvas.instance == null) {
			Gloft1Ctr100.instance = new Gloft1Ctr100();
			new GameCanvas();
		}
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
	}
}
