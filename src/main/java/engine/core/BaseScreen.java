package engine.core;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

/**
 * A full-screen canvas with a 128x128 play area centred on it. Each screen holds the objects shared
 * with it and the screen it leads to, and loads its resources only while it is shown.
 */
public abstract class BaseScreen extends Canvas {

	String name;

	/* top left corner of the play area */
	public int originX;
	public int originY;

	/* the play area, clipped to the screen */
	public int clipX;
	public int clipY;
	public int clipWidth;
	public int clipHeight;

	/* true while the screen's resources are loaded */
	public boolean active;

	Hashtable shared = new Hashtable();
	BaseScreen next;

	public BaseScreen(String name) {
		this.name = name;
	}

	public void init() {
		setFullScreenMode(true);
		originX = (getWidth() - 128) / 2;
		originY = (getHeight() - 128) / 2;
		clipX = Math.max(originX, 0);
		clipY = Math.max(originY, 0);
		clipWidth = Math.min(getWidth(), 128);
		clipHeight = Math.min(getHeight(), 128);
	}

	public void putShared(String key, Object value) {
		shared.put(key, value);
	}

	public Object getShared(String key) {
		return shared.get(key);
	}

	public void setNext(BaseScreen screen) {
		next = screen;
	}

	public BaseScreen getNext() {
		return next;
	}

	/**
	 * Releases this screen's resources and shows the given one. Null ends the MIDlet.
	 */
	public void switchTo(BaseScreen screen) {
		releaseResources();
		GameMidlet.midlet.show(screen);
	}

	public abstract void loadResources();

	public abstract void releaseResources();
}
