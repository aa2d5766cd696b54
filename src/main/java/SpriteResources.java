/*
 * Reads a chunked resource file into static tables (sprite info, frame regions, frame tables,
 * colors, fonts and recolor tables), then decodes sprite images on request and draws sprites,
 * tiled frames, bars and text. loadResources must run first, since every other method indexes
 * spriteInfo, images, fonts or paletteTables. updateSpriteFlags marks sprites by setting bits in
 * their spriteInfo rows, and loadImages then drops unmarked images and decodes marked ones,
 * possibly rewriting a PNG palette first. Drawing methods cull and fill against screenWidth and
 * screenHeight, which the caller sets. The tiling helpers narrow the clip for each section and put
 * the caller's clip back between sections.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteResources
{
	/**
	 * Both start at zero and must be set before drawing: with a width of 0 and no translation,
	 * drawSpriteEx culls any sprite whose x is above 0.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	
	private static int   [] palette = null;
	private static Font  [] fonts   = null;
	/**
	 * Per font: [0] x offset and [1] y offset added by drawText, [2] extra line spacing, [3] line
	 * height once computeFontHeights has run.
	 */
	private static int   [][] fontMetrics = null;
	private static Image [] images  = null;
	
	/**
	 * Per sprite, null when absent: [0],[1] frame size set by loadImages, [2] columns, [3] rows,
	 * [4] default anchor, [5],[6] draw offset, [7] flags, [8] group mask tested by
	 * updateSpriteFlags, [9] load request bits, [10] source sprite, [11] palette code.
	 */
	private static short [][] spriteInfo = null;
	/**
	 * Stride is 7 shorts per region; the seventh is read from the file but not used by the drawing
	 * code here.
	 */
	private static short [] frameRegions = null;	//[w, h, x, y, offsetX, offsetY, ...]
        private static short [][]frameTables = null;
	/**
	 * Each table starts with a mode int that loadImages uses to pick how the rest is read.
	 */
	private static int   [][] paletteTables = null;
	
	/**
	 * A single slot, so a nested saveClip overwrites the outer one before it is restored.
	 */
	private static int savedClipX, savedClipY, savedClipWidth, savedClipHeight;
	
	public static void saveClip (Graphics g)
	{
		savedClipX = g.getClipX();
		savedClipY = g.getClipY();
		savedClipWidth = g.getClipWidth();
		savedClipHeight = g.getClipHeight();
	}
	
	public static void restoreClip (Graphics g)
	{
		g.setClip (savedClipX, savedClipY, savedClipWidth, savedClipHeight);
	}

	public static void fillScreen (Graphics g, int color)
	{
		g.setColor (color);
		g.fillRect (0, 0, screenWidth, screenHeight);
	}
	
	public static void resetClip (Graphics g)
	{
		g.setClip (0, 0, screenWidth, screenHeight);
	}
	
	/**
	 * Builds a nine-part frame from sprite 7: frame codes hold the column in the low nibble and
	 * the row in the next, so 0, 1, 2 are the top row, 16, 17, 18 the middle and 32, 33, 34 the
	 * bottom. Corners sit outside the box; edges and the center are tiled at the frame size and
	 * cut by the clip, so with a frame width of 8 and w of 20 the top edge draws at leftX, +8 and
	 * +16 and the last tile is clipped at +20.
	 */
	public static void drawFrameBorder (Graphics g, int x, int y, int w, int h, int fillColor)
	{
		int frameWidth	= spriteInfo	[7][0];
		int frameHeight = spriteInfo	[7][1];
		final int leftX = x, topY = y, rightX = x + w, bottomY = y + h;
		
		x -= frameWidth; 
		y -= frameHeight;
		
		int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();

		// top - left / left
		drawSprite	(g, x, y, 7, 0);
		// clipRect only intersects, so each section first restores the caller's clip saved above;
		// without that the strips would shrink each other to nothing. The do-while always issues
		// one draw even when h is 0, but the empty clip hides it.
		g.clipRect	(x, topY, frameWidth, h);
		int rangeY = topY;
		do
		{
			drawSprite	(g, x, rangeY, 7, 16);
		}
		while ((rangeY += frameHeight) < bottomY);
		
		// bottom - left / top - center
		g.setClip	(clipX, clipY, clipWidth, clipHeight);
		drawSprite	(g, x, bottomY, 7, 32);
		g.clipRect	(leftX, y, w, frameHeight);
		int rangeX = leftX;
		do
		{
			drawSprite	(g, rangeX, y, 7, 1);
		}
		while ((rangeX += frameWidth) < rightX);
		
		// center
		g.setClip	(clipX, clipY, clipWidth, clipHeight);
		g.clipRect	(leftX, topY, w, h);
		rangeX = leftX;
		do
		{
			rangeY = topY;
			do
			{
				drawSprite(g, rangeX, rangeY, 7, 17);
			}
			while ((rangeY += frameHeight) < bottomY);
		}
		while ((rangeX += frameWidth) < rightX);
		
		// bottom - center
		g.setClip	(clipX, clipY, clipWidth, clipHeight);
		g.clipRect	(leftX, bottomY, w, frameHeight);
		rangeX = leftX;
		do
		{
			drawSprite	(g, rangeX, bottomY, 7, 33);
		}
		while ((rangeX += frameWidth) < rightX);
		
		// top - right / right / bottom - right
		g.setClip	(clipX, clipY, clipWidth, clipHeight);
		drawSprite	(g, rightX, y = topY - frameHeight, 7, 2);
		g.clipRect	(x = rightX, topY, frameWidth, h);
		rangeY = topY;
		do
		{
			drawSprite	(g, x, rangeY, 7, 18);
		}
		while ((rangeY += frameHeight) < bottomY);
		g.setClip	(clipX, clipY, clipWidth, clipHeight);
		drawSprite	(g, x, y = bottomY, 7, 34);
	}
	
	/**
	 * Draws sprite 15 as a left cap, a tiled middle and a right cap that ends flush at x+w. With x
	 * 10, w 50 and a frame width of 8, the caps sit at 10 and 52 and the middle tiles at 18, 26,
	 * 34, 42 and 50, the last cut by the clip at 52.
	 */
	public static void drawHorizontalBar (Graphics g, int x, int y, int w, int h)
	{
		int frameWidth	= spriteInfo	[15][0];
		int rightX		= x + w;
		int leftX = rightX - frameWidth;
		x += frameWidth;
		
		int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		
		drawSprite	(g, x - frameWidth, y, 15, 0);
		// The clip spans the whole screen height, so only the horizontal range between the caps is
		// limited.
		g.clipRect	(x, 0, w - (frameWidth<<1), screenHeight);
		do
		{
			drawSprite	(g, x, y, 15, 1);
		}
		while ((x += frameWidth) < leftX);
		g.setClip	(clipX, clipY, clipWidth, clipHeight);
		drawSprite	(g, leftX, y, 15, 2);
	}
	
	/**
	 * Same layout as drawHorizontalBar but with sprite 13, with palIndex placed in the row nibble
	 * so it picks a row of the sheet; drawSpriteEx keeps only four row bits, so only values 0 to
	 * 15 give distinct rows.
	 */
	public static void drawSpriteBar (Graphics g, int x, int y, int w, int h, int palIndex)
	{
		int frameWidth	= spriteInfo	[13][0];
		int rightX		= x + w;
		int leftX = rightX - frameWidth;
		x += frameWidth;
		
		int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		
		drawSprite	(g, x - frameWidth, y, 13, (short)(0 | (palIndex << 4)));
		g.clipRect	(x, 0, w - (frameWidth<<1), screenHeight);
		do
		{
			drawSprite	(g, x, y, 13, (short)(1 | (palIndex << 4)));
		}
		while ((x += frameWidth) < leftX);
		g.setClip	(clipX, clipY, clipWidth, clipHeight);
		drawSprite	(g, leftX, y, 13, (short)(2 | (palIndex << 4)));
	}
	
	/**
	 * Draws the whole image, not a frame, repeated at steps of frame width, and the last copy is
	 * aligned to end at x+w. With w 20 and a frame width of 8, copies land at x, x+8 and x+12, the
	 * last two overlapping by 4 pixels.
	 */
	public static void drawRepeatedSprite (Graphics g, int x, int y, int w, int sprite)
	{
		final int frameWidth = spriteInfo[sprite][0];
		int rightX = x + w - frameWidth;
		
		drawImage (g, x, y, sprite);
		while ((x += frameWidth) < rightX)
		{
			drawImage (g, x, y, sprite);
		}
		drawImage (g, rightX, y, sprite);
	}

	/**
	 * Fills the box with 45-degree lines two pixels apart, running down and to the left: the first
	 * loop starts them on the top edge, the second on the right edge, and each is cut where it
	 * meets the bottom.
	 */
	public static final void drawStripes (Graphics g, final int x, final int y, final int w, final int h) 
	{
		int i,j,i2,iEnd;
		// Rounding w up to even keeps every top-edge start on an even column, so all stripes lie
		// on diagonals where the x and y offsets sum to an even number.
		i=w+(w&1); 
		while((i-=2)>=0) 
		{
			i2=i;
			j=0;
			if(i>h) 
			{
				j+=i-h;
				i2=h;
			}
			g.drawLine(x+i,y,x+j,y+i2);
		}
		
		// Addition binds tighter than &, so this adds (w+h)&1; that gives i the parity of w,
		// keeping w+i even so the right-edge stripes continue the same diagonals as the top-edge
		// ones.
		i=h+(w+h&1); 
		while((i-=2)>=0) 
		{
			iEnd=i+w;
			j=0;
			if(i+w>h) 
			{
				j+=i+w-h;
				iEnd=h;
			}
			g.drawLine(x+w,y+i,x+j,y+iEnd);
		}
	}

	/**
	 * White when no palette chunk was loaded.
	 */
	public static final int getPaletteColor (int index)	{ return (palette != null) ? palette [index] : 0xffffff; }
	public static final int getPaletteSize ()			{ return palette.length; }
	/**
	 * Mixes each 8-bit channel linearly; 0 gives start, 100 gives end, and alpha is dropped. For
	 * example start 0x000000, end 0xff0000 at 50 gives red 255*50/100 = 127, so 0x7f0000.
	 */
	public static final int blendColor (int start, int end, int percentage) 
	{
		final int r1 = (start >> 16)&0xff;
		final int g1 = (start >> 8)&0xff;
		final int b1 = start&0xff;
		final int r2 = (end >> 16)&0xff;
		final int g2 = (end >> 8)&0xff;
		final int b2 = end&0xff;
		// Integer division truncates; for percentages outside 0 to 100 a channel can leave 0 to
		// 255 and spill into its neighbour.
		return ((r1+(r2-r1)*percentage/100)<<16) | ((g1+(g2-g1)*percentage/100)<<8) | (b1+(b2-b1)*percentage/100);
    }
	
	public static Font getFont (int index)
	{
		if ((fonts != null) && (index < fonts.length) && (index >= 0))
		{
			return (Font) fonts [index];
		}
		else
		{
			return Font.getDefaultFont();
		}
	}
	
	/**
	 * Sums each character's width, so an empty string gives 0.
	 */
	public static int measureTextWidth( final String text, final Font font )
	{
		int w = 0;
		for( int i = text.length(); --i >= 0; )
		{
			w += font.charWidth( text.charAt( i ) );
		}
		return w;
	}
	
	/**
	 * Returns the stored line height, which includes the extra spacing, and falls back to the
	 * default font's height for -1 or any other index outside the table.
	 */
	public static int getFontHeight( final int fontIndex )
	{
		if ((fonts != null) && (fontIndex < fonts.length) && (fontIndex >= 0)) 
		{
			return (int)(fontMetrics [fontIndex][3]);
		} 
		else 
		{
			return Font.getDefaultFont().getHeight();
		}
	}
	
	/**
	 * A stored height of -1 (a 0xff byte) means the Font's own height is used; then the spacing is
	 * added, so height 14 with spacing 2 becomes 16. Running this twice on the same table would
	 * add the spacing again.
	 */
	private static void computeFontHeights()
	{
		for (int i=0,n=fonts.length; i<n; i++) 
		{
			if (fontMetrics[i][3] == -1) 
			{
				fontMetrics[i][3] = fonts[i].getHeight();
			}
			fontMetrics[i][3] += fontMetrics[i][2];
		}
		System.gc();
	}
	
	/**
	 * Any exception, including a short read, ends parsing quietly and keeps the tables read so
	 * far; the stream is closed either way.
	 */
	public static void loadResources (final String resourceFileName)
	{
		InputStream is = Rand.openResource (resourceFileName);
		if (is != null)
		{
			try
			{
				final DataInputStream dis = new DataInputStream(is);
				short rows;
				int w;
				
				// Both header shorts are read before the check, so the stream is always four bytes
				// in before the chunk loop starts.
				final short signature = dis.readShort();
				final short version = dis.readShort();
				// either a matching signature or a matching version is accepted
				if (signature == ('G'<<8|'T') || version == ('\05'<<8|'\01')) 
				{
					// chunks: tag, length, data; a tag of -1 ends the file
					for (int n; (n = dis.readShort()) != -1; ) 
					{
						// Known tags parse their whole body and ignore this length; only unknown
						// tags use it to skip.
						final short length = dis.readShort();
						switch (n) 
						{
							// Tags are two ASCII letters as a big-endian short, so 'A' 65 and 'N'
							// 78 give 65*256+78 = 16718.
							case 16718 : // 'AN' - animations
							{
								frameTables = new short [rows = dis.readShort()][];
								for(int i=0; i<rows; i++) 
								{
									// Each row holds two more shorts than its stored count.
									frameTables[i] = new short[w = dis.readShort()+2];
									for(int j=0; j<w; j++) 
									{
										frameTables[i][j] = dis.readShort();
								   }
							   }
							   break;
							}
						
							case 18772 : // 'IT' - image info
							{
								spriteInfo = new short [rows = dis.readShort()][];
								images = new Image[rows];
								for(int i=0; i<rows; i++) 
								{
									// A first byte of -1 leaves the row null, so that sprite
									// counts as absent everywhere.
									if ((n = dis.readByte()) == -1) 
										continue;
									
									final short flags = (short)(n<<8);
									spriteInfo[i] = new short [12];
									spriteInfo[i][7] = flags;
									// Bit 512 copies another sprite's row, which must already
									// exist, so the source needs a lower index; a null source
									// throws and stops the whole load. The copied flags are merged
									// with this row's and [10] records the source.
									if((flags & 512) != 0) 
									{	
										n = dis.readShort();
										System.arraycopy(spriteInfo [n], 0, spriteInfo[i],0, spriteInfo [i].length);
										spriteInfo[i][7] |= flags;
										spriteInfo[i][10] = (short)(n);
									}
									else 
									{
								   		spriteInfo[i][7] |= dis.readByte();
										n = dis.readByte();
										// One byte packs the grid: columns in the high nibble,
										// rows in the low, so 0x42 means 4 columns and 2 rows.
										spriteInfo[i][2] = (short)((n >> 4) & 15);
										spriteInfo[i][3] = (short)(n & 15);
										spriteInfo[i][4] = (short)dis.readByte();
										spriteInfo[i][5] = dis.readShort();
										spriteInfo[i][6] = dis.readShort();
										spriteInfo[i][8] = dis.readShort(); 
								   
								   		// Bit 256 adds a source sprite and a palette code, used by
								   		// loadImages to build a recolored image from the source's
								   		// PNG bytes.
								   		if((flags & 256) != 0) 
										{
											spriteInfo[i][10] = dis.readShort();
											spriteInfo[i][11] = (short)dis.readByte();
										}
									}
							   	}
							}
							break;
						
							case 18004 : // 'FT' - frame regions
							{
								frameRegions = new short [(rows = dis.readShort())*7];
								for(int i=0,n2; i<rows; i++) 
								{
									n2 = (i*7);
									// The file stores x, y, w, h, in that order, so they are
									// placed out of order to match the array layout; sizes are
									// unsigned 0 to 255, the offsets signed.
									frameRegions[n2+2] = (short)dis.readUnsignedByte();
									frameRegions[n2+3] = (short)dis.readUnsignedByte();
									frameRegions[n2+0] = (short)dis.readUnsignedByte();
									frameRegions[n2+1] = (short)dis.readUnsignedByte();
									frameRegions[n2+4] = (short)dis.readByte();
									frameRegions[n2+5] = (short)dis.readByte();
									frameRegions[n2+6] = (short)dis.readByte();
							   }
							}
							break;
								
							case 17231 : // 'CO' - color palette
							{
								palette = new int [rows = dis.readShort()];
								for (int i = 0; i < rows; i++)
								{
									palette [i] = dis.readInt();
							   }
							}
							break;
						
							case 17998 : // 'FN' - fonts
							{
								rows = dis.readShort();
								fonts = new Font[rows];
								fontMetrics = new int[rows][4];
								for(int i=0,style; i<rows; i++) 
								{
									if ((style = dis.readByte()) == -1)
									{
										fonts [ i ] = Font.getDefaultFont();
									}
									else
									{		
										// The masks match the MIDP Font constants: face uses 32
										// and 64, style uses bold 1, italic 2 and underlined 4,
										// size uses small 8 and large 16.
										fonts [ i ] = Font.getFont( style & 0x60, style & 0x07, style & 0x18 );
									}
									fontMetrics[i][0] = dis.readByte();
									fontMetrics[i][1] = dis.readByte();
									fontMetrics[i][2] = dis.readByte();
									fontMetrics[i][3] = dis.readByte();
								}
								computeFontHeights();
							}
							break;
						
							// Mode 1 tables hold from/to color pairs after the mode int; mode 2
							// tables hold one replacement per palette entry.
							case 20556 : // 'PL' - palettes
								paletteTables = new int [rows = dis.readShort()][];
								for(int i=0; i<rows; i++) 
								{
									paletteTables [i] = new int [w = dis.readShort()];
									for(int j=0; j<w; j++) 
									{
										paletteTables[i][j] = dis.readInt();
							   		}
								}
								break;
														
							default : 
									dis.skip(length);
									continue;
						}
				   }
			   	}
			} 
			catch (Throwable e) 
			{
			}
			finally 
			{
			   	try 
				{
			   		is.close();
				} 
				catch(Throwable e2) 
				{
			   	}
			}
		}
	}
	
	/**
	 * Sets load bit 1 on each sprite whose group mask shares a bit with flag.
	 */
	public static void updateSpriteFlags (final int flag, final boolean setFlag)
	{
		for (int i=spriteInfo.length; --i>=0; ) 
		{
			if((spriteInfo[i] != null) && ((spriteInfo[i][8] & flag) != 0)) 
			{
				int item;
				short [] si;
			   	if ((item = i) < 0 || (si = spriteInfo[i]) == null) 
				{
					continue;
			   	}
			   	// A derived sprite not yet decoded asks for its source with bit 2 and drops the
			   	// source's image, so loadImages reads the source's bytes again into its buffer for
			   	// the recolor.
			   	if(images[item] == null && (si[7] & 768) != 0 && si[10] != item) 
				{
					item = (int)si[10];
					spriteInfo[item][9] |= 2;
					images[item] = null;
			   	}
			   	si[9] |= 1;
			}
		}
	}
	
	/**
	 * Records in the image streams hold a short index, an unsigned short size and the bytes, in
	 * rising index order, so one forward pass serves all sprites and a passed record is never read
	 * back.
	 */
	public static void loadImages (final boolean videoMode)
	{
		final long CRC_MAGIC = 0xedb88320L;
		final int CHUNK_SIZE = 10240;
		short pabc = -1;
		int crcIndex, crc, src = 0, scount = 0, loadFlags, i, i2, i3, j, k, l, r, g, b, c, n, n2, rgb;
		long c1;
		
		Image img;
		short[] si;
		int[] table;
		byte[] data = null;
		byte[] pngdata = null;
		int[]  crctab = null;
		DataInputStream dis = null;
		// Any image with no load bits is released before decoding starts, to free memory first.
		for (i=0; i<images.length; i++) 
		{
			if ((si = spriteInfo[i]) != null && si[9] == 0) 
			{
				images[i] = null;
			}
		}
		System.gc();
		
		try 
		{
			// The first stream is "/i"; following ones are "/i1", "/i2" and so on.
			dis = new DataInputStream(Rand.openResource("/i"));
		   	for(i=0; i<spriteInfo.length; i++) 
			{
				if((si = spriteInfo[i]) == null) 
				{
					continue;
				}
				n = si[7];
				if((loadFlags = si[9]) != 0 && !isImageLoaded(i)) 
				{
					img = null;
					try 
					{
						if((n & 768) == 0 || si [10] == i) 
						{
							// pabc persists across sprites and only moves forward, skipping
							// records for sprites that were not requested.
							while (pabc < i) 
							{
								pabc = dis.readShort();
								scount = dis.readUnsignedShort();
								if (pabc < i) 
								{
									dis.skip (scount);
									continue;
								}
								// end marker: continue with the next image file
								if (pabc == Short.MAX_VALUE) 
								{
									try 
									{
										dis.close();
										// If the next stream can't be opened the exception is
										// swallowed, pabc stays at Short.MAX_VALUE, the loop ends
										// and no later record matches.
										dis = new DataInputStream(Rand.openResource("/i"+(++src)));
										pabc = 0;
									} catch (Exception e) {}
								}
							}
							
							if (pabc == i) 
							{	
								// The buffer only grows and starts at 10240 bytes, so it is reused
								// across records.
								if (data == null || data.length < scount) 
								{
									data = new byte[scount>CHUNK_SIZE?scount:CHUNK_SIZE];
								}
								// read may return fewer bytes than asked, so it loops until scount
								// bytes are in.
								for (j=0; j<scount; j+=dis.read(data, j, scount-j)); 
								// With only bit 2 set the bytes stay in data without being
								// decoded, for a derived sprite to recolor.
								if ((loadFlags & 1) != 0) 
								{
									img = Image.createImage(data, 0, scount);
								}
							}
						}
						
						// Bit 512 shares the source's Image object, which is only set if the
						// source was decoded earlier in this pass.
						if ((n & 512) != 0) 
						{
							img = images[si[10]];
					   	} 					
						else if((n&256) != 0 && si[11] != -1) 
						{
							// Recolors a copy of the bytes last left in data and scount, which are
							// the source's only when no other record was read after it.
							if(pngdata == null || pngdata.length < data.length) 
							{
								pngdata = new byte[data.length];
							}
							System.arraycopy(data, 0, pngdata, 0, scount);
							
							// look for the "PLTE" chunk
							for (j=0; ++j<=scount && (data[j]!=80 || data[j+1]!=76 || data[j+2]!=84 || data[j+3]!=69); ); 
							
							// j stops on the 'P' of the chunk type, or goes past scount when the
							// type is absent, and then no recolor happens.
							if (j > scount) 
							{
								j=-1;
							}
							
							if (j != -1) 
							{
								k = si[11]&0x7000;	// palette code
								n = si[11]&0x0fff;	// palette data
								
								// last byte of the palette data
								l = j+3+((data[j-4]&255)<<24|(data[j-3]&255)<<16|(data[j-2]&255)<<8|data[j-1]&255);
								// The four bytes before the type are the big-endian chunk length,
								// so l is the last palette data byte; i2 starts on the type's last
								// byte and each pass pre-increments through one RGB triple, with
								// n2 counting entries.
								for(i2=j+3,n2=0; i2<l; n2++) 
								{
									c = -1;
									r = data[++i2]&255;
									g = data[++i2]&255;
									b = data[++i2]&255;
										
									switch(k) 
									{
										case 4096: 
										{
											// Grayscale: each channel becomes the mean of the
											// three.
											final byte value = (byte)((r+g+b)/3);
											pngdata[i2-2] = value;
											pngdata[i2-1] = value;
											pngdata[i2] = value;
											break; //value
										}
										
										case 8192: 
											pngdata[i2-2] = (byte)(255-r);
											pngdata[i2-1] = (byte)(255-g);
											pngdata[i2] = (byte)(255-b); 
											break; //inverse color
										
										case 12288: 
											// Blends halfway toward a color from three 4-bit
											// nibbles; 17 scales a nibble to 0 to 255, so r 200
											// with nibble 15 gives 100 + 127 = 227.
											pngdata[i2-2] = (byte)(r/2+(17*(n>>8&15)/2));
											pngdata[i2-1] = (byte)(g/2+(17*(n>>4&15)/2));
											pngdata[i2] = (byte)(b/2+(17*(n&15)/2)); 
											break; //modulate color
										
										case 0:								
											// The low 12 bits select a recolor table; its mode int
											// picks pair lookup or per-entry replacement.
											switch((table=paletteTables[n])[0]) 
											{
												case 1: 
												{
													rgb = r<<16|g<<8|b;
													for(i3=1; i3<table.length; i3+=2) 
													{
														if(rgb == table[i3]) 
														{
															c=table[i3+1];
															break;
														}
													}
													break;
												}
												
												case 2: 
												{
													// Entry n2 takes the value at table position n2+1,
													// skipping the mode int.
													c=table[n2+1];
													break;
												}
												
												default : break;
											}
											break; //palette swap
									}
									
									if (c != -1) 
									{
										pngdata[i2-2] = (byte)(c>>16);
										pngdata[i2-1] = (byte)(c>>8);
										pngdata[i2] = (byte)c;
								 	} 
								}
								
								// Builds the standard CRC-32 table with the reflected polynomial,
								// once per call and only when a recolor needs it.
								if(crctab == null) 
								{
									crctab = new int[256];
									for(crcIndex=0; crcIndex<256; crcIndex++) 
									{
										c1 = crcIndex;
										for(i3=0; i3<8; i3++) 
										{
											if((c1 & 0x1) == 1) 
											{
												c1 = (CRC_MAGIC ^ (c1>>1));
											} 
											else 
											{
												c1 >>= 1;
											}
										}
										crctab[crcIndex] = (int)c1;
									}
								}
								
								// recompute the CRC of the modified PLTE chunk
								for(crc=-1,crcIndex=j; crcIndex<=l; crcIndex++) 
								{
									// PNG chunk CRCs cover the type and data, hence the range j to
									// l; without a matching CRC a decoder may reject the image.
									crc = (crctab[(crc^pngdata[crcIndex])&255])^(crc>>>8);
								}
								
								crc ^= 0xffffffff;
								// The new CRC overwrites the old one in the four bytes after the
								// data, big-endian.
								pngdata[l+1] = (byte)(crc>>24);
								pngdata[l+2] = (byte)(crc>>16);
								pngdata[l+3] = (byte)(crc>>8);
								pngdata[l+4] = (byte)crc;
							}
							
							// With a palette code of -1 nothing is recolored; pngdata is then not
							// refilled and holds the bytes of an earlier recolor.
							img = Image.createImage(pngdata, 0, scount);
						}
				   
					} 
					catch(Throwable e2) 
					{
				   	}
				   	
				   	if(img != null) 
					{
					   	// Frame size is image size over the grid, so a 64x32 image with 4 columns
					   	// and 2 rows gives 16x16 frames; a grid count of 0 would throw and end the
					   	// pass.
					   	spriteInfo[i][0] = (short)((img.getWidth() / spriteInfo[i][2]));
					   	spriteInfo[i][1] = (short)((img.getHeight() / spriteInfo[i][3]));
				   	}
					
				   	images[i] = img;
				}
				
			   	// The value passed runs from 33 at the first sprite to just under 66 at the last.
			   	HG.setLoadProgress (((i * 33) / images.length) + 33);
		   }
		} 
		catch(Throwable e) 
		{
		}
		finally 
		{
			try 
			{
				dis.close();
			} 
			catch(Throwable e2) 
			{
			}
		}
	}
	
	public static boolean hasSprite13 ()
	{ 
		return spriteInfo [13] != null; 
	}
	private static boolean isImageLoaded (int id) 		{ return images[id] != null; }
	public static int getSpriteWidth (int sprite)	{ return spriteInfo [sprite][0]; }
	public static int getSpriteHeight (int sprite)	{ return spriteInfo [sprite][1]; }
	
	public static int [] getImagePixels (Image img) 
	{
		// Row-major ARGB, one int per pixel, with the scan length equal to the width.
		final int argb[] = new int [img.getWidth()*img.getHeight()];
		img.getRGB (argb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		return argb;
	}
	
	/**
	 * Draws the whole image with the sprite's offset and default anchor; an unloaded image is
	 * skipped.
	 */
	public static void drawImage (Graphics g, int cx, int cy, int image) 
	{
		Image img;
		if ((img = images [image]) == null) 
		{
			return;
		}
		short[] si = spriteInfo[image];
		g.drawImage(img,cx + si[5], cy + si[6], si[4]);
	}
	
	public static void drawSprite (Graphics g, int cx, int cy, int sprite, int frame) 
	{
		drawSpriteEx(g, cx, cy, sprite, frame, 0);
	}
	
	/**
	 * Frame -1 draws nothing; with bit 16384 the low 14 bits index frameRegions, otherwise the low
	 * nibble is the column and the next nibble the row, so 0x12 with 16x16 frames reads from (32,
	 * 16).
	 */
	public static void drawSpriteEx (Graphics g, int cx, int cy, int sprite, int frame, int anchor) 
	{
		boolean w1, h1;
		
		if (sprite == -1)
		{
			return;
		}

		// Masking to 16 bits drops any high bits the caller packed into the sprite number.
		if (!isImageLoaded(sprite &= 0xffff) || (frame == -1)) 
		{
			return;
		}
		
		int frameX, frameY, frameWidth, frameHeight;
		short[] si = (short[])spriteInfo[sprite];
		int regionIndex = ((frame & 16384) == 0) ? -1 : (frame & 16383);
		
		// Anchor 0 means the sprite's stored default anchor is used.
		if (anchor == 0)
		{
			anchor = si[4];
		}
		
		if(regionIndex != -1) 
		{
			frameX = frameRegions [ regionIndex * 7 + 2 ];
			frameY = frameRegions [ regionIndex * 7 + 3 ];
			frameWidth = frameRegions [ regionIndex * 7 + 0 ];
			frameHeight = frameRegions [ regionIndex * 7 + 1 ];
			cx += frameRegions [ regionIndex * 7 + 4 ];
			cy += frameRegions [ regionIndex * 7 + 5 ];
			// A region with width 0 gives grid cell indices rather than pixels, scaled by the
			// sprite's frame size.
			if(frameWidth == 0) 
			{
				frameWidth = si[0];
				frameHeight = si[1];
				frameX *= frameWidth;
				frameY *= frameHeight;
			}
		} 
		else 
		{
			frameX = frame & 15;
			frameY = (frame >> 4) & 15;
			frameWidth = (int)si [0];
			frameHeight = (int)si [1];
			frameX *= frameWidth;
			frameY *= frameHeight;
		}
		
		// The bits match the MIDP anchors: 1 centers and 8 right-aligns horizontally, 2 centers
		// and 32 bottom-aligns vertically; the result is then drawn top-left with 20.
		if(anchor != 0) 
		{
			if((anchor&1) != 0) 
			{
				cx -= frameWidth >> 1;
			} 
			else 
			{
				if ((anchor&8) != 0) cx -= frameWidth;
			}
			if((anchor&2) != 0) 
			{
				cy -= frameHeight >> 1;
			} 
			else 
			{
				if ((anchor&32) != 0) cy -= frameHeight;
			}
		}
		
		// The sprite offset is added after the anchor shift, so it moves the frame regardless of
		// alignment.
		cx += si[5];
		cy += si[6];
		
		// Culls against the screen in device coordinates by removing the translation; frames
		// partly on screen are still drawn.
		h1 = cx>screenWidth-g.getTranslateX() || cy>screenHeight-g.getTranslateY();
		w1 = cx+frameWidth-g.getTranslateX()<0 || cy+frameHeight-g.getTranslateY()<0;
		
		if(h1 || w1) 
		{
		   	return;
		}

		g.drawRegion(images[sprite], frameX, frameY, frameWidth, frameHeight, 0, cx, cy, 20);
	}
	
	/**
	 * Effects 1 and 2 draw a shadow in borderColor at +1,+1 under the fill-colored text; effect 3
	 * draws fillColor at +1,+1 and borderColor on top; any other value draws plain text.
	 */
	public static void drawText( final Graphics g, int x, int y, final String text, final int fontIndex, int anchor, final int effect, final int fillColor, final int borderColor ) 
	{
		if( text == null )
		{
			return;
		}
		
		final Font f;
		
		// Index -1 uses the default font with no metric offsets.
		if( fontIndex == -1 )
		{
			f = Font.getDefaultFont();
		}
		else
		{
			f = getFont( fontIndex );
			x += fontMetrics[ fontIndex ][ 0 ];
			y += fontMetrics[ fontIndex ][ 1 ];
		}

		if((anchor&1) != 0) 
		{
			x -= measureTextWidth( text, f ) >> 1;
		} 
		else
		{
			if ((anchor&8) != 0) x -= measureTextWidth( text, f );
		}

		if((anchor&2) != 0) 
		{
			// Vertical centering uses the line height with spacing, not the font's own height.
			y -= getFontHeight( fontIndex ) >> 1;
		} 
		else
		{
			if ((anchor&32) != 0) y -= getFontHeight( fontIndex );
		}
		
		g.setFont(getFont(fontIndex));
		
		switch (effect) 
		{
		   case 1 : case 2:
			g.setColor(borderColor);
			g.drawString(text, x+1, y+1, 20);
			break;
		   case 3: 
			g.setColor(fillColor);
			g.drawString(text, x+1, y+1, 20);
			g.setColor(borderColor);
			g.drawString(text, x, y, 20);
			return;
		}
		g.setColor(fillColor);
		g.drawString( text, x, y, 20 );
	}

	/**
	 * info holds: [0],[1] box position, [2],[3] box size, [4] text width, [5] line height, [6]
	 * scroll offset, [7] step per frame, [8] anchor, [9] effect, [10],[11] colors, [12] start
	 * delay; a 13-int array can be passed in to reuse.
	 */
	public static int [] layoutText( int [] info, final String text, final int fontIndex, final int x, final int y, final int w, final int h, final int anchor, final int effect, final int fillColor, final int borderColor ) 
	{
		if( info == null )
		{
			info = new int[ 13 ];
		}
		info[0] = x;
		info[1] = y;
		info[2] = w;
		// A height of 0 or less becomes the line height plus 2.
		info[3] = (h>0) ? h: (getFontHeight( fontIndex )+2);
		info[4] = measureTextWidth( text, getFont( fontIndex ) );
		info[5] = getFontHeight( fontIndex );
		info[6] = 0;
		// Text wider than the box scrolls 2 pixels per frame and loses its horizontal anchor bits,
		// so it starts at the left edge.
		info[7] = (int)((info[4] > info[2]) ? 2 : 0);
		info[8] = (int)((info[4] > info[2]) ? (anchor & ~9) : anchor );
		info[9] = effect;
		info[10] = fillColor;
		info[11] = borderColor;
		info[12] = 1000;
		
		if( info[ 4 ] <= info[ 2 ] )	// if doesn't need scrolling, layout text considering alignment
		{
			// A negative offset moves the draw point into the box: for w 100 and center alignment
			// the text is drawn centered at x+50, and for right alignment at x+100.
			if ( ( info[ 8 ] & 1) != 0 ) 
			{
				info[ 6 ] = (int)-(info[ 2 ] / 2);
			} 
			if (( info[ 8 ] & 8) != 0 ) 
			{
				info[ 6 ] = (int)-info[ 2 ];
			}
		}
		
		return info;
	}
	
	/**
	 * Leaves the clip set to the box row, so the caller restores its own clip afterwards.
	 */
	public static void drawScrollingText( final Graphics g, final int [] info, final String text, final int fontIndex ) 
	{
		// escreve os textos que passam de lado-a-lado
		int x = (int)info[ 0 ];
		int y = (int)info[ 1 ];
		int anchor = (int)info[ 8 ];
		int xoff = (int)info[ 6 ];
		
		final int w = info[2];
		final int h = info[3];
		
		int textY = y;
		
		// top, bottom or centered vertically?
		if( ( anchor&2 ) != 0 ) 
		{
			// Bottom alignment puts the text's base at the box bottom, centering puts its middle
			// at the box middle.
			textY += h / 2;
		} 
		else if( ( anchor&32 ) != 0 ) 
		{
			textY += h;
		}
	
		// Only the vertical range is cut against the current clip; the horizontal range is the box
		// itself.
		int z, y2, scry, scrh = h;
		scry = g.getClipY();
		y2 = g.getClipHeight() + scry;
		
		if( scry > y ) 
		{
			z = scry - y;
			y += z;
			scrh -= z;
		}
		
		if( y2 < ( z = y + scrh ) )
		{
			scrh -= z - y2;
		}
		
		// A row wholly outside the clip draws nothing and does not advance the scroll.
		if (scrh > 0) 
		{
			g.setClip(x, y, w, scrh);
			drawText(g, x - xoff, textY, text, fontIndex, anchor, info[9], info[10], info[11]);
			
			// The delay drops by 100 per drawn frame, so scrolling starts after 10 draws; only
			// layoutText sets it again.
			if( info[ 12 ] > 0 )
			{
				info[ 12 ] -= 100;
			}
			else if( ( xoff += info[ 7 ] ) > info[ 4 ] )
			{
				// Past the text width the offset jumps to minus the box width, so the text
				// reenters at the box's right edge; for a 120-pixel text in an 80-pixel box it
				// runs 0, 2, ..., 122, then -80.
				xoff = -info[ 2 ];
			}
			
			info[ 6 ] = xoff;
		}
	}
}
