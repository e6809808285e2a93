import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import engine.core.Sound;

/**
 * Starts glider as MicroEmulator starts it, with no window, and presses keys on its current screen
 * through the emulator's event queue.
 */
class Emulator {

	static glider midlet;

	/** Starts a new glider and waits for its splash; the one before, if any, is ended first. */
	static glider start() throws Exception {
		final glider before = midlet;
		if (before != null) {
			waitForSilence();
			before.destroyApp(true);
		}
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "glider"});
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof glider && MIDletBridge.getCurrentMIDlet() != before);
		midlet = (glider) MIDletBridge.getCurrentMIDlet();
		waitFor(() -> midlet.karmaScreen != null && midlet.karmaScreen.active);
		settle();
		return midlet;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/** Presses a key, lets a frame pass, and releases it. */
	static void press(int keyCode) throws Exception {
		display().keyPressed(keyCode);
		settle();
		display().keyReleased(keyCode);
		settle();
	}

	/** Presses the key of a Canvas game action, such as Canvas.UP. */
	static void action(int gameAction) throws Exception {
		press(((Canvas) current()).getKeyCode(gameAction));
	}

	/** Holds the key of a game action down for ms. */
	static void hold(int gameAction, long ms) throws Exception {
		int keyCode = ((Canvas) current()).getKeyCode(gameAction);
		display().keyPressed(keyCode);
		Thread.sleep(ms);
		display().keyReleased(keyCode);
		settle();
	}

	/** Waits until the events queued so far have run and the current screen has painted. */
	static void settle() throws Exception {
		onEventThread(() -> null);
		Canvas canvas = (Canvas) current();
		canvas.repaint();
		canvas.serviceRepaints();
		onEventThread(() -> null);
	}

	/** Runs the call on the emulator's event thread, between frames, and returns its result. */
	static <T> T onEventThread(final Callable<T> call) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		final Object[] result = new Object[1];
		Display.getDisplay(midlet).callSerially(() -> {
			try {
				result[0] = call.call();
			} catch (Exception e) {
				result[0] = e;
			}
			done.countDown();
		});
		if (!done.await(10, TimeUnit.SECONDS)) {
			throw new AssertionError("the emulator's event queue is stuck");
		}
		if (result[0] instanceof Exception) {
			throw (Exception) result[0];
		}
		return (T) result[0];
	}

	/**
	 * Waits up to 30 seconds for the condition to hold: the emulator takes up to 2 seconds to close
	 * each sound still playing on the null sound device when a MIDlet ends.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}

	/**
	 * Waits for the sounds still playing to end. Ending a MIDlet closes the players left in
	 * MicroEmulator's list, which is not thread-safe, while those ending close themselves.
	 */
	static void waitForSilence() throws Exception {
		Field field = MIDletBridge.class.getDeclaredField("players");
		field.setAccessible(true);
		final List<?> players = (List<?>) field.get(null);
		waitFor(() -> players.isEmpty());
	}

	/** True once the sound has started a player. */
	static boolean played(Sound sound) throws Exception {
		Field player = Sound.class.getDeclaredField("player");
		player.setAccessible(true);
		return player.get(sound) != null;
	}

	/** Records the length of each vibration the phone is asked for. */
	static List<Integer> recordVibrations() {
		final Device device = DeviceFactory.getDevice();
		final List<Integer> vibrations = new Vector<Integer>();
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
				new Class[] {Device.class}, (proxy, method, args) -> {
					if (method.getName().equals("vibrate")) {
						vibrations.add((Integer) args[0]);
					}
					return method.invoke(device, args);
				}));
		return vibrations;
	}

	/** From the main menu's first item, as a user starts: start, the second help screen, the game. */
	static GameCanvas startGame() throws Exception {
		final GameCanvas game = midlet.gameCanvas;
		action(Canvas.FIRE);
		press(Canvas.KEY_NUM1);
		waitFor(() -> game.started);
		onEventThread(() -> {
			clearSky(game);
			return null;
		});
		waitFor(() -> game.gameState == GameCanvas.STATE_RUNNING);
		return game;
	}

	/** Leaves no bird but those a test places, and none whose type a placed one must avoid. */
	static void clearSky(GameCanvas game) {
		for (int i = 0; i < game.enemies.length; i++) {
			game.enemies[i].active = 0;
			game.enemies[i].type = 0;
		}
	}

	/** Places a new enemy of the type, with its box from spawnEnemy, at x and y in the play area. */
	static void placeEnemy(GameCanvas game, int slot, int type, int x, int y) {
		ScreenLayout enemy = game.enemies[slot];
		do {
			game.spawnEnemy(slot);
		} while (enemy.type != type);
		enemy.worldX = (short) (game.player.scrollX + x);
		enemy.baseY = (short) y;
	}

	/** Ends the game with the score: the last life is lost to a bird. */
	static void crash(final GameCanvas game, final int score) throws Exception {
		onEventThread(() -> {
			game.player.lives = 0;
			game.player.score = score;
			placeEnemy(game, 0, 1, game.player.x + 4, game.player.y + game.player.bob);
			return null;
		});
		waitFor(() -> current() == midlet.gameOverScreen);
	}
}
