/*
 * Slider widget that shows a value between min and max as a percentage and as a knob on a bar. For
 * kind 0 or more the value is kept in save slot kind through HG, otherwise in the value field;
 * keys 3 and 4 move it by step and clamp it to the range. Changing a gauge of kind 4 or 5 plays a
 * sound and writes the other one's min to its save slot.
 */
import javax.microedition.lcdui.Graphics;

public final class GaugeItem extends Widget {

	private byte kind;
	private int min;
	private int max;
	private int step;
	private int value;

	private GaugeItem() {
		super();
	}

	public GaugeItem(byte kind, int min, int max, int step, int steps) {
		super();

		this.visible = true;

		// A non-zero steps replaces the passed step: min 0, max 100 and steps 10 give a step of
		// 10.
		if (steps != 0)
			step = (max - min) / steps;
		this.kind = kind;
		this.min = min;
		this.max = max;
		this.step = step;
	}

	public final void layout() {
		// Room for the percentage text line, a second font line and the bar sprite.
		height = SpriteResources.getFontHeight(1); 
		height += SpriteResources.getFontHeight(1);
		height += SpriteResources.getSpriteHeight(15);
	}

	public final boolean handleKey(int keyCode) {
		// The value is reloaded from the save slot first, so a reset written by the linked gauge
		// is picked up.
		this.value = this.kind >= 0 ? HG.readSave(this.kind)
		: this.value;
		// Holds the value before the key; once a change is found it is reused as the linked
		// gauge's kind, where -1 means none.
		int newValue = this.value;
		switch(keyCode) {
		case 3: 
			this.value -= this.step;
			if (this.value < this.min) {
				this.value = this.min;
			}
			break;
		case 4:   
			this.value += this.step;
			if (this.value > this.max) {
				this.value = this.max;
			}
		}
		if (newValue != this.value) {
			if ((newValue = this.value) > this.max) {
				newValue = this.max;
			}
			if (newValue < this.min) {
				newValue = this.min;
			}
			this.value = newValue;

			if (this.kind >= 0) { 
				HG.writeSave(this.kind, this.value);

				// Kinds 4 and 5 point at each other; for kind 4 the second sound argument depends
				// on whether the parent has history entry 0.
				switch(this.kind) {
				case 4: 
					newValue = 5;
					SoundRegistry.play(this.kind, !this.parent.hasHistoryEntry(0) ? 2 : 1);
					break;
				case 5: 
					newValue = 4;
					SoundRegistry.stop();
					SoundRegistry.play(this.kind, 6);
					break;
				default: 
					newValue = -1;
				}
				// Changing one of the two linked gauges resets the other one to its minimum
				if (newValue != -1) 
					for (int i = 0; i < this.parent.getItemCount(); i++) {
						// Only the first matching gauge is reset.
						if (this.parent.getItem(i) instanceof GaugeItem
								&& ((GaugeItem) this.parent.getItem(i)).kind == newValue) {
							HG.writeSave(((GaugeItem) this.parent.getItem(i)).kind,
									((GaugeItem) this.parent.getItem(i)).min);
							break;
						}
					}
			}
		}
		// Returns false even after a change.
		return false;
	}

	public final void paint(Graphics graphics) {
		// The percentage is taken against max, not max - min, so max must be non-zero; value 30
		// with max 60 gives 50.
		int i2 = (this.kind >= 0 ? HG.readSave(this.kind) : this.value) * 100 / this.max;

		this.parent.paintCenteredText(graphics, new StringBuffer().append(String.valueOf(i2)).append("%").toString(), 1, 17, (this.isCurrent() ? 1 : 0), 
				(this.isCurrent() ? SpriteResources.getPaletteColor(17) : SpriteResources.getPaletteColor(14)), 
				(SpriteResources.getPaletteColor(18)), 
				GameView.clipY);

		// Moves the shared clip position down so the bar is drawn below the text.
		GameView.clipY += SpriteResources.getFontHeight(1);

		SpriteResources.drawHorizontalBar(graphics, GameView.clipX, GameView.clipY, GameView.itemWidth, 15);

		// Knob x: margin m is half the knob sprite width plus an eighth of the bar sprite width,
		// then x = percent * (itemWidth - 2m) / 100 + m. With itemWidth 100 and widths 10 and 16,
		// m is 7 and 50% lands at 50.
		i2 = i2 * (GameView.itemWidth - ((i2 = SpriteResources.getSpriteWidth(16) / 2 + SpriteResources
				.getSpriteWidth(15) / 8) << 1)) / 100 + i2;

		SpriteResources.drawImage(graphics, GameView.clipX + i2, GameView.clipY, 16);
	}
}
