package com.dralelor.beehive.core.capi.file;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * FileFilter implementation which can be used to exclude files with a list of given extensions.
 * 
 */
public class FileExtensionFilter implements FileFilter
{
	// Delimiters for possible extension string definition (comma, semmicolon)
	public static final String COMMA_DELIMITER = ",";

	/**
	 * Semicolon as an alternative delimiter for the string constructor.
	 */
	public static final String SEMMICOLON_DELIMITER = ";";

	/**
	 * Extensions are stored in lower case, without the leading dot.
	 */
	private Vector<String> fileExtensions2Exclude = new Vector<String>();

	/**
	 * Standard constructor
	 * 
	 * @param fileExtensionList a list of file extensions that should be excluded.
	 *            <p>
	 *            This constructor can be used in case you want to use another delimiter than one of the default
	 *            delimiters.
	 *            </p>
	 */
	public FileExtensionFilter(List<String> fileExtensionList)
	{
		if (fileExtensionList == null)
		{
			return;
		}
		Iterator it = fileExtensionList.iterator();
		while (it.hasNext())
		{
			String nextExtension = (String) it.next();
			// accept() compares against the lower-cased path
			fileExtensions2Exclude.add(nextExtension == null ? null : nextExtension.toLowerCase());
		}
	}

	/**
	 * @param fileExtensions2ExcludeIn delimited list of file extensions that should be excluded
	 * @param dilimitersIn delimiters separating the extensions; a comma is used if null
	 */
	public FileExtensionFilter(String fileExtensions2ExcludeIn, String dilimitersIn)
	{
		String dilimeters2Use = COMMA_DELIMITER;
		// A null or blank string leaves the list empty, so every file is accepted.
		if ((fileExtensions2ExcludeIn == null) || (fileExtensions2ExcludeIn.trim().length() == 0))
		{
			return;
		}
		String fileExtensions2Use = fileExtensions2ExcludeIn.toLowerCase();
		if (dilimitersIn != null)
		{
			dilimeters2Use = dilimitersIn;
		}
		// StringTokenizer skips empty tokens, so ",," adds nothing. Tokens are not trimmed, so "
		// txt" fails to match "txt".
		StringTokenizer stringTokenizer = new StringTokenizer(fileExtensions2Use, dilimeters2Use);
		while (stringTokenizer.hasMoreTokens())
		{
			String token = stringTokenizer.nextToken();
			fileExtensions2Exclude.add(token);
		}
	}

	@Override
	public boolean accept(File pathName)
	{
		// Directories are always accepted so a recursive walk can still descend into them.
		if (pathName.isDirectory())
		{
			return true;
		}
		boolean accept = true;
		// Uses the whole path, lower-cased, so the match ignores case; for example "A/B.TXT" is
		// excluded by "txt".
		String name2Use = pathName.getPath().toLowerCase();
		int iSize = fileExtensions2Exclude.size();
		for (int i = 0; i < iSize; i++)
		{
			// The dot prefix keeps "txt" from matching "atxt"; "tar.gz" still matches "x.tar.gz".
			if (name2Use.endsWith("." + fileExtensions2Exclude.get(i)))
			{
				accept = false;
				break;
			}
		}
		return accept;
	}
}
