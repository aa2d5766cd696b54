import javax.microedition.lcdui.Graphics;

/**
 * A text button that sends a command when activated. posX holds the command and posY its argument.
 */
public class Button extends Widget {
   protected String title;
   private int posX;
   private int posY;
   private int alignFlags;
   public int fixedWidth;
   private int cachedWidth;
   
   protected int normalStyle;
   protected int normalFont;
   protected int normalGap;
   protected int focusStyle;
   protected int focusFont;
   protected int focusGap;
   
   public Button() {
      this.alignFlags = 3;
      this.fixedWidth = -1;
      this.cachedWidth = -1;
      this.normalStyle = 2;
      this.normalFont = SpriteResources.getPaletteColor(14);
      this.normalGap = SpriteResources.getPaletteColor(15);
      this.focusStyle = 1;
      this.focusFont = SpriteResources.getPaletteColor(17);
      this.focusGap = SpriteResources.getPaletteColor(18);
      visible = true;
   }
   
   /**
    * Has command -1, which handleCommand ignores.
    */
   public Button(int strId, byte unused) {
      this(strId);
   }
   
   private Button(int strId) {
      this(strId, -1, 0, 0);
   }
   
   public Button(int strId, int cmd) {
      this(StringTable.getString(strId), cmd, 0, 0);
   }
   
   public Button(int strId, int cmd, int flags1, int flags2) {
      this(StringTable.getString(strId), cmd, flags1, flags2);
   }
   
   public Button(String text, int cmd, int flags1, int flags2) {
      this();
      this.title = StringTable.removeBars(text);
      this.posX = cmd;
      this.posY = flags1;
      if(flags2 != 0) {
         // 0x32 covers TOP, BOTTOM and VCENTER, and 0xD covers LEFT, RIGHT and HCENTER. A part
         // left unset keeps the default 3, so 4 (LEFT) becomes 4 | 2.
         if((flags2 & 0x32) == 0) {
            flags2 |= this.alignFlags & 0x32;
         }
         if((flags2 & 0xD) == 0) {
            flags2 |= this.alignFlags & 0xD;
         }
         this.alignFlags = flags2;
      }
   }
   
   public final void setX(int cmd) {
      this.posX = cmd;
		this.posY = 0;
   }
   
   public final int getWidth() {
      if(this.fixedWidth != -1) {
         return this.fixedWidth;
      }
      // Measured once and cached: text width plus one sprite-13 width on each side, at least four
      // sprite widths. With a sprite width of 6, text 40 gives 52 and text 10 gives 24.
      if(this.cachedWidth == -1) {
         this.cachedWidth = SpriteResources.measureTextWidth(this.title, SpriteResources.getFont(1));
         this.cachedWidth = this.cachedWidth + 2 * SpriteResources.getSpriteWidth(13);
         this.cachedWidth = Math.max(this.cachedWidth, 4 * SpriteResources.getSpriteWidth(13));
      }
      return this.cachedWidth;
   }
   
   public void layout() {
      int cmd = SpriteResources.getFontHeight(1);
      int gapSprite = SpriteResources.getSpriteHeight(13);
      this.height = Math.max(cmd, gapSprite);
   }
   
   public boolean activate() {
      HG.handleCommand(this.posX, this.posY);
      return true;
   }
   
   public void paint(Graphics g) {
      Graphics gPointer = g;
      int halfGap = 2 * SpriteResources.getSpriteWidth(13) / 3;
      int labelWidth = 0;
      int frameWidth;
      if(this.fixedWidth != -1) {
         frameWidth = this.fixedWidth;
      } else {
         labelWidth = SpriteResources.measureTextWidth(this.title, SpriteResources.getFont(1));
         // The painted frame uses a narrower rule than getWidth: text plus half a sprite width, at
         // least two sprite widths, and never wider than the parent view.
         frameWidth = labelWidth + SpriteResources.getSpriteWidth(13) / 2;
         int minWidth = 2 * SpriteResources.getSpriteWidth(13);
         if(frameWidth < minWidth) {
            frameWidth = minWidth;
         }
      }
      frameWidth = Math.min(frameWidth, this.parent.viewWidth);
      int frameX;
      // LEFT (4) pins the frame left, HCENTER (1) centers it, and anything else aligns it right.
      // The frame never starts left of the view.
      if((this.alignFlags & 4) != 0) {
         frameX = this.parent.viewLeft;
      } else if((this.alignFlags & 1) != 0) {
         frameX = this.parent.viewLeft + (this.parent.viewWidth - frameWidth) / 2;
      } else {
         frameX = this.parent.viewRight - frameWidth;
      }
      frameX = Math.max(frameX, this.parent.viewLeft);
      int frameY = GameView.clipY;
      int frameHeight = GameView.itemHeight;
      int spriteHeight = SpriteResources.getSpriteHeight(13);
      // Centers the bar in the item when the item is taller; a taller sprite keeps the bar at
      // clipY.
      frameY = Math.max(frameY, frameY + (frameHeight - spriteHeight) / 2);
      int contentX = frameX + halfGap;
      SpriteResources.drawSpriteBar(gPointer, frameX, frameY, frameWidth, 13, this.isCurrent() ? 1 : 0);
      // paintText reads itemWidth and clipX, so these must be set first. The text is inset by 2/3
      // of a sprite width on both sides.
      GameView.itemWidth = frameWidth - (halfGap << 1);
      GameView.clipX = contentX;
      this.paintText(g);
   }
   
   protected final void paintText(Graphics g) {
      Object obj = null;
		int textStyle, textColor, textSize;

		// Disabled buttons ignore focus and use palette 14 with style and size 0.
		if (!super.enabled) {
			textStyle = 0;
			textColor = SpriteResources.getPaletteColor(14);
			textSize = 0;
		} else if (this.isCurrent()) {
			textStyle = this.focusStyle;
			textColor = this.focusFont;
			textSize = this.focusGap;
		} else {
			textStyle = this.normalStyle;
			textColor = this.normalFont;
			textSize = this.normalGap;
		}
      this.parent.paintText(g, this.title, 1, this.alignFlags, textStyle, textColor, textSize, this.isCurrent());
   }
}
