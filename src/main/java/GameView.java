/*
 * Shows one scrollable page of Widget items whose content comes from a packed page table, keeps a
 * focused item, and routes keys to that item or to page navigation and soft-key commands.
 * loadPageTable reads the table once into static per-page byte arrays; loadPage resets the view,
 * reads the page's mode and objects, lets GameScene fill it, then runs layout, which sets the view
 * rectangle, item offsets and initial focus. Key handling changes the target scrollOffset, and
 * paint or syncState eases smoothOffset toward it. A stack of earlier pages lets popPage return to
 * them, and static clip fields pass each item's rectangle to the text helpers while it paints.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Stack;

import javax.microedition.lcdui.Graphics;

public final class GameView {

    /**
     * -1 means no page is loaded yet; loadPage records no history entry while it is -1.
     */
    public int pageId = -1;
    public int pageMode = -1;
    private int pageArg = -1;
    /**
     * Saved with each history entry and restored by popPage; nothing else in this class reads it.
     */
    private Object savedState = null;
    private String caption = null;
    private int[] captionLayout = null;
    public boolean enabled = true;
    /**
     * Sum of all item heights, rebuilt by computeOffsets.
     */
    private int contentHeight;
    public int topMargin;
    public int leftMargin;
    public int rightMargin;
    public int bottomMargin;
    public int viewTop;
    public int viewLeft;
    public int viewRight;
    private int viewBottom;
    public int viewWidth;
    public int viewHeight;
    /**
     * True while smoothOffset has not reached scrollOffset; paintText draws the scrolling-text
     * path only when this is false.
     */
    private boolean targetMoved;
    public boolean canScrollDown;
    public boolean canScrollUp;
    public int leftIcon;
    public int leftCommand;
    public int leftArgument;
    public int rightIcon;
    public int rightCommand;
    public int rightArgument;
    private int selectCommand;
    private int focusIndex;
    /**
     * Target content y to place at the vertical centre of the view; moveFocus clamps it between
     * viewHeight/2 and contentHeight - viewHeight/2.
     */
    private int scrollOffset;
    /**
     * Content y actually drawn at the view centre, moved toward scrollOffset by smoothScroll on
     * each paint or syncState.
     */
    private int smoothOffset;
    private int itemCount;
    private Widget[] items;
    /**
     * Top y of each item, plus one extra entry holding contentHeight, so itemOffsets[i + 1] is
     * valid even for the last item.
     */
    private int[] itemOffsets;
    private boolean laidOut;
    private Stack history = null;
    /**
     * Shared by all views: paint sets these for each item just before calling its paint, so the
     * item's calls to paintText and paintTextLines know its rectangle.
     */
    public static int clipX;
    public static int clipY;
    public static int itemCenterY;
    public static int itemWidth;
    public static int itemHeight;
    private static byte[][] pageData = null;
    /**
     * A single scrolling-text layout for every view; clearing textDirty makes the next scrolling
     * paintText build it again.
     */
    private static int[] textLayout = null;
    private static boolean textDirty = false;

    /**
     * Runs only while pageData is null. Format: a page count byte, then per page a header byte, an
     * entry count byte, and per entry a length byte, a first byte and (length - 3) groups of four
     * bytes; an entry with length 3 or less has no groups. A failure is printed and leaves unread
     * pages null.
     */
    public static void loadPageTable() {
        if (pageData == null) {
            DataInputStream dataInputStream = null;
            try {
                dataInputStream = new DataInputStream(Rand.openResource("/mt"));
                byte pageCount = dataInputStream.readByte();
                pageData = new byte[pageCount][];
                for (int i = 0; i < pageCount; i++) {
                    byte header = dataInputStream.readByte();
                    byte entryCount = dataInputStream.readByte();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    byteArrayOutputStream.write(header);
                    byteArrayOutputStream.write(entryCount);
                    for (int entry = 1; entry <= entryCount; entry++) {
                        // the stored length byte comes before the entry's first byte; the copy swaps them
                        byte entryLength = dataInputStream.readByte();
                        byteArrayOutputStream.write(dataInputStream.read());
                        byteArrayOutputStream.write(entryLength);
                        // Example: entryLength 5 copies two four-byte groups, eight bytes after
                        // the swapped pair.
                        for (int field = 3; field < entryLength; field++) {
                            byteArrayOutputStream.write(dataInputStream.read());
                            byteArrayOutputStream.write(dataInputStream.read());
                            byteArrayOutputStream.write(dataInputStream.read());
                            byteArrayOutputStream.write(dataInputStream.read());
                        }
                    }
                    pageData[i] = byteArrayOutputStream.toByteArray();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                try {
                    dataInputStream.close();
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * Leaves an empty, not yet laid-out page with pageId -1.
     */
    public GameView() {
        this.reset();
    }

    /**
     * pageArg already holds its initializer -1 here, so openPage loads the page with argument -1.
     */
    public GameView(final int pageId) {
        this.openPage(pageId);
    }

    /**
     * Clears page content and display state; history, pageId, pageArg and savedState survive, so
     * the back stack persists across page loads.
     */
    private void reset() {
        this.setCaption(null);
        this.viewWidth = (this.viewHeight = (this.bottomMargin = (this.rightMargin = (this.leftMargin = (this.topMargin = 0)))));
        this.leftIcon = (this.rightIcon = 0);
        // -1 marks no soft-key commands, no select command and no focus yet; layout picks the focus
        // while it is still -1.
        this.leftCommand = (this.rightCommand = (this.selectCommand = (this.focusIndex = -1)));
        this.smoothOffset = (this.scrollOffset = 0);
        // Mode used when the page has no stored data; loadPage overwrites it from the page's first
        // byte otherwise.
        this.pageMode = 1;
        this.enabled = true;
        this.itemOffsets = null;
        this.itemCount = 0;
        this.laidOut = false;
        this.canScrollDown = (this.canScrollUp = false);
        // Fresh eight-slot array; addItem and insertItem grow it by four as needed.
        this.items = new Widget[8];
        GameView.textDirty = false;
    }

    /**
     * Does nothing once laidOut is set; relayout clears the flag to force it.
     */
    public final void layout() {
        if (!this.laidOut) {
            // One extra slot for the trailing contentHeight entry written by computeOffsets.
            this.itemOffsets = new int[this.itemCount + 1];
            this.contentHeight = 0;
            GameScene.layoutItems(this);
            // Computed after GameScene.layoutItems so margins it sets are used. With a 240-pixel
            // screen and zero margins, viewLeft is 2, viewRight 238 and viewWidth 236.
            this.viewTop = this.topMargin + 4;
            this.viewLeft = this.leftMargin + 2;
            this.viewRight = SpriteResources.screenWidth - this.rightMargin - 2;
            this.viewBottom = SpriteResources.screenHeight - this.bottomMargin;
            this.viewWidth = this.viewRight - this.viewLeft;
            this.viewHeight = this.viewBottom - this.viewTop;
            // setParent comes before each item's layout so the item can read this view's sizes,
            // such as viewHeight.
            for (int i = 0; i < this.itemCount; ++i) {
                this.items[i].setParent(this);
                this.items[i].layout();
            }
            // A page with a non-empty back stack and no right soft-key command of its own gets
            // command 4101 (back) with icon 2.
            if (this.rightCommand == -1 && this.history != null && this.history.size() > 0) {
                this.rightCommand = 4101;
                this.rightIcon = 2;
            }
            this.computeOffsets();
            // Starts at the top of content: scrolling down is possible only if content is taller
            // than the view.
            if (this.contentHeight > this.viewHeight) {
                this.canScrollDown = true;
                this.canScrollUp = false;
            }
            GameScene.syncItemHeights(this);
            // focusIndex is still -1 after reset, so a fresh page focuses the first focus stop
            // found by findScrollAnchor.
            if (this.focusIndex == -1) {
                this.focusIndex = this.findScrollAnchor();
            }
            this.laidOut = true;
            // Runs after laidOut is set so moveFocus takes its full path: it sets the left soft
            // key and scrollOffset for the focused item.
            this.moveFocus(this.focusIndex, -1);
            // Snaps the drawn offset to the target so a newly opened page appears without
            // scrolling in.
            this.smoothOffset = this.scrollOffset;
        }
    }

    /**
     * Lays the page out again while keeping the focus index and the drawn offset, so the view
     * eases from its old position to the new target instead of jumping.
     */
    public final void relayout() {
        final int focusIndex = this.focusIndex;
        final int smoothOffset = this.smoothOffset;
        this.laidOut = false;
        this.layout();
        this.moveFocus(focusIndex, -1);
        this.smoothOffset = smoothOffset;
    }

    /**
     * The argument is not read. When content plus 2 pixels fits, the view shrinks to that height
     * and half the spare goes to each margin; with viewHeight 300 and contentHeight 198, spare is
     * 100, viewHeight becomes 200 and viewTop moves down 50.
     */
    public final void distributeSpare(final int amount) {
        if (this.contentHeight + 2 < this.viewHeight) {
            final int spare = this.viewHeight - this.contentHeight - 2;
            this.viewHeight -= spare;
            final int half = spare / 2;
            this.viewTop += half;
            this.topMargin += half;
            this.viewBottom -= half;
            this.bottomMargin += half;
        }
    }

    /**
     * Reloads with the current pageArg and adds no history entry.
     */
    public final void openPage(final int pageId) {
        this.loadPage(pageId, this.pageArg, false);
    }

    /**
     * Records the current page on the back stack before loading the new one.
     */
    public final void pushPage(final int pageId, final int pageArg) {
        this.loadPage(pageId, pageArg, true);
    }

    /**
     * pageId -1, or a page with no data, gives an empty page that GameScene.fillPage can
     * still fill. Any exception ends loading silently, skipping the remaining steps including
     * layout.
     */
    public final void loadPage(final int pageId, final int pageArg, final boolean pushHistory) {
        try {
            if (pushHistory && this.pageId != -1) {
                if (this.history == null) {
                    this.history = new Stack();
                }
                // Entry layout is {pageId, pageArg, focusIndex, savedState}; popPage reads all
                // four slots and hasHistoryEntry reads slot 0.
                this.history.push(new Object[] { new Integer(this.pageId), new Integer(this.pageArg), new Integer(this.focusIndex), this.savedState });
            }
            this.reset();
            this.pageId = pageId;
            this.pageArg = pageArg;
            if (pageId != -1 && GameView.pageData[pageId] != null) {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(GameView.pageData[pageId]));
                // The first stored byte is the header byte loadPageTable copied; the rest is
                // handed to ObjectLoader.
                this.pageMode = dataInputStream.readByte();
                ObjectLoader.readObjects(this, dataInputStream);
            }
            // Called even for empty pages so GameScene can add items by page id.
            GameScene.fillPage(this, pageId);
            this.layout();
        }
        catch (Exception ex) {}
    }

    /**
     * Returns to the previous page with its argument, focus and savedState; with an empty stack
     * the whole screen is popped through HG instead.
     */
    public final void popPage() {
        if (this.history != null && this.history.size() > 0) {
            final Object[] array = (Object[])this.history.pop();
            this.loadPage(((Integer)array[0]).intValue(), ((Integer)array[1]).intValue(), false);
            final int intValue = ((Integer)array[2]).intValue();
            // Focus is restored after loadPage, whose layout had chosen a default; moveFocus
            // clamps the saved index into the allowed range.
            this.moveFocus(intValue, -1);
            this.savedState = array[3];
            // Snaps so the restored page appears at its saved focus without scrolling.
            this.smoothOffset = this.scrollOffset;
            return;
        }
        HG.popScreen();
    }

    /**
     * Matches by page id only, from the top of the stack down; arguments are ignored.
     */
    public final boolean hasHistoryEntry(final int pageId) {
        if (this.history != null) {
            int index = this.history.size();
            while (--index >= 0) {
                if (((Integer)((Object[])this.history.elementAt(index))[0]).intValue() == pageId) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void setCaption(String caption) {
        this.caption = caption;
        // Dropping the cached layout makes paintCaption lay the new text out on its next call.
        this.captionLayout = null;
    }

    public final String getCaption() {
        return this.caption;
    }

    /**
     * Neither insertion method clears laidOut; itemOffsets is sized from itemCount in layout, so
     * after adding items, relayout must run before computeOffsets uses the array.
     */
    public final void addItem(final Widget widget) {
        if (this.itemCount >= this.items.length) {
            final Widget[] items = new Widget[this.items.length + 4];
            System.arraycopy(this.items, 0, items, 0, this.items.length);
            this.items = items;
        }
        this.items[this.itemCount] = widget;
        ++this.itemCount;
    }

    /**
     * position must be 0..itemCount. Example: with three items and position 1, items 2 and 1 move
     * to slots 3 and 2, the widget goes to slot 1 and itemCount becomes 4.
     */
    public final void insertItem(final Widget widget, final int position) {
        if (this.itemCount >= this.items.length) {
            final Widget[] items = new Widget[this.items.length + 4];
            System.arraycopy(this.items, 0, items, 0, this.items.length);
            this.items = items;
        }
        for (int index = this.itemCount++; index > position; --index) {
            this.items[index] = this.items[index - 1];
        }
        this.items[position] = widget;
    }

    public final Widget getItem(final int index) {
        return this.items[index];
    }

    public final int getItemCount() {
        return this.itemCount;
    }

    /**
     * Valid only after layout has set focusIndex and only when the page has items.
     */
    public final Widget getFocusedItem() {
        return this.items[this.focusIndex];
    }

    /**
     * True for a focus stop: an item that is visible or taller than a third of the view.
     */
    private boolean isSkippable(final int index) {
        return this.items[index].getVisible() || this.items[index].getHeight() > this.viewHeight / 3;
    }

    /**
     * Walks down from the top adding heights and returns the first focus stop, or the first index
     * where the running total passes a third of the view. Example: viewHeight 300 and three
     * non-stop items of height 40 give totals 40, 80, 120, so it returns 2. An empty page returns
     * 0.
     */
    private int findScrollAnchor() {
        int total = 0;
        for (int i = 0; i < this.itemCount; ++i) {
            total += this.items[i].getHeight();
            if (this.isSkippable(i) || total > this.viewHeight / 3) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Clamps index into [first focus stop from the top, first from the bottom]; before layout it
     * only stores the result. Afterwards it updates the left soft key, re-lays out the old and new
     * items, rebuilds offsets and sets scrollOffset. Indexes at or past itemCount, or an empty
     * page, change nothing.
     */
    private void moveFocus(int index, final int key) {
        if (this.itemCount > 0 && index < this.itemCount) {
            final int first = this.findScrollAnchor();
            // last index that can hold the focus, searched from the bottom
            int last = this.itemCount - 1;
            int total = 0;
            for (int i = this.itemCount - 1; i >= 0; --i) {
                total += this.items[i].getHeight();
                if (this.isSkippable(i) || total > this.viewHeight / 3) {
                    last = i;
                    break;
                }
            }
            if (index < first) {
                index = first;
            }
            if (index >= last) {
                index = last;
            }
            if (!this.laidOut) {
                this.focusIndex = index;
                return;
            }
            // Read before focusIndex changes, so it must already be a valid index; layout ensures
            // that.
            final Widget previousItem = this.items[this.focusIndex];
            final Widget nextItem = this.items[index];
            final int previousIndex = this.focusIndex;
            this.focusIndex = index;
            // The left soft key takes 4102 only while the focused item is visible; other commands
            // stay.
            if (this.leftCommand == -1 && nextItem.getVisible()) {
                this.leftCommand = 4102;
                this.leftIcon = 0;
            }
            else if (this.leftCommand == 4102 && !nextItem.getVisible()) {
                this.leftCommand = -1;
            }
            previousItem.layout();
            nextItem.layout();
            this.computeOffsets();
            // A visible item is centred; moving off a visible item puts the new item's top at the
            // centre, and moving up (key 2) from the item just below puts its bottom there
            // instead.
            if (nextItem.getVisible()) {
                this.scrollOffset = this.itemOffsets[index] + nextItem.getHeight() / 2;
            }
            else if (previousItem.getVisible()) {
                this.scrollOffset = this.itemOffsets[index];
                if (previousIndex == index + 1 && key == 2) {
                    this.scrollOffset += nextItem.getHeight();
                }
            }
            // The upper clamp comes first, so short content ends at viewHeight/2: viewHeight 200
            // and contentHeight 150 give 50, then 100.
            if (this.scrollOffset > this.contentHeight - this.viewHeight / 2) {
                this.scrollOffset = this.contentHeight - this.viewHeight / 2;
            }
            if (this.scrollOffset < this.viewHeight / 2) {
                this.scrollOffset = this.viewHeight / 2;
            }
            // Forces the scrolling text to be laid out again for the new focus.
            GameView.textDirty = false;
        }
    }

    private boolean activateItem(final int index) {
        return this.items[index].activate();
    }

    /**
     * Advances the scroll animation without painting, then lets GameScene update sprites.
     */
    public final void syncState() {
        this.smoothScroll();
        GameScene.updateSprites(this);
    }

    private void computeOffsets() {
        this.contentHeight = 0;
        Widget widget;
        for (int i = 0; i < this.itemCount; ++i) {
            // Null slots are skipped and keep their previous offset entry.
            if ((widget = this.items[i]) != null) {
                this.itemOffsets[i] = this.contentHeight;
                this.contentHeight += widget.getHeight();
            }
        }
        this.itemOffsets[this.itemCount] = this.contentHeight;
    }

    /**
     * Halves the remaining distance each call; a gap of one is closed directly, because (target -
     * smoothOffset) / 2 would be 0. From 0 toward 10 it goes 5, 7, 8, 9, 10.
     */
    private void smoothScroll() {
        final int target = this.scrollOffset;
        if (this.smoothOffset - target == 1) {
            --this.smoothOffset;
        }
        if (this.smoothOffset - target == -1) {
            ++this.smoothOffset;
        }
        this.smoothOffset += (target - this.smoothOffset) / 2;
        this.targetMoved = this.smoothOffset != this.scrollOffset;
        if (this.targetMoved) {
            GameView.textDirty = false;
        }
        this.canScrollUp = true;
        this.canScrollDown = true;
        // Scroll flags turn off at the top bound, at the bottom bound, or when content is shorter
        // than the view.
        if (this.smoothOffset <= this.viewHeight / 2) {
            this.canScrollUp = false;
        }
        if (this.smoothOffset >= this.contentHeight - this.viewHeight / 2 || this.viewHeight > this.contentHeight) {
            this.canScrollDown = false;
        }
    }

    public final void paint(final Graphics graphics) {
        this.smoothScroll();
        // Screen y of the first item's top, chosen so content offset smoothOffset sits at the view
        // centre.
        int y = this.viewTop + this.viewHeight / 2 - this.smoothOffset;
        for (int i = 0; i < this.itemCount; ++i) {
            final Widget widget = this.items[i];
            final int height = widget.getHeight();
            // Items ending above topMargin are skipped but still advance y.
            if (y + height > this.topMargin) {
                GameView.clipX = this.viewLeft;
                GameView.clipY = y;
                GameView.itemCenterY = y + height / 2;
                GameView.itemWidth = this.viewWidth;
                GameView.itemHeight = height;
                graphics.setClip(GameView.clipX, (y < this.viewTop) ? this.viewTop : y, GameView.itemWidth, GameView.itemHeight);
                // Replaces the clip: x and width stay the view's, while the vertical range becomes
                // the whole view, so item drawing is cut only at the view edges.
                graphics.setClip(graphics.getClipX(), this.viewTop, graphics.getClipWidth(), this.viewHeight);
                widget.paint(graphics);
            }
            y += height;
            // Stops after the first item that reaches past viewBottom.
            if (y > this.viewBottom) {
                break;
            }
        }
        // Leaves the clip covering the full screen for later drawing.
        graphics.setClip(0, 0, SpriteResources.screenWidth, SpriteResources.screenHeight);
    }

    /**
     * The focused item sees the key first; only a key it declines is handled here. locked blocks
     * focus moves and activation, but not scrolling inside a non-visible item or the right soft
     * key.
     */
    public final boolean handleKey(final int key, final boolean unusedFlag, final boolean locked) {
        boolean handled = this.itemCount != 0 && this.items[this.focusIndex].handleKey(key);
        if (!handled) {
            switch (key) {
                case 2: {
                    GameView.textDirty = false;
                    if (this.itemCount != 0) {
                        if (this.items[this.focusIndex].getVisible()) {
                            if (!locked) {
                                // Looks up for the nearest focus stop above index 0, falling back
                                // to the adjacent item; a target before the first stop wraps to
                                // the last item. Example: focus 3 with item 1 the only stop gives
                                // 1.
                                int target = this.focusIndex - 1;
                                if (target >= 0) {
                                    final int start = target;
                                    int candidate = start;
                                    while (candidate > 0 && !this.isSkippable(candidate)) {
                                        --candidate;
                                    }
                                    target = candidate > 0 ? candidate : start;
                                }
                                if (target < 0 || target < this.findScrollAnchor()) {
                                    target = this.itemCount - 1;
                                }
                                this.moveFocus(target, key);
                            }
                        }
                        else {
                            // Scrolls a non-stop item 16 pixels at a time; once above its top or
                            // the top bound, focus moves to the previous item, or the view pins to
                            // the top when none is allowed.
                            this.scrollOffset -= 16;
                            if (this.scrollOffset < this.itemOffsets[this.focusIndex] || this.scrollOffset < this.viewHeight / 2) {
                                if (this.focusIndex > 0 && this.focusIndex > this.findScrollAnchor()) {
                                    this.moveFocus(this.focusIndex - 1, key);
                                }
                                else {
                                    this.scrollOffset = this.viewHeight / 2;
                                }
                            }
                        }
                    }
                    break;
                }
                case 5: {
                    GameView.textDirty = false;
                    if (this.itemCount != 0) {
                        if (this.items[this.focusIndex].getVisible()) {
                            if (!locked) {
                                // Mirror of key 2: the nearest stop below, else the adjacent item,
                                // wrapping to 0, which moveFocus raises to the first allowed
                                // index.
                                int target = this.focusIndex + 1;
                                if (target < this.itemCount) {
                                    final int start = target;
                                    int candidate = start;
                                    while (candidate < this.itemCount && !this.isSkippable(candidate)) {
                                        ++candidate;
                                    }
                                    target = candidate < this.itemCount ? candidate : start;
                                }
                                if (target >= this.itemCount) {
                                    target = 0;
                                }
                                this.moveFocus(target, key);
                            }
                        }
                        else {
                            this.scrollOffset += 16;
                            // itemOffsets[focusIndex + 1] is the next item's top; for the last
                            // item it is the trailing contentHeight entry.
                            if (this.scrollOffset >= this.itemOffsets[this.focusIndex + 1] || this.scrollOffset > this.contentHeight - this.viewHeight / 2) {
                                if (this.focusIndex < this.itemCount - 1) {
                                    this.moveFocus(this.focusIndex + 1, key);
                                }
                                else {
                                    // Pins to the bottom bound, never above viewHeight/2 when
                                    // content is short.
                                    this.scrollOffset = this.contentHeight - this.viewHeight / 2;
                                    if (this.scrollOffset < this.viewHeight / 2) {
                                        this.scrollOffset = this.viewHeight / 2;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case 6: {
                    // A select command, when set, takes precedence over activating the item.
                    if (this.selectCommand != -1 && !locked) {
                        HG.handleCommand(this.selectCommand, -1);
                        handled = true;
                        break;
                    }
                    if (this.itemCount != 0 && !locked) {
                        handled = this.activateItem(this.focusIndex);
                    }
                    break;
                }
                case 7: {
                    // Left soft-key command 4102 activates the focused item; any other
                    // command goes to HG with its argument.
                    if (this.leftCommand == 4102) {
                        if (!locked) {
                            this.activateItem(this.focusIndex);
                        }
                    }
                    else if (this.leftCommand != -1) {
                        HG.handleCommand(this.leftCommand, this.leftArgument);
                    }
                    handled = true;
                    break;
                }
                case 8: {
                    // Sent whatever its value, including -1, and regardless of locked.
                    HG.handleCommand(this.rightCommand, this.rightArgument);
                    handled = true;
                    break;
                }
                default:
                    break;
            }
        }
        return handled;
    }

    public final void paintCaption(final Graphics graphics, final int x, final int y, final int width, final int color, final int shadowColor) {
        if (this.caption != null) {
            // The layout is built once per caption and reused until setCaption clears it.
            if (this.captionLayout == null) {
                this.captionLayout = SpriteResources.layoutText(this.captionLayout, this.caption, 0, 0, x, y, width, 3, 1, color, shadowColor);
            }
            SpriteResources.drawScrollingText(graphics, this.captionLayout, this.caption, 0);
            SpriteResources.resetClip(graphics);
        }
    }

    public final void paintText(final Graphics graphics, final String text, final int unusedValue, int anchor, final int style, final int color, final int shadowColor, final boolean scrolling) {
        // Scrolling text uses the shared static layout only while the view is at rest and is the
        // current screen; otherwise the text is drawn once, clipped to the item's column and the
        // view height.
        if (scrolling && !this.targetMoved && HG.currentScreen() == this) {
            if (!GameView.textDirty) {
                GameView.textDirty = true;
                GameView.textLayout = SpriteResources.layoutText(GameView.textLayout, text, 1, GameView.clipX, GameView.clipY, GameView.itemWidth, GameView.itemHeight, anchor, style, color, shadowColor);
            }
            SpriteResources.drawScrollingText(graphics, GameView.textLayout, text, 1);
            SpriteResources.resetClip(graphics);
            return;
        }
        graphics.setClip(GameView.clipX, this.viewTop, GameView.itemWidth, this.viewHeight);
        int x = GameView.clipX;
        final int y = GameView.itemCenterY;
        // Anchor bits follow Graphics: 4 is LEFT, 8 is RIGHT, 1 is HCENTER. Example: itemWidth 236
        // and a 100-pixel string anchored RIGHT gives x = clipX + 236.
        if ((anchor & 0x4) == 0) {
            if (SpriteResources.measureTextWidth(text, SpriteResources.getFont(1)) < GameView.itemWidth) {
                if ((anchor & 0x8) != 0x0) {
                    x += GameView.itemWidth;
                }
                else if ((anchor & 0x1) != 0x0) {
                    x += GameView.itemWidth / 2;
                }
            }
            else {
                // text too wide: align left instead of right or centre
                anchor = (anchor & ~9) | 0x4;
            }
        }
        SpriteResources.drawText(graphics, x, y, text, 1, anchor, style, color, shadowColor);
    }

    /**
     * Draws one line centred between viewLeft and viewRight at y; anchor 17 is Graphics.HCENTER |
     * TOP, and the passed anchor is not read.
     */
    public final void paintCenteredText(final Graphics graphics, final String text, final int unusedValue, final int unusedAnchor, final int style, final int color, final int shadowColor, final int y) {
        final String[] lines = new String[1];
        lines[0] = text;
        final int centerX = (this.viewLeft + this.viewRight) / 2;
        for (int i = 0; i < lines.length; ++i) {
            SpriteResources.drawText(graphics, centerX, y + i * SpriteResources.getFontHeight(1), lines[i], 1, 17, style, color, shadowColor);
        }
    }

    /**
     * Starts at the current item's top and steps one font height per line, skipping lines above
     * viewTop and stopping once y passes viewBottom.
     */
    public final void paintTextLines(final Graphics graphics, final String[] lines, final int font, final int anchor, final int unusedStyle, final int color, final int unusedShadowColor) {
        int count = lines.length;
        final int fontHeight = SpriteResources.getFontHeight(font);
        int x = GameView.clipX;
        int y = GameView.clipY;
        if ((anchor & 0x1) != 0x0) {
            x += GameView.itemWidth / 2;
        }
        else if ((anchor & 0x8) != 0x0) {
            x += GameView.itemWidth;
        }
        if (count > lines.length) {
            count = lines.length;
        }
        // Keeps the current horizontal clip and limits drawing vertically to the view.
        graphics.setClip(graphics.getClipX(), this.viewTop, graphics.getClipWidth(), this.viewHeight);
        for (int i = 0; i < count; ++i) {
            if (y + fontHeight > this.viewTop) {
                SpriteResources.drawText(graphics, x, y, lines[i], font, anchor, 0, color, 0);
            }
            y += fontHeight;
            if (y > this.viewBottom) {
                break;
            }
        }
    }
}
