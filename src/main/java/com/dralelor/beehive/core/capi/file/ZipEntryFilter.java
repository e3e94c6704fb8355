package com.dralelor.beehive.core.capi.file;

import java.io.File;
import java.util.zip.ZipEntry;

/**
 * Filter class to be used to conditionally decide whether a zip entry should be extracted
 */
public class ZipEntryFilter
{
	/**
	 * Perform filtering and only return true if zip entry (or file) should be extracted to 
	 * disk.
	 * 
	 * @param zipEntry The zip entry
	 * @param destination The target file (where the entry would be extracted to)
	 * 
	 * @return true if entry should be extracted
	 */
	public boolean accept(ZipEntry zipEntry, File destination) 
	{
		// The base filter accepts every entry, so plain unzip writes everything that stays inside
		// the output directory.
		return true;
	}
}
