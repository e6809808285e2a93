package engine.core;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the game's data files from the jar.
 */
public class Resources {

	/**
	 * Returns length bytes of the named resource, starting at offset.
	 */
	public static byte[] readBytes(String name, int length, int offset) {
		byte[] data = new byte[length];
		try {
			DataInputStream in = new DataInputStream(Resources.class.getResourceAsStream("/" + name));
			in.readFully(new byte[offset]);
			in.readFully(data);
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(name + ": " + e.toString());
		}
		return data;
	}

	/**
	 * Returns count big-endian 16-bit values of the named resource, starting at offset.
	 */
	static short[] readShorts(String name, int count, int offset) {
		byte[] data = readBytes(name, count * 2, offset);
		short[] values = new short[count];
		for (int i = 0; i < count; i++) {
			values[i] = (short) (((data[i * 2] & 0xff) << 8) | (data[i * 2 + 1] & 0xff));
		}
		return values;
	}

	/**
	 * A .pal file holds its colours as big-endian ARGB 4444 values.
	 */
	public static short[] loadPalette(String name, int count) {
		return readShorts(name, count, 0);
	}
}
