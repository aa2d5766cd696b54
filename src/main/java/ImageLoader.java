import javax.microedition.lcdui.Image;

/**
 * Thread that reads the raw mask data and cuts the tile sheet into masked
 * tile images.
 */
final class ImageLoader extends Thread
{
	public final void run()
	{
		try
		{
			TileProvider sheet = null;
			String fileName;
			byte[] narrowMasks, mediumMasks, wideMasks;
			int maskRows;

			sheet = new TileSheet(MapState.level);

			// allocate the three raw data buffers
			maskRows = 5 * MapState.border + 3 * (MapState.tileH - 2 * MapState.border); 
			narrowMasks = new byte[maskRows * MapState.tileW];
			maskRows = 10 * MapState.border + 4 * (MapState.tileH - 2 * MapState.border); 
			mediumMasks = new byte[maskRows * (MapState.tileW + MapState.border)];
			maskRows = 5 * MapState.border + 1 * (MapState.tileH - 2 * MapState.border); 
			wideMasks = new byte[maskRows * (MapState.tileW + MapState.border + MapState.border)];

			fileName = "/a" + Integer.toString(MapState.tileW);
			fileName += Integer.toString(MapState.tileH);
			fileName += ".raw";

			// The buffers are published before reading because buildPatch reads them through
			// MapState.
			MapState.midTiles = narrowMasks;
			MapState.wideTiles = mediumMasks;
			MapState.tiles = wideMasks;

			// read data from file to memory
			Rand.readRawData(fileName, 0, narrowMasks, mediumMasks, wideMasks);

			/* cut raw image data to tiles */
			
			int x, y, tile, col, row;
			
			MapState.tileImages = new Image[MapState.cellCount];

			tile = y = 0;

			// Tiles are stored row-major, so the index is row * columns + column.
			for (row = 0; row < MapState.rows; ++row)
			{
				x = 0;
				for (col = 0; col < MapState.cols; ++col)
				{
					MapState.buildPatch(MapState.getTile(col, row), col, row);
					
					// The tile type's offset in border steps moves the crop origin up and left
					// of the tile's grid position.
					MapState.tileImages[tile] = sheet.cropMasked((x) - (MapState.getSourceX(MapState.getTile(col, row)) * MapState.border),
												  (y) - (MapState.getSourceY(MapState.getTile(col, row)) * MapState.border),
												  MapState.patchW, MapState.patchH, MapState.mask);
					++tile;
					x += MapState.tileW;
				}
				y += MapState.tileH;
			}
		}
		catch (Throwable e)
		{
			
		}

		// This block runs even after a failure, so readiness is always signalled and some tile
		// images may be null.
		MapState.mask = null;
		Game.prepareHighlight();
		MapState.tilesLoaded = true;
		MapState.active = true;
	}
}
