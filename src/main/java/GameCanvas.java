/*
 * Loads the sprites, palette and sounds for a side-scrolling flying game, then runs one step of
 * play on each repaint. paint draws the layers back to front (sky, enemies, player, clouds, HUD)
 * and then calls updateGame and updateEnemies, so each frame shows the state left by the previous
 * update. keyPressed and keyReleased only set or clear held-key flags, which updateGame reads.
 * Player state comes from a shared PlayerData object, and the eight enemy slots are recycled
 * through spawnEnemy. Nothing is drawn and keys are ignored until loadResources has finished and
 * set started.
 */
import javax.microedition.lcdui.Graphics;

import engine.core.BaseScreen;
import engine.core.Bitmap;
import engine.core.Device;
import engine.core.IndexedImage;
import engine.core.Resources;
import engine.core.Sound;

public class GameCanvas extends BaseScreen
{

  /**
   * updateEnemies also masks slot ids with &7, so this count has to stay 8.
   */
  static final int enemyCount = 8;

  /**
   * STARTING plays a slide-in intro while stateTimer runs 0..63 and then hands over to RUNNING.
   * DYING is entered once the fall animation ends, and LEVEL_END once the level time has run out.
   */
  static final int STATE_RUNNING = 0;
  static final int STATE_STARTING = 1;
  static final int STATE_DYING = 2;
  static final int STATE_LEVEL_END = 3;

  /**
   * A level ends once it has run this many ms.
   */
  static final int LEVEL_LENGTH = 60000;

  /**
   * Types 1..3 are the small birds drawn from birdFrames1..3. A bullet hit scores type<<3, so 8,
   * 16, 24 or 32 points for types 1..4.
   */
  static final int ENEMY_TYPE_BIG_BIRD = 4;
  static final int ENEMY_TYPE_BONUS = 5;

  /**
   * 64 entries, read in a cycle through spawnIndex&0x3f. Each spawn uses one or two entries to
   * pick a type and one more for baseY, which is the entry times 2.
   */
  static final byte SPAWN_PATTERN[] =
  {
    20,7,12,21,37,6,28,9,19,4,3,15,11,14,39,21,30,25,30,31,32,6,25,12,
    13,36,20,16,24,31,37,34,34,26,30,23,15,14,8,33,16,18,39,5,8,38,29,16,
    31,30,38,1,12,30,9,23,1,38,12,2,17,36,22,4
  };

  /**
   * 256 entries. Entry 0 is 127, entry 64 is 0, entry 128 is -127, and the table climbs back to
   * 127 at 255. Every caller masks or bounds its index into 0..255.
   */
  static final byte SINE_TABLE[] =
  {
    127,127,127,127,126,126,126,125,
    124,124,123,122,121,120,119,118,
    117,116,115,113,112,110,109,107,
    105,104,102,100,98,96,94,92,
    90,87,85,83,80,78,75,73,
    70,68,65,62,60,57,54,51,
    48,45,42,39,36,33,30,27,
    24,21,18,15,12,9,6,3,
    0,-3,-6,-9,-12,-15,-18,-21,
    -24,-27,-30,-33,-36,-39,-42,-45,
    -48,-51,-54,-57,-60,-62,-65,-68,
    -70,-73,-75,-78,-80,-83,-85,-87,
    -90,-92,-94,-96,-98,-100,-102,-104,
    -105,-107,-109,-110,-112,-113,-115,-116,
    -117,-118,-119,-120,-121,-122,-123,-124,
    -124,-125,-126,-126,-126,-127,-127,-127,
    -127,-127,-127,-127,-126,-126,-126,-125,
    -124,-124,-123,-122,-121,-120,-119,-118,
    -117,-116,-115,-113,-112,-110,-109,-107,
    -105,-104,-102,-100,-98,-96,-94,-92,
    -90,-87,-85,-83,-80,-78,-75,-73,
    -70,-68,-65,-62,-60,-57,-54,-51,
    -48,-45,-42,-39,-36,-33,-30,-27,
    -24,-21,-18,-15,-12,-9,-6,-3,
    0,3,6,9,12,15,18,21,
    24,27,30,33,36,39,42,45,
    48,51,54,57,60,62,65,68,
    70,73,75,78,80,83,85,87,
    90,92,94,96,98,100,102,104,
    105,107,109,110,112,113,115,116,
    117,118,119,120,121,122,123,124,
    124,125,126,126,126,127,127,127
  };

  /**
   * Scenery layers drawn by drawSky and drawClouds. skyImage is an off-screen buffer that is
   * redrawn every frame.
   */
  Bitmap skyImage;
  Bitmap floorImage;
  Bitmap hillImage;
  Bitmap treeImage;
  Bitmap cloudImage;

  Bitmap spareSprite;

  Bitmap birdFrames1[];
  Bitmap birdFrames2[];
  Bitmap birdFrames3[];
  Bitmap bigBirdFrames[];
  Bitmap bonusFrames[];
  Bitmap playerFrames[];
  Bitmap fallFrames[];
  /**
   * Sixteen 8x8 cells. Cells 0..9 are used as score digits and as the lives count, and cells
   * 10..15 are drawn at fixed HUD positions.
   */
  Bitmap numberFrames[];

  Bitmap fireImage;
  Bitmap bulletImage;

  /**
   * Holds one sprite sheet at a time during loadResources. It is dropped after its frames are
   * cropped.
   */
  Bitmap sheetImage;

  /**
   * Source for the sky. drawSky renders it into skyImage through paletteBuffer.
   */
  IndexedImage skyBackground;

  Sound hurtSound;
  Sound shootSound;
  Sound selectSound;

  /**
   * skyPalette has 240 entries, as 15 rows of 16 colours. paletteBuffer receives a rotated copy of
   * it every frame.
   */
  short skyPalette[];
  short paletteBuffer[];

  PlayerData player;
  ScreenLayout enemies[];
  HighScores highScores;

  BaseScreen levelScreen;
  BaseScreen victoryScreen;
  BaseScreen deathScreen;
  BaseScreen pauseScreen;
  BaseScreen menuScreen;

  int spareCounter;
  int spareCounterTwo;
  /**
   * First slot that updateEnemies visits. It moves on by the number of slots respawned in each
   * pass.
   */
  int enemyRotation;

  /**
   * Held flags, 0 or 1. keyPressed sets them and keyReleased clears them; firePressed is also
   * cleared once a shot is taken.
   */
  int leftHeld;
  int rightHeld;
  int upHeld;
  int downHeld;
  int firePressed;

  /**
   * startTime is reset at the end of loading, so load time does not count toward LEVEL_LENGTH.
   */
  long startTime;
  long lastTickTime;
  /**
   * tickDelta is the number of whole 32 ms ticks since lastTickTime, and every movement step is
   * scaled by it.
   */
  long tickDelta;

  /**
   * Current time in 32 ms units, truncated to int. Callers mask it to get animation phases.
   */
  int frameTime;
  int spawnIndex;
  /**
   * Distance between spawns, in steps of 8 world pixels. It falls from 128 toward 64 as enemies
   * pass.
   */
  int spawnInterval;
  int enemiesPassed;
  int gameState;
  /**
   * Progress counter for the intro slide. updateGame adds 2 per tick.
   */
  int stateTimer;
  int spareFlag;

  /**
   * Set to 1 when the screen is larger than 128 pixels in either direction, so the next paint
   * blacks out the whole screen once.
   */
  int needsClear;

  /**
   * Gates paint, keyPressed and keyReleased, so they never touch fields that loadResources has not
   * yet set or that releaseResources has nulled.
   */
  boolean started;

  /**
   * started is cleared first so later paints and key events do nothing while fields are being
   * nulled. Any exception is logged and not rethrown.
   */
  public void releaseResources()
  {
    try
    {
      started = false;

      hurtSound.release();
      shootSound.release();
      selectSound.release();

      // Clean up references
      hurtSound = null;
      shootSound = null;
      selectSound = null;

      skyImage = null;
      floorImage = null;
      hillImage = null;
      treeImage = null;
      cloudImage = null;

      bigBirdFrames = null;
      birdFrames1 = null;
      birdFrames2 = null;
      birdFrames3 = null;
      playerFrames = null;
      fallFrames = null;

      skyBackground = null;

      skyPalette = null;
      paletteBuffer = null;

      numberFrames = null;
      enemies = null;

      System.gc();
    }
    catch ( Exception e )
    {
      System.out.println ( "game closedown exception " + e.toString() );
    }
  }

  public GameCanvas()
  {
    super ( "game" );
  }

  /**
   * Game logic runs inside paint after drawing, so the speed of play comes from the time-based
   * tickDelta and not from how often frames are painted. Exceptions are swallowed, which skips the
   * rest of that frame.
   */
  public void paint ( Graphics g )
  {
    if (started)
    {
      try
      {
        // Computed once per paint, so every animation in a frame shares the same phase.
        frameTime = (int)(System.currentTimeMillis()>>5);

        // The full-screen clear happens once. After it the clip is narrowed to the area that
        // BaseScreen supplies.
        if (needsClear == 1)
        {
          g.setClip(0,0,getWidth(),getHeight());
          g.setColor(0);
          g.fillRect(0,0,getWidth(),getHeight());
          needsClear = 0;
        }

        g.setClip(super.clipX,super.clipY,super.clipWidth,super.clipHeight);

        drawSky(g);
        drawEnemies(g);
        drawPlayer(g);
        drawClouds(g);
        drawHud(g);

        // Logic runs after drawing, so the sprites on screen lag one update behind the state.
        updateGame();
        updateEnemies();
      }catch ( Exception e ) { }
    }
  }

  /**
   * All five flags are cleared before the new one is set, so only one action is held at a time.
   * For example, holding up and then pressing right leaves only right set; releasing right then
   * leaves nothing held, even though up is still down.
   */
  public void keyPressed ( int keyCode )
  {
    if (started)
    {
      int gameAction;

      gameAction = getGameAction ( keyCode );

      upHeld = 0;
      downHeld = 0;
      leftHeld = 0;
      rightHeld = 0;
      firePressed = 0;

      if (gameAction == UP)
      {
        upHeld = 1;
      }
      if (gameAction == DOWN)
      {
        downHeld = 1;
      }

      if (gameAction == LEFT)
      {
        leftHeld = 1;
      }
      if (gameAction == RIGHT)
      {
        rightHeld = 1;
      }
      if (gameAction == FIRE)
      {
        firePressed = 1;
      }

      // '0' is an extra fire key, and '*' pauses.
      if (keyCode == KEY_NUM0)
      {
        firePressed = 1;
      }

      if (keyCode == KEY_STAR)
      {
        // '*' switches to the pause screen. '0' only sets firePressed.
        switchTo(pauseScreen);
      }
    }
  }

  /**
   * Resets position, tilt, shot and bullet state, but lives, score and level are left untouched.
   * Ending in STATE_STARTING with stateTimer 0 makes the intro slide play.
   */
  void resetPlayer()
  {
    player.x = 8;
    player.y = 48;
    player.bob = 0;
    player.shotFired = 0;
    player.shotTicks = 0;
    player.scrollX = 0;
    player.bestTime = 0;
    player.lastLevel = 256;
    player.keyRepeat = 2;
    player.tilt = 16;
    player.falling = 0;
    player.fallTime = 0;

    player.bulletX = new int[4];
    player.bulletY = new int[4];
    // Four bullet slots: bulletX holds x and bulletY holds y. A slot is live only while x
    // is above 0.
    for (int i=0;i<4;i++)
    {
      player.bulletX[i] = 0;
      player.bulletY[i] = 0;
    }

    player.nextBullet = 0;

    // enemiesPassed drives spawnInterval, so zeroing it restores the widest spawn gap.
    enemiesPassed = 0;

    upHeld = 0;
    downHeld = 0;

    leftHeld = 0;
    rightHeld = 0;
    firePressed = 0;

    gameState = STATE_STARTING;
    stateTimer = 0;
  }

  /**
   * Draws the HUD with the fixed number cells, the lives digit and a five-digit score, each digit
   * 7 pixels to the right of the last.
   */
  void drawHud(Graphics g)
  {
    int x;
    int tenThousands;
    int thousands;
    int hundreds;
    int tens;
    int units;
    int score;

    numberFrames[10].draw(g,super.originX+110,super.originY);

    x = 120;

    // lives indexes numberFrames directly, so it has to stay within 0..15.
    numberFrames[ player.lives ].draw(g,super.originX+x,super.originY);

    numberFrames[11].draw(g,super.originX+4,super.originY);
    numberFrames[12].draw(g,super.originX+12,super.originY);
    numberFrames[13].draw(g,super.originX+20,super.originY);
    numberFrames[14].draw(g,super.originX+28,super.originY);
    numberFrames[15].draw(g,super.originX+36,super.originY);

    score = player.score;

    // A score of zero or below shows 00000. Only the low five digits are shown, so 123456 shows
    // 23456, and 12345 splits into 1, 2, 3, 4, 5.
    if (score > 0)
    {
      tenThousands = (score / 10000)%10;
      thousands = (score / 1000)%10;
      hundreds = (score / 100)%10;
      tens = (score / 10)%10;
      units = score%10;
    }
    else
    {
      tenThousands = 0;
      thousands = 0;
      hundreds = 0;
      tens = 0;
      units = 0;
    }

    x = 48;
    numberFrames[tenThousands].draw(g,super.originX+x,super.originY);
    x += 7;
    numberFrames[thousands].draw(g,super.originX+x,super.originY);
    x += 7;
    numberFrames[hundreds].draw(g,super.originX+x,super.originY);
    x += 7;
    numberFrames[tens].draw(g,super.originX+x,super.originY);
    x += 7;
    numberFrames[units].draw(g,super.originX+x,super.originY);
  }

  /**
   * player must already be set, because spawnEnemy reads player.scrollX. loadResources calls
   * resetPlayer first for this reason.
   */
  void initEnemies()
  {
    enemies = new ScreenLayout[enemyCount];

    spawnInterval = 128;

    // Every slot is allocated before any spawn, because spawnEnemy reads the type of the
    // previous slot.
    for (int i=0;i<enemyCount;i++)
    {
      enemies[i] = new ScreenLayout();
    }

    for (int i=0;i<enemyCount;i++)
    {
      // spawnEnemy sets worldX to scrollX + spawnInterval*8, which is scrollX + 1024. With this
      // temporary scrollX, slot i lands at (i+1)*128, so the slots are spaced at 128, 256 and so
      // on up to 1024.
      player.scrollX = ((i+1) * spawnInterval) - 1024;
      spawnEnemy(i);
    }

    // scrollX goes back to 0, so screen x equals worldX when play starts.
    player.scrollX = 0;
    enemyRotation = 0;
  }

  /**
   * Only the flag for the released action is cleared. Other flags stay as keyPressed left them.
   */
  public void keyReleased ( int keyCode )
  {
    int gameAction;

    if (started)
    {
      gameAction = getGameAction ( keyCode );

      if (gameAction == UP)
      {
        upHeld = 0;
      }
      if (gameAction == DOWN)
      {
        downHeld = 0;
      }

      if (gameAction == LEFT)
      {
        leftHeld = 0;
      }
      if (gameAction == RIGHT)
      {
        rightHeld = 0;
      }
      if (gameAction == FIRE)
      {
        firePressed = 0;
      }
    }
  }

  /**
   * Loads each sheet, crops it into frames, drops it and runs gc before loading the next, so only
   * one sheet is held at a time. If anything throws, the error is logged and started stays false,
   * so paint draws nothing.
   */
  public void loadResources()
  {
    try
    {
      Device.setup(0,100);

      player = (PlayerData)getShared( "playerdata" );
      highScores = (HighScores)getShared( "highscores" );

      startTime = System.currentTimeMillis();

      Runtime runtime = Runtime.getRuntime();
      System.out.println ( "Total free: " + runtime.freeMemory() );

      System.gc();

      gameState = STATE_RUNNING;

      System.out.println ( "skyfloor" );

      skyBackground = new IndexedImage("skybg.mbp");
      floorImage = new Bitmap("floorbg.mbp");

      //------------------------------------------------------------------------

      sheetImage = new Bitmap("bigbird.mbp");
      // Five 32x32 frames laid out side by side. Frames 0..3 animate the bird in flight, and frame
      // 4 is shown while it falls after a hit.
      bigBirdFrames = new Bitmap[5];

      for (int i=0;i<5;i++)
      {
        bigBirdFrames[ i ] = sheetImage.crop(i*32,0,32,32);
      }

      sheetImage = null;
      System.gc();

      //------------------------------------------------------------------------

      sheetImage = new Bitmap("mainspr.mbp");
      // Six 48x32 frames stacked vertically. Frames 0..4 are chosen by tilt, frame 2 is also used
      // for the intro slide, and frame 5 is used while falling.
      playerFrames = new Bitmap[6];

      for (int i=0;i<6;i++)
      {
        playerFrames[ i ] = sheetImage.crop(0,i*32,48,32);
      }

      sheetImage = null;
      System.gc();

      //------------------------------------------------------------------------

      sheetImage = new Bitmap("mainfall.mbp");
      fallFrames = new Bitmap[2];

      for (int i=0;i<2;i++)
      {
        fallFrames[ i ] = sheetImage.crop(0,i*32,32,32);
      }

      sheetImage = null;
      System.gc();

      //------------------------------------------------------------------------

      cloudImage = new Bitmap("bgspr3.mbp");
      treeImage = new Bitmap("bgspr2.mbp");
      hillImage = new Bitmap("bgspr1.mbp");

      sheetImage = new Bitmap("bird1.mbp");
      birdFrames1 = new Bitmap[4];

      for (int i=0;i<4;i++)
      {
        birdFrames1[ i ] = sheetImage.crop(0,i*16,24,16);
      }

      sheetImage = null;
      System.gc();

      //------------------------------------------------------------------------

      sheetImage = new Bitmap("bird2.mbp");
      birdFrames2 = new Bitmap[4];

      for (int i=0;i<4;i++)
      {
        birdFrames2[ i ] = sheetImage.crop(0,i*16,24,16);
      }

      sheetImage = null;
      System.gc();

      //------------------------------------------------------------------------

      sheetImage = new Bitmap("bird3.mbp");
      birdFrames3 = new Bitmap[4];

      for (int i=0;i<4;i++)
      {
        birdFrames3[ i ] = sheetImage.crop(0,i*16,24,16);
      }

      sheetImage = null;
      System.gc();

      System.out.println ( "bonus" );

      //------------------------------------------------------------------------

      sheetImage = new Bitmap("bonus.mbp");
      bonusFrames = new Bitmap[4];

      for (int i=0;i<4;i++)
      {
        bonusFrames[ i ] = sheetImage.crop(i*16,0,16,16);
      }

      sheetImage = null;
      System.gc();

      //------------------------------------------------------------------------

      fireImage = new Bitmap("fire.mbp");
      bulletImage = new Bitmap("bullet.mbp");

      sheetImage = new Bitmap("numbers.mbp");
      // Sixteen 8x8 cells stacked vertically.
      numberFrames = new Bitmap[16];

      for (int i=0;i<16;i++)
      {
        numberFrames[ i ] = sheetImage.crop(0,i*8,8,8);
      }

      sheetImage = null;
      System.gc();

      //------------------------------------------------------------------------

      skyImage = new Bitmap(128,80,false);
      // 240 entries, matching the 15 rows of 16 that drawSky rotates.
      skyPalette = Resources.loadPalette("skypal.pal",240);
      paletteBuffer = new short[240];
      System.gc();

      //------------------------------------------------------------------------

      hurtSound = new Sound("hurt");
      selectSound = new Sound("select");
      shootSound = new Sound("shoot");

      // resetPlayer has to run before initEnemies, because spawning reads player fields.
      resetPlayer();
      initEnemies();

      // The clocks are reset after the slow loading steps, so the first tickDelta and the level
      // timer start from here.
      startTime = System.currentTimeMillis();
      lastTickTime = startTime;

      frameTime = 0;
      spawnIndex = 0;
      tickDelta = 1;

      System.gc();

      // Dump memory
      System.out.println ( "Total free: " + runtime.freeMemory() );

      System.gc();

      if (getWidth() > 128 || getHeight() > 128)
      {
        needsClear = 1;
      }

      // Set last, so the first paint sees every resource in place.
      started = true;
    }
    catch ( Exception e )
    {
      System.out.println ( "Start exception " + e.toString() );
    }
  }

  /**
   * Draws the player in one of three ways: the intro slide, the fall, or the normal tilted frame.
   * After that come the muzzle flash and the bullets.
   */
  void drawPlayer(Graphics g)
  {
    int deathY;

    // Draw player
    if (gameState == STATE_STARTING)
    {
      // Slide-in offset is (127 - SINE_TABLE[stateTimer+192])>>1. stateTimer 0 reads entry 192,
      // which is 0, giving 63 pixels left of player.x. stateTimer 63 reads entry 255, which is
      // 127, giving 0. The early return keeps bullets and the flash from being drawn or moved
      // during the intro.
      playerFrames[ 2 ].draw
      (
        g,
        super.originX + player.x - ((127-SINE_TABLE[stateTimer+192])>>1),
        super.originY + player.y + player.bob
      );
      return;
    }
    else if (player.falling == 1)
    {
      // Fall curve: fallTime 0 gives deathY 16, 32 gives 53 and 63 gives 140, so the drop speeds
      // up.
      deathY = 16 + (127 - SINE_TABLE[ player.fallTime ]);

      playerFrames[ 5 ].draw
      (
        g,
        super.originX + player.x + player.fallTime,
        super.originY + player.y + deathY - 16
      );

      if (player.fallTime < 32)
      {
        fallFrames[ 0 ].draw
        (
          g,
          super.originX + player.x + 8,
          super.originY + player.y + deathY
        );
      }
      else
      {
        fallFrames[ 1 ].draw
        (
          g,
          super.originX + player.x + 12,
          super.originY + player.y + deathY
        );
      }
    }
    else
    {
      // tilt runs 0..32, so tilt>>3 picks frame 0..4. Frame 4 is reached only at exactly 32.
      playerFrames[ player.tilt>>3 ].draw
      (
        g,
        super.originX + player.x,
        super.originY + player.y + player.bob
      );
    }

    // The flash is drawn until shotTicks passes 4, and its height alternates with the parity of
    // nextBullet.
    if (player.shotFired == 1)
    {
      if ((player.nextBullet & 1) == 0)
        fireImage.draw
        (
          g,
          super.originX + player.x + 44,
          super.originY + player.y + player.bob + 20
        );
      else
        fireImage.draw
        (
          g,
          super.originX + player.x + 44,
          super.originY + player.y + player.bob + 18
        );
    }

    // Bullets are moved here, in the draw pass, and not in updateGame.
    for (int i=0;i<4;i++)
    {
      if (player.bulletX[i] > 0)
      {
        bulletImage.draw
        (
          g,
          super.originX + player.bulletX[i],
          super.originY + player.bulletY[i]
        );

        // Four pixels per tick.
        player.bulletX[i] += (tickDelta << 2);

        if (player.bulletX[i] > 128)
        {
          // Parking the bullet at -32 makes the x > 0 live test fail, which frees the slot.
          player.bulletX[i] = -32;
          player.bulletY[i] = -32;
        }
      }
    }
  }

  /**
   * Advances the clocks, the player, the state machine and the level timer for one frame. Player
   * control applies only in RUNNING with no fall in progress.
   */
  void updateGame()
  {
    // Get current time and total elapsed time
    long now = System.currentTimeMillis();
    long elapsed = now - startTime;

    // lastTickTime moves only when at least one tick has passed, so short frames add up until a
    // tick is reached. For example, a frame 20 ms after the last tick gives 0 and leaves
    // lastTickTime alone; at 45 ms it gives 1, and the 13 ms left over are dropped.
    tickDelta = (now - lastTickTime) >> 5;
    if (tickDelta > 0)
    {
      lastTickTime = now;
    }

    // Bob ranges from -8 to 7 pixels (127>>4 and -127>>4), with a period of 256 ticks.
    player.bob = SINE_TABLE[frameTime&255]>>4;
    // One world pixel per tick. Enemy screen x is worldX minus scrollX.
    player.scrollX += tickDelta;

    // Player movement
    if (gameState == STATE_RUNNING)
    {
      if (player.falling > 0)
      {
        // Two steps per tick, so the fall passes 63 and the state turns to DYING after about 32
        // ticks.
        player.fallTime += (tickDelta << 1);
        if (player.fallTime > 63)
        {
          gameState = STATE_DYING;
        }
      }
      else
      {
        if (player.shotFired == 1)
        {
          // shotTicks counts ticks since the last shot. A new shot is blocked while shotFired is 1,
          // so shots are at least five ticks (about 160 ms) apart.
          player.shotTicks += tickDelta;

          if (player.shotTicks > 4)
          {
            player.shotFired = 0;
          }
        }

        // Bounds are checked before moving, and each move is 2 pixels per tick.
        if (leftHeld == 1 && player.x > 0)
        {
          player.x -= (tickDelta << 1);
        }
        if (rightHeld == 1 && player.x < 112)
        {
          player.x += (tickDelta << 1);
        }

        // Up wins over down. tilt heads toward 0 going up and 32 going down, and drifts back
        // to 16 when neither is held. tilt>>3 picks player frame 0..4.
        if (upHeld == 1 && player.y > 0)
        {
          player.y -= (tickDelta << 1);
          player.tilt -= tickDelta;
          if (player.tilt < 0)
          {
            player.tilt = 0;
          }
        }
        else if (downHeld == 1 && player.y < 64)
        {
          player.y += (tickDelta << 1);
          player.tilt += tickDelta;
          if (player.tilt > 32)
          {
            player.tilt = 32;
          }
        }
        else
        {
          if (player.tilt > 16)
          {
            player.tilt -= tickDelta;
            if (player.tilt < 16)
            {
              player.tilt = 16;
            }
          }
          if (player.tilt < 16)
          {
            player.tilt += tickDelta;
            if (player.tilt > 16)
            {
              player.tilt = 16;
            }
          }
        }

        if (firePressed == 1 && player.shotFired == 0)
        {
          // Shoot bullet
          if (player.soundMode > 0)
          {
            shootSound.play();
          }

          if (player.vibrationMode == 1)
          {
            Device.vibrate(5);
          }

          // nextBullet is the next of the four bullet slots, used round robin. A shot overwrites
          // its slot even if that bullet is still flying.
          player.bulletX[player.nextBullet] = player.x+42;

          if ((player.nextBullet & 1) == 1)
          {
            player.bulletY[player.nextBullet] = player.y+player.bob+18;
          }
          else
          {
            player.bulletY[player.nextBullet] = player.y+player.bob+20;
          }

          player.shotFired = 1;
          player.shotTicks = 0;

          player.nextBullet++;
          if (player.nextBullet > 3)
          {
            player.nextBullet = 0;
          }

          firePressed = 0;
        }
      }
    }

    if (gameState == STATE_STARTING)
    {
      // Two steps per tick, so the intro lasts about 32 ticks.
      stateTimer += (tickDelta << 1);

      if (stateTimer > 63)
      {
        gameState = STATE_RUNNING;
      }
    }

    if (gameState == STATE_DYING)
    {
      // lives counts the spare lives. drawHud also uses it as a numberFrames index, so it must stay
      // within 0..15.
      if (player.lives > 0)
      {
        player.lives--;

        // Only the player is reset. Enemies and bullets keep their state, and stateTimer 0 replays
        // the intro.
        player.x = 8;
        player.y = 48;
        player.falling = 0;
        player.fallTime = 0;

        gameState = STATE_STARTING;
        stateTimer = 0;
      }
      else
      {
        switchTo(deathScreen);
      }
    }

    // elapsed is counted from startTime, so deaths and respawns do not extend the level.
    if (gameState == STATE_RUNNING && player.falling == 0 && elapsed > LEVEL_LENGTH)
    {
      gameState = STATE_LEVEL_END;
    }

    if (gameState == STATE_LEVEL_END)
    {
      // Passing level 7 leads to the victory screen. Any lower level goes to the level screen.
      player.level++;

      if (player.level > 7)
      {
        switchTo(victoryScreen);
      }
      else
        switchTo(levelScreen);
    }
  }

  /**
   * Draws each active slot by type. Hit enemies use the falling blink, and type 5 has no hit
   * drawing, so a collected bonus disappears at once.
   */
  void drawEnemies(Graphics g)
  {
    int x,y;
    int off;

    for (int i=0;i<enemyCount;i++)
    {
      if (enemies[i].active > 0)
      {
        x = enemies[i].x + super.originX;
        y = enemies[i].y + super.originY;

        // (frameTime&31)>>3 gives frames 0..3, each shown for 8 ticks.
        enemies[i].frame = (byte)((frameTime&31)>>3);

        if (enemies[i].hit > 0)
        {
          off = 127 - SINE_TABLE[enemies[i].hitTime];

          // A hit enemy blinks: it is drawn only in the upper half of every 16 hitTime steps. As
          // hitTime runs 0..63, off drops it from 0 to 124 pixels.
          if ((enemies[i].hitTime & 0xf) > 7)
          {
            if (enemies[i].type == 1)
            {
              birdFrames1[enemies[i].frame].draw(g, x, y + off);
            }
            if (enemies[i].type == 2)
            {
              birdFrames2[enemies[i].frame].draw(g, x, y + off);
            }
            if (enemies[i].type == 3)
            {
              birdFrames3[enemies[i].frame].draw(g, x, y + off);
            }

            if (enemies[i].type == ENEMY_TYPE_BIG_BIRD)
            {
              bigBirdFrames[4].draw(g, x, y + off);
            }
          }
        }
        else
        {
          if (enemies[i].type == 1)
          {
            birdFrames1[enemies[i].frame].draw(g, x, y);
          }
          if (enemies[i].type == 2)
          {
            birdFrames2[enemies[i].frame].draw(g, x, y);
          }
          if (enemies[i].type == 3)
          {
            birdFrames3[enemies[i].frame].draw(g, x, y);
          }

          if (enemies[i].type == ENEMY_TYPE_BIG_BIRD)
          {
            bigBirdFrames[enemies[i].frame].draw(g, x, y);
          }

          if (enemies[i].type == ENEMY_TYPE_BONUS)
          {
            bonusFrames[enemies[i].frame].draw(g, x, y);
          }
        }
      }
    }
  }

  void drawSky(Graphics g)
  {
    // Skybox animation
    int wave = 15 - ((frameTime&31)>>1);

    // wave runs 15 down to 0 over 32 ticks. Each row of 16 colours is rotated by wave+1. At wave
    // 15 the index is j, so there is no shift; at wave 14 entry j takes colour j-1, and entry 0
    // takes colour 15.
    for (int i=0;i<15;i++)
    {
      for (int j=0;j<16;j++)
      {
        paletteBuffer[(i<<4)+j] = skyPalette[(i<<4)+((wave+j+1)&15)];
      }
    }

    skyImage.render
    (
      skyBackground,paletteBuffer
    );

    // Sky and floor rise by player.y/4 as the player descends, between 0 and 16 pixels over the y
    // range 0..64.
    skyImage.draw
    (
      g,
      super.originX,
      super.originY - (player.y>>2)
    );

    // Draw floor with offset from y
    floorImage.draw
    (
      g,
      super.originX,
      super.originY + 80 -
      (player.y>>2)
    );

    floorImage.draw
    (
      g,
      super.originX + 32,
      super.originY + 80 -
      (player.y>>2)
    );

    floorImage.draw
    (
      g,
      super.originX + 64,
      super.originY + 80 -
      (player.y>>2)
    );

    floorImage.draw
    (
      g,
      super.originX + 96,
      super.originY + 80 -
      (player.y>>2)
    );

    // Draw back hills with offset from x
    int offset = (player.scrollX>>1)&63;
    // Hills scroll at half speed and wrap every 64 pixels, using three copies 64 apart. Their y
    // changes by y/8 - y/4, so they rise by about y/8.
    int y = 80 + (player.y>>3) - (player.y>>2);

    hillImage.draw
    (
      g,
      super.originX - offset,
      super.originY + y
    );

    hillImage.draw
    (
      g,
      super.originX + 64 - offset,
      super.originY + y
    );

    hillImage.draw
    (
      g,
      super.originX + 128 - offset,
      super.originY + y
    );

    // Draw trees with offset from x
    offset = player.scrollX&63;
    // Trees scroll at full speed, with the same 64-pixel wrap, at a fixed height.
    y = 80;

    treeImage.draw
    (
      g,
      super.originX - offset,
      super.originY + y
    );

    treeImage.draw
    (
      g,
      super.originX + 64 - offset,
      super.originY + y
    );

    treeImage.draw
    (
      g,
      super.originX + 128 - offset,
      super.originY + y
    );
  }

  /**
   * Moves, respawns and collides every active slot, starting at enemyRotation. x2,y2 is the
   * player's drawn top-left corner, including the bob.
   */
  void updateEnemies()
  {
    int x2,y2;
    int destroyCount = 0;

    x2 = player.x;
    y2 = player.y + player.bob;

    for (int i=0;i<enemyCount;i++)
    {
      int id = (i + enemyRotation)&7;

      if (enemies[id].active > 0)
      {
        // Screen x is taken before worldX moves, so it trails the world position by one step.
        enemies[id].x = (short)(enemies[id].worldX - player.scrollX);

        if (enemies[id].type == 1)
        {
          // Type 1 moves 2 per tick on its own plus 1 per tick from scrolling, 3 pixels per tick
          // on screen. Type 2 moves 2, and types 3..5 move only with the scroll.
          enemies[id].y = enemies[id].baseY;

          // Fly left
          enemies[id].worldX -= (tickDelta << 1);
        }

        if (enemies[id].type == 2)
        {
          // Bobs -16..15 pixels with a period of 64 in worldX plus frameTime. The index is scaled
          // by 4 to span the 256-entry table.
          enemies[id].y = (short)(enemies[id].baseY +
          (SINE_TABLE[((enemies[id].worldX+frameTime)&63)<<2]>>3));

          enemies[id].worldX -= tickDelta;
        }

        if (enemies[id].type == 3)
        {
          // Type 3 swings -32..31 pixels with a period of 128. Type 4 swings -8..7 with a period
          // of 32.
          enemies[id].y = (short)(enemies[id].baseY +
          (SINE_TABLE[((enemies[id].worldX+frameTime)&127)<<1]>>2));
        }

        if (enemies[id].type == ENEMY_TYPE_BIG_BIRD)
        {
          enemies[id].y = (short)(enemies[id].baseY +
          (SINE_TABLE[((enemies[id].worldX+frameTime)&31)<<3]>>4));
        }

        if (enemies[id].type == ENEMY_TYPE_BONUS)
        {
          enemies[id].y = enemies[id].baseY;
        }

        // Remove enemy when off screen


        if (enemies[id].x < -32)
        {
          // spawnEnemy runs before spawnInterval is recomputed, so the new slot uses the old
          // interval. The respawned slot has hit 0 and sits at x,y -64 for the rest of this pass.
          spawnEnemy(id);
          destroyCount++;
          enemiesPassed++;

          // Shorten spawn interval
          spawnInterval = 128 - (enemiesPassed>>1);
          // After 40 passes the interval is 108, so a spawn lands 864 world pixels ahead. It
          // reaches the floor of 64 (512 ahead) after 128 passes.
          if (spawnInterval < 64)
            spawnInterval = 64;
        }

        if (enemies[id].hit > 0)
        {
          // hitTime counts the hit animation. Past 63 the slot is respawned, the same as an
          // enemy that leaves the screen.
          enemies[id].hitTime += (tickDelta << 1);

          // Hit animation finished
          if (enemies[id].hitTime > 63)
          {
            // Kill enemy
            spawnEnemy(id);
            destroyCount++;
            enemiesPassed++;

            // Shorten spawn interval
            spawnInterval = 128 - (enemiesPassed>>1);
            if (spawnInterval < 64)
              spawnInterval = 64;
          }
        }
        else if (gameState == STATE_RUNNING)
        {
          // Collide with bullets
          if (enemies[id].type != ENEMY_TYPE_BONUS)
          {
            for (int j=0;j<4;j++)
            {
              // A live bullet hits when its point lies inside the enemy box, widened by 8 to the
              // left and top. boxWidth and boxHeight hold the box size set in spawnEnemy.
              if
              (
                player.bulletX[j] > 0 &&
                player.bulletX[j] > enemies[id].x-8 &&
                player.bulletX[j] <
                  enemies[id].x+enemies[id].boxWidth &&
                player.bulletY[j] > enemies[id].y-8 &&
                player.bulletY[j] <
                  enemies[id].y+enemies[id].boxHeight
              )
              {
                if (player.soundMode > 0)
                {
                  hurtSound.play();
                }

                // Every bullet inside the box in the same pass scores and restarts hitTime.
                enemies[id].hit = 1;

                enemies[id].hitTime = 0;

                player.bulletX[j] = -32;
                player.bulletY[j] = -32;

                // Type 5 never reaches this line because bonuses skip the bullet test.
                player.score += (enemies[id].type<<3);
              }
            }
          }

          // Player box is 32x20 from x2,y2. The enemy box is trimmed by 8 on the right and 12 at
          // the bottom.
          if
          (
            player.falling == 0 &&
            x2+32 > enemies[id].x &&
            x2 < enemies[id].x + enemies[id].boxWidth - 8 &&
            y2+20 > enemies[id].y &&
            y2 <
              enemies[id].y + enemies[id].boxHeight - 12
          )
          {
            // Collide with player
            if (enemies[id].type == ENEMY_TYPE_BONUS)
            {
              // Score
              if (player.soundMode > 0)
              {
                selectSound.play();
              }

              enemies[id].hit = 1;

              // Starting at 64 makes the next update see hitTime above 63 and respawn the bonus
              // at once. Type 5 is never drawn in the hit branch.
              enemies[id].hitTime = 64;

              player.score += 100;
            }
            else
            {
              if (player.soundMode > 0)
              {
                hurtSound.play();
              }

              if (player.vibrationMode == 1)
              {
                Device.vibrate(100);
              }

              // Starting the fall stops player control in updateGame. The fall ends in DYING once
              // fallTime passes 63.
              player.falling = 1;
              player.fallTime = 0;
            }
          }
        }
      }
    }

    // Masked with &7 when used, so only the low three bits matter.
    enemyRotation += destroyCount;
  }

  void drawClouds(Graphics g)
  {
    int offset;
    int y;

    // Clouds scroll at twice the scroll speed and wrap every 128 pixels, using two copies. They
    // move down by about player.y/4 as the player descends, while the sky rises.
    offset = (player.scrollX<<1)&127;
    y = 72 + (player.y>>1) - (player.y >> 2);

    cloudImage.draw
    (
      g,
      super.originX - offset,
      super.originY + y
    );

    cloudImage.draw
    (
      g,
      super.originX + 128 - offset,
      super.originY + y
    );
  }

  /**
   * Resets slot id to a fresh enemy placed spawnInterval*8 world pixels ahead of the scroll, with
   * a type, height and collision box taken from SPAWN_PATTERN.
   */
  void spawnEnemy ( int id )
  {
    int rnd;

    // Pick enemy type from the spawn pattern, avoiding the previous slot's type
    rnd = SPAWN_PATTERN[spawnIndex++&0x3f]&3;

    // A zero in the low two bits gives a bonus. Otherwise a second entry gives type 1..4.
    if (rnd > 0)
    {
      rnd = (SPAWN_PATTERN[spawnIndex++&0x3f]&3)+1;

      // ((id-1)+enemyCount)&7 wraps slot 0 to slot 7, which relies on enemyCount being 8.
      if (rnd == enemies[((id-1)+enemyCount)&7].type)
      {
        // (rnd&3)+1 steps to the next type in the cycle 1→2→3→4→1, so neighbouring slots never
        // share a bird type.
        rnd = (rnd&3)+1;
      }
    }
    else
    {
      rnd = ENEMY_TYPE_BONUS;
    }

    // At spawnInterval 128 this is 1024 ahead of the scroll, and at 64 it is 512 ahead.
    enemies[id].worldX = (short)(player.scrollX + (spawnInterval<<3));
    enemies[id].x = -64;
    enemies[id].y = -64;

    enemies[id].fontIndex = 1;
    enemies[id].layerIndex = 0;

    enemies[id].type = (byte)(rnd);
    // Entries are stored as bytes and doubled, giving a baseY within 2..78 for the values in the
    // table.
    enemies[id].baseY = (short)
      (SPAWN_PATTERN[spawnIndex++&0x3f]<<1);

    if (rnd == 1)
    {
      enemies[id].boxWidth = 24;
      enemies[id].boxHeight = 16;
    }

    if (rnd == 2)
    {
      enemies[id].boxWidth = 24;
      enemies[id].boxHeight = 16;
    }

    if (rnd == 3)
    {
      enemies[id].boxWidth = 24;
      enemies[id].boxHeight = 16;
    }

    if (rnd == ENEMY_TYPE_BIG_BIRD)
    {
      enemies[id].boxWidth = 32;
      enemies[id].boxHeight = 32;
    }

    if (rnd == ENEMY_TYPE_BONUS)
    {
      enemies[id].boxWidth = 16;
      enemies[id].boxHeight = 16;
    }

    // hit and hitTime are zeroed so a reused slot does not carry over a previous hit.
    enemies[id].frame = 0;

    enemies[id].hit = 0;
    enemies[id].hitTime = 0;

    // active above 0 marks the slot as in use for drawing and updates.
    enemies[id].active = 1;
  }
}
