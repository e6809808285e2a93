/*
 * Tests the options menu's upload item over HTTP. start leaves the splash and sets http.proxyHost
 * to loopback, each test sets http.proxyPort, and clearProxy removes both so that later tests
 * don't inherit them. One test runs stubs/Scoreboard.java in a child JVM and reads each score it
 * receives from its output. Another test points the proxy at a freed port and captures System.out
 * to see the failure logged. playToTheOptions and upload reach items by counting key presses, so
 * they depend on the menus' item order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The options menu's upload item, against the scoreboard stand-in in stubs/, which the game
 * reaches through the JVM's HTTP proxy setting.
 */
public class UploadTest {

	glider g;

	@Before
	public void start() throws Exception {
		g = Emulator.start();
		Emulator.press(Canvas.KEY_NUM1);
		System.setProperty("http.proxyHost", "127.0.0.1");
	}

	@After
	public void clearProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void withNoScoreTheUploadItemShowsAMessageUntilTheNextKey() throws Exception {
		Emulator.action(Canvas.DOWN);
		Emulator.action(Canvas.DOWN);
		Emulator.action(Canvas.FIRE);
		upload();
		// With no score yet, the item sets the flag to 1, and the next key clears it to 0.
		assertEquals(1, g.optionsMenu.showNoScoreMessage);
		Emulator.action(Canvas.DOWN);
		assertEquals(0, g.optionsMenu.showNoScoreMessage);
	}

	@Test
	public void theFinalScreensScoreGoesToTheScoreboardAndTheNextGamesBesideIt() throws Exception {
		int port = freePort();
		Process board = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"stubs/Scoreboard.java", String.valueOf(port)).redirectErrorStream(true).start();
		try {
			BufferedReader said = new BufferedReader(new InputStreamReader(board.getInputStream()));
			// The scoreboard prints this line only after its socket is bound, so reading it first
			// keeps the game from connecting too early.
			assertEquals("scoreboard listening on " + port, said.readLine());
			System.setProperty("http.proxyPort", String.valueOf(port));

			playToTheOptions(6000);
			upload();
			// The first score in the glider table takes place 1.
			assertEquals("glider 6000 place 1", said.readLine());

			// One DOWN and FIRE from the upload item pick item 4, which must lead back to the main
			// menu where playToTheOptions starts.
			Emulator.action(Canvas.DOWN);
			Emulator.action(Canvas.FIRE);
			playToTheOptions(5500);
			upload();
			// 5500 takes place 2 because the stored 6000 is at least 5500.
			assertEquals("glider 5500 place 2", said.readLine());
		} finally {
			// Destroyed in finally so that the child JVM does not outlive a failing test.
			board.destroy();
		}
	}

	@Test
	public void aFailedUploadIsLoggedAndTheMenuGoesOn() throws Exception {
		System.setProperty("http.proxyPort", String.valueOf(freePort()));
		// Set directly so that the upload has a score to send without playing a game.
		g.playerData.lastScore = 1234;
		Emulator.action(Canvas.DOWN);
		Emulator.action(Canvas.DOWN);
		Emulator.action(Canvas.FIRE);
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Autoflush makes each line written reach log at once; the old stream is put back in
		// finally.
		System.setOut(new PrintStream(log, true));
		try {
			upload();
		} finally {
			System.setOut(out);
		}
		assertTrue(log.toString(), log.toString().startsWith("upload: "));
		Emulator.action(Canvas.DOWN);
		// The arrow still moves after the failure, from item 3 to item 4.
		assertEquals(4, g.optionsMenu.currentItem);
	}

	/** From the main menu: a game that ends with the score, the final screen and the table. */
	void playToTheOptions(int score) throws Exception {
		Emulator.crash(Emulator.startGame(), score);
		for (int i = 0; i < 3; i++) {
			Emulator.press(Canvas.KEY_NUM1);
		}
		assertEquals(g.optionsMenu, Emulator.current());
	}

	/** Picks the options menu's fourth item. */
	static void upload() throws Exception {
		// Reaching item 3 this way needs the arrow at item 0 when the options menu is entered.
		for (int i = 0; i < 3; i++) {
			Emulator.action(Canvas.DOWN);
		}
		Emulator.action(Canvas.FIRE);
	}

	static int freePort() throws Exception {
		// Port 0 lets the system pick a free port, which is closed again so that another socket
		// can use it.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}
}
