import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The pictures, the grid sizes and the player's progress through the pictures, with the marks
 * the play and win screens draw over the board.
 */
public final class Game
{
	public static int boardWidth;
	public static int boardHeight;
	public static int levelCount; // pictures /p00, /p01, ...

	/**
	 * tileW, tileH and border of each grid size; both tile sides divide the board.
	 */
	public static int[][] cellData = { { 40, 40, 8 }, { 32, 30, 6 }, { 20, 20, 4 } };

	public static boolean levelUnlocked;
	public static int savedScene; // the scene to return to
	public static int boardColor;  // board colour: the first of its four palette entries
	public static int cursorFrame;  // frame of the cursor sprite

	public static int highlightCount;
	public static boolean hasHighlight;

	public static boolean isFreeMode;
	public static boolean isHardMode;
	public static boolean needsRedraw;

	/**
	 * Counts the pictures and takes the board size from the first one.
	 */
	public static void loadLevelData()
	{
		InputStream stream;
		levelCount = 0;
		try
		{
			// Counts /p00, /p01, ... up to the first missing resource; a failure while reading
			// stops the count where it stands.
			while ((stream = Rand.openResource("/p" + (levelCount < 10 ? "0" : "") + levelCount)) != null)
			{
				// Only the first picture is decoded; the rest are just opened and closed, so the
				// board size comes from /p00 alone.
				if (levelCount == 0)
				{
					Image picture = Image.createImage(stream);
					boardWidth = picture.getWidth();
					boardHeight = picture.getHeight();
				}
				stream.close();
				levelCount++;
			}
		}
		catch (Exception e)
		{
		}
	}

	public static int getGridSizeCount()
	{
		return cellData.length;
	}

	/**
	 * The number of pieces of grid size i.
	 */
	public static int getPieceCount(int i)
	{
		// Whole tiles only: a 240 by 320 board with 40 by 40 tiles gives 6 * 8 = 48 pieces.
		return (boardWidth / cellData[i][0]) * (boardHeight / cellData[i][1]);
	}

	/**
	 * How many pictures are finished: settings byte 9.
	 */
	public static int getFinishedCount()
	{
		return HG.readSave(9);
	}

	/**
	 * Unlocks picture n, when it is beyond those already unlocked.
	 */
	public static void unlockPicture(int n)
	{
		// The count only grows; finishing an earlier picture again changes nothing.
		if (n > getFinishedCount())
		{
			HG.writeSave(9, n);
			HG.flushSave();
			MapState.finishedCount = n;
			// True only when a further picture exists, for the win screen's blinking note.
			levelUnlocked = n < levelCount;
		}
	}

	/**
	 * Counts the pieces off their own cell once the board is full.
	 */
	public static void prepareHighlight()
	{
		highlightCount = 0;
		// No piece is counted until every cell is filled.
		if (MapState.isFull())
		{
			for (int row = 0; row < MapState.rows; row++)
			{
				for (int col = 0; col < MapState.cols; col++)
				{
					// A cell is right when it holds piece col + row * cols: with 6 columns, cell
					// (2, 1) wants piece 8.
					if (MapState.placed[col][row] != col + row * MapState.cols)
					{
						highlightCount++;
					}
				}
			}
		}
		hasHighlight = highlightCount != 0;
	}

	public static void drawHighlight(Graphics g)
	{
		if (hasHighlight)
		{
			g.setColor(SpriteResources.getPaletteColor(boardColor + 3));
			for (int row = 0; row < MapState.rows; row++)
			{
				for (int col = 0; col < MapState.cols; col++)
				{
					if (MapState.placed[col][row] != col + row * MapState.cols)
					{
						// drawRect covers w + 1 pixels, so the frame runs from pixel 1 to tileW -
						// 2 of the cell, one pixel inside each edge.
						g.drawRect(MapState.originX + col * MapState.tileW + 1, MapState.originY + row * MapState.tileH + 1,
								MapState.tileW - 3, MapState.tileH - 3);
					}
				}
			}
		}
	}

	/**
	 * The soft-key marks: the left key in play and on the win screen, the right key (the menu)
	 * in play.
	 */
	public static void drawArrows(Graphics g)
	{
		// A third of the mark's width keeps both marks off the screen's side edges.
		int padding = SpriteResources.getSpriteWidth(5) / 3;
		SpriteResources.drawSprite(g, padding + 1, SpriteResources.screenHeight - 1, 5, 0);
		// Level 7 shows only the left mark.
		if (HG.getLevel() != 7)
		{
			SpriteResources.drawSprite(g, SpriteResources.screenWidth - SpriteResources.getSpriteWidth(5) - 1 - padding,
					SpriteResources.screenHeight - 1, 5, 1);
		}
	}

	/**
	 * The win screen's text above the board, and below it, blinking, the news of a new picture.
	 */
	public static void drawTitle(Graphics g, int tick, int y)
	{
		SpriteResources.drawText(g, SpriteResources.screenWidth / 2, y + MapState.originY / 2, StringTable.getString(29), 1, 3, 1,
				SpriteResources.getPaletteColor(27), SpriteResources.getPaletteColor(28));
		// Blinks with a period of ten ticks: shown for ticks 0 to 4, hidden for 5 to 9.
		if (levelUnlocked && (tick / 5) % 2 == 0)
		{
			int bottom = MapState.originY + boardHeight;
			// Centred between the board's bottom edge and the bottom of the screen.
			SpriteResources.drawText(g, SpriteResources.screenWidth / 2, y + (bottom + SpriteResources.screenHeight) / 2,
					StringTable.getString(28), 1, 3, 1, SpriteResources.getPaletteColor(27), SpriteResources.getPaletteColor(28));
		}
	}
}
