import javax.microedition.lcdui.Graphics;

import engine.core.BaseScreen;
import engine.core.Bitmap;
import engine.core.Sound;

/**
 * Screen set up through its public fields before loadResources runs: an image in the play area
 * with the text of its mode drawn into it. Any key leaves for next.
 */
public class Screen extends BaseScreen {

	/* lines of text step 9 pixels */
	static final int LINE_HEIGHT = 9;

	/* 1 level intro, 2 high-score table, 3 game over, 4 help, 5 info, 6 final, 7 image alone */
	public int mode;
	/* 1: the level intro adds the level number */
	public int style;
	/* image name */
	public String background;
	/* text; where none is set, PlayerData's string of the mode */
	public String text;
	/* text position in the image; 0 takes PlayerData's */
	public int textX;
	public int textY;
	/* most lines of text; 0 draws all that fit */
	public int lineCount;
	/* filled behind the image */
	public int color;
	/* sound played once as the screen opens */
	public String sound;
	/* table shown in mode 2 */
	public String tableName;
	/* game over leaves for scoreScreen when the score enters the table, else for menuScreen */
	public BaseScreen scoreScreen;
	public BaseScreen menuScreen;

	PlayerData pd;
	HighScores hs;
	Bitmap image;
	BitmapFont font;
	Sound snOpen;

	/* where the next line of text goes, and how many are drawn */
	int lineX;
	int lineY;
	int lines;

	public Screen() {
		super("screen");
	}

	public void loadResources() {
		pd = (PlayerData) getShared("playerdata");
		hs = (HighScores) getShared("highscores");
		image = new Bitmap(background);
		if (mode != 7) {
			String s = text;
			if (s == null) {
				s = pd.strings[mode];
			}
			if (mode == 1 && style == 1) {
				s = s + " " + (pd.level + 1);
			}
			if (mode == 6) {
				hs.enter(pd.score);
				// The options menu uploads the score kept here.
				pd.lastScore = pd.score;
			}
			font = new BitmapFont();
			lineX = textX != 0 ? textX : pd.textX;
			lineY = textY != 0 ? textY : pd.textY;
			lines = 0;
			addText(s);
			if (mode == 2) {
				hs.load(tableName);
				for (int i = 0; i < hs.scores.length; i++) {
					addText((i + 1) + ". " + hs.scores[i]);
				}
			}
		}
		if (sound != null && pd.soundMode > 0) {
			snOpen = new Sound(sound);
			snOpen.play();
		}
		active = true;
	}

	/**
	 * Draws the text in lowercase, wrapped at the image's width, below the lines drawn before.
	 */
	void addText(String s) {
		int width = (image.getWidth() - lineX) >> 3;
		s = s.toLowerCase();
		while (s.length() > 0 && (lineCount == 0 || lines < lineCount)
				&& lineY + 8 <= image.getHeight()) {
			int end = s.length();
			if (end > width) {
				end = s.lastIndexOf(' ', width);
				if (end <= 0) {
					end = width;
				}
			}
			font.drawString(image, s.substring(0, end), lineX, lineY);
			s = s.substring(end).trim();
			lineY += LINE_HEIGHT;
			lines++;
		}
	}

	public void releaseResources() {
		active = false;
		if (snOpen != null) {
			snOpen.release();
			snOpen = null;
		}
		image = null;
		font = null;
	}

	public void paint(Graphics g) {
		if (active) {
			g.setClip(0, 0, getWidth(), getHeight());
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setClip(clipX, clipY, clipWidth, clipHeight);
			g.setColor(color);
			g.fillRect(clipX, clipY, clipWidth, clipHeight);
			image.draw(g, originX, originY);
		}
	}

	public void keyPressed(int keyCode) {
		if (active) {
			BaseScreen screen = getNext();
			if (mode == 3) {
				screen = hs.place(pd.score) >= 0 ? scoreScreen : menuScreen;
			}
			switchTo(screen);
		}
	}
}
