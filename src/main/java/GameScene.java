/*
 * Runs the menu screens. It fills each page with widgets, sets margins for each page mode, gives
 * the buttons one shared width, handles a few menu commands, and paints backgrounds, bars, scroll
 * arrows and captions. In free mode, layoutItems builds five drifting sprites once, updateSprites
 * moves them each frame and paintBackground draws them, so the sprite array exists only after
 * layoutItems has run. The ui.pageMode value set by fillPage and others picks the branch in both
 * layoutItems and the paint methods. checkBonus sets hasBonus, and the painters read it to decide
 * whether the bar is drawn.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScene
{
	private static int frameCount;
	/**
	 * Set through setLevel and read by getLevel; SceneController copies it into MapState.level
	 * when a game starts.
	 */
	private static int level;
	/**
	 * Within this class it only ever changes from false to true, in checkBonus.
	 */
	protected static boolean hasBonus = false;
	// each row: x, y, sprite index, horizontal speed, vertical speed
	private static int[][] sprites;
	/**
	 * Zero means the sprite array has not been built yet; layoutItems uses this as its one-time
	 * set-up test.
	 */
	private static int spriteType = 0;
	/**
	 * Maps a sprite's index (column 2 of its row) to the image number passed to drawImage, so
	 * sprite indices must stay below three.
	 */
	private static int[] spriteColors = {
		8, 9, 10
	};

	/**
	 * Respawns sprite i with a random x, offset half a sprite width from the left within a band
	 * two sprite widths narrower than the screen, and a random small horizontal speed. It then
	 * chooses at random whether the sprite enters falling from the top or rising from the bottom.
	 */
	private static void initSprite(int i)
	{
		sprites[i][0] = Rand.next(SpriteResources.screenWidth - 2 * SpriteResources.getSpriteWidth(8))
				+ SpriteResources.getSpriteWidth(8) / 2;
		sprites[i][3] = Rand.next(3) - 1;
		if(Rand.next(2) == 1)
		{
			// The sprite starts just above the top edge, one pixel of it inside the screen, and
			// falls; the else branch starts it on the last row of the screen and rises.
			sprites[i][1] = 1 - SpriteResources.getSpriteHeight(8);
			sprites[i][4] = 1;
		}
		else
		{
			sprites[i][1] = SpriteResources.screenHeight - 1;
			sprites[i][4] = -1;
		}
		sprites[i][2] = Rand.next(spriteType);
	}

	public static void setLevel(int menuId)
	{
		level = menuId;
	}

	public static int getLevel()
	{
		return level;
	}

	/**
	 * Returns 0..n-1 with n capped at Game.levelCount, or null when total is zero or
	 * negative, so callers may pass null on to OptionList.
	 */
	private static int[] makeIndexArray(int total)
	{
		if(total <= 0)
		{
			return null;
		}
		// For example, a total of 7 with levelCount 5 gives {0,1,2,3,4}.
		int limit = Math.min(total, Game.levelCount);
		int[] indices = new int[limit];
		for(int i = 0; i < limit; i++)
		{
			indices[i] = i;
		}
		return indices;
	}

	/**
	 * Moves each free-mode sprite by its speeds. A sprite that has left the screen is not moved
	 * but waits for respawn, and only one is respawned per call, so several sprites leaving
	 * together come back over successive frames.
	 */
	public static void updateSprites(GameView context)
	{
		if(Game.isFreeMode)
		{
			frameCount++;
			boolean respawned = false;
			int spriteHeight = SpriteResources.getSpriteHeight(8);
			int spriteWidth = SpriteResources.getSpriteWidth(8);
			for(int i = 0; i < sprites.length; i++)
			{
				// sprites that left the screen are respawned, at most one per frame
				if(sprites[i][1] <= -spriteHeight || sprites[i][1] >= SpriteResources.screenHeight)
				{
					if(!respawned)
					{
						initSprite(i);
						respawned = true;
					}
					continue;
				}
				sprites[i][0] += sprites[i][3];
				sprites[i][1] += sprites[i][4];
				// Hitting the left edge reverses the horizontal speed and adds 1, so -2 becomes 3;
				// at the right edge 2 becomes -3. This pushes the sprite back inward harder than
				// it arrived.
				if(sprites[i][0] < 0)
				{
					sprites[i][3] = -sprites[i][3] + 1;
				}
				else if(sprites[i][0] > SpriteResources.screenWidth - spriteWidth)
				{
					sprites[i][3] = -sprites[i][3] - 1;
				}
				// Random drift of the horizontal speed. When it leaves -4..4 it is halved by
				// integer division (5 becomes 2, -5 becomes -2), and the vertical speed grows by
				// one in its current direction. Vertical speed starts at plus or minus one and
				// never reaches zero, so sprites gradually cross the screen faster.
				if(Rand.next(4) > 2)
				{
					sprites[i][3] += Rand.next(3) - 1;
					if(sprites[i][3] > 4 || sprites[i][3] < -4)
					{
						sprites[i][3] = sprites[i][3] / 2;
						if(sprites[i][4] > 0)
						{
							sprites[i][4]++;
						}
						else
						{
							sprites[i][4]--;
						}
					}
				}
			}
		}
	}

	/**
	 * Ui.prepareView runs before any page-specific widgets are inserted; unknown page ids leave
	 * the prepared view as it is.
	 */
	public static void fillPage(GameView ui, int pageId)
	{
		Ui.prepareView(ui);
		switch(pageId)
		{
			case 0:
			{
				// When needsRedraw is set, it is consumed and the current sound is kept; otherwise
				// sound entry 1 becomes current.
				if(!Game.needsRedraw)
				{
					SoundRegistry.setCurrent(1);
				}
				else
				{
					Game.needsRedraw = false;
				}
				if(SaveData.hasSettingsFile())
				{
					((Button)ui.getItem(0)).setCommand(16399);
				}
				else
				{
					((Button)ui.getItem(0)).setCommand(16402);
				}
				return;
			}
			case 12:
			{
				int maxIndex;
				// With no finished levels, the page shows text 89 in mode 1. Otherwise it shows a
				// full-screen list (mode 7) of indices 0..finished-1, capped at levelCount.
				if((maxIndex = Game.getFinishedCount()) == 0)
				{
					ui.pageMode = 1;
					ui.insertItem(new TextWidget(89, (byte)0), 0);
					return;
				}
				ui.pageMode = 7;
				int[] indices = makeIndexArray(maxIndex);
				ui.insertItem(new OptionList(-1, -1, 0, true, indices, 0), 0);
				return;
			}
			case 4:
			{
				HG.handleCommand(4100, 0);
				return;
			}
			case 19:
			{
				// A space goes in at position 1, then one button per grid size at positions 2
				// onward, each labelled with that size's piece count.
				ui.insertItem(new SpaceItem(SpriteResources.getFontHeight(1) / 2), 1);
				for(int i = 0; i < Game.getGridSizeCount(); i++)
				{
					int levelNumber = Game.getPieceCount(i);
					Button item = new Button("" + levelNumber, 2, i, 3);
					ui.insertItem(item, i + 2);
				}
				return;
			}
			case 18:
			{
				// Offers the finished levels plus the next one. With 3 of 10 finished, the list
				// holds 0..3 with MapState.level preselected; with all finished it holds
				// 0..levelCount-1 and preselects 0. The list's command depends on whether more
				// than one grid size exists.
				int levelCount = Game.getFinishedCount();
				int mode = MapState.level;
				if(levelCount < Game.levelCount)
				{
					levelCount++;
				}
				else
				{
					mode = 0;
				}
				int[] modes = makeIndexArray(levelCount);
				OptionList selector = null;
				if(Game.getGridSizeCount() > 1)
				{
					selector = new OptionList(104, 20499, 0, false, modes, mode);
				}
				else
				{
					selector = new OptionList(104, 2, 0, false, modes, mode);
				}
				ui.insertItem(selector, 0);
				return;
			}
			case 13:
			{
				boolean hasHighScore = SaveData.hasStoredData();
				int bestLevel = SaveData.getFirstValue();
				int funStars = SaveData.getSecondValue();
				int timeMillis = SaveData.getThirdValue();
				if(!hasHighScore)
				{
					ui.insertItem(new TextWidget(65, (byte)0), 0);
					return;
				}
				ui.leftCommand = 20494;
				ui.leftIcon = 3;
				// Splits the stored milliseconds into h:mm:ss, or m:ss when under an hour. For
				// 3725000: 3725 s gives seconds 5, 62 min gives minutes 2, hours 1, shown as
				// "1:02:05". For 125000 it shows "2:05".
				int seconds = (timeMillis /= 1000) % 60;
				int minutes = (timeMillis /= 60) % 60;
				int hours = timeMillis / 60;
				final int[] labelTextIds = {
					100, 98, 105
				};
				String[] valueStrings = {
					"" + bestLevel, "" + funStars,
            "" + (hours > 0 ? (hours + ":") : "") + (hours > 0 && minutes < 10 ? "0" : "") + minutes + ':'
                + (seconds < 10 ? "0" : "") + seconds
				};
				// Each row takes three positions (label, value, then a SpaceItem of 10), except
				// the last row, which has no spacer, so positions 0..7 are filled.
				for(int i = 0; i < 3; i++)
				{
					ui.insertItem(new TextWidget(StringTable.getString(labelTextIds[i]) + ":", 1), 0 + i * 3);
					ui.insertItem(new TextWidget(valueStrings[i], 1), 1 + i * 3);
					if(i != 2)
					{
						ui.insertItem(new SpaceItem(10), 2 + i * 3);
					}
				}
				return;
			}
			case 9:
			{
				ui.insertItem(new TextWidget(new StringBuffer().append("(c) ")
				    .append("17-02-2010 12:04:24".substring(6, 10)).toString()), 0);
				ui.insertItem(new TextWidget(HG.instance.getAppProperty("MIDlet-Version")), 3);
				String tag;
				if((tag = StringTable.getString(56)) != null && tag.length() > 0)
				{
					ui.addItem(new SpaceItem(20));
					ui.addItem(new TextWidget(tag));
				}
				return;
			}
			case 3:
			{
				// The options page: command 4099 restores the settings as they were here.
				HG.backupSave();
				return;
			}
			case 1:
			{
				SoundRegistry.setCurrent(2);
				return;
			}
			case 23:
			{
				// A full-screen list holding only the current map level.
				ui.pageMode = 7;
				int[] levels = new int[1];
				levels[0] = MapState.level;
				ui.insertItem(new OptionList(-1, 4101, 0, false, levels, 0), 0);
				return;
			}
		}
	}

	public static int getSpacing()
	{
		// For example, a screen height of 208 gives 6.
		return SpriteResources.screenHeight / 32;
	}

	public static int getMaxMargin()
	{
		return Math.max(SpriteResources.getSpriteHeight(5), SpriteResources.getSpriteHeight(4));
	}

	/**
	 * Returns its argument unchanged. As a side effect it sets hasBonus when a list box width is
	 * known and the screen is wider than the box, plus two widths of sprite 1, plus twice the
	 * argument. Width 176, box 120, sprite width 10 and extra 3 give 176 > 146, so it is set.
	 */
	public static int checkBonus(int extra)
	{
		int result = extra;
		if(OptionList.boxWidth != -1
				&& SpriteResources.screenWidth > OptionList.boxWidth + 2 * SpriteResources.getSpriteWidth(1)
						+ result + extra)
		{
			hasBonus = true;
		}
		return result;
	}

	public static void layoutItems(GameView ui)
	{
		// The set-up runs once. Each sprite then gets a random y across the whole screen, so the
		// first frame shows them scattered instead of all at the edges.
		if(spriteType == 0 && Game.isFreeMode)
		{
			// Three sprite indices are used, matching the three entries of spriteColors.
			spriteType = 3;
			sprites = new int[5][5];
			for(int i = 0; i < sprites.length; i++)
			{
				initSprite(i);
				sprites[i][1] = Rand.next(SpriteResources.screenHeight);
			}
		}
		switch(ui.pageMode)
		{
			case 3:
			{
				// A dialog inset by 1/8 of the width and 1/4 of the height. On a short screen
				// where sprite 13 exists and eight of its heights don't fit, the vertical margins
				// centre four heights instead, but never go below 1/8 of the height. Height 160
				// with sprite height 25 gives max(30, 20) = 30.
				ui.leftMargin = ui.rightMargin = SpriteResources.screenWidth / 8;
				ui.topMargin = ui.bottomMargin = SpriteResources.screenHeight / 4;
				if(SpriteResources.hasSprite13()
						&& SpriteResources.screenHeight < 8 * SpriteResources.getSpriteHeight(13))
				{
					int top = 4 * SpriteResources.getSpriteHeight(13);
					ui.topMargin = ui.bottomMargin = Math.max((SpriteResources.screenHeight - top) / 2, SpriteResources.screenHeight / 8);
				}
				ui.enabled = false;
				break;
			}
			case 4:
			{
				ui.leftMargin = ui.rightMargin = SpriteResources.getSpriteHeight(5) / 2;
				ui.topMargin = SpriteResources.getFontHeight(0) + 10;
				ui.bottomMargin = SpriteResources.getSpriteHeight(5);
				ui.rightMargin += SpriteResources.getSpriteWidth(5);
				break;
			}
			case 5:
			{
				ui.rightMargin = SpriteResources.screenWidth / 48;
				ui.bottomMargin = getMaxMargin();
				// The left margin equals the right one; the call also updates hasBonus for the
				// painters.
				ui.leftMargin = checkBonus(ui.rightMargin);
				ui.topMargin = SpriteResources.screenHeight / 32;
				break;
			}
			case 7:
			{
				ui.rightMargin = 0;
				ui.leftMargin = 0;
				ui.bottomMargin = 0;
				ui.topMargin = 0;
				break;
			}
			default:
			{
				ui.leftMargin = ui.rightMargin = SpriteResources.getSpriteWidth(5) / 3;
				ui.rightMargin += SpriteResources.getSpriteWidth(5);
				ui.topMargin = SpriteResources.getFontHeight(0) + 10;
				// Page 0 replaces the top margin with a small one. Pages 0 and 2 then add room for
				// sprite 11, which paintByState draws at the top of those same pages.
				if(ui.pageId == 0)
				{
					ui.topMargin = SpriteResources.screenHeight / 64;
				}
				if(ui.pageId == 0 || ui.pageId == 2)
				{
					ui.topMargin += SpriteResources.getSpriteHeight(11);
				}
				ui.bottomMargin = SpriteResources.getSpriteHeight(5);
				// Outside hard mode the left margin is first widened by sprite 1's width, and the
				// max below then carries that width to both sides.
				if(!Game.isHardMode)
				{
					ui.leftMargin += SpriteResources.getSpriteWidth(1);
				}
				// Both margins become the larger value; mode 6 takes rightMargin instead of leftMargin.
				ui.leftMargin = Math.max(ui.leftMargin, ui.rightMargin);
				if(ui.pageMode != 6)
				{
					ui.rightMargin = ui.leftMargin;
				}
				else
				{
					ui.leftMargin = ui.rightMargin;
				}
				ui.bottomMargin = Math.max(ui.bottomMargin, SpriteResources.getSpriteHeight(4));
			}
		}
	}

	/**
	 * Mode 3 pages first distribute spare space. Then every Button gets fixedWidth set to the
	 * widest button's width, capped at viewWidth; widths 60 and 80 in a view of 70 both become 70.
	 */
	public static void syncItemHeights(GameView ui)
	{
		switch(ui.pageMode)
		{
			case 3:
			{
				ui.distributeSpare(2);
				break;
			}
		}
		int maxWidth = 0;
		int count = 0;
		// Sized for all items, but only the first count slots hold Buttons.
		Button[] menuItems = new Button[ui.getItemCount()];
		for(int i = 0; i < ui.getItemCount(); i++)
		{
			Widget item;
			if((item = ui.getItem(i)) instanceof Button)
			{
				menuItems[count] = (Button)item;
				maxWidth = Math.max(maxWidth, menuItems[count].getWidth());
				count++;
			}
		}
		int minWidth = Math.min(maxWidth, ui.viewWidth);
		for(int i = 0; i < count; i++)
		{
			Button item = menuItems[i];
			item.fixedWidth = minWidth;
		}
	}

	public static void handleCommand(int command, int argument)
	{
		switch(command)
		{
			case 12:
			{
				HG.setLevel(2);
				return;
			}
			case 13:
			{
				SaveData.createStore();
				HG.popScreen();
				HG.sendKey(0);
				HG.sendKey(13);
				return;
			}
			case 7:
			{
				HG.sendKey(18);
				return;
			}
			case 14:
			{
				// The chosen board colour is stored in save slot 10 and flushed. The shadow is
				// refreshed only when tiles are loaded, and then command 4101 is dispatched.
				Game.boardColor = argument;
				HG.writeSave(10, argument);
				HG.flushSave();
				if(MapState.tilesLoaded)
				{
					MapState.updateShadow(true);
				}
				HG.handleCommand(4101, 0);
				break;
			}
		}
	}

	/**
	 * Sprites off screen are skipped by the same test updateSprites uses for respawn, so sprites
	 * waiting to be respawned are not drawn.
	 */
	public static void paintBackground(Graphics g)
	{
		g.setColor(SpriteResources.getPaletteColor(9));
		g.fillRect(0, 0, SpriteResources.screenWidth, SpriteResources.screenHeight);
		if(Game.isFreeMode)
		{
			int spriteHeight = SpriteResources.getSpriteHeight(8);
			for(int i = 0; i < sprites.length; i++)
			{
				if(sprites[i][1] <= -spriteHeight || sprites[i][1] >= SpriteResources.screenHeight)
				{
					continue;
				}
				SpriteResources.drawImage(g, sprites[i][0], sprites[i][1], spriteColors[sprites[i][2]]);
			}
		}
	}

	public static void paintBar(Graphics g)
	{
		SpriteResources.drawImage(g, 0, SpriteResources.screenHeight, 1);
	}

	public static void paintScrollArrows(Graphics g, boolean leftPoint, boolean rightPoint)
	{
		// Tiles sprite 2 along the bottom between the arrow images. With width 176 and arrow
		// widths 12 and 14, the strip starts at 12 and spans 176-12-14+1 = 151.
		SpriteResources.drawRepeatedSprite(g, leftPoint ? SpriteResources.getSpriteWidth(4) : 0, SpriteResources.screenHeight,
				SpriteResources.screenWidth - (leftPoint ? SpriteResources.getSpriteWidth(4) : 0) - (rightPoint ? SpriteResources.getSpriteWidth(3) : 0)
						+ 1, 2);
		if(leftPoint)
		{
			SpriteResources.drawImage(g, 0, SpriteResources.screenHeight, 4);
		}
		if(rightPoint)
		{
			SpriteResources.drawImage(g, SpriteResources.screenWidth, SpriteResources.screenHeight, 3);
		}
	}

	public static void paintByState(Graphics g, GameView ui)
	{
		// Mode 5 draws the bar only when hasBonus is set, modes 4 and 7 draw the background only,
		// and all other modes draw the full chrome.
		switch(ui.pageMode)
		{
			case 5:
			{
				paintBackground(g);
				if(hasBonus)
				{
					paintBar(g);
				}
				if(HG.currentScreen() == ui)
				{
					paintScrollArrows(g, ui.leftCommand != -1, ui.rightCommand != -1);
				}
				break;
			}
			case 4:
			{
				paintBackground(g);
				break;
			}
			case 7:
			{
				paintBackground(g);
				break;
			}
			default:
			{
				paintBackground(g);
				paintBar(g);
				if(HG.currentScreen() == ui)
				{
					paintScrollArrows(g, ui.leftCommand != -1, ui.rightCommand != -1);
				}
				if(ui.pageId == 0 || ui.pageId == 2)
				{
					// Sprite 11 is drawn at the centre of the top edge, and sprite 12 is tiled
					// inward from each side. Width 176 with sprite 11 at 60 gives right = 116, so
					// 58 pixels are tiled from 0 and from 118.
					int left = SpriteResources.screenWidth / 2;
					int right = SpriteResources.screenWidth - SpriteResources.getSpriteWidth(11);
					SpriteResources.drawRepeatedSprite(g, 0, 0, right / 2, 12);
					SpriteResources.drawRepeatedSprite(g, SpriteResources.screenWidth - right / 2, 0, right / 2, 12);
					SpriteResources.drawImage(g, left, 0, 11);
				}
			}
		}
	}

	public static void paintOverlay(Graphics g, GameView ui)
	{
		if(ui.getCaption() != null)
		{
			// The caption band sits directly above the view and is one font-0 height plus 10 tall,
			// the same height layoutItems reserves as the top margin.
			ui.paintCaption(g, ui.viewTop - SpriteResources.getFontHeight(0) - 10, SpriteResources.screenWidth,
					SpriteResources.getFontHeight(0) + 10, SpriteResources.getPaletteColor(10),
					SpriteResources.getPaletteColor(11));
		}
		switch(ui.pageMode)
		{
			case 3:
			{
				g.setColor(8421504);
				SpriteResources.drawStripes(g, 0, 0, SpriteResources.screenWidth, SpriteResources.screenHeight);
				// The frame padding is at most half of sprite 7 and never more than the view's
				// offset from the screen edge, so the border starts at or after the screen edge.
				int spacingX = Math.min(ui.viewLeft, SpriteResources.getSpriteWidth(7) / 2);
				int spacingY = Math.min(ui.viewTop, SpriteResources.getSpriteHeight(7) / 2);
				SpriteResources.drawFrameBorder(g, ui.viewLeft - spacingX, ui.viewTop - spacingY, ui.viewWidth + (spacingX << 1),
						ui.viewHeight + (spacingY << 1), 7);
				paintScrollArrows(g, ui.leftCommand != -1, ui.rightCommand != -1);
			}
		}
		// The widgets are painted last, so they appear over the stripes and frame.
		ui.paint(g);
	}

	/**
	 * Scroll indicators use frames of sprite 5 at the right edge: frame 5 below the view's
	 * vertical centre when canScrollUp is set, frame 4 above it when canScrollDown is set.
	 */
	private static void paintRightIndicators(Graphics g, GameView ui)
	{
		int spacing = SpriteResources.getSpriteHeight(5) / 4;
		if(ui.canScrollUp)
		{
			SpriteResources.drawSprite(g,
					SpriteResources.screenWidth - spacing - SpriteResources.getSpriteWidth(5),
					ui.viewTop + ui.viewHeight / 2 + spacing + SpriteResources.getSpriteHeight(5), 5, 5);
		}
		if(ui.canScrollDown)
		{
			SpriteResources.drawSprite(g,
					SpriteResources.screenWidth - spacing - SpriteResources.getSpriteWidth(5),
					ui.viewTop + ui.viewHeight / 2 - spacing, 5, 4);
		}
	}

	/**
	 * Soft-key icons in the bottom corners; a command of -1 means no key, and then no icon is
	 * drawn.
	 */
	private static void paintSideIndicators(Graphics g, GameView ui)
	{
		int paddingY;
		int paddingX = paddingY = SpriteResources.getSpriteWidth(5) / 3;
		if(ui.leftCommand != -1)
		{
			SpriteResources.drawSprite(g, paddingX + 1, -1 + SpriteResources.screenHeight, 5, ui.leftIcon);
		}
		if(ui.rightCommand != -1)
		{
			SpriteResources.drawSprite(g, SpriteResources.screenWidth - SpriteResources.getSpriteWidth(5) - 1 - paddingY,
					SpriteResources.screenHeight - 1, 5, ui.rightIcon);
		}
	}

	public static void paintLayer(Graphics g, GameView ui)
	{
		SpriteResources.resetClip(g);
		switch(ui.pageMode)
		{
			case 3:
			case 4:
			{
				paintRightIndicators(g, ui);
				paintSideIndicators(g, ui);
				break;
			}
			default:
			{
				paintRightIndicators(g, ui);
				paintSideIndicators(g, ui);
			}
		}
	}

	/**
	 * Builds the 11-byte default settings: index 8 is -1, indices 1 and 6 are 1, index 10 is 35,
	 * and the rest are zero because new arrays start at zero.
	 */
	public static byte[] defaultConfig()
	{
		byte[] config;
		(config = new byte[11])[8] = -1;
		config[6] = 1;
		config[7] = 0;
		config[1] = 1;
		config[2] = 0;
		config[0] = 0;
		config[10] = 35;
		config[9] = 0;
		return config;
	}
}
