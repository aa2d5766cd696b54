import javax.microedition.lcdui.Graphics;

public final class SwitchItem extends Button
{
	private byte slot, group, value;

	/**
	 * If group == 0 the item toggles its setting between 0 and value;
	 * otherwise it acts as a radio button and clears the other items of
	 * the same group when selected.
	 */
	public SwitchItem(int id, byte slot, byte group, byte value)
	{
		super(id, (byte)0);

		this.slot = slot;
		this.group = group;
		this.value = value;
	}

	private boolean matches()
	{
		return HG.readSave(slot) == value;
	}

	/**
	 * With group 0 a press toggles between value and 0. In a group, pressing an already selected
	 * item changes nothing.
	 */
	public final boolean activate()
	{
		if (group == 0)
		{
			HG.writeSave(slot, matches() ? 0 : value);
		}
		else if (!matches())
		{
			HG.writeSave(slot, value);

			// Only SwitchItems in the same group that use a different slot are reset to 0, which
			// leaves the pressed slot holding value.
			for (int i = parent.getItemCount(); --i >= 0;)
				if (parent.getItem(i) instanceof SwitchItem)
				{
					SwitchItem item = (SwitchItem)parent.getItem(i);
					if (item.group == group && item.slot != slot)
						HG.writeSave(item.slot, 0);
				}
		}
		
		return true;
	}
	
	public final void paint(Graphics g)
	{
		int width, iconWidth = SpriteResources.getSpriteWidth(14),
			barMargin = SpriteResources.getSpriteWidth(13) / 2,
			textWidth = SpriteResources.measureTextWidth(title, SpriteResources.getFont(1));

		// -1 means no fixed width, so the width is built from the text plus the icon and both bar
		// margins.
		if ((width = fixedWidth) == -1)
			width = textWidth + 2 + iconWidth + (barMargin << 1);
	
		// The bar is clamped so that it, with its margins, fits within the parent.
		width = Math.min(width, parent.viewWidth - (barMargin << 1));		
		
		// These globals are read afterwards by paintText, so they must be set before it is called.
		GameView.itemWidth = width - iconWidth - (barMargin << 1);
		GameView.clipX = parent.viewLeft + iconWidth + barMargin + ((parent.viewWidth - width) / 2);
				
		SpriteResources.drawSpriteBar(g, parent.viewLeft + ((parent.viewWidth - width) / 2) - barMargin, GameView.clipY, width + (barMargin << 1), 13, isCurrent() ? 1 : 0);
		SpriteResources.drawSpriteEx(g, GameView.clipX - iconWidth - 2, GameView.itemCenterY, 14, matches() ? 1 : 0, 3);
		
		paintText(g);
	}

}
