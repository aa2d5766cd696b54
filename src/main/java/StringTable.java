/*
 * Resolves packed string IDs to text and wraps text into lines limited in pixels. An ID holds an
 * index in bits 0–15, a table number in bits 16–22 and a release flag in bit 23. Table TABLE_NULL
 * selects runtime strings added by register. Any other table selects the language strings read by
 * loadLanguage, which must run before those IDs resolve.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Manages the strings loaded from the language file and the strings
 * registered at runtime.
 */

public final class StringTable
{
	public final static int
		TABLE_NULL = 1;

	/**
	 * Characters that end a word in wrap, so a line may break after them.
	 */
	private static char[] whitespace = { ' ', ' ', '\t' },
	    breakChars = { '-', '.', ',', '/' };

	private static String languageFile;

	private static String[][] languageStrings = null;

	/**
	 * Structure byte from /ldf. Zero means no language strings are loaded; it is also the value
	 * left when /ldf cannot be read at all.
	 */
	private static byte languageStructure;
	/**
	 * Runtime strings indexed by an ID's low 16 bits; register reuses any null slot.
	 */
	private static Vector entries = new Vector();

	private static int getTableNumber(int value)
	{
		// Extracts bits 16–22, e.g. 0x810005 gives table 1.
		return (value & 0x7f0000) >> 16;
	}
	
	/**
	 * A runtime ID returns its entry, Java null for a freed slot, or "null" when out of range. A
	 * language ID returns null before loading, "" when the file gave no strings or the index is
	 * past the end, and "null" for an entry left unread.
	 */
	public static String getString(int msgID)
	{
		int idx = msgID & 0xffff;
		int table = msgID & 0x7f0000;

		if (getTableNumber(table) == TABLE_NULL)
		{
			String str;
			
			if (idx >= 0 && idx < entries.size())
			{
				str = (String)entries.elementAt(idx);

				// high bit marks a one-shot string that is released after reading
				if ((msgID & 0x800000) != 0)
				{
					// A flagged read frees the slot after taking the string, e.g. 0x810002 returns
					// entry 2 and nulls it for reuse.
					int t = msgID;
					int i = msgID & 0xffff;

					if (getTableNumber(t & 0x7f0000) == TABLE_NULL && i >= 0 && i < entries.size())
						entries.setElementAt(null, i);
				}

				return str;
			}
			else
				return "null";
		}

		if (languageStrings == null)
			return null;
		else if (languageStrings[0] == null)
			return "";

		if (idx >= 0 && idx < languageStrings[0].length)
		{
			String str;
			if ((str = languageStrings[0][idx]) == null)
				str = "null";
			return str;
		}
		else
			return "";
	}

	/**
	 * Removes the '|' break markers from the text; an escaped "\|" is
	 * turned into a literal '|'.
	 */
	public static String removeBars(String text)
	{
		// Walking backwards means a deletion shifts only characters already visited. "a\|b|c"
		// becomes "a|bc": the bare bar is dropped, and the escaped one keeps its bar but loses the
		// backslash.
		if (text.indexOf('|') != -1)
		{
			StringBuffer sb = new StringBuffer(text);

			for (int i = sb.length(); --i >= 0;)
			{
				char c = sb.charAt(i);

				switch (c)
				{
				case '|':
					if (i > 0 && sb.charAt(i - 1) == '\\')
					{
						sb.deleteCharAt(--i);
						continue;
					}

					sb.deleteCharAt(i);
					break;
				}
			}

			text = sb.toString();
		}

		return text;
	}

	/**
	 * Reads /ldf: one ignored byte, the structure byte, then for structures 1 and 2 a length byte
	 * and that many bytes of language ID. Any read failure selects EN.
	 */
	public static void loadLanguage()
	{
		InputStream is = null;
		DataInputStream dis;

		try
		{
			is = Rand.openResource("/ldf");
			dis = new DataInputStream(is);

			dis.readByte();

			switch (languageStructure = dis.readByte())
			{
			case 1:
			case 2:
				int len = dis.read();

				/* Read the language-ID string */
				byte[] b = new byte[len];
				dis.read(b);
				languageFile = new String(b);

				break;
			}
		}
		catch(Exception ex)
		{
			languageFile = "EN";
		}
		finally
		{
			try
			{
				is.close();
			}
			catch(Exception ex)
			{}
		}

		if (languageStructure == 0)
			return;

		languageStrings = new String[1][];

		languageStrings[0] = readLangFile("/" + languageFile + ".lng");
	}

	/**
	 * Reads a short and a byte (both skipped), a string count, an int (skipped), then that many
	 * UTF strings with carriage returns turned into newlines. Returns null if reading fails before
	 * the array exists; a later failure leaves the remaining entries null.
	 */
	private static String[] readLangFile(String filename)
	{
		String[] temp = null;
		InputStream is = null;
		DataInputStream dis;

		try
		{
			is = Rand.openResource(filename);
			dis = new DataInputStream(is);

			dis.readShort();

			dis.readByte();

			short numStrings = dis.readShort();

			dis.readInt();

			temp = new String[numStrings];

			for (int i = 0; i < numStrings; ++i)
				temp[i] = dis.readUTF().replace('\r', '\n');
		}
		catch (Exception ex)
		{}
		finally
		{
			try
			{
				is.close();
			}
			catch (Exception e)
			{}
		}

		return temp;
	}
	
	/**
	 * Splits text into lines no wider than max pixels for font f. Characters collect into a word,
	 * and the word joins the line after whitespace or a break character. It also joins at a '|'
	 * when it still fits with a hyphen. '\n' forces a line, '\' makes the next character literal,
	 * and a line cut at a '|' point ends with '-'.
	 */
	public static String[] wrap(String text, Font f, int max)
	{
		int textWidth = 0, lineWidth = 0, wordWidth = 0, nextSym;
		int maxWidth = max;
		char[] c = text.toCharArray();
		// lineBreak is set while the current line ends at a '|' break point
		boolean isSpace = false, breakChar = false, lineBreak = false;
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer(), word = new StringBuffer();
				
		int n = 0;
		
		// set by '\' so the next character is taken literally
		boolean noWrap = false;
		
		while (n < c.length)
		{
			if (noWrap)
			{
				noWrap = false;
			}
			else
			{
				switch (c[n])
				{
				case '\n':
					line.append(word);
					lines.addElement(line.toString());
					line = line.delete(0, line.length());
					word = word.delete(0, word.length());
					lineWidth = 0;
					wordWidth = 0;
					isSpace = false;
					breakChar = false;
					lineBreak = false;
					n++;
					continue;
				case '\\':
					noWrap = true;
					n++;
					continue;
				case '|':
					nextSym = f.charWidth('-');

					if (word.length() > 0)
					{
						if (lines.size() == 0)
							textWidth = maxWidth;
						else
							textWidth = maxWidth;

						// If the word plus a hyphen fits, the word is committed and this bar
						// becomes the break point. Otherwise, if an earlier break point is
						// pending, the line closes with '-' and the bar is handled again on the
						// new line, since n is not advanced.
						if (lineWidth + wordWidth + nextSym <= textWidth)
						{
							line.append(word);
							lineWidth += wordWidth;
							word = word.delete(0, word.length());
							wordWidth = 0;
							lineBreak = true;
						}
						// start new line
						else if (lineBreak)
						{
							line.append('-');
							lines.addElement(line.toString());
							line.delete(0, line.length());
							lineWidth = 0;
							lineBreak = false;
							continue;
						}
					}

					n++;
					continue;
				default:
					isSpace = false;
					for (int i = 0; i < whitespace.length; ++i)
					{
						if (c[n] == whitespace[i])
						{
							isSpace = true;
							break;
						}
					}

					breakChar = false;
					for (int i = 0; i < breakChars.length; ++i)
					{
						if (c[n] == breakChars[i])
						{
							breakChar = true;
							break;
						}
					}					
				}
			}

			if (lines.size() == 0)
				textWidth = maxWidth;
			else
				textWidth = maxWidth; 

			nextSym = f.charWidth(c[n]);
			
			// Overflow cases, in order: a space ends the line and is dropped; a pending '|' point
			// closes the line with '-' and reprocesses this character; a word that fits alone
			// moves to a new line; a word too long for any line becomes its own line.
			if (lineWidth + wordWidth + nextSym > textWidth)
			{
				if (isSpace)
				{
					line.append(word);
					lines.addElement(line.toString());
					textWidth = maxWidth;
					line.delete(0, line.length());
					word.delete(0, word.length());
					wordWidth = 0;
					lineWidth = 0;
					isSpace = false;
					breakChar = false;
					lineBreak = false;
					n++;
					continue;
				}
				else if (lineBreak && (!breakChar || word.length() > 0))
				{
					line.append('-');
					lines.addElement(line.toString());
					textWidth = maxWidth;

					line.delete(0, line.length());
					lineWidth = 0;
					lineBreak = false;
					continue;
				}
				else if (!(wordWidth + nextSym > textWidth))
				{					
					lines.addElement(line.toString());
					line.delete(0, line.length());
					lineWidth = 0;
				}
				else
				{
					if (line.length() > 0)
					{
						lines.addElement(line.toString());

						line.delete(0, line.length());
						lineWidth = 0;
					}

					if (word.length() > 0)
					{
						line.append(word);
						lines.addElement(line.toString());

						line.delete(0, line.length());

						word.delete(0, word.length());
						lineWidth = 0;
						wordWidth = 0;
					}
				}
			}

			word.append(c[n]);
			wordWidth += f.charWidth(c[n]);
			
			if (breakChar || isSpace)
			{
				line.append(word);
				lineWidth += wordWidth;
				word.delete(0, word.length());
				wordWidth = 0;
				isSpace = false;
				breakChar = false;
				lineBreak = false;
			}
			n++;
		}
		
		if (line.length() + word.length() > 0)
		{
			line.append(word);
			lines.addElement(line.toString());
		}
		String[] _lines = new String[lines.size()];
		lines.copyInto(_lines);
		return _lines;
	}

	/**
	 * Fills the lowest freed slot before appending. With slot 2 freed, the call returns 0x10002.
	 */
	public static int register(String str, boolean force)
	{
		int size = entries.size(), id;
		
		for (int i = 0; i < size; ++i)
			if (entries.elementAt(i) == null)
			{
				entries.setElementAt(str, i);				
				return (TABLE_NULL << 16) | i;
			}

		id = size;
		entries.addElement(str);
		return (TABLE_NULL << 16) | id;
	}
}
