import engine.core.Bitmap;
import engine.core.Resources;

/**
 * State shared between screens under the key "playerdata".
 */
public class PlayerData {
	int width;

	int scrollY;
	int stageCount;
	int scrollX;

	int bestTime;
	int lastLevel;

	int pendingAction;

	int wonGames;
	int tintColor;
	int[] unlockFlags;
	int[] levelScores;
	int soundVolume;
	int musicVolume;
	int difficulty;
	int keyRepeat;
	int moveCount;
	int maxItems;
	int lastSaved;
	int selectedIndex;
	int musicOn;

	int upgradeLevel;

	int toggleMode;

	short textX;
	short textY;
	short originX;
	short originY;
	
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
		// Bytes 0 and 1 give the big-endian file size. Minus the 8-byte header this is the string
		// block length: 0x01 0x2C gives 300 - 8 = 292.
		ofs = ((data[0] & 0xff) << 8) + (data[1] & 0xff) - 8;
		// Header bytes are signed, so the count must stay at or below 127.
		ls = data[2];
		stringCount = ls;
		languageId = data[3];
		textX = data[4];
		textY = data[5];
		originX = data[6];
		originY = data[7];
		strings = new String[ls];
		data = Resources.readBytes(s, ofs, 8);
		ofs = 0;
		/* each string is preceded by its length byte */
		for (byte i = 0; i < ls; i++) {
			// len counts the text plus one following byte, which is skipped. For example, len 6
			// gives 5 characters, and the next length byte comes 6 bytes later.
			byte len = data[ofs++];
			strings[i] = new String(data, ofs, len - 1);
			ofs += len;
		}
		data = null;
		System.gc();
	}

} // end playerdata
