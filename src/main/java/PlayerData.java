/*
 * Holds the player, scroll, score, sound and vibration state that every screen shares as
 * "playerdata". loadStrings fills the string table and the layout offsets from a language file: an
 * eight-byte header first, then the string block whose size the header gives.
 */
import engine.core.Bitmap;
import engine.core.Resources;

public class PlayerData {
	int x;

	int y;
	int bob;
	int scrollX;

	int bestTime;
	int lastLevel;

	int score;

	int shotFired;
	int shotTicks;
	int[] bulletX;
	int[] bulletY;
	int nextBullet;
	int falling;
	int fallTime;
	int keyRepeat;
	int tilt;
	int lives;
	int lastSaved;
	int level;
	int lastScore;

	int soundMode;

	int vibrationMode;

	short textX;
	short textY;
	short soundSwitchX;
	short vibrationSwitchX;
	
	String[] strings;
	int stringCount;
	int languageId;
	
	Bitmap fontSprite;
	
	public void loadStrings(String s) {
    	int ls = 0;
    	int ofs = 0;

        byte data[] = null;
		/* 8 byte header: file size, string count, language, layout values */
		data = Resources.readBytes(s, 8, 0);
		// The first two bytes are a big-endian size; minus the header they give the block length,
		// e.g. 0x01, 0x10 gives 272 - 8 = 264.
		ofs = ((data[0] & 0xff) << 8) + (data[1] & 0xff) - 8;
		ls = data[2];
		stringCount = ls;
		languageId = data[3];
		textX = data[4];
		textY = data[5];
		soundSwitchX = data[6];
		vibrationSwitchX = data[7];
		strings = new String[ls];
		data = Resources.readBytes(s, ofs, 8);
		ofs = 0;
		/* each string is preceded by its length byte */
		for (byte i = 0; i < ls; i++) {
			byte len = data[ofs++];
			// The string takes len - 1 bytes, yet ofs moves past len, so one byte after each
			// string is skipped.
			strings[i] = new String(data, ofs, len - 1);
			ofs += len;
		}
		data = null;
		System.gc();
	}

} // end playerdata
