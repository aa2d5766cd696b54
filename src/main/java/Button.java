/*
 * A focusable text button drawn on sprite 13's bar. The constructors resolve a string id, strip
 * its bars and merge alignment flags. Layout and getWidth size the button from font 1 and sprite
 * 13. Paint places the bar in the parent's view and hands the narrowed area to the parent's text
 * painter, and activate forwards the command and argument to HG.handleCommand.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A text button that sends a command with its argument when activated.
 */
public class Button extends Widget {
   protected String title;
   private int command;
   private int argument;
   private int alignFlags;
   public int fixedWidth;
   private int cachedWidth;
   
   protected int normalStyle;
   protected int normalColor;
   protected int normalShadow;
   protected int focusStyle;
   protected int focusColor;
   protected int focusShadow;
   
   /**
    * Defaults are alignment 3, no fixed width, palette colours 14/15 for normal text and 17/18 for
    * focused text.
    */
   public Button() {
      this.alignFlags = 3;
      this.fixedWidth = -1;
      this.cachedWidth = -1;
      this.normalStyle = 2;
      this.normalColor = SpriteResources.getPaletteColor(14);
      this.normalShadow = SpriteResources.getPaletteColor(15);
      this.focusStyle = 1;
      this.focusColor = SpriteResources.getPaletteColor(17);
      this.focusShadow = SpriteResources.getPaletteColor(18);
      visible = true;
   }
   
   /**
    * Ends with command -1, which HG.handleCommand ignores, so activating this button does nothing.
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
   
   public Button(int strId, int cmd, int argument, int align) {
      this(StringTable.getString(strId), cmd, argument, align);
   }
   
   public Button(String text, int cmd, int argument, int align) {
      this();
      this.title = StringTable.removeBars(text);
      this.command = cmd;
      this.argument = argument;
      // Align 0 keeps the default 3. Otherwise each flag group, 0x32 or 0xD, left empty in the
      // argument is filled from the default: align 4 gains bit 2 and becomes 6, which paint places
      // at the left.
      if(align != 0) {
         if((align & 0x32) == 0) {
            align |= this.alignFlags & 0x32;
         }
         if((align & 0xD) == 0) {
            align |= this.alignFlags & 0xD;
         }
         this.alignFlags = align;
      }
   }
   
   public final void setCommand(int cmd) {
      this.command = cmd;
		this.argument = 0;
   }
   
   public final int getWidth() {
      if(this.fixedWidth != -1) {
         return this.fixedWidth;
      }
      // Measured text plus two sprite-13 widths, at least four of them; text 40 with sprite 10
      // gives 60.
      if(this.cachedWidth == -1) {
         this.cachedWidth = SpriteResources.measureTextWidth(this.title, SpriteResources.getFont(1));
         this.cachedWidth = this.cachedWidth + 2 * SpriteResources.getSpriteWidth(13);
         this.cachedWidth = Math.max(this.cachedWidth, 4 * SpriteResources.getSpriteWidth(13));
      }
      return this.cachedWidth;
   }
   
   public void layout() {
      int fontHeight = SpriteResources.getFontHeight(1);
      int gapSprite = SpriteResources.getSpriteHeight(13);
      this.height = Math.max(fontHeight, gapSprite);
   }
   
   public boolean activate() {
      HG.handleCommand(this.command, this.argument);
      return true;
   }
   
   public void paint(Graphics g) {
      // Inset of the text on each side of the bar, two thirds of sprite 13's width (12 gives 8).
      int halfGap = 2 * SpriteResources.getSpriteWidth(13) / 3;
      int labelWidth = 0;
      int frameWidth;
      // Without a fixed width the bar is the text width plus half a sprite width, at least two
      // sprite widths; either way it is then capped by the parent's view width.
      if(this.fixedWidth != -1) {
         frameWidth = this.fixedWidth;
      } else {
         labelWidth = SpriteResources.measureTextWidth(this.title, SpriteResources.getFont(1));
         frameWidth = labelWidth + SpriteResources.getSpriteWidth(13) / 2;
         int minWidth = 2 * SpriteResources.getSpriteWidth(13);
         if(frameWidth < minWidth) {
            frameWidth = minWidth;
         }
      }
      frameWidth = Math.min(frameWidth, this.parent.viewWidth);
      int frameX;
      // Bit 4 aligns left, otherwise bit 1 centres, otherwise right; the bar never starts left of
      // the view.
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
      // Centres the bar vertically only when the item is taller than the sprite; a shorter item
      // keeps it at clipY.
      frameY = Math.max(frameY, frameY + (frameHeight - spriteHeight) / 2);
      int contentX = frameX + halfGap;
      SpriteResources.drawSpriteBar(g, frameX, frameY, frameWidth, 13, this.isCurrent() ? 1 : 0);
      // Sets the shared GameView.itemWidth and clipX to the bar's interior before paintText; they
      // stay changed after paint returns.
      GameView.itemWidth = frameWidth - (halfGap << 1);
      GameView.clipX = contentX;
      this.paintText(g);
   }
   
   protected final void paintText(Graphics g) {
		int textStyle, textColor, textShadow;

		// Disabled buttons ignore focus and use palette 14 with style and shadow 0.
		if (!super.enabled) {
			textStyle = 0;
			textColor = SpriteResources.getPaletteColor(14);
			textShadow = 0;
		} else if (this.isCurrent()) {
			textStyle = this.focusStyle;
			textColor = this.focusColor;
			textShadow = this.focusShadow;
		} else {
			textStyle = this.normalStyle;
			textColor = this.normalColor;
			textShadow = this.normalShadow;
		}
      this.parent.paintText(g, this.title, 1, this.alignFlags, textStyle, textColor, textShadow, this.isCurrent());
   }
}
