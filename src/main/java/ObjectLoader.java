/*
 * Reads a page description from a stream into a view. The stream holds a count byte, then for each
 * record a type byte, one ignored byte, and type-specific ints. Types 1 to 3 set the caption and
 * the left or right soft-key icon, command and argument. The other known types build one widget
 * each, added in reading order. An unrecognised type reads nothing beyond its two header bytes.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class ObjectLoader
{
	protected static void readObjects(GameView ui, DataInputStream stream) throws IOException
	{
		// A signed byte, so counts above 127 read as negative and no record is loaded.
		byte count = stream.readByte();
		for(int i = 0; i < count; i++)
		{
			byte type = stream.readByte();
			stream.readByte();
			int id;
			int extra;
			int x;
			int y;
			int width;
			Widget item = null;
			switch(type)
			{
				case 1:
				{
					ui.setCaption(StringTable.getString(stream.readInt()));
					break;
				}
				case 2:
				{
					ui.leftIcon = stream.readInt();
					ui.leftCommand = stream.readInt();
					ui.leftArgument = stream.readInt();
					break;
				}
				case 3:
				{
					ui.rightIcon = stream.readInt();
					ui.rightCommand = stream.readInt();
					ui.rightArgument = stream.readInt();
					break;
				}
				case 101:
				{
					id = stream.readInt();
					extra = stream.readInt();
					x = stream.readInt();
					y = stream.readInt();
					item = new Button(id, extra, x, y);
					break;
				}
				case 104:
				{
					id = stream.readInt();
					x = stream.readInt();
					y = stream.readInt();
					width = stream.readInt();
					// The ints are narrowed to bytes here, so only their low eight bits reach the
					// widget.
					item = new SwitchItem(id, (byte)x, (byte)y, (byte)width);
					break;
				}
				case 105:
				{
					id = stream.readInt();
					item = new IconItem(id);
					break;
				}
				case 108:
				{
					id = stream.readInt();
					extra = stream.readInt();
					x = stream.readInt();
					item = new CounterItem(id, extra, x);
					break;
				}
				case 109:
				{
					x = stream.readInt();
					y = stream.readInt();
					width = stream.readInt();
					id = stream.readInt();
					extra = stream.readInt();
					item = new GaugeItem((byte)x, y, width, id, extra);
					break;
				}
				case 110:
				{
					x = stream.readInt();
					item = new SpaceItem((byte)x);
					break;
				}
				case 111:
				{
					id = stream.readInt();
					extra = stream.readInt();
					x = stream.readInt();
					item = new TextWidget(id, (byte)extra, (byte)x);
					break;
				}
			}
			if(item != null)
			{
				ui.addItem(item);
			}
		}
	}
}
