/*
 * Colour picker that draws a framed icon in four consecutive palette colours starting at
 * colorIndex, with two arrow sprites below it. Left and right keys step colorIndex by 4 and wrap
 * it within 35 to paletteSize - 4. A confirm key passes the index to HG.handleCommand together
 * with the stored command. The starting index comes from save slot 10.
 */
import javax.microedition.lcdui.Graphics;

public final class IconItem extends Widget {

	/**
	 * The command (HG.handleCommand) that stores the chosen colour index.
	 */
	private int command;
	/**
	 * First of four palette colours used by paint: the index itself for the inner screen, +1 for
	 * its outline, +2 for the lower band and +3 for the symbol.
	 */
	private int colorIndex;

	public IconItem()
	{    
	}

	public IconItem(int command) {
		super();
		this.command = command;
		this.colorIndex = HG.readSave(10);
		this.visible = true;
	}

	public final void layout() {
		// Fixed height of 1; paint sizes the icon from GameView.itemWidth and itemHeight instead.
		height = 1;
	}

	public final boolean handleKey(int keyCode) {
		switch(keyCode) {
		case 3: 
		case 13:
		{   // Left
			// Wraps below 35 to the last group: with a palette size of 51, 35 becomes 31 and wraps
			// to 47.
			colorIndex -= 4;
			if (colorIndex < 19+16)     
				colorIndex = SpriteResources.getPaletteSize() - 4;
		}
		return true;
		case 15:
		case 4: 
		{  // Right
			colorIndex += 4;
			// Wraps past the end back to 35: with a palette size of 51, 47 becomes 51 and resets
			// to 35.
			if (colorIndex >= SpriteResources.getPaletteSize())     
				colorIndex = 19+16;
		}
		return true;
		case 6:
		case 7:
		case 14:
			// Only confirm keys pass the index on; left and right change only the drawn colour.
			HG.handleCommand(command, colorIndex);
			return true;
		}
		return false;
	}

	public final boolean activate() {
		return true;
	}

	public final void paint(Graphics g) {
		// Optimum place to draw the image
		int drawX = GameView.clipX + GameView.itemWidth / 2;
		int drawY = GameView.clipY + GameView.itemHeight / 2;
		   
		// The icon takes half the item size but is at least 32 by 48 pixels.
		int baseWidth = GameView.itemWidth / 2;
		int baseHeight = GameView.itemHeight / 2;
		if (baseWidth < 32)
			baseWidth = 32;
		if (baseHeight < 48)
			baseHeight = 48;
		int baseLeftX = drawX - baseWidth / 2;
		int baseTop = drawY - baseHeight / 2;
		g.setColor(SpriteResources.getPaletteColor(29));
		g.fillRect( baseLeftX, baseTop, baseWidth  , baseHeight);

		// Screen area, outlined in a second shade
		g.setColor(SpriteResources.getPaletteColor(colorIndex+1));
		// The screen area starts a tenth of the width and 3/40 of the height in, and spans 4/5 of
		// the width and 6/10 of the height. A fill one pixel smaller in colorIndex leaves the
		// outline. For a 32 by 48 base this is 25 by 28 at offset 3, 3.
		g.fillRect( baseLeftX + baseWidth / 10, (baseTop + (baseHeight *3)/40), (baseWidth << 2) / 5, (baseHeight * 6)/10);
		g.setColor(SpriteResources.getPaletteColor(colorIndex));
		g.fillRect( (baseLeftX + baseWidth / 10) + 1, (baseTop + ((baseHeight *3)/40)) + 1, ((baseWidth << 2) / 5)- 2, ((baseHeight * 6)/10)-2);
		// Lower border
		g.setColor(SpriteResources.getPaletteColor(colorIndex+2));
		// Lower quarter of the base; the screen area ends at 27/40 of the height, so the two do
		// not overlap.
		g.fillRect( baseLeftX,
				baseTop + (baseHeight / 4 * 3), baseWidth, (baseHeight / 4));
		// Frame
		g.setColor(SpriteResources.getPaletteColor(24));
		// drawRect covers width + 1 pixels, so starting one pixel out gives a frame that sits just
		// outside the fill on every side.
		g.drawRect( baseLeftX - 1, baseTop - 1, baseWidth + 1, baseHeight + 1);
		// Symbol on the screen
		g.setColor(SpriteResources.getPaletteColor(colorIndex+3));
		int centerX = baseLeftX + baseWidth / 2;
		// 3/8 of the height is exactly midway between 3/40 and 27/40, the vertical middle of the
		// screen area.
		int centerY = baseTop + (3 * baseHeight / 8);
		// OPTIMALLY SIZED SYMBOL
		if (baseWidth >= 40 && baseHeight >= 80) {
			// The large symbol needs a base of at least 40 by 80, that is an item of at least 80
			// by 160. It is a square outline plus four smaller tab outlines, one on each side,
			// over which lines and single points are then drawn in the screen colour.
			g.drawRect( centerX - 8, centerY-8, 14+1, 14+1);
			g.drawRect( centerX - 3, centerY-8-5, 4+1, 3+1); // top bit
			g.drawRect( centerX - 3, centerY+8, 4+1, 3+1); // bottom bit
			g.drawRect( centerX - 8+1, centerY-3, 3+1, 4+1); // left bit
			g.drawRect( centerX + 2, centerY-3, 3+1, 4+1); // right bit
			// Mark middle
			g.setColor(SpriteResources.getPaletteColor(colorIndex));
			g.drawLine( centerX - 1, centerY - 9, centerX - 1, centerY + 8);
			g.drawLine( centerX, centerY - 9, centerX, centerY + 8);
			g.drawLine( centerX - 8, centerY - 1, centerX - 7, centerY - 1);
			g.drawLine( centerX - 8, centerY, centerX - 7, centerY);
			g.drawLine( (centerX+8) - 2, centerY - 1, (centerX+8) -2 +1, centerY - 1);
			g.drawLine( (centerX+8) - 2, centerY, (centerX+8) -2 +1, centerY);
			// Erase border pixels
			g.drawLine( (centerX - 3), (centerY - 8) - 5, (centerX - 3), (centerY - 8) - 5);
			g.drawLine( (centerX - 3), (centerY - 8) - 1, (centerX - 3), (centerY - 8) - 1);
			g.drawLine( (centerX - 3), (centerY + 8), (centerX - 3), (centerY + 8));
			g.drawLine( (centerX - 3), (centerY + 8) + 4, (centerX - 3), (centerY + 8) + 4);
			g.drawLine( (centerX + 2), (centerY - 8) - 5, (centerX + 2), (centerY - 8) - 5);
			g.drawLine( (centerX + 2), (centerY - 8) - 1, (centerX + 2), (centerY - 8) - 1);
			g.drawLine( (centerX + 2), (centerY + 8), (centerX + 2), (centerY + 8));
			g.drawLine( (centerX + 2), (centerY + 8) + 4, (centerX + 2), (centerY + 8) + 4);
			g.drawLine( (centerX - 8) + 1, (centerY - 3), (centerX - 8) + 1, (centerY - 3));
			g.drawLine( (centerX - 3), (centerY - 3), (centerX - 3), (centerY - 3));
			g.drawLine( (centerX + 2), (centerY - 3), (centerX + 2), (centerY - 3));
			g.drawLine( (centerX + 2) + 4, (centerY - 3), (centerX + 2) + 4, (centerY - 3));
			g.drawLine( (centerX - 8) + 1, (centerY + 2), (centerX - 8) + 1, (centerY+2));
			g.drawLine( (centerX - 3), (centerY + 2), (centerX - 3), (centerY + 2));
			g.drawLine( (centerX + 2), (centerY + 2), (centerX + 2), (centerY + 2));
			g.drawLine( (centerX + 2) + 4, (centerY + 2), (centerX + 2) + 4, (centerY + 2));
		} else {   // Smaller symbol
			g.drawRect( centerX - 6, centerY-6, 11, 11);
			g.drawRect( centerX - 3, centerY-6-4, 5, 3); // top bit
			g.drawRect( centerX - 3, centerY+6, 5, 3); // bottom bit
			g.drawRect( centerX - 6+1, centerY-3, 3, 5); // left bit
			g.drawRect( centerX + 1, centerY-3, 3, 5); // right bit
			// Mark middle
			g.setColor(SpriteResources.getPaletteColor(colorIndex));
			g.drawLine( centerX - 1, centerY - 7, centerX - 1, centerY + 6);
			g.drawLine( centerX, centerY - 7, centerX, centerY + 6);
			g.drawLine( centerX - 6, centerY - 1, centerX - 5, centerY - 1);
			g.drawLine( centerX - 6, centerY, centerX - 5, centerY);
			g.drawLine( (centerX+6) - 2, centerY - 1, (centerX+6) -2 +1, centerY - 1);
			g.drawLine( (centerX+6) - 2, centerY, (centerX+6) -2 +1, centerY);
			// Erase border pixels
			g.drawLine( (centerX - 3), (centerY - 6) - 4, (centerX - 3), (centerY - 6) - 4);
			g.drawLine( (centerX - 3), (centerY - 6) - 1, (centerX - 3), (centerY - 6) - 1);
			g.drawLine( (centerX - 3), (centerY + 6), (centerX - 3), (centerY + 6));
			g.drawLine( (centerX - 3), (centerY + 6) + 3, (centerX - 3), (centerY + 6) + 3);
			g.drawLine( (centerX + 2), (centerY - 6) - 4, (centerX + 2), (centerY - 6) - 4);
			g.drawLine( (centerX + 2), (centerY - 6) - 1, (centerX + 2), (centerY - 6) - 1);
			g.drawLine( (centerX + 2), (centerY + 6), (centerX + 2), (centerY + 6));
			g.drawLine( (centerX + 2), (centerY + 6) + 3, (centerX + 2), (centerY + 6) + 3);
			g.drawLine( (centerX - 6) + 1, (centerY - 3), (centerX - 6) + 1, (centerY - 3));
			g.drawLine( (centerX - 2), (centerY - 3), (centerX - 2), (centerY - 3));
			g.drawLine( (centerX + 2)-1, (centerY - 3), (centerX + 2)-1, (centerY - 3));
			g.drawLine( (centerX + 4), (centerY - 3), (centerX + 4), (centerY - 3));
			g.drawLine( (centerX - 6) + 1, (centerY + 2), (centerX - 6) + 1, (centerY+2));
			g.drawLine( (centerX - 2), (centerY + 2), (centerX - 2), (centerY + 2));
			g.drawLine( (centerX + 2)-1, (centerY + 2), (centerX + 2)-1, (centerY + 2));
			g.drawLine( (centerX + 4), (centerY + 2), (centerX + 4), (centerY + 2));
		}

		// Left and right sprites below the icon
		int arrowGap = SpriteResources.getSpriteWidth(5) / 4;
		// Each arrow sits a quarter of the arrow sprite width from the centre: with a 16-pixel
		// sprite the gap is 4, the left arrow starts at centre - 20 and the right one at centre +
		// 4.
		int leftArrowX = drawX - arrowGap - SpriteResources.getSpriteWidth(5);
		int rightArrowX = drawX + arrowGap;
		// Below the base by the gap plus one sprite height, and clamped to the screen height.
		int arrowY = drawY + arrowGap + (baseHeight / 2) + SpriteResources.getSpriteHeight(5);
		// Lower than the edge? Correct.
		if (arrowY > SpriteResources.screenHeight)
			arrowY = SpriteResources.screenHeight;
		SpriteResources.saveClip(g);
		// The clip is reset because the arrows can fall below the item area; the saved clip is
		// restored for later drawing.
		SpriteResources.resetClip(g);
		SpriteResources.drawSprite(g, leftArrowX, arrowY, 5, 6);
		SpriteResources.drawSprite(g, rightArrowX, arrowY, 5, 7);
		SpriteResources.restoreClip(g);
	}
}
