package engine.core;

import javax.microedition.lcdui.Graphics;

/**
 * A 16-bit image, one ARGB 4444 short a pixel. A .mbp image holds its width and height as
 * big-endian 16-bit values, then its pixels row by row.
 */
public class Bitmap {

	short[] pixels;
	int width;
	int height;
	boolean alpha;
	/* the pixels as ARGB 8888 for drawRGB; made again once the pixels change */
	int[] rgb;

	public Bitmap(String name) {
		short[] size = Resources.readShorts(name, 2, 0);
		width = size[0] & 0xffff;
		height = size[1] & 0xffff;
		pixels = Resources.readShorts(name, width * height, 4);
		alpha = true;
	}

	public Bitmap(int width, int height, boolean alpha) {
		this.width = width;
		this.height = height;
		this.alpha = alpha;
		pixels = new short[width * height];
	}

	public short[] getPixels() {
		return pixels;
	}

	public void setPixels(short[] pixels) {
		this.pixels = pixels;
		rgb = null;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Bitmap crop(int x, int y, int w, int h) {
		Bitmap b = new Bitmap(w, h, alpha);
		for (int row = 0; row < h; row++) {
			System.arraycopy(pixels, (y + row) * width + x, b.pixels, row * w, w);
		}
		return b;
	}

	/**
	 * Fills the pixels from an indexed image of the same size through a palette.
	 */
	public void render(IndexedImage image, short[] palette) {
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = palette[image.pixels[i] & 0xff];
		}
		rgb = null;
	}

	/**
	 * Draws the part of the bitmap that lies inside the clip, which drawRGB does not apply by itself
	 * on every phone.
	 */
	public void draw(Graphics g, int x, int y) {
		int left = Math.max(x, g.getClipX());
		int top = Math.max(y, g.getClipY());
		int right = Math.min(x + width, g.getClipX() + g.getClipWidth());
		int bottom = Math.min(y + height, g.getClipY() + g.getClipHeight());
		if (left >= right || top >= bottom) {
			return;
		}
		if (rgb == null) {
			rgb = new int[pixels.length];
			for (int i = 0; i < rgb.length; i++) {
				int p = pixels[i];
				// Each 4-bit channel n becomes n * 17, so 0xf gives 0xff.
				rgb[i] = (((p >> 12) & 0xf) * 0x11000000) | (((p >> 8) & 0xf) * 0x110000)
						| (((p >> 4) & 0xf) * 0x1100) | ((p & 0xf) * 0x11);
			}
		}
		g.drawRGB(rgb, (top - y) * width + left - x, width, left, top, right - left, bottom - top, alpha);
	}
}
