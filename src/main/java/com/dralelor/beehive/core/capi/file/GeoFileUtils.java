package com.dralelor.beehive.core.capi.file;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.component.organization.capi.Organization;
import com.dralelor.component.organization.capi.OrganizationMgr;
import com.maxmind.geoip.DatabaseInfo;
import com.maxmind.geoip.LookupService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Date;

/**
 * Geolocation files live in the active site's config/geolocation directory. The ".version" file
 * there lists activated versions, newest first, one "versionID/millis" row per line.
 */
public class GeoFileUtils
{
	private static final String DELIMITER = "/"; //$NON-NLS-1$
	
	/**
	 * The version file keeps at most this many rows: the new one plus up to eight older ones.
	 */
	private static final int MAX_VERSION_ENTRIES = 9;
	
	private static final String GEO_FILE_EXTENSION = ".dat"; //$NON-NLS-1$
	
	/** Module constant */
	public static final String LINE_FEED = System.getProperty("line.separator"); //$NON-NLS-1$

	
	/**
	 * Verifies a file extension.
	 * 
	 * @param file The file.
	 * 
	 * @return Whether the extension is valid.
	 */
	public static boolean isValidExtension(File file)
	{
		String extension = ""; //$NON-NLS-1$
		// The dot must be after the first character, so a name like ".dat" counts as having no
		// extension and fails the check.
		int pos = file.getName().lastIndexOf("."); //$NON-NLS-1$
		if (pos > 0)
		{
			extension = file.getName().substring(pos);
		}
		return GEO_FILE_EXTENSION.equalsIgnoreCase(extension);
	}
	
	/**
	 * Checks whether the file can be loaded as a MaxMind database.
	 * 
	 * @param f The file to check.
	 * @return Whether the file is a loadable MaxMind database.
	 */
	public static boolean isValidMaxMindFile(File f)
	{
		// too small
		if (f.length() < 1000L)
		{
			return false;
		}

		// try to load database
		LookupService lookupService = null;
		try
		{
			lookupService = new LookupService(f);
			DatabaseInfo databaseInfo = lookupService.getDatabaseInfo();
			// An empty description also counts as unreadable, not only a missing one.
			if (databaseInfo == null || "".equals(databaseInfo.toString())) //$NON-NLS-1$
			{
				return false;
			}
		}
		catch (IOException ioexc)
		{
			System.out.println(ioexc.toString());
			return false;
		}
		finally
		{
			if (lookupService != null)
			{
				// The lookup service is closed on every path, including the early false return.
				lookupService.close();
			}
		}
		return true;
	}
	
	/**
	 * Deactivates a geolocation file.
	 * 
	 * @param versionID The version ID of the geolocation file.
	 */
	public static void deactivateGeolocationFile(String versionID)
	{
		// Only the active version can be deactivated. Deleting the whole version file clears the
		// history too, so the next activation starts a fresh list.
		if (versionID.equalsIgnoreCase(GeoFileUtils.getActiveGeolocationFileName()))
		{
			File versionFile = GeoFileUtils.getVersionFile(false);
			org.apache.commons.io.FileUtils.deleteQuietly(versionFile);
		}
		
	}

	/**
	 * Activates the given geolocation file.
	 * 
	 * @param versionID The version identifier of the file to activate.
	 * 
	 * @return Whether the file is active afterwards.
	 */
	public static boolean activateGeolocationFile(String versionID)
	{
		// Activating the version that is already active does nothing, so the same version is never
		// listed twice in a row.
		if (versionID.equalsIgnoreCase(GeoFileUtils.getActiveGeolocationFileName()))
		{
			return true;
		}
		File versionFile = GeoFileUtils.getVersionFile(true);

		StringBuilder content = new StringBuilder();

		// new row for the current version
		content.append(versionID);
		content.append(DELIMITER);
		// Each row stores the activation time in epoch milliseconds, e.g. "v2/1700000000000".
		content.append(new Date().getTime());
		content.append(LINE_FEED);
		
		FileWriter fileWriter = null;
		LineNumberReader reader = null;
		try
		{
			reader = new LineNumberReader(new FileReader(versionFile));
			// The loop copies up to MAX_VERSION_ENTRIES-1 old rows below the new one. Older rows
			// are dropped when the file is rewritten.
			for (int count = 0; count < MAX_VERSION_ENTRIES-1; count++)
			{
				String entry = reader.readLine();
				if (entry == null)
				{
					break;
				}
				content.append(entry);
				content.append(LINE_FEED);
			}

			// The file is only opened for writing after the reader has consumed it. The writer
			// truncates the file, so the content is rebuilt in memory first.
			fileWriter = new FileWriter(versionFile, false);
			fileWriter.write(content.toString().toCharArray());
			fileWriter.flush();

			return true;
		}
		catch (FileNotFoundException ioexc)
		{
			Logger.log(LogScope.ERROR, "core", null, "core.StdInfo1", "Could not read geo location version file."); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		catch (IOException ioexc)
		{
			Logger.log(LogScope.ERROR, "core", null, "core.StdInfo1", "Could not write to geo location version file."); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		finally
		{
			if (reader != null)
			{
				try { reader.close(); } catch (IOException ex) { }
			}
			
			if (fileWriter != null)
			{
				try { fileWriter.close(); } catch (Exception ex) {}
			}
		}
		
	}

    /**
     * Returns the name of the active geolocation file.
     * 
     * @return The name of the active geolocation file. 
     */
    public static String getActiveGeolocationFileName()
    {
		// Returns null when there is no version file, it is empty, or it cannot be read.
		String activeVersion = null;

    	File versionFile = getVersionFile(false);
        if (versionFile != null)
        {
            LineNumberReader reader = null;
            try
            {
                reader = new LineNumberReader(new FileReader(versionFile));
                final String entry = reader.readLine();
                if (entry != null)
                {
                    // The first row is the active version. A row without "/" makes indexOf return
                    // -1, and substring then throws StringIndexOutOfBoundsException, which the
                    // IOException handler does not catch.
                    activeVersion = entry.substring(0, entry.indexOf(DELIMITER));
                }
            }
            catch (IOException ex)
            {
                Logger.log(LogScope.DEBUG, "core", null, "core.StdInfo1", "Could not read cartridge version file."); //$NON-NLS-1$ //$NON-NLS-2$
            }
            finally
            {
                if (reader != null)
                {
                	try { reader.close(); } catch (IOException ex) { }
                }
            }
        }
        return activeVersion;
    }
    
	/**
	 * Returns the directory which contains the geolocation files.
	 * 
	 * @return The <code>File</code> for the directory which contains the geolocation file.
	 */
	public static File getGeolocationDirectory()
	{
		// The directory is resolved from the site of the "Sites" organization on every call. It is
		// created when missing.
		OrganizationMgr oMgr = (OrganizationMgr) NamingMgr.getInstance().lookupManager("OrganizationMgr");
		Organization org = oMgr.getOrganizationByID("Sites");
		String siteName = org.getDomain().getSite().getDomainName();
		String baseDir = FileUtils.getActiveSiteBaseDirectory(siteName);
		File dir = new File(baseDir,  "config/geolocation/"); //$NON-NLS-1$

		if (!dir.exists())
		{
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Returns the active geolocation file.
	 * 
	 * @return The active geolocation file.
	 */
	public static File getActiveFile()
	{
		File f = null;
		String activeFileName = getActiveGeolocationFileName();
		// Returns null when no version is active. Otherwise the file name is the version ID plus
		// ".dat", and the file itself may not exist.
		if (activeFileName != null && !"".equals(activeFileName)) //$NON-NLS-1$
		{
	        File dir = getGeolocationDirectory();
			f = new File(dir, activeFileName + GEO_FILE_EXTENSION);
		}
        return f;
	}		
	
	/**
	 * Returns the geolocation version file.
	 * 
	 * @param shouldCreate Whether the file should be created if it does not exist.
	 * 
	 * @return The geolocation version file.
	 */
	private static File getVersionFile(boolean shouldCreate)
	{
		File dir = getGeolocationDirectory();
		File versionFile = new File(dir, ".version"); //$NON-NLS-1$

		// Without shouldCreate a missing file is returned as is. Readers rely on FileReader
		// throwing FileNotFoundException, which is an IOException.
		if (!versionFile.exists() && shouldCreate)
		{
			try
			{
				versionFile.createNewFile();
			}
			catch (IOException ioexc)
			{
				Logger.log(LogScope.ERROR, "core", null, "core.StdInfo1", "Could not create geo location version file."); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return versionFile;
	}

}
