package com.dralelor.beehive.core.capi.common;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Replaces character data while reading characters<br/>
 * Usage: reader = new ReplaceCharactersReader(reader, replaceCharTable);<br/>
 * Example: <code>
 * Sample replace table would map ASCII characters and some specific ISO-8859-1 characters
 * int[] replaceCharTable = new int[] {
 * 	0,0,0,0,0,0,0,0,0,0,0,10,0,0,0,0,  //0-15
 * 	0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,//16-31
 * 	0,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47,//32-47
 * 	0,1,2,3,4,5,6,7,8,9,58,59,60,61,62,63,//48-63
 * 	64,65,66,67,68,69,70,71,72,73,74,75,76,77,78,79,//64-79
 * 	80,81,82,83,84,85,86,87,88,89,90,91,92,93,94,95,//80-95
 * 	96,97,98,99,100,101,102,103,104,105,106,107,108,109,110,111,// 96-111
 * 	112,113,114,115,116,117,118,119,120,121,122,123,124,125,126,127,// 112-127
 * 	0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,//128-143
 * 	0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,//144-159
 * 	0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,4,//160-175
 * 	0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,//176-191
 * 	65,65,65,65,0,0,0,67,69,69,69,69,73,73,73,73,//192-207
 * 	68,0,79,79,79,79,0,0,0,85,85,85,85,0,0,0, //208-223
 * 	97,97,97,97,0,0,0,99,101,101,101,101,105,105,105,105,//224-239
 * 	100,0,111,111,111,111,0,0,0,117,117,117,117,0,0,0 };//240-255
 * </code>
 */
public class ReplaceCharactersReader extends FilterReader {
	/**
	 * One slot per char value from 0 to 65535, so any char can index it directly.
	 */
	private char map[] = new char[65536];

	/**
	 * Creates and initializes the FilterReader
	 * 
	 * @param in
	 *            The reader which delivers the characters that will be replaced
	 * @param mapping
	 *            The character map (position represents orig char,value
	 *            represents new char)
	 */
	public ReplaceCharactersReader(Reader in, int[] mapping) {
		super(in);
		initialize(mapping);
	}

	/**
	 * Build internal map from mapping array
	 * 
	 * @param mapping
	 *            The mapping which is being used to setup the internal map.
	 */
	private void initialize(int[] mapping) {
		for (int i = 0; i < this.map.length; i++) {
			// Starts as the identity map, so characters missing from the mapping pass through
			// unchanged.
			map[i] = (char) i;
		}
		if (mapping != null) {
			// Index 65535 is never taken from the mapping and keeps its identity value.
			int len = Math.min(65535, mapping.length);
			for (int i = 0; i < len; i++) {
				// Negative targets and the target 65535 are ignored, leaving that slot as it was.
				if (mapping[i] >= 0 && mapping[i] < 65535) {
					map[i] = (char) mapping[i];
				}
			}
		}
	}

	/**
	 * reads a character from the reader and returns the translation from the
	 * char array.
	 * 
	 * @return the reader character or -1 if end of stream is reached
	 * @throws IOException
	 */
	@Override
	public int read() throws IOException {
		int c = super.read();
		// End of stream (-1) is returned as is, never looked up.
		c = (c >= 0 && c <= 65535 ? map[c] : c);
		return c;
	}

	/**
	 * Reads the requested amount of data and replaces the read characters with
	 * the translation
	 * 
	 * @return The number of characters read
	 * @param cbuf
	 *            The character buffer for the read data
	 * @param off
	 *            Read an offset of the buffer (Page through the buffer)
	 * @param len
	 *            The amount of characters to read in
	 * @throws IOException
	 *             Error from the underlying reader
	 */
	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		int c = super.read(cbuf, off, len);
		// Zero or -1 (end of stream) is passed on without translating anything.
		if (c <= 0) {
			return c;
		}
		len = Math.min(len, c);
		// Only the characters actually read are translated, and never past the buffer end.
		len = Math.min(len, cbuf.length - off);

		for (int i = off; i < off + len; i++) {
			cbuf[i] = map[cbuf[i]];
		}
		return c;
	}
}
