import javax.microedition.lcdui.Graphics;

public final class GameScene
{
	private static int frameCount;
	private static int level;
	protected static boolean hasBonus = false;
	// each row: x, y, sprite index, horizontal speed, vertical speed
	private static int[][] sprites;
	private static int spriteType = 0;
	private static int[] spriteColors = {
		8, 9, 10
	};

	private static void initSprite(int i)
	{
		// X is random so the sprite starts half a width in from the left and ends at least 1.5
		// widths short of the right edge; with a screen width of 176 and a sprite width of 16 it
		// falls in 8..151.
		sprites[i][0] = Rand.next(SpriteResources.screenWidth - 2 * SpriteResources.getSpriteWidth(8))
				+ SpriteResources.getSpriteWidth(8) / 2;
		// The horizontal speed starts at -1, 0 or 1.
		sprites[i][3] = Rand.next(3) - 1;
		if(Rand.next(2) == 1)
		{
			// The sprite starts just above the top edge, one pixel of it inside the screen, and
			// falls; the else branch starts it on the bottom edge and rises.
			sprites[i][1] = 1 - SpriteResources.getSpriteHeight(8);
			sprites[i][4] = 1;
		}
		else
		{
			sprites[i][1] = SpriteResources.screenHeight;
			sprites[i][4] = -1;
		}
		// The sprite index is below spriteType, so spriteType must stay within
		// spriteColors.length; with spriteType 0 the call is Rand.next(0).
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
	 * Returns 0..n-1 with n capped at StageRenderer.levelCount, or null when total is zero or
	 * negative, so callers may pass null on to OptionList.
	 */
	private static int[] makeIndexArray(int total)
	{
		if(total <= 0)
		{
			return null;
		}
		int limit = Math.min(total, StageRenderer.levelCount);
		int[] indices = new int[limit];
		for(int i = 0; i < limit; i++)
		{
			indices[i] = i;
		}
		return indices;
	}

	public static void updateSprites(GameView context)
	{
		if(StageRenderer.isFreeMode)
		{
			// Only free mode moves sprites; elsewhere the array may not exist, because layoutItems
			// only creates it in free mode.
			frameCount++;
			boolean respawned = false;
			int spriteHeight = SpriteResources.getSpriteHeight(8);
			int spriteWidth = SpriteResources.getSpriteWidth(8);
			for(int i = 0; i < sprites.length; i++)
			{
				// sprites that left the screen are respawned, at most one per frame
				if(sprites[i][1] <= -spriteHeight || sprites[i][1] >= SpriteResources.screenHeight)
				{
					// Respawning at most one sprite per frame spreads new sprites out over time so
					// they don't all appear together.
					if(!respawned)
					{
						initSprite(i);
						respawned = true;
					}
					continue;
				}
				sprites[i][0] += sprites[i][3];
				sprites[i][1] += sprites[i][4];
				// The bounce flips the horizontal speed and adds one more unit away from the edge,
				// so a sprite with speed 0 still leaves the edge.
				if(sprites[i][0] < 0)
				{
					sprites[i][3] = -sprites[i][3] + 1;
				}
				else if(sprites[i][0] > SpriteResources.screenWidth - spriteWidth)
				{
					sprites[i][3] = -sprites[i][3] - 1;
				}
				// A one-in-four chance per frame to nudge the horizontal speed by -1, 0 or +1.
				if(Rand.next(4) > 2)
				{
					sprites[i][3] += Rand.next(3) - 1;
					// Past ±4 the horizontal speed is halved and the vertical speed grows one step
					// in its own direction, so drift turns into faster vertical travel.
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

	public static void handleCommand(GameView ui, int menuCommand)
	{
		Ui.prepareView(ui);
		switch(menuCommand)
		{
			case 0:
			{
				// A pending redraw skips the sound switch once and clears the flag.
				if(!StageRenderer.needsRedraw)
				{
					SoundRegistry.setCurrent(1);
				}
				else
				{
					StageRenderer.needsRedraw = false;
				}
				// The first item's action depends on whether a settings file exists.
				if(SaveData.hasSettingsFile())
				{
					((MenuItem)ui.getItem(0)).setAction(16399);
				}
				else
				{
					((MenuItem)ui.getItem(0)).setAction(16402);
				}
				return;
			}
			case 12:
			{
				int maxIndex;
				// With no stage reached, only a text item is shown; otherwise the list offers
				// stages 0..maxIndex-1.
				if((maxIndex = StageRenderer.getStageIndex()) == 0)
				{
					ui.mode = 1;
					ui.addItem(new TextWidget(89, (byte)0), 0);
					return;
				}
				ui.mode = 7;
				int[] indices = makeIndexArray(maxIndex);
				ui.addItem(new OptionList(-1, -1, 0, true, indices, 0), 0);
				return;
			}
			case 4:
			{
				HG.quit();
				return;
			}
			case 19:
			{
				ui.addItem(new SpaceItem(SpriteResources.getFontHeight(1) / 2), 1);
				for(int i = 0; i < StageRenderer.getLevelCount(); i++)
				{
					int levelNumber = StageRenderer.getLevelId(i);
					MenuItem item = new MenuItem("" + levelNumber, 2, i, 3);
					ui.addItem(item, i + 2);
				}
				return;
			}
			case 18:
			{
				int levelCount = StageRenderer.getStageIndex();
				int mode = MapState.currentLevel;
				// The preselected entry moves forward one when a level was just unlocked.
				if(StageRenderer.levelUnlocked)
				{
					mode++;
				}
				// One more stage becomes selectable while fewer than levelCount are open; when all
				// are open the selection goes back to 0.
				if(levelCount < StageRenderer.levelCount)
				{
					levelCount++;
				}
				else
				{
					mode = 0;
				}
				int[] modes = makeIndexArray(levelCount);
				OptionList selector = null;
				if(StageRenderer.getLevelCount() > 1)
				{
					selector = new OptionList(104, 20499, 0, false, modes, mode);
				}
				else
				{
					selector = new OptionList(104, 2, 0, false, modes, mode);
				}
				ui.addItem(selector, 0);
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
					ui.addItem(new TextWidget(65, (byte)0), 0);
					return;
				}
				ui.leftKey = 20494;
				ui.leftIcon = 3;
				// The stored time is in milliseconds; 3,723,000 ms gives 1:02:03, and under an
				// hour the result is "m:ss" with the minutes not padded.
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
				// Each row takes three slots (label, value, spacer); the last row has no spacer.
				for(int i = 0; i < 3; i++)
				{
					ui.addItem(new TextWidget(StringTable.getString(labelTextIds[i]) + ":", 1), 0 + i * 3);
					ui.addItem(new TextWidget(valueStrings[i], 1), 1 + i * 3);
					if(i != 2)
					{
						ui.addItem(new SpaceItem(10), 2 + i * 3);
					}
				}
				return;
			}
			case 9:
			{
				ui.addItem(new TextWidget(new StringBuffer().append("(c) ")
				    .append("17-02-2010 12:04:24".substring(6, 10)).toString()), 0);
				ui.addItem(new TextWidget(HG.midlet.getAppProperty("MIDlet-Version")), 3);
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
				return;
			}
			case 1:
			{
				SoundRegistry.setCurrent(2);
				return;
			}
			case 23:
			{
				ui.mode = 7;
				int[] levels = new int[1];
				levels[0] = MapState.currentLevel;
				ui.addItem(new OptionList(-1, 4101, 0, false, levels, 0), 0);
				return;
			}
		}
	}

	public static int getSpacing()
	{
		return SpriteResources.screenHeight / 32;
	}

	public static int getMaxMargin()
	{
		return Math.max(SpriteResources.getSpriteHeight(5), SpriteResources.getSpriteHeight(4));
	}

	/**
	 * The result is always the argument. hasBonus is only ever set to true here and is never
	 * cleared. Note that the argument is counted twice in the width test.
	 */
	public static int checkBonus(int extra)
	{
		int result = extra;
		if(OptionList.labelWidth != -1
				&& SpriteResources.screenWidth > OptionList.labelWidth + 2 * SpriteResources.getSpriteWidth(1)
						+ result + extra)
		{
			hasBonus = true;
		}
		return result;
	}

	public static void layoutItems(GameView ui)
	{
		if(spriteType == 0 && StageRenderer.isFreeMode)
		{
			// The second assignment overrides the first, so three sprite indices are used,
			// matching the three entries of spriteColors.
			spriteType = 1;
			spriteType = 3;
			sprites = new int[5][5];
			for(int i = 0; i < sprites.length; i++)
			{
				initSprite(i);
				// A random starting Y makes the first sprites spread over the screen instead of
				// all entering from the edges.
				sprites[i][1] = Rand.next(SpriteResources.screenHeight);
			}
		}
		switch(ui.mode)
		{
			case 3:
			{
				ui.w = ui.h2 = SpriteResources.screenWidth / 8;
				ui.top = ui.height = SpriteResources.screenHeight / 4;
				if(SpriteResources.hasSprite13()
						&& SpriteResources.screenHeight < 8 * SpriteResources.getSpriteHeight(13))
				{
					int top = 4 * SpriteResources.getSpriteHeight(13);
					ui.top = ui.height = Math.max((SpriteResources.screenHeight - top) / 2, SpriteResources.screenHeight / 8);
				}
				ui.softKeysVisible = false;
				break;
			}
			case 4:
			{
				ui.w = ui.h2 = SpriteResources.getSpriteHeight(5) / 2;
				ui.top = SpriteResources.getFontHeight(0) + 10;
				ui.height = SpriteResources.getSpriteHeight(5);
				ui.h2 += SpriteResources.getSpriteWidth(5);
				break;
			}
			case 5:
			{
				ui.h2 = SpriteResources.screenWidth / 48;
				ui.height = getMaxMargin();
				ui.w = checkBonus(ui.h2);
				ui.top = SpriteResources.screenHeight / 32;
				break;
			}
			case 7:
			{
				ui.h2 = 0;
				ui.w = 0;
				ui.height = 0;
				ui.top = 0;
				break;
			}
			default:
			{
				ui.w = ui.h2 = SpriteResources.getSpriteWidth(5) / 3;
				ui.h2 += SpriteResources.getSpriteWidth(5);
				ui.top = SpriteResources.getFontHeight(0) + 10;
				if(ui.kind == 0)
				{
					ui.top = SpriteResources.screenHeight / 64;
				}
				if(ui.kind == 0 || ui.kind == 2)
				{
					ui.top += SpriteResources.getSpriteHeight(11);
				}
				ui.height = SpriteResources.getSpriteHeight(5);
				if(!StageRenderer.isHardMode)
				{
					ui.w += SpriteResources.getSpriteWidth(1);
				}
				// Both margins become the larger value; mode 6 takes h2 instead of w.
				ui.w = Math.max(ui.w, ui.h2);
				if(ui.mode != 6)
				{
					ui.h2 = ui.w;
				}
				else
				{
					ui.w = ui.h2;
				}
				ui.height = Math.max(ui.height, SpriteResources.getSpriteHeight(4));
			}
		}
	}

	public static void syncItemHeights(GameView ui)
	{
		switch(ui.mode)
		{
			case 3:
			{
				ui.setLayout(2);
				break;
			}
		}
		int maxWidth = 0;
		int count = 0;
		MenuItem[] menuItems = new MenuItem[ui.getItemCount()];
		for(int i = 0; i < ui.getItemCount(); i++)
		{
			Widget item;
			if((item = ui.getItem(i)) instanceof MenuItem)
			{
				menuItems[count] = (MenuItem)item;
				maxWidth = Math.max(maxWidth, menuItems[count].getWidth());
				count++;
			}
		}
		// Every menu item gets the same minimum width, the widest item capped at the content
		// width, so the entries line up.
		int minWidth = Math.min(maxWidth, ui.contentWidth);
		for(int i = 0; i < count; i++)
		{
			MenuItem item = menuItems[i];
			int v = minWidth;
			item.minWidth = minWidth;
		}
	}

	public static void handleKey(int keyCode, int keyboardCode)
	{
		switch(keyCode)
		{
			case 12:
			{
				HG.setState(2);
				return;
			}
			case 13:
			{
				SaveData.createStore();
				HG.popView();
				HG.sendCommand(0);
				HG.sendCommand(13);
				return;
			}
			case 7:
			{
				HG.sendCommand(18);
				return;
			}
			case 14:
			{
				StageRenderer.pendingCount = keyboardCode;
				HG.setSetting(10, keyboardCode);
				HG.refresh();
				if(MapState.overlayShown)
				{
					MapState.setOverlay(true);
				}
				HG.postEvent(4101, 0);
				break;
			}
		}
	}

	public static void paintBackground(Graphics g)
	{
		g.setColor(SpriteResources.getPaletteColor(9));
		g.fillRect(0, 0, SpriteResources.screenWidth, SpriteResources.screenHeight);
		if(StageRenderer.isFreeMode)
		{
			int spriteHeight = SpriteResources.getSpriteHeight(8);
			for(int i = 0; i < sprites.length; i++)
			{
				if(sprites[i][1] <= -spriteHeight || sprites[i][1] >= SpriteResources.screenHeight)
				{
					continue;
				}
				// The stored index picks a colour entry; drawing passes that entry, not the index
				// itself.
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
		// The strip spans the width not used by the end caps, plus one pixel so there is no gap.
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
		switch(ui.mode)
		{
			case 5:
			{
				paintBackground(g);
				if(hasBonus)
				{
					paintBar(g);
				}
				if(HG.currentView() == ui)
				{
					paintScrollArrows(g, ui.leftKey != -1, ui.rightKey != -1);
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
				if(HG.currentView() == ui)
				{
					paintScrollArrows(g, ui.leftKey != -1, ui.rightKey != -1);
				}
				if(ui.kind == 0 || ui.kind == 2)
				{
					int left = SpriteResources.screenWidth / 2;
					int right = SpriteResources.screenWidth - SpriteResources.getSpriteWidth(11);
					// Two strips of half the remaining width each are drawn from both edges, with
					// sprite 11 drawn at the centre.
					SpriteResources.drawRepeatedSprite(g, 0, 0, right / 2, 12);
					SpriteResources.drawRepeatedSprite(g, SpriteResources.screenWidth - right / 2, 0, right / 2, 12);
					SpriteResources.drawImage(g, left, 0, 11);
				}
			}
		}
	}

	public static void paintOverlay(Graphics g, GameView ui)
	{
		String title;
		if((title = ui.getTitle()) != null)
		{
			ui.drawLabel(g, ui.contentY - SpriteResources.getFontHeight(0) - 10, SpriteResources.screenWidth,
					SpriteResources.getFontHeight(0) + 10, SpriteResources.getPaletteColor(10),
					SpriteResources.getPaletteColor(11));
		}
		switch(ui.mode)
		{
			case 3:
			{
				g.setColor(8421504);
				SpriteResources.drawStripes(g, 0, 0, SpriteResources.screenWidth, SpriteResources.screenHeight);
				int spacingX = Math.min(ui.contentX, SpriteResources.getSpriteWidth(7) / 2);
				int spacingY = Math.min(ui.contentY, SpriteResources.getSpriteHeight(7) / 2);
				SpriteResources.drawFrameBorder(g, ui.contentX - spacingX, ui.contentY - spacingY, ui.contentWidth + (spacingX << 1),
						ui.contentHeight + (spacingY << 1), 7);
				paintScrollArrows(g, ui.leftKey != -1, ui.rightKey != -1);
			}
		}
		ui.paintContent(g);
	}

	private static void paintRightIndicators(Graphics g, GameView ui)
	{
		int spacing = SpriteResources.getSpriteHeight(5) / 4;
		if(ui.hasUp)
		{
			SpriteResources.drawSprite(g,
					SpriteResources.screenWidth - spacing - SpriteResources.getSpriteWidth(5),
					ui.contentY + ui.contentHeight / 2 + spacing + SpriteResources.getSpriteHeight(5), 5, 5);
		}
		if(ui.hasDown)
		{
			SpriteResources.drawSprite(g,
					SpriteResources.screenWidth - spacing - SpriteResources.getSpriteWidth(5),
					ui.contentY + ui.contentHeight / 2 - spacing, 5, 4);
		}
	}

	private static void paintSideIndicators(Graphics g, GameView ui)
	{
		int paddingY;
		int paddingX = paddingY = SpriteResources.getSpriteWidth(5) / 3;
		if(ui.leftKey != -1)
		{
			SpriteResources.drawSprite(g, paddingX + 1, -1 + SpriteResources.screenHeight, 5, ui.leftIcon);
		}
		if(ui.rightKey != -1)
		{
			SpriteResources.drawSprite(g, SpriteResources.screenWidth - SpriteResources.getSpriteWidth(5) - 1 - paddingY,
					SpriteResources.screenHeight - 1, 5, ui.rightIcon);
		}
	}

	public static void paintLayer(Graphics g, GameView ui)
	{
		SpriteResources.resetClip(g);
		switch(ui.mode)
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
	 * Default settings; bytes that are not set stay 0.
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
