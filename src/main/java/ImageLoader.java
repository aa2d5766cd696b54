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

			ts = new TileSheet(MapState.level);

			// allocate the three raw data buffers
			masks = 5 * MapState.border + 3 * (MapState.tileH - 2 * MapState.border); 
			numTiles = new byte[masks * MapState.tileW];
			masks = 10 * MapState.border + 4 * (MapState.tileH - 2 * MapState.border); 
			startHeight = new byte[masks * (MapState.tileW + MapState.border)];
			masks = 5 * MapState.border + 1 * (MapState.tileH - 2 * MapState.border); 
			endHeight = new byte[masks * (MapState.tileW + MapState.border + MapState.border)];

			fileName = "/a" + Integer.toString(MapState.tileW);
			fileName += Integer.toString(MapState.tileH);
			fileName += ".raw";

			// The buffers are published before reading because buildPatch reads them through
			// MapState.
			MapState.midTiles = numTiles;
			MapState.wideTiles = startHeight;
			MapState.tiles = endHeight;

			// read data from file to memory
			Rand.readRawData(fileName, 0, numTiles, startHeight, endHeight);

			/* cut raw image data to tiles */
			
			int pos_x, pos_y, tile, i, i_x;
			
			MapState.tileImages = new Image[MapState.cellCount];

			tile = pos_y = 0;

			// Tiles are stored row-major, so the index is row * columns + column.
			for (i_x = 0; i_x < MapState.rows; ++i_x)
			{
				pos_x = 0;
				for (i = 0; i < MapState.cols; ++i)
				{
					Math.min(Game.boardWidth - pos_x, MapState.totalW);
					Math.min(Game.boardHeight - pos_y, MapState.totalH);
					
					MapState.buildPatch(MapState.getTile(i, i_x), i, i_x);
					
					// The tile type's offset in border steps moves the crop origin up and left
					// of the tile's grid position.
					MapState.tileImages[tile] = ts.cropMasked((pos_x) - (MapState.getSourceX(MapState.getTile(i, i_x)) * MapState.border),
												  (pos_y) - (MapState.getSourceY(MapState.getTile(i, i_x)) * MapState.border),
												  MapState.patchW, MapState.patchH, MapState.mask);
					++tile;
					pos_x += MapState.tileW;
				}
				pos_y += MapState.tileH;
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
