/*
 * Draws text into a Bitmap's 16-bit pixels from an 8×8 font sheet that the constructor loads.
 * drawString and drawChar take the target's pixel array, let drawCharInto copy one glyph per
 * character, and then write the array back with setPixels. Glyphs are copied without clipping, so
 * the caller keeps each 8×8 cell inside the target.
 */
import engine.core.Bitmap;

public class BitmapFont {

	short[] characters;
	/**
	 * The 46 glyphs in charselect, at 8 pixels each, give the 368 columns of one sheet row.
	 */
	static final int SHEET_WIDTH = 368;
	char[] charselect = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r',
			's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '.', ',', '?', '!', '0', '1', '2', '3', '4', '5', '6', '7', '8',
			'9', ':', ' ', '\u00e4', '\u00f6', '\u00fc', '\u00df'};

    public void drawChar(Bitmap g, int x, int y, char c) {
    	short[] p = g.getPixels();	
    	drawCharInto(p, x, y, g.getWidth(), c);
    	g.setPixels(p);
    }

    public void drawCharInto(short[] p, int x, int y, int w, char c) {
        int dst = y * w + x;
        int chr = -1;
        for (int i = 0; i < charselect.length; i++) {
			if (c == charselect[i]) {
				chr = i;
			}
		}
        // Characters not in charselect, capitals included, fall back to glyph 0, the 'a'.
        if (chr < 0) {
			chr = 0;
		}
		// Glyph index times 8 is its left column; '0' is index 30, so it starts at column 240.
		chr = chr << 3;
		int i = 0;
        do {
			int k = 0;
			do {
				p[dst + k] = characters[chr + k];
			} while (++k < 8);
			dst = dst + w;
			/* next glyph row in the font sheet */
			chr = chr + SHEET_WIDTH;
		} while (++i < 8);
    }
    
    public BitmapFont() {
    	try {
    		characters = (new Bitmap("font8.mbp")).getPixels();
    	} catch (Exception e) {
    		System.out.println(e.toString());
    	}
	}

	public void drawString(Bitmap g, String text, int x, int y) {
		short[] p = g.getPixels();
		char[] s = new char[text.length()];
		text.getChars(0, text.length(), s, 0);
		int w = g.getWidth();
		for (int i = 0; i < s.length; i++) {
			// Each character advances 8 pixels, so "hi" at x 10 puts 'h' at 10 and 'i' at 18, with
			// no wrapping.
			drawCharInto(p, x + (i << 3), y, w, s[i]);
		}
		g.setPixels(p);
	}
}
