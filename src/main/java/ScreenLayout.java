/**
 * One enemy slot of GameCanvas: a plain field holder with no behaviour of its own.
 */
public class ScreenLayout {
	short worldX;
	short baseY;
	short x;
	short y;
	
	byte boxWidth;
	byte boxHeight;
	byte type;
	byte hit;

	byte hitTime;
	byte frame;
	byte colorIndex;
	byte fontIndex;
	byte layerIndex;
	byte active;
}
