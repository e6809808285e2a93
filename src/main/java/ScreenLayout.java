/**
 * Plain field holder with no behaviour of its own.
 */
public class ScreenLayout {
	short width;
	short height;
	short originX;
	short originY;
	
	byte topMargin;
	byte leftMargin;
	byte rightMargin;
	byte bottomMargin;

	byte alignment;
	byte spacing;
	byte colorIndex;
	byte fontIndex;
	byte layerIndex;
	byte opacity;
}
