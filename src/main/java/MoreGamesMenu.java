/*
 * Prepares text, icons and links for entries described by moregames.* properties. loadProperties
 * reads the resource /mi as UTF-8 key=value lines into props, and getProperty checks the
 * application properties before props. layout picks the description and icon for gameIndex and
 * wraps the text into lines; setMessage instead fills the whole screen with one message.
 * getGameLink resolves the URL that openLink hands to Browser.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class MoreGamesMenu   {

	int count;   
	String baseUrl;
	int operatorIndex = -1;
	int        operatorSlot     =     0;
	Hashtable  props            = null;
	Image      softkeyIcons     = null;
	Image      gameIcon     = null;
	int        itemWidth        =    0;
	int        rowHeight        =    0;
	int        textWidth        =    0;
	int        textY            =    0;
	int        scrollPos    =    0;
	int        scrollLimit   =    0;
	String[]   lines     = null;
	int        iconWidth        =    0;
	int        iconHeight          =   0;
	/**
	 * Entry number used in the moregames.game.N keys by layout.
	 */
	int        gameIndex          =   1;
	boolean    textMode    = false;
	boolean    hasBrowser      = true;
	int[] sizes    = new int[6];

	public final void openLink(int index) {
		String url;
		// Null or empty links are ignored.
		if ((url=getGameLink(index)) != null && !url.equals(""))
			Browser.openUrl(url);
	}

	public final void layout() {   
		   
		if (softkeyIcons == null) {
			try {
				softkeyIcons  = Image.createImage("/mg/softkeyicons.png"); 
				// The icon strip is split into six equal-width icons.
				iconWidth    = softkeyIcons.getWidth() / 6;
				iconHeight   = softkeyIcons.getHeight();
			} catch(Exception exception) {
				softkeyIcons = null;
				iconHeight        = (iconWidth       = 0);
			}
		}
		// Without the strip, square icons one font line high are assumed.
		if (softkeyIcons == null)
			iconHeight  = (iconWidth = iconHeight = SpriteResources.getFontHeight(1));

		   
		itemWidth        = iconWidth;
		textWidth        = SpriteResources.screenWidth - 2 * itemWidth;
		rowHeight        = 5;
		textY   = SpriteResources.screenHeight - (rowHeight + iconHeight);     
		String s = ""; 
		   
		String gameName = getProperty("moregames.game." + gameIndex + ".name");
		// Text is chosen in order: the jarsize text when operatorSlot is 0, then the game entry,
		// then the operator entry; if none matches, s stays empty.
		if ( operatorSlot == 0 && getProperty("moregames.text.jarsize1") != null) {
			s = getProperty("moregames.text.jarsize1");
		} else if (gameName != null) {
			s   = (String)props.get("moregames.game." + gameIndex + ".desc");
			try {
				gameIcon    = Image.createImage("/mg/game" + gameIndex + ".png");
				// A loaded game icon sets the row height to its height plus 10.
				rowHeight  = gameIcon.getHeight() + 10;   
			} catch(Exception exception) {
				gameIcon = null;
			}
		} else if (getProperty("moregames.operator.name") != null && gameIndex == operatorSlot) {
			if (hasBrowser)
				s  = (String)props.get("moregames.operator.desc");
			else
				s = (String)props.get("moregames.text.nobrowser");
			try {   
				gameIcon   = Image.createImage("/mg/operator.png");  
				rowHeight  = 5;
			} catch(Exception exception) {
				gameIcon = null;
			}
		}

		// Recomputed: when the softkey strip is loaded, only rowHeight is kept clear at the
		// bottom.
		this.textY   = SpriteResources.screenHeight - (this.rowHeight + (this.softkeyIcons != null ? 0 : this.iconHeight));

		// A null description leaves lines from the previous layout.
		if (s != null) 
			lines          = StringTable.wrap(s, SpriteResources.getFont(1), textWidth);

		scrollPos  = 0;
		scrollLimit   = 800;
	}

	final boolean loadProperties() {
		try {
			DataInputStream din = new DataInputStream(this.getClass().getResourceAsStream("/mi"));
			// An empty resource returns false; a missing one throws inside the outer try, which
			// also returns false.
			if (din.available() <= 0) {
				din.close();
				return false;
			}
			try {
				StringBuffer sb = new StringBuffer();
				int ch;
				while((ch=readUtf8Char(din)) != -1) {
					sb = sb.append((char)ch);
				}
				// Parse errors are swallowed and the method still returns true.
				parseProperties(sb.toString());
			} catch (Exception e) {
			}
			din.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private void parseProperties(String s) {
		if (s == null)
			return;

		StringBuffer key = new StringBuffer();
		StringBuffer val = new StringBuffer();

		int ptr = 0;
		int pos = 0;

		// One "key=value" pair per line, lines end in CR LF
		while ((pos = s.indexOf('\r', ptr)) != -1) {   
			// Example: "a=1\r\nb=2\r\n" maps a to 1 and b to 2 while ptr moves 0, 5, 10. Text
			// after the last CR is ignored, and parsing stops when no '=' remains after ptr.
			int        pos2    =     s.indexOf('=', ptr);
			if (pos2 == -1) {  
				return;
			}
			key = key.append(s.substring(ptr,pos2++));
			val = val.append(s.substring(pos2,pos));

			props.put(key.toString(), val.toString());
			key = new StringBuffer();
			val = new StringBuffer();
			// Skips the CR and the LF that follows it.
			ptr = pos + 2;
		}
	}

	final String getProperty(String key) {
		if (key != null && !key.equals("")) {
			// Application properties override entries read from /mi.
			String val = Rand.getAppProperty(key);
			if (val != null)
				return val;
			else {
				return (String) props.get(key);
			}
		}
		return null;
	}

	private static int readUtf8Char(InputStream is) {
		int ret = -1;
		boolean eof = false;
		try {
			// Each call consumes bytes until one character is complete; it returns -1 at end of
			// stream or on a read error.
			int bitPos   = 0;
			int val;
			int codeFrag = 0;
			// Read utf-8 char
			while(!eof && (val=is.read()) != -1) {
				// Multi-byte or ascii?
				if (bitPos > 0 && (val & 0xc0) == 0x80 ) {
					// Multi-byte continued.
					--bitPos;
					// Continuation bytes fill 6 bits each from the top down: C3 A9 gives 0x03 << 6
					// = 0xC0, then 0xC0 | 0x29 = 0xE9.
					codeFrag |= ((val & 0x3f) << ((bitPos) * 6));
					if (bitPos == 0) {
						eof = true;
						ret = codeFrag;
						return ret;
					}
					continue;
				} else {
					// A byte that is not an expected continuation drops any partial character and
					// is read as a new lead byte.
					bitPos = 0;
					codeFrag = 0x0;
				}
				if ((val & 0x80) == 0x00 ) {
					// Ascii, return the byte literal.
					ret = val;
					eof = true;
					return ret;
				} else if ((val & 0xe0) == 0xc0) {
					bitPos = 1;
					codeFrag = (val & 0x1f) << 6;
				} else if ((val & 0xf0) == 0xe0) {
					bitPos = 2;
					codeFrag = (val & 0x0f) << 12;
				} else if ((val & 0xf8) == 0xf0) {
					bitPos = 3;
					codeFrag = (val & 0x07) << 18;
				}
			}
		} catch (Exception e) {
		}   
		return ret;
	}

	final String getGameLink(int i) {
		// The link is looked up indirectly: the .link.jad.key property names another property that
		// holds the URL, with .link as the fallback. getProperty returns null for a null key.
		String url = getProperty(getProperty("moregames.game." + i + ".link.jad.key"));
		// For the operator slot, when an operator name exists, the operator keys replace the game
		// result.
		if (i == operatorSlot && getProperty("moregames.operator.name") != null) {
			url = getProperty(getProperty("moregames.operator.link.jad.key"));
			if (url == null) 
				url = getProperty("moregames.operator.link");
		} else {
			if (url == null)
				url = getProperty("moregames.game." + i + ".link");
		}
		return url;
	}

	final void setMessage(String s) {
		// Message mode uses the full screen, with no icon columns and no row below.
		itemWidth        = 0;
		rowHeight        = 0;
		textWidth        = SpriteResources.screenWidth;
		textY            = SpriteResources.screenHeight;
		textMode    = true;
		   
		lines          = StringTable.wrap(s, SpriteResources.getFont(1), textWidth);
		this.scrollPos  = 0;
		this.scrollLimit   = 800;
	}

}
