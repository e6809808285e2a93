package engine.core;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet: starts the game once, shows its screens and repaints the current one in a
 * frame loop. The MIDlet ends when a screen switches to null.
 */
public abstract class GameMidlet extends MIDlet implements Runnable {

	/* the running MIDlet, which switchTo shows the next screen on */
	static GameMidlet midlet;

	/* pause between frames in ms; a negative value only yields */
	static long framePause;

	public String title;

	volatile BaseScreen current;
	Thread loop;

	public static void configure(long pause) {
		framePause = pause;
	}

	public abstract void startGame();

	public void startApp() {
		if (loop == null) {
			midlet = this;
			Device.display = Display.getDisplay(this);
			startGame();
			loop = new Thread(this);
			loop.start();
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		current = null;
	}

	/**
	 * Loads the screen's resources and makes it current. Null ends the MIDlet.
	 */
	public void show(BaseScreen screen) {
		if (screen == null) {
			current = null;
			notifyDestroyed();
			return;
		}
		screen.loadResources();
		Device.display.setCurrent(screen);
		current = screen;
	}

	public void run() {
		BaseScreen screen;
		while ((screen = current) != null) {
			screen.repaint();
			screen.serviceRepaints();
			try {
				if (framePause < 0) {
					Thread.yield();
				} else {
					Thread.sleep(framePause);
				}
			} catch (InterruptedException e) {
			}
		}
	}
}
