package com.dralelor.beehive.core.capi.file;

import com.dralelor.component.foundation.capi.upload.FileUtil;

import java.io.File;
import java.util.zip.ZipEntry;

import org.apache.regexp.RE;

/**
 * Extension of file filter to allow regular expressions to be used for inclusion or exclusion
 * of files to be extracted.
 * <p>
 * Use the counters in this class for statistics about the filtering action.   
 */
public class ZipEntryRegExFilter extends ZipEntryFilter
{
	/**
	 * Counters are per-instance and never reset, so use a new filter for each extraction if the
	 * statistics matter.
	 */
	private boolean overwrite = true;
	
	private RE[] includes = new RE[0];
	private RE[] excludes = new RE[0];
	
	private int numFilesExtracted;
	private int numFilesExcluded;
	private int numFilesIncluded;
	
	/**
	 * Constructor
	 * @param overwrite true if existing files should be overwritten
	 * @param includes array of regular expressions. If provided, only zip entries that match 
	 * 		one of the expression will be written to disk.
	 * @param excludes array of regular expressions. If provided, only zip entries that do 
	 * 		not match any of the expression will be written to disk.
	 */
	public ZipEntryRegExFilter(boolean overwrite, RE[] includes, RE[] excludes)
	{
		// The arrays are stored as given, not copied. Passing null makes isIncluded throw a
		// NullPointerException.
		this.includes = includes;
		this.excludes = excludes;
		this.overwrite = overwrite;
	}
	
	/**
	 * @see ZipEntryFilter#accept(ZipEntry, File)
	 */
	public boolean accept(ZipEntry zipEntry, File destination) 
	{
		String name = FileUtil.adjustSeparator(zipEntry.getName());
		// Directories are never excluded by pattern, so folder entries are still created even when
		// all their files are filtered out.
		if (!isIncluded(name) && !zipEntry.isDirectory())
		{
			numFilesExcluded++;
			return false; // exclude that one
		}
		
		if (!zipEntry.isDirectory())
		{
			numFilesIncluded++;
		}
		
		// When overwrite is off, an existing target is skipped. It is counted as included but not
		// as extracted.
		if (!overwrite && destination.exists())
		{
			return false;
		}
		
		// Directory entries that pass also increment numFilesExtracted, so this count can exceed
		// numFilesIncluded.
		numFilesExtracted++;
		return true;
	}


	/**
	 * After filtering @see {@link ZipUtils#unzip(File, File, ZipEntryFilter)} is done
	 * @return number of files excluded.
	 */
	public int getNumFilesExcluded()
	{
		return numFilesExcluded;
	}

	/**
	 * After filtering @see {@link ZipUtils#unzip(File, File, ZipEntryFilter)} is done
	 * @return number of files included.
	 */
	public int getNumFilesIncluded()
	{
		return numFilesIncluded;
	}

	/**
	 * After filtering @see {@link ZipUtils#unzip(File, File, ZipEntryFilter)} is done
	 * @return number of files extracted.
	 */
	public int getNumFilesExtracted()
	{
		return numFilesExtracted;
	}
	
	/**
	 * 
	 * @param name
	 * @return true if file should be processed
	 */
	private boolean isIncluded(String name)
	{
		// 1) walk the excludes
		for (int i = 0; i < excludes.length; i++)
		{
			// Excludes take precedence: a name matching both lists is rejected.
			if (excludes[i].match(name))
			{
				return false;
			}
		}
		
		// 2) if empty includes, then don't examine further
		if (includes.length == 0)
		{
			return true;
		}
		
		// 3) if we find a match, consider it
		for (int i = 0; i < includes.length; i++)
		{
			if (includes[i].match(name))
			{
				return true;
			}
		}
		
		// 4) all other files: no match
		return false;
	
	}
	
	
}
