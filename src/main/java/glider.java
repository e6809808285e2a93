import engine.core.BaseScreen;
import engine.core.GameMidlet;

/**
 * Builds every screen, wires their transitions and shares PlayerData and HighScores under the keys
 * the screens read.
 */
public class glider extends GameMidlet {

	/* shared data */
	PlayerData playerData;
	HighScores highScores;
	
	/* menu screens */
	MenuScreen mainMenu;
	MenuScreen inGameMenu;

	Screen introScreen;
	Screen gameOverScreen;
	Screen helpScreen;
	Screen helpScreen2;
	Screen titleScreen;
	Screen textScreen;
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
		// Must run before the screens are wired, since finalScreen.text reads strings[7].
		// language.dat therefore needs at least 8 strings.
		playerData.loadStrings("language.dat");
		playerData.fontSprite = null;
		// Sound mode 1 is the only one in which MenuScreen starts its music. Any positive mode also
		// enables the menu sounds.
		playerData.soundMode = 1;
		playerData.vibrationMode = 1;
		playerData.lives = 3;
		playerData.level = 0;
		playerData.score = 0;
		playerData.lastSaved = 0;
		// Zero makes the menu's upload item show the no-score message.
		playerData.lastScore = 0;

		highScores = new HighScores();
		highScores.configure(5, 5000, 1000);
		highScores.load("glider");
		
		// Every screen is created before wiring, because setNext and the scr fields refer to
		// screens set up later.
		karmaScreen = new Screen();
		victoryScreen = new Screen();

		gameCanvas = new GameCanvas();
		mainMenu = new MenuScreen();
		inGameMenu = new MenuScreen();
		titleScreen = new Screen();
		introScreen = new Screen();
		gameOverScreen = new Screen();
		helpScreen = new Screen();
		helpScreen2 = new Screen();
		finalScreen = new Screen();
		textScreen = new Screen();		

		((BaseScreen) karmaScreen).init();
		((BaseScreen) karmaScreen).putShared("playerdata", playerData);
		/* image name */
		karmaScreen.background = "karma.mbp";
		karmaScreen.mode = 7;
		((BaseScreen) karmaScreen).setNext(mainMenu);
		
		((BaseScreen) victoryScreen).init();
		((BaseScreen) victoryScreen).putShared("playerdata", playerData);
		/* image name */
		victoryScreen.background = "victory.mbp";
		victoryScreen.mode = 7;
		((BaseScreen) victoryScreen).setNext(finalScreen);

		((BaseScreen) gameCanvas).init();
		((BaseScreen) gameCanvas).putShared("playerdata", playerData);
		((BaseScreen) gameCanvas).putShared("highscores", highScores);
		gameCanvas.levelScreen = introScreen;
		gameCanvas.victoryScreen = victoryScreen;
		gameCanvas.deathScreen = gameOverScreen;
		// Pausing the game opens the main menu.
		gameCanvas.pauseScreen = mainMenu;
		((BaseScreen) gameCanvas).setNext(gameOverScreen);
		
		((BaseScreen) introScreen).init();
		((BaseScreen) introScreen).putShared("playerdata", playerData);
		/* image name */
		introScreen.background = "textbg.mbp";
		introScreen.mode = 1;
		introScreen.style = 1;
		((BaseScreen) introScreen).setNext(gameCanvas);

		((BaseScreen) helpScreen).init();
		((BaseScreen) helpScreen).putShared("playerdata", playerData);
		/* image name */
		helpScreen.background = "helpbg.mbp";
		helpScreen.mode = 4;
		helpScreen.color = 8097731;
		helpScreen.textY = 72;
		helpScreen.textX = 5;
		((BaseScreen) helpScreen).setNext(mainMenu);

		((BaseScreen) helpScreen2).init();
		((BaseScreen) helpScreen2).putShared("playerdata", playerData);
		/* image name */
		helpScreen2.background = "helpbg.mbp";
		helpScreen2.mode = 4;
		helpScreen2.color = 8097731;
		helpScreen2.textY = 72;
		helpScreen2.textX = 5;
		((BaseScreen) helpScreen2).setNext(gameCanvas);

		((BaseScreen) gameOverScreen).init();
		((BaseScreen) gameOverScreen).putShared("playerdata", playerData);
		((BaseScreen) gameOverScreen).putShared("highscores", highScores);
		gameOverScreen.scoreScreen = finalScreen;
		gameOverScreen.menuScreen = mainMenu;
		/* image name */
		gameOverScreen.background = "textbg.mbp";
		gameOverScreen.sound = "gameover";
		gameOverScreen.mode = 3;
		((BaseScreen) gameOverScreen).setNext(mainMenu);

		((BaseScreen) textScreen).init();
		((BaseScreen) textScreen).putShared("playerdata", playerData);
		/* image name */
		textScreen.background = "textbg.mbp";
		textScreen.mode = 5;
		((BaseScreen) textScreen).setNext(mainMenu);
		
		((BaseScreen) titleScreen).init();
		((BaseScreen) titleScreen).putShared("playerdata", playerData);
		((BaseScreen) titleScreen).putShared("highscores", highScores);
		/* image name */
		titleScreen.background = "textbg.mbp";
		titleScreen.tableName = "glider";
		titleScreen.mode = 2;
		((BaseScreen) titleScreen).setNext(inGameMenu);

		((BaseScreen) finalScreen).init();
		((BaseScreen) finalScreen).putShared("playerdata", playerData);
		((BaseScreen) finalScreen).putShared("highscores", highScores);
		finalScreen.mode = 6;
		/* image name */
		finalScreen.background = "textbg.mbp";
		// Read here once, so later changes to strings are not picked up.
		finalScreen.text = playerData.strings[7];
		finalScreen.lineCount = 5;
		((BaseScreen) finalScreen).setNext(titleScreen);

		((BaseScreen) inGameMenu).init();
		((BaseScreen) inGameMenu).putShared("playerdata", playerData);
		((BaseScreen) inGameMenu).putShared("highscores", highScores);
		((BaseScreen) inGameMenu).setNext((BaseScreen) null);
		/* image name */
		inGameMenu.img = "glmenu.mbp";
		inGameMenu.img2 = "glmenu1.mbp";
		inGameMenu.img3 = "glmenu2.mbp";
		// Options mode. Items are upgrade switch, toggle switch, high scores, upload, and back to
		// mainMenu. Of the scr fields below, only scrScore and scrMainMenu are read in this mode.
		inGameMenu.useUpgrades = 1;
		/* number of menu items */
		inGameMenu.nItems = 5;
		inGameMenu.itemX = 40;
		inGameMenu.itemY = 72;
		inGameMenu.itemOffset = 9;
		inGameMenu.titleOffset = -8;
		inGameMenu.yoffs2 = 0;
		inGameMenu.scrStart = helpScreen2;
		inGameMenu.scrHelp = helpScreen;
		inGameMenu.scrOptions = inGameMenu;
		inGameMenu.scrInfo = textScreen;
		inGameMenu.scrScore = titleScreen;
		inGameMenu.scrMainMenu = mainMenu;

		((BaseScreen) mainMenu).init();
		((BaseScreen) mainMenu).putShared("playerdata", playerData);
		((BaseScreen) mainMenu).putShared("highscores", highScores);
		((BaseScreen) mainMenu).setNext((BaseScreen) null);
		/* image name */
		mainMenu.img = "glmenu.mbp";
		mainMenu.img2 = "glmenu1.mbp";
		mainMenu.img3 = "glmenu2.mbp";
		// Plain mode. Items are start, help, options (inGameMenu), info, and leave through the
		// last item.
		mainMenu.useUpgrades = 0;
		/* number of menu items */
		mainMenu.nItems = 5;
		mainMenu.itemX = 40;
		mainMenu.itemY = 72;
		mainMenu.itemOffset = 9;
		mainMenu.titleOffset = -8;
		mainMenu.yoffs2 = 0;
		mainMenu.scrStart = helpScreen2;
		mainMenu.scrHelp = helpScreen;
		mainMenu.scrOptions = inGameMenu;
		mainMenu.scrInfo = textScreen;
		mainMenu.scrScore = titleScreen;
		mainMenu.scrMainMenu = mainMenu;
		
		// The karma splash shows first and then moves on to mainMenu.
		super.show(karmaScreen);
	}
} // end glider
