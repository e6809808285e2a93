/*
 * Drives the game's menus with key presses and game actions as a player would, then checks which
 * screen Emulator.current reports and the fields that the screens and playerData hold afterwards.
 * Each test starts from Emulator.start in the @Before method, and most press KEY_NUM1 first to
 * leave the splash. From there, how many DOWN actions a test sends decides which item FIRE picks.
 * assertTextAt shows that text was drawn at a point by comparing a screen's image with its plain
 * background.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import engine.core.Bitmap;

/**
 * The splash, the main menu, help, info and the options menu, as a user reaches them.
 */
public class MenusTest {

	/**
	 * Set anew by start before each test.
	 */
	glider g;

	@Before
	public void start() throws Exception {
		g = Emulator.start();
	}

	@Test
	public void theSplashLeadsToTheMainMenuOverItsMovingSky() throws Exception {
		assertSame(g.karmaScreen, Emulator.current());
		Emulator.press(Canvas.KEY_NUM1);
		assertSame(g.mainMenu, Emulator.current());
		// The sky's offset is read, and after 100 ms and Emulator.settle it must differ, so the
		// menu animates without any key being pressed.
		int scroll = g.playerData.scrollX;
		Thread.sleep(100);
		Emulator.settle();
		assertNotEquals(scroll, g.playerData.scrollX);
	}

	@Test
	public void theArrowMovesAndStopsAtTheEnds() throws Exception {
		Emulator.press(Canvas.KEY_NUM1);
		Emulator.action(Canvas.UP);
		assertEquals(0, g.mainMenu.currentItem);
		// Six DOWN actions from item 0 would pass the last item, 4, by two, so the arrow must stop
		// there rather than wrap.
		for (int i = 0; i < 6; i++) {
			Emulator.action(Canvas.DOWN);
		}
		assertEquals(4, g.mainMenu.currentItem);
		Emulator.action(Canvas.UP);
		assertEquals(3, g.mainMenu.currentItem);
	}

	@Test
	public void startLeadsThroughTheSecondHelpScreenToTheGame() throws Exception {
		Emulator.press(Canvas.KEY_NUM1);
		Emulator.action(Canvas.FIRE);
		assertSame(g.startHelpScreen, Emulator.current());
		Emulator.press(Canvas.KEY_NUM1);
		assertSame(g.gameCanvas, Emulator.current());
		assertTrue(g.gameCanvas.started);
	}

	@Test
	public void helpAndInfoShowTheirTextAndLeadBack() throws Exception {
		Emulator.press(Canvas.KEY_NUM1);
		Emulator.action(Canvas.DOWN);
		Emulator.action(Canvas.FIRE);
		assertSame(g.helpScreen, Emulator.current());
		// The help screen places its own text, so a glyph pixel is expected at x 5, y 72.
		assertTextAt(g.helpScreen, 5, 72);
		Emulator.press(Canvas.KEY_NUM1);
		assertSame(g.mainMenu, Emulator.current());

		// Three DOWN actions reach item 3, info, only if the menu comes back from help with its
		// arrow at item 0.
		Emulator.action(Canvas.DOWN);
		Emulator.action(Canvas.DOWN);
		Emulator.action(Canvas.DOWN);
		Emulator.action(Canvas.FIRE);
		assertSame(g.infoScreen, Emulator.current());
		// The info screen sets no position, so language.dat's places the text.
		assertTextAt(g.infoScreen, g.playerData.textX, g.playerData.textY);
		Emulator.press(Canvas.KEY_NUM1);
		assertSame(g.mainMenu, Emulator.current());
	}

	@Test
	public void theOptionsSwitchesChangeAndTheHighScoreItemShowsTheDefaultTable() throws Exception {
		Emulator.press(Canvas.KEY_NUM1);
		Emulator.action(Canvas.DOWN);
		Emulator.action(Canvas.DOWN);
		Emulator.action(Canvas.FIRE);
		assertSame(g.optionsMenu, Emulator.current());
		// Successive FIRE actions on the first item move soundMode from its starting value to 2
		// and then to 0.
		Emulator.action(Canvas.FIRE);
		assertEquals(2, g.playerData.soundMode);
		Emulator.action(Canvas.FIRE);
		assertEquals(0, g.playerData.soundMode);
		Emulator.action(Canvas.DOWN);
		Emulator.action(Canvas.FIRE);
		assertEquals(0, g.playerData.vibrationMode);

		// The third item opens the high score screen, which here holds the default five scores,
		// falling by 1000 from 5000.
		Emulator.action(Canvas.DOWN);
		Emulator.action(Canvas.FIRE);
		assertSame(g.highScoreScreen, Emulator.current());
		assertArrayEquals(new int[] {5000, 4000, 3000, 2000, 1000}, g.highScores.scores);
		// The heading and one line an entry.
		assertEquals(6, g.highScoreScreen.lines);
		Emulator.press(Canvas.KEY_NUM1);
		assertSame(g.optionsMenu, Emulator.current());
		// The right soft key goes back.
		Emulator.press(-7);
		assertSame(g.mainMenu, Emulator.current());
	}

	@Test
	public void theLastItemEndsTheMidlet() throws Exception {
		Emulator.press(Canvas.KEY_NUM1);
		for (int i = 0; i < 4; i++) {
			Emulator.action(Canvas.DOWN);
		}
		// The key goes to the display directly rather than through Emulator.action, and the test
		// waits until the MIDlet bridge reports a MIDlet other than g before it checks that the
		// menu is inactive.
		Emulator.waitForSilence();
		Emulator.display().keyPressed(g.mainMenu.getKeyCode(Canvas.FIRE));
		Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != g);
		assertFalse(g.mainMenu.active);
	}

	/** The screen's image shows a glyph of the font, not its own pixel, at x and y. */
	static void assertTextAt(Screen screen, int x, int y) {
		// The expected text colour is the first entry of the font's characters.
		short[] glyphs = new BitmapFont().characters;
		// Pixels of the background alone, which are what the spot would hold if no text had been
		// drawn there.
		short[] plain = new Bitmap(screen.background).getPixels();
		// Pixels run row by row; with a width of 128, x 5 and y 72 give i = 72 * 128 + 5 = 9221.
		int i = y * screen.image.getWidth() + x;
		assertNotEquals(plain[i], screen.image.getPixels()[i]);
		assertEquals(glyphs[0], screen.image.getPixels()[i]);
	}
}
