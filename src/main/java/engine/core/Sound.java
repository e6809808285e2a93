package engine.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * A sound effect from the jar: name.wav. Each play starts a new MMAPI player, which closes itself
 * once it has played to its end. No player is stopped or closed early: on Java Sound that can hold
 * the caller up for seconds.
 */
public class Sound implements PlayerListener {

	String name;
	byte[] data;
	Player player;

	public Sound(String name) {
		this.name = name;
		// The RIFF header's little-endian size at byte 4 counts the bytes after its first 8.
		byte[] header = Resources.readBytes(name + ".wav", 8, 0);
		int length = (header[4] & 0xff) | ((header[5] & 0xff) << 8) | ((header[6] & 0xff) << 16)
				| ((header[7] & 0xff) << 24);
		data = Resources.readBytes(name + ".wav", length + 8, 0);
	}

	public void play() {
		try {
			player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
			player.addPlayerListener(this);
			player.start();
		} catch (IOException e) {
			System.out.println("sound " + name + ": " + e.toString());
		} catch (MediaException e) {
			System.out.println("sound " + name + ": " + e.toString());
		}
	}

	/**
	 * Drops the sound; a player still playing closes itself at its end.
	 */
	public void release() {
		player = null;
		data = null;
	}

	public void playerUpdate(Player p, String event, Object eventData) {
		if (event.equals(PlayerListener.END_OF_MEDIA)) {
			p.close();
		}
	}
}
