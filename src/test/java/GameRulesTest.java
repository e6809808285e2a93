import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the game rests on, on a GameCanvas of its own that the test steps tick by tick.
 */
public class GameRulesTest {

	static GameCanvas game;
	static PlayerData pd;

	@BeforeClass
	public static void load() throws Exception {
		Emulator.start();
		pd = new PlayerData();
		game = new GameCanvas();
		game.init();
		game.putShared("playerdata", pd);
		game.loadResources();
	}

	/** The glider at x 8, y 48 with no bob; no sound, no vibration, no bird. */
	@Before
	public void reset() {
		pd.soundMode = 0;
		pd.vibrationMode = 0;
		pd.lives = 3;
		game.resetPlayer();
		game.initEnemies();
		Emulator.clearSky(game);
		game.gameState = GameCanvas.STATE_RUNNING;
		game.startTime = System.currentTimeMillis();
		game.tickDelta = 0;
	}

	@Test
	public void aLiveBulletHitsInsideTheBirdsBoxWidenedBy8AndAnUnfiredSlotNever() {
		// A 24x16 bird at 50, 30: its box runs over x 42..74 and y 22..46, ends open.
		int[][] bullets = {{43, 23, 1}, {73, 45, 1}, {42, 30, 0}, {74, 30, 0}, {50, 22, 0}, {50, 46, 0}};
		for (int[] bullet : bullets) {
			Emulator.placeEnemy(game, 0, 1, 50, 30);
			pd.bulletX[0] = bullet[0];
			pd.bulletY[0] = bullet[1];
			game.updateEnemies();
			assertEquals(bullet[0] + "," + bullet[1], bullet[2], game.enemies[0].hit);
		}
		// The slots no shot has used yet stand at 0, 0, inside this bird's box.
		pd.bulletX[0] = 0;
		pd.bulletY[0] = 0;
		Emulator.placeEnemy(game, 0, 1, -4, 2);
		game.updateEnemies();
		assertEquals(0, game.enemies[0].hit);
	}

	@Test
	public void aBirdHitsTheGliderInsideABoxTrimmedBy8AtItsRightAnd12AtItsBottom() {
		// The glider's box runs 32 right and 20 down from 8, 48; a 24x16 bird's is trimmed to 16x4.
		int[][] birds = {{39, 45, 1}, {40, 45, 0}, {-7, 45, 1}, {-8, 45, 0}, {20, 67, 1}, {20, 68, 0},
				{20, 45, 1}, {20, 44, 0}};
		for (int[] bird : birds) {
			pd.falling = 0;
			Emulator.placeEnemy(game, 0, 1, bird[0], bird[1]);
			game.updateEnemies();
			assertEquals(bird[0] + "," + bird[1], bird[2], pd.falling);
		}
	}

	@Test
	public void aSpawnNeverRepeatsThePreviousSlotsBirdType() {
		for (int i = 0; i < 512; i++) {
			int slot = i & 7;
			game.spawnEnemy(slot);
			int type = game.enemies[slot].type;
			if (type != GameCanvas.ENEMY_TYPE_BONUS) {
				assertNotEquals(game.enemies[(slot + 7) & 7].type, type);
			}
		}
	}

	@Test
	public void theGliderSlidesInFrom63PixelsLeftAndPlayResumesAfter32Ticks() {
		pd.x = 64;
		game.gameState = GameCanvas.STATE_STARTING;
		assertEquals(64 - 63, gliderX());
		for (int i = 0; i < 31; i++) {
			tick();
		}
		assertEquals(GameCanvas.STATE_STARTING, game.gameState);
		assertEquals(64, gliderX());
		tick();
		assertEquals(GameCanvas.STATE_RUNNING, game.gameState);
	}

	@Test
	public void aFallLasts32TicksAndNoLevelEndsMeanwhileThenALifeGoesAndTheGliderSlidesIn() {
		pd.x = 50;
		pd.y = 20;
		pd.falling = 1;
		game.startTime -= GameCanvas.LEVEL_LENGTH;
		for (int i = 0; i < 31; i++) {
			tick();
		}
		assertEquals(GameCanvas.STATE_RUNNING, game.gameState);
		assertEquals(62, pd.fallTime);
		tick();
		assertEquals(GameCanvas.STATE_STARTING, game.gameState);
		assertEquals(2, pd.lives);
		assertEquals(0, pd.falling);
		assertEquals(8, pd.x);
		assertEquals(48, pd.y);
	}

	/** Runs one update one tick after the last. */
	static void tick() {
		game.lastTickTime = System.currentTimeMillis() - 32;
		game.updateGame();
	}

	/** Where drawPlayer puts the glider's left edge, in the play area. */
	static int gliderX() {
		Image image = Image.createImage(game.getWidth(), game.getHeight());
		Graphics g = image.getGraphics();
		game.drawPlayer(g);
		int[] row = new int[game.getWidth()];
		image.getRGB(row, 0, row.length, 0, game.originY + pd.y + 16, row.length, 1);
		int x = 0;
		while ((row[x] & 0xffffff) == 0xffffff) {
			x++;
		}
		return x - game.originX;
	}
}
