/*
 * Builds the game's screen graph once at start: one PlayerData and one HighScores shared by all
 * screens, two MenuScreen instances, plain screens and the game canvas, each linked to the screen
 * that follows it. startGame constructs every object before configuring any, because setNext and
 * the menus' scr fields need instances that already exist. Each screen gets init() before its
 * putShared calls and fields. Play starts on a splash screen that leads to mainMenu.
 */
import engine.core.GameMidlet;

public class glider extends GameMidlet {

	/* shared data */
	PlayerData playerData;
	HighScores highScores;
	
	/* menu screens */
	MenuScreen mainMenu;
	MenuScreen optionsMenu;

	Screen levelScreen;
	Screen gameOverScreen;
	Screen helpScreen;
	Screen startHelpScreen;
	Screen highScoreScreen;
	Screen infoScreen;
	Screen finalScreen;

	/* splash screens */
	Screen karmaScreen;
	Screen victoryScreen;

	/* game canvas */
	GameCanvas gameCanvas;

	public glider() {
		super.title = "Glider";
    }

	public void startGame() {
		GameMidlet.configure(-1L);

		playerData = new PlayerData();
		// Strings must load before finalScreen takes strings[7] below, so the language file needs
		// at least eight strings.
		playerData.loadStrings("language.dat");
		playerData.fontSprite = null;
		// Sound mode 1 is the only one in which MenuScreen starts its music. Any positive mode also
		// enables the menu sounds.
		playerData.soundMode = 1;
		// The options menu flips vibrationMode between 0 and 1; a value of 2 would never change
		// there.
		playerData.vibrationMode = 1;
		playerData.lives = 3;
		playerData.level = 0;
		playerData.score = 0;
		playerData.lastSaved = 0;
		// With lastScore 0, the options menu's upload item only shows its no-score message.
		playerData.lastScore = 0;

		highScores = new HighScores();
		highScores.configure(5, 5000, 1000);
		highScores.load("glider");
		
		karmaScreen = new Screen();
		victoryScreen = new Screen();

		gameCanvas = new GameCanvas();
		mainMenu = new MenuScreen();
		optionsMenu = new MenuScreen();
		highScoreScreen = new Screen();
		levelScreen = new Screen();
		gameOverScreen = new Screen();
		helpScreen = new Screen();
		startHelpScreen = new Screen();
		finalScreen = new Screen();
		infoScreen = new Screen();		

		karmaScreen.init();
		karmaScreen.putShared("playerdata", playerData);
		/* image name */
		karmaScreen.background = "karma.mbp";
		karmaScreen.mode = 7;
		// mainMenu can be named here only because every screen was constructed above.
		karmaScreen.setNext(mainMenu);
		
		victoryScreen.init();
		victoryScreen.putShared("playerdata", playerData);
		/* image name */
		victoryScreen.background = "victory.mbp";
		victoryScreen.mode = 7;
		victoryScreen.setNext(finalScreen);

		gameCanvas.init();
		gameCanvas.putShared("playerdata", playerData);
		gameCanvas.putShared("highscores", highScores);
		gameCanvas.levelScreen = levelScreen;
		gameCanvas.victoryScreen = victoryScreen;
		gameCanvas.deathScreen = gameOverScreen;
		// The canvas reaches the level, victory, death and pause screens through these fields,
		// while setNext gives gameOverScreen as its default follower.
		gameCanvas.pauseScreen = mainMenu;
		gameCanvas.setNext(gameOverScreen);
		
		levelScreen.init();
		levelScreen.putShared("playerdata", playerData);
		/* image name */
		levelScreen.background = "textbg.mbp";
		levelScreen.mode = 1;
		levelScreen.style = 1;
		// levelScreen and startHelpScreen both lead into gameCanvas; startHelpScreen is what the
		// main menu's first item opens after it resets lives, level and score.
		levelScreen.setNext(gameCanvas);

		helpScreen.init();
		helpScreen.putShared("playerdata", playerData);
		/* image name */
		helpScreen.background = "helpbg.mbp";
		helpScreen.mode = 4;
		helpScreen.color = 8097731;
		helpScreen.textY = 72;
		helpScreen.textX = 5;
		helpScreen.setNext(mainMenu);

		startHelpScreen.init();
		startHelpScreen.putShared("playerdata", playerData);
		/* image name */
		startHelpScreen.background = "helpbg.mbp";
		startHelpScreen.mode = 4;
		startHelpScreen.color = 8097731;
		startHelpScreen.textY = 72;
		startHelpScreen.textX = 5;
		startHelpScreen.setNext(gameCanvas);

		gameOverScreen.init();
		gameOverScreen.putShared("playerdata", playerData);
		gameOverScreen.putShared("highscores", highScores);
		gameOverScreen.scoreScreen = finalScreen;
		gameOverScreen.menuScreen = mainMenu;
		/* image name */
		gameOverScreen.background = "textbg.mbp";
		gameOverScreen.sound = "gameover";
		gameOverScreen.mode = 3;
		gameOverScreen.setNext(mainMenu);

		infoScreen.init();
		infoScreen.putShared("playerdata", playerData);
		/* image name */
		infoScreen.background = "textbg.mbp";
		infoScreen.mode = 5;
		infoScreen.setNext(mainMenu);
		
		highScoreScreen.init();
		highScoreScreen.putShared("playerdata", playerData);
		highScoreScreen.putShared("highscores", highScores);
		/* image name */
		highScoreScreen.background = "textbg.mbp";
		highScoreScreen.tableName = "glider";
		highScoreScreen.mode = 2;
		// High scores return to optionsMenu, whose third item opens them.
		highScoreScreen.setNext(optionsMenu);

		finalScreen.init();
		finalScreen.putShared("playerdata", playerData);
		finalScreen.putShared("highscores", highScores);
		finalScreen.mode = 6;
		/* image name */
		finalScreen.background = "textbg.mbp";
		// finalScreen shows the eighth loaded string over five lines.
		finalScreen.text = playerData.strings[7];
		finalScreen.lineCount = 5;
		finalScreen.setNext(highScoreScreen);

		optionsMenu.init();
		optionsMenu.putShared("playerdata", playerData);
		optionsMenu.putShared("highscores", highScores);
		// setNext only sets the default; loadResources copies getNext() into next, and the options
		// menu sets next itself before every switch.
		optionsMenu.setNext(null);
		/* image name */
		optionsMenu.img = "glmenu.mbp";
		optionsMenu.mainItems = "glmenu1.mbp";
		optionsMenu.optionsItems = "glmenu2.mbp";
		// Options mode. Items are sound switch, vibration switch, high scores, upload, and back to
		// mainMenu. Of the scr fields below, only scrScore and scrMainMenu are read in this mode.
		optionsMenu.optionsMode = 1;
		/* number of menu items */
		optionsMenu.nItems = 5;
		optionsMenu.itemX = 40;
		optionsMenu.itemY = 72;
		optionsMenu.itemOffset = 9;
		// The arrow sits 8 pixels left of the items at x 32; item 4, the last, is at y 72 + 4 × 9
		// = 108.
		optionsMenu.arrowOffsetX = -8;
		optionsMenu.arrowOffsetY = 0;
		optionsMenu.scrStart = startHelpScreen;
		optionsMenu.scrHelp = helpScreen;
		optionsMenu.scrOptions = optionsMenu;
		optionsMenu.scrInfo = infoScreen;
		optionsMenu.scrScore = highScoreScreen;
		optionsMenu.scrMainMenu = mainMenu;

		mainMenu.init();
		mainMenu.putShared("playerdata", playerData);
		mainMenu.putShared("highscores", highScores);
		mainMenu.setNext(null);
		/* image name */
		mainMenu.img = "glmenu.mbp";
		mainMenu.mainItems = "glmenu1.mbp";
		mainMenu.optionsItems = "glmenu2.mbp";
		// Plain mode. Items are start, help, options (optionsMenu), info, and leave through the
		// last item.
		mainMenu.optionsMode = 0;
		/* number of menu items */
		mainMenu.nItems = 5;
		mainMenu.itemX = 40;
		mainMenu.itemY = 72;
		mainMenu.itemOffset = 9;
		mainMenu.arrowOffsetX = -8;
		mainMenu.arrowOffsetY = 0;
		mainMenu.scrStart = startHelpScreen;
		mainMenu.scrHelp = helpScreen;
		mainMenu.scrOptions = optionsMenu;
		mainMenu.scrInfo = infoScreen;
		mainMenu.scrScore = highScoreScreen;
		// In plain mode scrScore and scrMainMenu are never read; only start, help, options and
		// info targets are used.
		mainMenu.scrMainMenu = mainMenu;
		
		// Showing karmaScreen starts the chain: splash, mainMenu, then the screens each item
		// opens.
		super.show(karmaScreen);
	}
} // end glider
