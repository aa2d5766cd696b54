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
			TileProvider ts = null;
			String fileName;
			byte[] numTiles, startHeight, endHeight;
			int masks;

			ts = new TileSheet(MapState.tileSheetId);

			// allocate the three raw data buffers
			masks = 5 * MapState.offsetUnit + 3 * (MapState.tileHeight - 2 * MapState.offsetUnit); 
			numTiles = new byte[masks * MapState.tileWidth];
			masks = 10 * MapState.offsetUnit + 4 * (MapState.tileHeight - 2 * MapState.offsetUnit); 
			startHeight = new byte[masks * (MapState.tileWidth + MapState.offsetUnit)];
			masks = 5 * MapState.offsetUnit + 1 * (MapState.tileHeight - 2 * MapState.offsetUnit); 
			endHeight = new byte[masks * (MapState.tileWidth + MapState.offsetUnit + MapState.offsetUnit)];

			fileName = "/a" + Integer.toString(MapState.tileWidth);
			fileName += Integer.toString(MapState.tileHeight);
			fileName += ".raw";

			// The buffers are published before reading because prepareMask reads them through
			// MapState.
			MapState.narrowMasks = numTiles;
			MapState.mediumMasks = startHeight;
			MapState.wideMasks = endHeight;

			// read data from file to memory
			Rand.readRawData(fileName, 0, numTiles, startHeight, endHeight);

			/* cut raw image data to tiles */
			
			int pos_x, pos_y, tile, i, i_x;
			
			MapState.tileImages = new Image[MapState.tileCount];

			tile = pos_y = 0;

			// Tiles are stored row-major, so the index is row * columns + column.
			for (i_x = 0; i_x < MapState.rows; ++i_x)
			{
				pos_x = 0;
				for (i = 0; i < MapState.columns; ++i)
				{
					Math.min(StageRenderer.boardWidth - pos_x, MapState.clipWidth);
					Math.min(StageRenderer.boardHeight - pos_y, MapState.clipHeight);
					
					MapState.prepareMask(MapState.getTileType(i, i_x), i, i_x);
					
					// The tile type's offset in offsetUnit steps moves the crop origin up and left
					// of the tile's grid position.
					MapState.tileImages[tile] = ts.cropMasked((pos_x) - (MapState.getOffsetX(MapState.getTileType(i, i_x)) * MapState.offsetUnit),
												  (pos_y) - (MapState.getOffsetY(MapState.getTileType(i, i_x)) * MapState.offsetUnit),
												  MapState.cropWidth, MapState.cropHeight, MapState.mask);
					++tile;
					pos_x += MapState.tileWidth;
				}
				pos_y += MapState.tileHeight;
			}
		}
		catch (Throwable e)
		{
			
		}

		// This block runs even after a failure, so readiness is always signalled and some tile
		// images may be null.
		MapState.mask = null;
		StageRenderer.prepareHighlight();
		MapState.tilesLoaded = true;
		MapState.setReady(true);
	}
}
