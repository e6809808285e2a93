package engine.core;

/**
 * An 8-bit indexed image, drawn through a palette by Bitmap.render. A .mbp image holds its width
 * and height as big-endian 16-bit values, then one palette index a pixel, row by row.
 */
public class IndexedImage {

	byte[] pixels;
	int width;
	int height;

	public IndexedImage(String name) {
		short[] size = Resources.readShorts(name, 2, 0);
		width = size[0] & 0xffff;
		height = size[1] & 0xffff;
		pixels = Resources.readBytes(name, width * height, 4);
	}
}
