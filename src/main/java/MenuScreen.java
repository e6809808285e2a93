import javax.microedition.lcdui.Graphics;

import engine.core.BaseScreen;
import engine.core.Bitmap;
import engine.core.Device;
import engine.core.IndexedImage;
import engine.core.Resources;
import engine.core.Sound;

/**
 * Menu screen set up through its public fields before loadResources runs. With optionsMode 1 it is
 * an options menu with on/off switches; otherwise it is a plain list whose last item leaves with
 * next set to null.
 */
public class MenuScreen extends BaseScreen {
	
	/* misc */
	PlayerData pd;
	HighScores hs;
	Bitmap imgBg;
	Bitmap imgMainItems;
	Bitmap imgOptionsItems;
	Bitmap imgLoading;
	Bitmap imgNoScore;
	Bitmap imgSwitch1;
	Bitmap imgSwitch0;
	Bitmap imgSwitch2;
	Bitmap imgSwitch3;
	Bitmap imgArrow;
	Bitmap imgMisc;

	/* animation */
	int animTime;
	
	/* screen layout */
	int needsClear;

	/* screen transition */
	int pendingScreenChange;

	/* sound effects */
	Sound snMusic;
	Sound snScroll;
	Sound snSelect;
	
	/* parallax background */
	Bitmap imgBackground;
	Bitmap imgFloor;
	Bitmap imgSpr1;
	Bitmap imgSpr2;
	Bitmap imgSpr3;
	IndexedImage cmBg;
	short[] bgPal;
	short[] dstPal;

	/* screen objects */
	public BaseScreen scrStart;
	public BaseScreen scrHelp;
	public BaseScreen scrOptions;
	public BaseScreen scrInfo;
	public BaseScreen scrScore;
	public BaseScreen scrMainMenu;
	
	/* screen that's displayed after this screen */
	public BaseScreen next;

	/* background image */
	public String img;
	/* menu items image (main menu) */
	public String mainItems;
	/* menu items image (options menu) */
	public String optionsItems;
	/* music data */
	public String sn;

	/* menu parameters */
	/* number of menu items */
	public int nItems;
	/* horizontal item position */
	public int itemX;
	/* vertical item position */
	public int itemY;
	/* vertical item offset */
	public int itemOffset;
	/* horizontal arrow offset */
	public int arrowOffsetX;
	/* vertical arrow offset */
	public int arrowOffsetY;
	/* 1: options menu with on/off switches */
	public int optionsMode;

	int currentItem;
	int showNoScoreMessage;

	/**
	 * Clears active first, so paint and keyPressed ignore calls while fields are being nulled.
	 * snMusic is null-checked because it only exists when music was started.
	 */
	public void releaseResources() {
		try {
			super.active = false;
			if (snMusic != null) {
				snMusic.release();
				snMusic = null;
			}
			snScroll.release();
			snSelect.release();
			snScroll = null;
			snSelect = null;
			imgBackground = null;
			imgFloor = null;
			imgSpr1 = null;
			imgSpr2 = null;
			imgSpr3 = null;
			bgPal = null;
			dstPal = null;
			cmBg = null;
			imgBg = null;
			imgLoading = null;
			imgNoScore = null;
			imgMainItems = null;
			imgOptionsItems = null;
			imgSwitch1 = null;
			imgSwitch0 = null;
			imgSwitch3 = null;
			imgSwitch2 = null;
			imgArrow = null;
			System.gc();
		} catch (Exception e) {
		}
	}

	public MenuScreen() {
		super("menu");
	}

	public void paint(Graphics g) {
		if (super.active) {
			try {
				// One tick per 32 ms. The int cast truncates, but only the low bits are used (& 31
				// and & 255).
				animTime = ((int) System.currentTimeMillis()) >> 5;
				// Set only when the canvas is wider or taller than 128. The whole canvas is filled
				// black once so the area outside the layout clip stays black.
				if (needsClear == 1) {
					g.setClip(0, 0, getWidth(), getHeight());
					g.setColor(0);
					g.fillRect(0, 0, getWidth(), getHeight());
					needsClear = 0;
				}
				g.setClip(super.clipX, super.clipY, super.clipWidth, super.clipHeight);
				// While a change is pending, the frame shows only the loading image and then
				// switches; the background is skipped.
				if (pendingScreenChange > 0) {
					imgLoading.draw(g, super.originX + 45, super.originY + 120);
					switchTo(next);
					return;
				}
				drawBackground(g);
				imgBg.draw(g, super.originX, super.originY);
				if (optionsMode == 1) {
					imgOptionsItems.draw(g, super.originX + itemX, super.originY + itemY);
					// Any level above zero other than 2 or 3 draws imgSwitch1.
					if (pd.soundMode > 0) {
						if (pd.soundMode == 3) {
							imgSwitch3.draw(g, super.originX + itemX + pd.soundSwitchX, super.originY + itemY);
						} else if (pd.soundMode == 2) {
							imgSwitch2.draw(g, super.originX + itemX + pd.soundSwitchX, super.originY + itemY);
						} else {
							imgSwitch1.draw(g, super.originX + itemX + pd.soundSwitchX, super.originY + itemY);
						}
					} else {
						imgSwitch0.draw(g, super.originX + itemX + pd.soundSwitchX, super.originY + itemY);
					}
					if (pd.vibrationMode == 2) {
						imgSwitch3.draw(g, super.originX + itemX + pd.vibrationSwitchX, super.originY + itemY + itemOffset);
					} else if (pd.vibrationMode == 1) {
						imgSwitch1.draw(g, super.originX + itemX + pd.vibrationSwitchX, super.originY + itemY + itemOffset);
					} else {
						imgSwitch0.draw(g, super.originX + itemX + pd.vibrationSwitchX, super.originY + itemY + itemOffset);
					}
				} else {
					imgMainItems.draw(g, super.originX + itemX, super.originY + itemY);
				}
				// The arrow follows the item row. With itemY 72, arrowOffsetY 0 and itemOffset 9, item 2
				// puts it at y 90.
				imgArrow.draw(g, super.originX + itemX + arrowOffsetX,
						super.originY + arrowOffsetY + itemY + currentItem * itemOffset);
				if (showNoScoreMessage == 1) {
					imgNoScore.draw(g, super.originX + 24, super.originY + 120);
				}
			} catch (Exception e) {
				System.out.println("menu: " + e.toString());
			}
		}
	}

	public void keyPressed(int keyCode) {
		if (super.active) {
			int gameAction = getGameAction(keyCode);
			/* up */
			if (gameAction == UP) {
				// Clamps at the ends and does not wrap.
				if (currentItem > 0) {
					currentItem--;
				}
				// The scroll and select sounds play only while soundMode is above zero.
				if (pd.soundMode > 0) {
					snScroll.play();
				}
				showNoScoreMessage = 0;
			}
			/* down */
			if (gameAction == DOWN) {
				if (currentItem < nItems - 1) {
					currentItem++;
				}
				if (pd.soundMode > 0) {
					snScroll.play();
				}
				showNoScoreMessage = 0;
			}
			/* fire or left soft key */
			if (gameAction == FIRE || keyCode == -6) {
				if (pd.soundMode > 0) {
					snSelect.play();
				}
				if (optionsMode == 1) {
					// In the options menu the last item goes back to scrMainMenu.
					if (currentItem == nItems - 1) {
						next = scrMainMenu;
						pendingScreenChange = 1;
					} else {
						// Cycles soundMode 0, 1, 2, 0. A value of 3 is left as it is.
						if (currentItem == 0 && pd.soundMode < 3) {
							pd.soundMode++;
							if (pd.soundMode > 2) {
								pd.soundMode = 0;
							}
						}
						// Flips vibrationMode between 0 and 1. A value of 2 is never changed here.
						if (currentItem == 1 && pd.vibrationMode < 2) {
							if (pd.vibrationMode == 0) {
								pd.vibrationMode = 1;
							} else {
								pd.vibrationMode = 0;
							}
						}
						if (currentItem == 2) {
							/* highscores */
							next = scrScore;
							pendingScreenChange = 1;
						}
						// Uploads only when lastScore is positive. Otherwise the message stays on
						// screen until the next up or down key. Upload errors are only logged.
						if (currentItem == 3) {
							if (pd.lastScore > 0) {
								try {
									hs.upload("http://scoreboard.example", pd.lastScore);
								} catch (Exception e1) {
									System.out.println("upload: " + e1.toString());
								}
							} else {
								showNoScoreMessage = 1;
							}
						}
					}
				} else {
					if (currentItem == nItems - 1) {
						next = null;
						pendingScreenChange = 1;
						return;
					}
					if (currentItem == 0) {
						// Resets these PlayerData fields before moving to scrStart.
						pd.lives = 3;
						pd.level = 0;
						pd.score = 0;
						next = scrStart;
						pendingScreenChange = 1;
					}
					if (currentItem == 1) {
						next = scrHelp;
						pendingScreenChange = 1;
					}
					if (currentItem == 2) {
						next = scrOptions;
						pendingScreenChange = 1;
					}
					if (currentItem == 3) {
						next = scrInfo;
						pendingScreenChange = 1;
					}
				}
			}
			/* star or right soft key goes back in the options menu */
			if (optionsMode == 1 && (keyCode == KEY_STAR || keyCode == -7)) {
				next = scrMainMenu;
				pendingScreenChange = 1;
			}
		}
	}

	/**
	 * The shared objects are fetched outside the try, so pd and hs are set even if loading fails.
	 * Each sheet is dropped and collected right after cropping, so only the crops stay in memory.
	 */
	public void loadResources() {
		pd = (PlayerData) getShared("playerdata");
		hs = (HighScores) getShared("highscores");
		Device.setup(0, 100);
		try {
			// next is reread and the pending change cleared on every load, so a reopened menu does
			// not leave at once.
			next = getNext();
			pendingScreenChange = 0;
			imgMisc = new Bitmap("loading.mbp");
			// The loading label is the 38x8 crop at x 0; the no-score message is the 80x8 crop at
			// x 118.
			imgLoading = imgMisc.crop(0, 0, 38, 8);
			imgNoScore = imgMisc.crop(118, 0, 80, 8);
			imgMisc = null;
			System.gc();

			imgBg = new Bitmap(img);
			// Only the item image for this mode is loaded. The other one stays null and paint
			// never draws it.
			if (optionsMode == 1) {
				imgOptionsItems = new Bitmap(optionsItems);
			} else {
				imgMainItems = new Bitmap(mainItems);
			}

			imgArrow = new Bitmap("arrow.mbp");
			imgMisc = new Bitmap("onoff.mbp");
			// Four 16x8 switch states sit side by side in one sheet.
			imgSwitch0 = imgMisc.crop(0, 0, 16, 8);
			imgSwitch1 = imgMisc.crop(16, 0, 16, 8);
			imgSwitch2 = imgMisc.crop(32, 0, 16, 8);
			imgSwitch3 = imgMisc.crop(48, 0, 16, 8);
			imgMisc = null;
			System.gc();

			cmBg = new IndexedImage("skybg.mbp");
			imgFloor = new Bitmap("floorbg.mbp");
			imgSpr3 = new Bitmap("bgspr3.mbp");
			imgSpr2 = new Bitmap("bgspr2.mbp");
			imgSpr1 = new Bitmap("bgspr1.mbp");
			// 128x80 target for the palette-rotated sky, redrawn every frame.
			imgBackground = new Bitmap(128, 80, false);
			// 256 entries, read as 16 rows of 16 colours.
			bgPal = Resources.loadPalette("skypal.pal", 256);
			dstPal = new short[256];
			System.gc();

			snScroll = new Sound("move");
			snSelect = new Sound("select");
			// Music starts only when soundMode is exactly 1 and a name is set.
			if (pd.soundMode == 1 && sn != null && sn.length() > 0) {
				snMusic = new Sound(sn);
				snMusic.play();
			}
			animTime = 0;
			currentItem = 0;
			showNoScoreMessage = 0;
			if (getWidth() > 128 || getHeight() > 128) {
				needsClear = 1;
			}
			// Set last, so any exception above leaves the screen inactive.
			super.active = true;
		} catch (Exception e) {
		}
	}

	/**
	 * scrollX runs from 0 to 255 and wraps. y is fixed at 16.
	 */
	void drawBackground(Graphics g) {
		pd.scrollX = animTime & 255;
		pd.y = 16;

		/* rotate each 16-colour row of the sky palette */
		int x = 15 - ((animTime & 31) >> 1);
		int y = 0;
		do {
			int n = y << 4;
			int i = 0;
			do {
				dstPal[n + i] = bgPal[n + ((x + i + 1) & 15)];
			} while (++i < 16);
		} while (++y < 16);
		imgBackground.render(cmBg, dstPal);
		imgBackground.draw(g, super.originX, super.originY - (pd.y >> 2));
		// Four 32-pixel floor tiles cover the 128-pixel width.
		imgFloor.draw(g, super.originX, super.originY + 80 - (pd.y >> 2));
		imgFloor.draw(g, super.originX + 32, super.originY + 80 - (pd.y >> 2));
		imgFloor.draw(g, super.originX + 64, super.originY + 80 - (pd.y >> 2));
		imgFloor.draw(g, super.originX + 96, super.originY + 80 - (pd.y >> 2));
		// Three layers move at half, full and double speed. Copies are drawn 64 or 128 apart so
		// the wrapped offset never leaves a gap. For scrollX 100 the x offsets are 50, 36 and 72.
		x = (pd.scrollX >> 1) & 63;
		// 80 + 2 - 4 = 78 with y 16.
		int a = 80 + (pd.y >> 3) - (pd.y >> 2);
		imgSpr1.draw(g, super.originX - x, super.originY + a);
		imgSpr1.draw(g, super.originX + 64 - x, super.originY + a);
		imgSpr1.draw(g, super.originX + 128 - x, super.originY + a);
		x = pd.scrollX & 63;
		a = 80;
		imgSpr2.draw(g, super.originX - x, super.originY + a);
		imgSpr2.draw(g, super.originX + 64 - x, super.originY + a);
		imgSpr2.draw(g, super.originX + 128 - x, super.originY + a);
		x = (pd.scrollX << 1) & 127;
		// 72 + 8 - 4 = 76 with y 16.
		a = 72 + (pd.y >> 1) - (pd.y >> 2);
		imgSpr3.draw(g, super.originX - x, super.originY + a);
		imgSpr3.draw(g, super.originX + 128 - x, super.originY + a);
	}

}
