/**
 * Blank spacer widget: size 10 gives half a font-1 line height, 20 a full line, and any other size
 * is the height itself.
 */
public final class SpaceItem extends Widget {
   public SpaceItem() {
      // Empty constructor
   }
   
   public SpaceItem(int size) {
      switch(size) {
      case 10:
         this.setHeight(SpriteResources.getFontHeight(1) / 2);
         break;
      case 20:
         this.setHeight(SpriteResources.getFontHeight(1));
         break;
      default:
         this.setHeight(size);
      }
   }
}
