package engine.core;

import javax.microedition.lcdui.Display;

/**
 * The phone's backlight and vibrator, through the MIDlet's Display.
 */
public class Device {

	/* set by GameMidlet when it starts */
	static Display display;

	/**
	 * Sets light number light to level percent. Light 0 is the display's backlight, the only one
	 * MIDP reaches: it stays on while level is above 0.
	 */
	public static void setup(int light, int level) {
		if (light == 0) {
			display.flashBacklight(level > 0 ? Integer.MAX_VALUE : 0);
		}
	}

	public static void vibrate(int ms) {
		display.vibrate(ms);
	}
}
