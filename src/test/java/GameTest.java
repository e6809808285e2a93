/*
 * Each test starts a fresh glider and drives it only through emulated key presses, with the menus'
 * own answers, up to the main menu and usually into a game. Birds and state changes happen on the
 * emulator's event thread through Emulator, so the game loop never sees a half-made change. Each
 * test then waits for the game to react before it checks PlayerData, the shared state each screen
 * reads.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * A game as a user plays it: from the main menu through start and the second help screen.
 */
public class GameTest {

	glider g;
	PlayerData pd;

	@Before
	public void start() throws Exception {
		g = Emulator.start();
		pd = g.playerData;
		// Any key leaves the splash screen that Emulator.start waited for, so each test begins at
		// the main menu.
		Emulator.press(Canvas.KEY_NUM1);
	}

	@Test
	public void theArrowsMoveTheGliderWithinThePlayAreaAndEachPressShootsOnce() throws Exception {
		Emulator.startGame();
		Emulator.hold(Canvas.RIGHT, 2000);
		// The ranges allow the glider to stop up to 8 pixels short of the right limit of 120 or
		// past the left and top limit of 0.
		assertTrue("x " + pd.x, pd.x >= 112 && pd.x < 120);
		Emulator.hold(Canvas.LEFT, 2000);
		assertTrue("x " + pd.x, pd.x <= 0 && pd.x > -8);
		Emulator.hold(Canvas.UP, 1500);
		assertTrue(pd.y <= 0 && pd.y > -8);

		Emulator.action(Canvas.FIRE);
		assertEquals(1, pd.nextBullet);
		Thread.sleep(300);
		// KEY_NUM0 shoots as FIRE does. Bullet 0 may still be flying or may stand at -32, and slot
		// 2, never fired, keeps its 0.
		Emulator.press(Canvas.KEY_NUM0);
		assertEquals(2, pd.nextBullet);
		assertTrue(pd.bulletX[0] > 0 || pd.bulletX[0] == -32);
		assertTrue(Arrays.toString(pd.bulletX), pd.bulletX[1] > 0);
		assertEquals(0, pd.bulletX[2]);
	}

	@Test
	public void aBulletScoresTheBirdsTypeTimes8AndTheBonusScores100() throws Exception {
		final GameCanvas game = Emulator.startGame();
		Emulator.action(Canvas.FIRE);
		Emulator.onEventThread(() -> {
			// A bird placed 30 right of and 12 above the bullet lies in its path. Type 4 scores 4
			// * 8 = 32.
			Emulator.placeEnemy(game, 0, 4, pd.bulletX[0] + 30, pd.bulletY[0] - 12);
			return null;
		});
		Emulator.waitFor(() -> game.enemies[0].hit == 1);
		assertEquals(32, pd.score);
		// The hit bird falls away and its slot takes a new one.
		Emulator.waitFor(() -> game.enemies[0].hit == 0);
		// The hit bird's slot spawned again, which counts it as passed.
		assertEquals(1, game.enemiesPassed);

		Emulator.onEventThread(() -> {
			// A bird placed at x + 4, y + bob lies inside the glider's box. The bonus bird adds
			// 100, 32 + 100 = 132, and costs no life.
			Emulator.placeEnemy(game, 1, 5, pd.x + 4, pd.y + pd.bob);
			return null;
		});
		Emulator.waitFor(() -> pd.score == 132);
		assertEquals(3, pd.lives);
	}

	@Test
	public void aBirdMakesTheGliderFallWhichCostsALifeAndItSlidesBackIn() throws Exception {
		final GameCanvas game = Emulator.startGame();
		Emulator.onEventThread(() -> {
			// Moving the glider away from 8 lets the check after the fall show that its position
			// was reset.
			pd.x = 50;
			Emulator.placeEnemy(game, 0, 1, pd.x + 4, pd.y + pd.bob);
			return null;
		});
		Emulator.waitFor(() -> pd.falling == 1);
		Emulator.waitFor(() -> game.gameState == GameCanvas.STATE_STARTING);
		assertEquals(2, pd.lives);
		assertEquals(8, pd.x);
		assertEquals(48, pd.y);
		Emulator.waitFor(() -> game.gameState == GameCanvas.STATE_RUNNING);
		assertEquals(0, pd.falling);
	}

	@Test
	public void afterTheLastLifeGameOverLeadsToTheFinalScreenWhenTheScoreEntersTheTable() throws Exception {
		// Game over picks finalScreen when HighScores.place finds a place for the score, as it
		// does for 6000 here.
		Emulator.crash(Emulator.startGame(), 6000);
		assertTrue(Emulator.played(g.gameOverScreen.snOpen));
		Emulator.press(Canvas.KEY_NUM1);
		assertSame(g.finalScreen, Emulator.current());
	}

	@Test
	public void gameOverLeadsToTheMainMenuWhenTheScoreStaysOutOfTheTable() throws Exception {
		Emulator.crash(Emulator.startGame(), 900);
		Emulator.press(Canvas.KEY_NUM1);
		assertSame(g.mainMenu, Emulator.current());
	}

	@Test
	public void starOpensTheMainMenuAndStartBeginsANewGame() throws Exception {
		Emulator.startGame();
		pd.score = 500;
		pd.lives = 1;
		// After star, startGame begins a new game, so lives and score go back to 3 and 0.
		Emulator.press(Canvas.KEY_STAR);
		assertSame(g.mainMenu, Emulator.current());
		Emulator.startGame();
		assertEquals(3, pd.lives);
		assertEquals(0, pd.score);
	}

	@Test
	public void aLevelEndsAfterAMinuteAndTheNextKeepsScoreAndLives() throws Exception {
		final GameCanvas game = Emulator.startGame();
		Emulator.onEventThread(() -> {
			pd.score = 300;
			pd.lives = 2;
			// Moving startTime back by a whole level's length ends the level at the next update.
			game.startTime -= GameCanvas.LEVEL_LENGTH;
			return null;
		});
		Emulator.waitFor(() -> Emulator.current() == g.levelScreen);
		// The intro shows "level 2": seven glyphs from language.dat's text position.
		assertEquals(1, pd.level);
		// The intro draws pd.level + 1, so level 1 reads as 2.
		assertTextEnds(g.levelScreen, pd.textX + 7 * 8, pd.textY);
		Emulator.press(Canvas.KEY_NUM1);
		assertSame(game, Emulator.current());
		assertEquals(300, pd.score);
		assertEquals(2, pd.lives);
	}

	@Test
	public void afterLevel8TheVictoryLeadsThroughTheFinalScreenAndTableToTheOptions() throws Exception {
		final GameCanvas game = Emulator.startGame();
		Emulator.onEventThread(() -> {
			// Level 7, counted from 0, is the eighth and last, so its end leads to victoryScreen.
			pd.level = 7;
			pd.score = 4500;
			game.startTime -= GameCanvas.LEVEL_LENGTH;
			return null;
		});
		Emulator.waitFor(() -> Emulator.current() == g.victoryScreen);
		Emulator.press(Canvas.KEY_NUM1);
		assertSame(g.finalScreen, Emulator.current());
		Emulator.press(Canvas.KEY_NUM1);
		assertSame(g.highScoreScreen, Emulator.current());
		// 4500 is below 5000 only, so enter puts it at place 1. The lower scores move down one,
		// and the lowest drops out.
		assertArrayEquals(new int[] {5000, 4500, 4000, 3000, 2000}, g.highScores.scores);
		Emulator.press(Canvas.KEY_NUM1);
		assertSame(g.optionsMenu, Emulator.current());
	}

	@Test
	public void whileTheSwitchesAreOnAShotAndAHitVibrateAndSound() throws Exception {
		List<Integer> vibrations = Emulator.recordVibrations();
		shootAndGetHit(Emulator.startGame());
		// The shot asks for a 5 ms vibration and the fall that follows asks for 100 ms, in that
		// order.
		assertEquals(Arrays.asList(5, 100), vibrations);
		assertTrue(Emulator.played(g.gameCanvas.shootSound));
		assertTrue(Emulator.played(g.gameCanvas.hurtSound));
	}

	@Test
	public void whileTheSwitchesAreOffNoShotOrHitVibratesOrSounds() throws Exception {
		List<Integer> vibrations = Emulator.recordVibrations();
		// These keys go through the menus to switch sound and vibration off and back again to the
		// main menu, which the next assertion checks.
		Emulator.action(Canvas.DOWN);
		Emulator.action(Canvas.DOWN);
		Emulator.action(Canvas.FIRE);
		Emulator.action(Canvas.FIRE);
		Emulator.action(Canvas.FIRE);
		Emulator.action(Canvas.DOWN);
		Emulator.action(Canvas.FIRE);
		Emulator.action(Canvas.DOWN);
		Emulator.action(Canvas.DOWN);
		Emulator.action(Canvas.DOWN);
		Emulator.action(Canvas.FIRE);
		assertSame(g.mainMenu, Emulator.current());
		shootAndGetHit(Emulator.startGame());
		assertEquals(Arrays.asList(), vibrations);
		assertFalse(Emulator.played(g.gameCanvas.shootSound));
		assertFalse(Emulator.played(g.gameCanvas.hurtSound));
	}

	void shootAndGetHit(final GameCanvas game) throws Exception {
		Emulator.action(Canvas.FIRE);
		Emulator.onEventThread(() -> {
			Emulator.placeEnemy(game, 0, 1, pd.x + 4, pd.y + pd.bob);
			return null;
		});
		Emulator.waitFor(() -> pd.falling == 1);
	}

	/** The screen's text line at y ends just before x. */
	static void assertTextEnds(Screen screen, int x, int y) {
		short glyph = new BitmapFont().characters[0];
		short[] pixels = screen.image.getPixels();
		// Pixels are stored row by row, so the text line's pixel at x is y * width + x. The pixel
		// just left of it must be the glyph's value and the one at x must differ.
		int i = y * screen.image.getWidth() + x;
		assertEquals(glyph, pixels[i - 1]);
		assertTrue(glyph != pixels[i]);
	}
}
