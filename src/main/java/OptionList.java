/*
 * Fills its parent's view with one choice from an int array, showing MapState.background centred
 * in a framed box of static size boxWidth by boxHeight, with a label above it and arrows below.
 * Moving to another option wraps the index, sets busy and starts a LoadThread; while busy is set,
 * further changes are ignored, and nothing in this class clears it. The arrow in the direction of
 * the last change is highlighted for up to a second while loading.
 */
import javax.microedition.lcdui.Graphics;

public final class OptionList extends Widget
{
    /**
     * Compared with the starting option at construction; a mismatch drops MapState.background and
     * resets this to -1.
     */
    protected static int selectedValue;
    private int commandId;
    protected boolean expanded;
    protected int[] options;
    protected int selectedIndex;
    protected String label;
    protected int iconId;
    protected boolean busy;
    private boolean forward;
    private boolean showArrows;
    /**
     * Shared box size, -1 until the first load copies the board size from Game.
     */
    public static int boxWidth;
    public static int boxHeight;
    private int[] textLayout;
    private boolean firstLoad;
    /**
     * HG.elapsedMs deadline for the arrow highlight; 0 means not started.
     */
    private int arrowTimer;
    
    static {
        boxHeight = -1;
        boxWidth = -1;
        selectedValue = -1;
    }
    
    public OptionList() {
        this.expanded = false;
        this.busy = false;
        this.forward = true;
        this.showArrows = false;
        this.arrowTimer = 0;
    }
    
    /**
     * options must be non-empty and selectedIndex non-negative; the modulo folds larger indexes
     * into range, so 5 with three options gives 2. The list is visible only when it has a command.
     */
    public OptionList(final int iconId, final int commandId, final int y, final boolean expanded, final int[] options, final int selectedIndex) {
        this.expanded = false;
        this.busy = false;
        this.forward = true;
        this.showArrows = false;
        this.arrowTimer = 0;
        this.commandId = commandId;
        this.expanded = expanded;
        this.iconId = iconId;
        this.options = null;
        this.visible = (commandId != -1);
        this.options = options;
        this.selectedIndex = selectedIndex % this.options.length;
        if (OptionList.selectedValue != this.options[this.selectedIndex]) {
            MapState.background = null;
            OptionList.selectedValue = -1;
        }
        // Loading of the initial option starts as soon as the list is built.
        this.startLoading();
    }
    
    /**
     * The box size is copied from Game only while boxHeight is still -1, on the first
     * load; firstLoad records that case.
     */
    private void startLoading() {
        this.firstLoad = (OptionList.boxHeight == -1);
        if (this.firstLoad) {
            OptionList.boxWidth = Game.boardWidth;
            OptionList.boxHeight = Game.boardHeight;
        }
        this.busy = true;
        this.showArrows = true;
        new LoadThread(this).start();
    }
    
    /**
     * With null options it still sets busy but starts no load.
     */
    private void nextOption() {
        if (this.busy) {
            return;
        }
        this.busy = true;
        this.forward = true;
        if (this.options == null) {
            return;
        }
        ++this.selectedIndex;
        if (this.selectedIndex >= this.options.length) {
            this.selectedIndex = 0;
        }
        this.startLoading();
    }
    
    public final void layout() {
        // Takes the whole view height less one pixel; clearing textLayout makes paint lay the
        // label out again.
        this.height = this.parent.viewHeight - 1;
        this.textLayout = null;
    }
    
    public final boolean handleKey(final int key) {
        switch (key) {
            case 2:
            case 11: {
                if (!this.expanded) {
                    return false;
                }
                break;
            }
            case 3:
            case 13: {
                // Moves to the previous option, wrapping from 0 to the last; the key is consumed
                // even while busy.
                if (!this.busy) {
                    this.busy = true;
                    this.forward = false;
                    if (this.options != null) {
                        --this.selectedIndex;
                        if (this.selectedIndex < 0) {
                            this.selectedIndex = this.options.length - 1;
                        }
                        this.startLoading();
                    }
                }
                return true;
            }
            case 4:
            case 15: {
                this.nextOption();
                return true;
            }
            case 5:
            case 17: {
                if (!this.expanded) {
                    return false;
                }
                break;
            }
            case 6:
            case 7: {
                // When expanded, select and left soft key advance the option; otherwise the list's
                // command is sent with argument 0.
                if (this.expanded) {
                    this.nextOption();
                    return true;
                }
                HG.handleCommand(this.commandId, 0);
                return true;
            }
            default: {
                return false;
            }
            case 20: {
                // Key 20 is consumed only when the command is 4101.
                if (this.commandId == 4101) {
                    HG.handleCommand(this.commandId, 0);
                    return true;
                }
                return false;
            }
        }
        return false;
    }
    
    public final boolean activate() {
        return true;
    }
    
    public final void paint(final Graphics graphics) {
        if (this.options == null) {
            return;
        }
        // Centre of the parent's view, used for the box, the image and the arrows.
        final int centerX = this.parent.viewLeft + this.parent.viewWidth / 2;
        final int centerY = this.parent.viewTop + this.parent.viewHeight / 2;
        SpriteResources.saveClip(graphics);
        SpriteResources.resetClip(graphics);
        graphics.setColor(SpriteResources.getPaletteColor(Game.boardColor + 1));
        // The frame lies one pixel outside the box on each side, around the view centre.
        graphics.drawRect(centerX - OptionList.boxWidth / 2 - 1, centerY - OptionList.boxHeight / 2 - 1, OptionList.boxWidth + 1, OptionList.boxHeight + 1);
        if (!this.busy) {
            // Anchor 3 is Graphics.HCENTER | VCENTER, centring the image on the view centre.
            graphics.drawImage(MapState.background, centerX, centerY, 3);
        }
        else if (MapState.background != null) {
            graphics.drawImage(MapState.background, centerX, centerY, 3);
        }
        if (this.iconId != -1 && this.label != null) {
            if (this.textLayout == null) {
                final int gap = SpriteResources.screenHeight / 32;
                // Places the label one font height plus a gap above the box; if that is above the
                // view, it moves down to the box top or viewTop, whichever is lower.
                int labelY = centerY - SpriteResources.getFontHeight(1) - OptionList.boxHeight / 2 - gap;
                if (labelY < this.parent.viewTop) {
                    labelY = Math.max(centerY - OptionList.boxHeight / 2, this.parent.viewTop);
                }
                this.textLayout = SpriteResources.layoutText(this.textLayout, this.label, 1, centerX - OptionList.boxWidth / 2, labelY, OptionList.boxWidth, SpriteResources.getFontHeight(1) + gap, 3, 2, SpriteResources.getPaletteColor(10), SpriteResources.getPaletteColor(11));
            }
            SpriteResources.drawScrollingText(graphics, this.textLayout, this.label, 1);
            SpriteResources.resetClip(graphics);
        }
        if (this.options.length > 1) {
            // The gap is a quarter sprite width: the left arrow ends that far left of centre and
            // the right one starts that far right, so the two sit side by side.
            final int arrowGap = SpriteResources.getSpriteWidth(5) / 4;
            final int leftArrowX = centerX - arrowGap - SpriteResources.getSpriteWidth(5);
            final int rightArrowX = centerX + arrowGap;
            int arrowY = centerY + arrowGap + OptionList.boxHeight / 2 + SpriteResources.getSpriteHeight(5);
            if (arrowY > SpriteResources.screenHeight) {
                arrowY = SpriteResources.screenHeight;
            }
            // Frames 8 and 9 highlight the arrow for the last change's direction while showArrows
            // is set; 6 and 7 are the plain frames.
            SpriteResources.drawSprite(graphics, leftArrowX, arrowY, 5, (this.showArrows && !this.forward) ? 8 : 6);
            SpriteResources.drawSprite(graphics, rightArrowX, arrowY, 5, (this.showArrows && this.forward) ? 9 : 7);
            // The first paint after a change starts a one-second timer; later paints keep the
            // highlight only while busy and before the deadline. Example: first paint at 5000 ms
            // sets 6000.
            if (this.showArrows) {
                if (this.arrowTimer == 0) {
                    this.arrowTimer = HG.elapsedMs + 1000;
                }
                else {
                    this.showArrows = (this.busy && this.arrowTimer > HG.elapsedMs);
                }
            }
            else {
                this.arrowTimer = 0;
            }
        }
        SpriteResources.restoreClip(graphics);
    }
    
    static boolean isFirstLoad(final OptionList list) {
        return list.firstLoad;
    }
}
