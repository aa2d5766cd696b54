/*
 * Holds the per-state hooks of the game loop, with the state number taken from HG.getLevel.
 * updateState advances play each tick, setupState and cleanupState run when a state is entered or
 * left, onEvent and onKey route input, and paintState draws the matching screen. The fade, help
 * and loading painters are kept here too. All of these share game state through MapState, Game and
 * Clock.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SceneController
{
	private static int tickCount = 0;

	public static void updateState()
	{
		// State 4 falls through into state 3, so it checks for completion and then advances the
		// clock by 100 like state 3. State 2 deals one step per tick; state 7 counts ticks that
		// paintState passes to drawTitle.
		switch(HG.getLevel())
		{
			case 4:
			{
				MapState.checkComplete();
			}
			case 3:
			{
				Clock.time += 100;
				return;
			}
			case 2:
			{
				MapState.dealNext();
				if(MapState.dealDone)
				{
					MapState.checkComplete();
				}
				return;
			}
			case 7:
			{
				tickCount++;
				return;
			}
			case 1:
			case 0:
			{
				return;
			}
		}
	}

	public static void startGame()
	{
		HG.pushScreen(new GameView(2));
	}

	/**
	 * Step 0 loads sprite flags, level data, the board colour from save slot 10 and the finished
	 * count; step 1 resets the UI. The result is -1 for every step.
	 */
	public static int handleLoadStep(int step)
	{
		switch(step)
		{
			case 1:
			{
				Ui.reset();
				break;
			}
			case 0:
			{
				SpriteResources.updateSpriteFlags(1, true);
				SpriteResources.updateSpriteFlags(2, true);
				SpriteResources.updateSpriteFlags(4, true);
				Game.loadLevelData();
				Game.boardColor = HG.readSave(10);
				MapState.finishedCount = Game.getFinishedCount();
				break;
			}
		}
		return -1;
	}

	public static void setupState(int scene)
	{
		switch(scene)
		{
			case 2:
			{
				MapState.startDeal();
				// Centres the board; a 176-wide screen with a 160-wide board gives originX 8.
				MapState.originX = (SpriteResources.screenWidth - Game.boardWidth) / 2;
				MapState.originY = (SpriteResources.screenHeight - Game.boardHeight) / 2;
				MapState.wideLayout = false;
				break;
			}
			case 1:
			{
				SoundRegistry.setCurrent(2);
				MapState.loadLevel(true);
				HG.setLevel(3);
				break;
			}
			case 7:
			{
				tickCount = 0;
				MapState.originX = (SpriteResources.screenWidth - Game.boardWidth) / 2;
				MapState.originY = (SpriteResources.screenHeight - Game.boardHeight) / 2;
				MapState.wideLayout = false;
				SoundRegistry.playEntry(9);
				break;
			}
			case 6:
			{
				SoundRegistry.setCurrent(2);
				SaveData.readSettings();
				MapState.loadLevel(false);
				// Resumes whichever scene was saved, after reading the settings and loading the
				// level without a fresh start.
				HG.setLevel(Game.savedScene);
				break;
			}
		}
	}

	public static void cleanupState(int state)
	{
		switch(state)
		{
			case 1:
			{
				MapState.state = 4;
				break;
			}
			case 7:
			{
				MapState.tiles = null;
				MapState.midTiles = null;
				MapState.wideTiles = null;
				break;
			}
		}
	}

	public static void onEvent(int event, int param)
	{
		switch(event)
		{
			case 2:
			{
				MapState.selectedIndex = param;
				MapState.level = GameScene.getLevel();
				Clock.setTime(0);
				HG.startFade(12289);
				break;
			}
			// Event 5 saves the settings and then falls through to event 4, which flushes the save
			// and sends key 0.
			case 5:
			{
				SaveData.writeSettings();
			}
			case 4:
			{
				HG.flushSave();
				HG.sendKey(0);
				break;
			}
			case 16:
			{
				HG.writeSave(4, 0);
				HG.writeSave(5, 0);
				HG.currentScreen().openPage(0);
				break;
			}
			case 15:
			{
				HG.writeSave(0, 0);
				// When save slots 4 and 5 are both zero, slot 4 is set to 50 before page 0 reopens
				// and sound entry 0 plays.
				if(HG.readSave(4) == 0
						&& HG.readSave(5) == 0)
				{
					HG.writeSave(4, 50);
				}
				HG.currentScreen().openPage(0);
				SoundRegistry.stopAll();
				SoundRegistry.playEntry(0);
				break;
			}
			case 3:
			{
				HG.startFade(12294);
				break;
			}
		}
	}

	public static boolean onKey(int key, boolean pressed)
	{
		boolean handled = false;
		switch(HG.getLevel())
		{
			case 7:
			{
				switch(key)
				{
					case 7:
					{
						// Read before the screens change. When it was true, page 22 is pushed on
						// top of the new page 0.
						boolean unlocked = Game.levelUnlocked;
						HG.popScreen();
						HG.pushScreen(new GameView(0));
						HG.sendKey(18);
						if(unlocked)
						{
							HG.pushScreen(new GameView(22));
						}
						break;
					}
				}
				break;
			}
			case 4:
			case 3:
			{
				handled = MapState.handleKey(key, pressed);
				break;
			}
			case 0:
			{
				switch(key)
				{
					case 8:
					{
						HG.sendKey(1);
						break;
					}
				}
				break;
			}
		}
		return handled;
	}

	public static boolean resetTimer()
	{
		MapState.delay = 0;
		return true;
	}

	// a matching code unlocks all but the last two levels
	public static void checkCode(long input)
	{
		if(input == 1148754259 && Game.levelCount > 2)
		{
			HG.writeSave(9, Game.levelCount - 2);
			MapState.finishedCount = Game.levelCount - 2;
		}
	}

	public static void paintState(Graphics g)
	{
		switch(HG.getLevel())
		{
			case 0:
			case 1:
			{
				SpriteResources.fillScreen(g, SpriteResources.getPaletteColor(29));
				g.setClip(0, 0, SpriteResources.screenWidth, SpriteResources.screenHeight);
				break;
			}
			case 2:
			{
				GameScene.paintBackground(g);
				GameScene.checkBonus(0);
				int margin = GameScene.getMaxMargin();
				// For example, spacing 6 and margin 20 give -4, so the board is drawn at y -2.
				int listBaseline = GameScene.getSpacing() - margin / 2;
				if(GameScene.hasBonus)
				{
					GameScene.paintBar(g);
				}
				GameScene.paintScrollArrows(g, false, false);
				MapState.drawBoard(g, 0, listBaseline / 2);
				if(MapState.wideLayout)
				{
					MapState.drawDeck(g);
				}
				break;
			}
			case 3:
			{
				SpriteResources.fillScreen(g, SpriteResources.getPaletteColor(29));
				if(MapState.tilesLoaded)
				{
					MapState.draw(g);
					MapState.drawDeck(g);
					SpriteResources.drawText(g, 2, 1, StringTable.getString(92), 1, 20, 1,
							SpriteResources.getPaletteColor(27), 0);
					Game.drawArrows(g);
					Clock.paint(g);
				}
				else
				{
					paintLoading(g, 2, 0);
				}
				break;
			}
			case 4:
			{
				SpriteResources.fillScreen(g, SpriteResources.getPaletteColor(29));
				if(MapState.tilesLoaded)
				{
					MapState.draw(g);
					MapState.drawCursor(g);
					Game.drawHighlight(g);
					if(MapState.wideLayout)
					{
						MapState.drawDeck(g);
					}
					switch(MapState.state)
					{
						case 1:
						{
							SpriteResources.drawText(g, 2, 1, StringTable.getString(27), 1, 20, 1,
									SpriteResources.getPaletteColor(27),
									SpriteResources.getPaletteColor(28));
							break;
						}
						case 3:
						{
							SpriteResources.drawText(g, 2, 1, StringTable.getString(92), 1, 20, 1,
									SpriteResources.getPaletteColor(27),
									SpriteResources.getPaletteColor(28));
							break;
						}
					}
					Game.drawArrows(g);
					Clock.paint(g);
				}
				else
				{
					paintLoading(g, 2, 0);
				}
				break;
			}
			case 7:
			{
				GameScene.paintBackground(g);
				GameScene.checkBonus(0);
				int margin = GameScene.getMaxMargin();
				int listBaseline = GameScene.getSpacing() - margin / 2;
				if(GameScene.hasBonus)
				{
					GameScene.paintBar(g);
				}
				GameScene.paintScrollArrows(g, true, false);
				MapState.drawBoard(g, 0, listBaseline / 2);
				// The title is drawn with the tick count except when the saved scene is 2.
				if(Game.savedScene != 2)
				{
					Game.drawTitle(g, tickCount, listBaseline / 2);
				}
				Game.drawArrows(g);
				break;
			}
		}
	}

	public static int getFadeDuration(int unused)
	{
		return 20;
	}

	public static void paintFade(Graphics g, int y, int timer, int duration)
	{
		g.setColor(0);
		if(timer == duration)
		{
			g.fillRect(0, 0, SpriteResources.screenWidth, SpriteResources.screenHeight);
			return;
		}
		// Each bar covers half the screen times timer/duration in height; with a height of 208
		// and 1 of 4 each bar is 26. Equal values black out the whole screen, and that early
		// return also avoids dividing by zero when both are 0.
		int barHeight = timer == 0 ? 0 : SpriteResources.screenHeight * timer / duration / 2;
		g.fillRect(0, 0, SpriteResources.screenWidth, barHeight);
		g.fillRect(0, SpriteResources.screenHeight - barHeight, SpriteResources.screenWidth, barHeight);
	}

	public static void paintHelp(Graphics g)
	{
		g.setColor(SpriteResources.getPaletteColor(9));
		g.fillRect(0, 0, SpriteResources.screenWidth, SpriteResources.screenHeight);
		// Joins strings 90 and 91 with the key description, separated by blank lines, and wraps
		// the result to the screen width minus 10.
		String[] lines = StringTable.wrap(new StringBuffer().append(StringTable.getString(90)).append('\n')
		    .append('\n')
		    .append(new StringBuffer().append(StringTable.getString(91)).append(' ')
		        .append(TileFlags.describeKeys(3, -1)).append('\n').append('\n').toString()).toString(), SpriteResources.getFont(1),
				SpriteResources.screenWidth - 10);
		int lineCount = lines.length;
		int headerHeight = SpriteResources.getSpriteHeight(11);
		int available = SpriteResources.screenHeight - headerHeight;
		int h = SpriteResources.getFontHeight(1);
		int step = SpriteResources.getFontHeight(1);
		// lines are drawn bottom-up, centred in the area below the header
		int y = headerHeight + (available + (lineCount - 1) * h) / 2;
		// Five lines of height 12 in 160 pixels of space start at the header plus 104 for the last
		// line and move up 12 for each earlier line.
		int i = lineCount;
		while(--i >= 0)
		{
			SpriteResources.drawText(g, SpriteResources.screenWidth / 2, y, lines[i], 1, 3, 0,
					SpriteResources.getPaletteColor(14), SpriteResources.getPaletteColor(15));
			y -= step;
		}
	}

	public static void paintLoading(Graphics g, int mode, int percent)
	{
		// The bar spans two thirds of the width and is centred; on a 176-wide screen it is 117
		// wide, so 50 percent fills 58 pixels.
		int loadW = (SpriteResources.screenWidth << 1) / 3;
		int loadX = (SpriteResources.screenWidth - loadW) / 2;
		int loadY = 0;
		int loadH = 5;
		percent = loadW * percent / 100;
		switch(mode)
		{
			default:
			{
				SpriteResources.fillScreen(g, SpriteResources.getPaletteColor(29));
				int y = SpriteResources.getFontHeight(1);
				y = (SpriteResources.screenHeight + y / 2) / 2;
				String str = StringTable.getString(81);
				SpriteResources.drawText(g, SpriteResources.screenWidth / 2, y, str, 1, 17, 0,
						SpriteResources.getPaletteColor(27), SpriteResources.getPaletteColor(28));
				break;
			}
			case 1:
			{
				break;
			}
			case 0:
			{
				// Mode 0 shows the splash image on white with the progress bar 10 pixels below it.
				// An exception while drawing the text is ignored, so the logo and bar still show.
				Image logoImage = HG.getSplashImage();
				SpriteResources.fillScreen(g, 16777215);
				g.drawImage(logoImage, SpriteResources.screenWidth / 2, SpriteResources.screenHeight / 2, 3);
				loadY = (SpriteResources.screenHeight + logoImage.getHeight()) / 2 + 10;
				g.setColor(6916527);
				g.drawRect(loadX - 2, loadY - 2, loadW + 3, loadH + 3);
				g.fillRect(loadX, loadY, percent, loadH);
				try
				{
					String str = StringTable.getString(81);
					SpriteResources.drawText(g, SpriteResources.screenWidth / 2, loadY + loadH + 5, str, 1, 17, 0,
							6916527, 6916527);
				}
				catch(Exception ex)
				{}
				break;
			}
		}
	}
}
