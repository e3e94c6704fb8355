package com.dralelor.beehive.core.capi.file;

import com.dralelor.beehive.core.capi.cartridge.CartridgeMgr;
import com.dralelor.beehive.core.capi.common.Status;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FilenameUtils;

public class FileUtils extends FileDirectoryPaths {


	private static final int FOLDER_SIZE_THRESHOLD = 20000;

	private static String homeDirectory;

	/**
	 * ReportSources directory
	 */
	private static String reportSourceDirectory;

	/**
	 * Returns the application server instance directory.
	 *
	 * @return String - the instance directory
	 */
	public static String getHomeDirectory() {
		if (homeDirectory == null) {
			homeDirectory = getAppserverinstanceDirectoryAsString();
		}
		return homeDirectory;
	}

	/**
	 * Returns the ReportSources directory property value or defaults to the
	 * current directory
	 *
	 * @return String - the String representation of the absolute path to the
	 *         ReportSources directory or "."
	 */
	public static String getReportSourceDirectory() {
		if (reportSourceDirectory == null) {
			reportSourceDirectory = getPropertyMgr().getProperty("DW_REPORT_SOURCES", ".");
		}
		return reportSourceDirectory;
	}

	/**
	 * Returns the dist/shared directory contained within the instance that must
	 * not be used any longer
	 *
	 * @return String<br>
	 *         an exception will be raised once called in order to follow them
	 *         trace of all callers.
	 * @exception AssertionError
	 */
	public static String getDistSharedDirectory() {
		throw new AssertionError(
				"Some code is calling the getDistSharedDirectory.  There shouldn't be any, but....");
	}

	/**
	 * Returns the directory used to store certain library content for a site.
	 *
	 * @param siteName the site name
	 * @return String - File.separator delimited path possibly ending with the
	 *         library directory or null
	 */
	public static String getLibraryContentDirectory(String siteName) {
		return getUnitStaticContentDirectory("Sites-" + siteName + "-Library");
	}

	/**
	 * Returns the base directory for a site contained within the site
	 * directories
	 *
	 * @param siteName The site name for the base directory
	 *
	 * @return String - File.separator delimited path possibly ending with the
	 *         site sub directory
	 */
	public static String getSiteBaseDirectory(String siteName) {
		String siteDir = getDirectoryFromShareDataAsString("SITES_DIR_ENTITY")
				+ "" + File.separator + "" + siteName;

		return siteDir;
	}

	/**
	 * Returns the active site base directory
	 *
	 * @param aSiteName the site name to determine the active site base directory
	 * @return String - File.separator delimited path with the active version
	 *         indicator sub directory
	 */
	public static String getActiveSiteBaseDirectory(String aSiteName) {

		String version = getActiveVersion(aSiteName);
		if (version == null)
			return null;

		StringBuilder buffer = new StringBuilder(200);
		buffer.append(getSiteBaseDirectory(aSiteName));
		buffer.append(File.separator);
		buffer.append(version);
		return buffer.toString();
	}

	/**
	 * Returns the inactive site base directory
	 *
	 * @param aSiteName
	 *            the site name to determine the inactive site base directory
	 * @return String - File.separator delimited path with the inactive version
	 *         indicator sub directory
	 */
	public static String getInactiveSiteBaseDirectory(String aSiteName) {

		String version = getInactiveVersion(aSiteName);
		if (version == null)
			return null;

		StringBuilder buffer = new StringBuilder(200);
		buffer.append(getSiteBaseDirectory(aSiteName));
		buffer.append(File.separator);
		buffer.append(version);
		return buffer.toString();
	}

	/**
	 * Returns the active unit base directory
	 *
	 * @param aUnitName
	 *            the unit name to determine the active unit base directory
	 * @return String - File.separator delimited path with the active version
	 *         indicator sub directory
	 */
	public static String getActiveUnitBaseDirectory(String aUnitName) {

		try {
			Domain unit = getDomainMgr().getUnitByName(aUnitName);
			if (unit == null) {
				return null;
			}

			String siteBaseDirectory = getActiveSiteBaseDirectory(unit.getSite().getDomainName());
			if (siteBaseDirectory == null) {
				return null;
			}

			StringBuilder buffer = new StringBuilder(200);
			buffer.append(siteBaseDirectory);
			buffer.append(File.separator);
			buffer.append("units");
			buffer.append(File.separator);
			buffer.append(aUnitName);
			return buffer.toString();
		} catch (SystemException re) {
			return null;
		}
	}

	/**
	 * Returns the inactive unit base directory
	 *
	 * @param aUnitName
	 *            the unit name to determine the inactive unit base directory
	 * @return String - File.separator delimited path with the inactive version
	 *         indicator sub directory
	 */
	public static String getInactiveUnitBaseDirectory(String aUnitName) {

		try {
			Domain unit = getDomainMgr().getUnitByName(aUnitName);
			if (unit == null) {
				return null;
			}

			String siteBaseDirectory = getInactiveSiteBaseDirectory(unit.getSite().getDomainName());
			if (siteBaseDirectory == null) {
				return null;
			}

			StringBuilder buffer = new StringBuilder(200);
			buffer.append(siteBaseDirectory);
			buffer.append(File.separator);
			buffer.append("units");
			buffer.append(File.separator);
			buffer.append(aUnitName);
			return buffer.toString();
		} catch (SystemException re) {
			return null;
		}
	}

	/**
	 * Returns the site script directory contained within a site.
	 *
	 * @param aSiteName the site name
	 * @return String - File.separator delimited path possibly ending with the
	 *         scripts sub directory
	 */
	public static String getSiteScriptDirectory(String aSiteName) {
		StringBuilder buffer = new StringBuilder(200);
		buffer.append(getActiveSiteBaseDirectory(aSiteName));
		buffer.append(File.separator);
		buffer.append("scripts");
		return buffer.toString();
	}

	/**
	 * Returns the site webreferences directory contained within a site.
	 *
	 * @param aSiteName the site name
	 * @return String - File.separator delimited path possibly ending with the
	 *         webreferences sub directory
	 */
	public static String getSiteWebReferencesDirectory(String aSiteName) {
		StringBuilder buffer = new StringBuilder(200);
		buffer.append(getActiveSiteBaseDirectory(aSiteName));
		buffer.append(File.separator);
		buffer.append("webreferences");
		return buffer.toString();
	}

	/**
	 * Returns the pipeline directory for a cartridge.
	 *
	 * @param aCartridgeName the cartridge name to determine the pipeline
	 *            directory
	 * @return String - File.separator delimited path possibly ending with the
	 *         pipelines sub directory
	 */
	public static String getCartridgePipelineDirectory(String aCartridgeName) {
		String result = getCartridgeMgr().getCartridgeMainDirectory(aCartridgeName);
		if (result != null) {
			result = result + File.separator + "pipelines";
		}
		return result;
	}

	/**
	 * Returns the script directory for a cartridge.
	 *
	 * @param aCartridgeName the cartridge name to determine the script directory
	 * @return String - File.separator delimited path possibly ending with the
	 *         scripts sub directory
	 */
	public static String getCartridgeScriptDirectory(String aCartridgeName) {
		String result = getCartridgeMgr().getCartridgeMainDirectory(aCartridgeName);
		if (result != null) {
			result = result + File.separator + "scripts";
		}
		return result;
	}

	/**
	 * Returns the webreferences directory for a cartridge.
	 *
	 * @param aCartridgeName
	 *            the cartridge name to determine the webreferences directory
	 * @return String - File.separator delimited path possibly ending with the
	 *         webreferences sub directory
	 */
	public static String getCartridgeWebReferencesDirectory(String aCartridgeName) {
		String result = getCartridgeMgr().getCartridgeMainDirectory(aCartridgeName);
		if (result != null) {
			result = result + File.separator + "webreferences";
		}
		return result;
	}

	/**
	 * Returns the template directory for a cartridge
	 *
	 * @param aCartridgeName
	 *            the cartridge name to determine the template directory
	 * @return String - File.separator delimited path possibly ending with the
	 *         templates sub directory
	 */
	public static String getCartridgeTemplateDirectory(String aCartridgeName) {
		String result = getCartridgeMgr().getCartridgeMainDirectory(aCartridgeName);
		if (result != null) {
			result = result + File.separator + "templates";
		}
		return result;
	}

	/**
	 * Returns the template resources directory for a cartridge
	 *
	 * @param aCartridgeName
	 *            the cartridge name to determine the template directory
	 * @return String - File.separator delimited path possibly ending with the
	 *         resources sub directory of the templates directory
	 */
	public static String getCartridgeTemplateResourcesDirectory(String aCartridgeName) {
		String result = getCartridgeMgr().getCartridgeMainDirectory(aCartridgeName);
		if (result != null) {
			result = result + File.separator + "templates" + File.separator + "resources";
		}
		return result;
	}

	/**
	 * Returns the active site WebServices directory for a site contained within
	 * the site directories
	 *
	 * @param aSiteName
	 *            the site name to determine the directory
	 *
	 * @return String - File.separator delimited path possibly ending with the
	 *         site WebServices sub directory
	 */
	public static String getSiteWebServiceDirectory(String aSiteName) {
		StringBuilder buffer = new StringBuilder(200);
		buffer.append(getActiveSiteBaseDirectory(aSiteName));
		buffer.append(File.separator);
		buffer.append("webservices");
		return buffer.toString();
	}

	/**
	 * Returns the WebServices directory for a cartridge
	 *
	 * @param aCartridgeName
	 *            the cartridge name to determine the WebServices directory
	 * @return String - File.separator delimited path possibly ending with the
	 *         webservices sub directory
	 */
	public static String getCartridgeWebServiceDirectory(String aCartridgeName) {
		String result = getCartridgeMgr().getCartridgeMainDirectory(aCartridgeName);
		if (result != null) {
			result = result + File.separator + "webservices";
		}
		return result;
	}

	/**
	 * Returns the active site static content directory for a site contained
	 * within the site directories
	 *
	 * @param aSiteName the site name to determine the directory
	 *
	 * @return String - File.separator delimited path possibly ending with the
	 *         site static sub directory
	 */
	public static String getSiteStaticContentDirectory(String aSiteName) {
		StringBuilder buffer = new StringBuilder(200);
		buffer.append(getActiveSiteBaseDirectory(aSiteName));
		buffer.append(File.separator);
		buffer.append("static");
		return buffer.toString();
	}

	/**
	 * Returns the static content directory for the specified unit. It returns
	 * null, if the unit does not exist.
	 *
	 * @param aUnitName
	 *            the unit name to determine the static directory
	 * @return the StaticContent directory of the unit or null, if it does not
	 *         exist.
	 */
	public static String getUnitStaticContentDirectory(String aUnitName) {
		String unitBaseDir = getActiveUnitBaseDirectory(aUnitName);
		if (unitBaseDir == null) {
			return null;
		}
		return combine(unitBaseDir, "static");
	}

	/**
	 * Returns the static content directory for a cartridge.
	 *
	 * @param aCartridgeName
	 *            the cartridge name
	 * @return String - File.separator delimited path possibly ending with the
	 *         static sub directory
	 */
	public static String getCartridgeStaticContentDirectory(String aCartridgeName) {
		String result = getCartridgeMgr().getCartridgeMainDirectory(aCartridgeName);
		if (result != null) {
			result = result + File.separator + "static";
		}
		return result;
	}

	/**
	 * Returns the main directory for a cartridge providing all class and
	 * resource files
	 *
	 * @param aCartridgeName the cartridge name to determine the main directory
	 * @return String - File.separator delimited path of the cartridge main
	 *         directory
	 */
	public static String getCartridgeMainDirectory(String aCartridgeName) {
		return getCartridgeMgr().getCartridgeMainDirectory(aCartridgeName);
	}

	/**
	 * Returns the import directory for a cartridge.
	 *
	 * @param aCartridgeName
	 *            the cartridge name
	 * @return String - File.separator delimited path possibly ending with the
	 *         impex sub directory
	 */
	public static String getCartridgeImpexDirectory(String aCartridgeName) {
		String result = getCartridgeMgr().getCartridgeMainDirectory(aCartridgeName);
		if (result != null) {
			result = result + File.separator + "impex";
		}
		return result;
	}

	/**
	 * Returns the base directory path for an unit contained within the site
	 * directories
	 *
	 * @param anUnitName
	 *            the unit name for the base directory
	 * @return String - File.separator delimited path possibly ending with the
	 *         unit sub directory
	 */
	public static String getUnitBaseDirectory(String anUnitName) {
		String sitename = null;
		try {
			Domain unit = getDomainMgr().getUnitByName(anUnitName);
			if (unit == null) { return null; }
			sitename = unit.getSite().getDomainName();
		} catch (SystemException re) {
			return null;
		}

		StringBuilder buffer = new StringBuilder(200);
		buffer.append(getSiteBaseDirectory(sitename));
		buffer.append(File.separator);
		buffer.append("units");
		buffer.append(File.separator);
		buffer.append(anUnitName);
		return buffer.toString();
	}

	/**
	 * Returns the import/export directory for a unit
	 *
	 * @param anUnitName the unit name to determine the impex directory
	 * @return String - File.separator delimited path possibly ending with the
	 *         impex sub directory
	 */
	public static String getUnitImpexDirectory(String anUnitName) {
		String baseDir = getUnitBaseDirectory(anUnitName);
		if (baseDir == null) {
			return null;
		}

		StringBuilder buffer = new StringBuilder(200);
		buffer.append(baseDir);
		buffer.append(File.separator);
		buffer.append("impex");
		return buffer.toString();
	}

	/**
	 * Returns the source directory for imports/exports for a unit
	 *
	 * @param anUnitName the unit name to determine the impex source directory
	 * @return String - File.separator delimited path possibly ending with the
	 *         impex source sub directory
	 */
	public static String getUnitImpexSrcDirectory(String anUnitName) {
		String baseDir = getUnitImpexDirectory(anUnitName);
		if (baseDir == null) {
			return null;
		}

		StringBuilder buffer = new StringBuilder(200);
		buffer.append(baseDir);
		buffer.append(File.separator);
		buffer.append("src");
		return buffer.toString();
	}

	/**
	 * Returns the logging directory for imports/exports for a unit
	 *
	 * @param anUnitName the unit name to determine the impex log directory
	 * @return String - File.separator delimited path possibly ending with the
	 *         impex log sub directory
	 */
	public static String getUnitImpexLogDirectory(String anUnitName) {
		String baseDir = getUnitImpexDirectory(anUnitName);
		if (baseDir == null) {
			return null;
		}

		StringBuilder buffer = new StringBuilder(200);
		buffer.append(baseDir);
		buffer.append(File.separator);
		buffer.append("log");
		return buffer.toString();
	}

	/**
	 * Returns the static images directory for a catalog
	 *
	 * @param anUnitName a unit name to determine the static directory
	 * @param aCatalogName a catalog name to determine the static directory
	 * @return String - File.separator delimited path possibly ending with the
	 *         static sub directory
	 */
	public static String getUnitCatalogStaticImageDirectory(String anUnitName, String aCatalogName) {

		if (aCatalogName == null) {
			throw new NullPointerException("Catalog name is null");
		}

		String unitBaseDir = getActiveUnitBaseDirectory(anUnitName);
		if (unitBaseDir == null) {
			return null;
		}

		StringBuilder buffer = new StringBuilder(200);
		buffer.append(unitBaseDir);
		buffer.append("-");
		buffer.append(aCatalogName);
		buffer.append(File.separator);
		buffer.append("static");
		return buffer.toString();
	}

	/**
	 * Returns the temp directory for unit contained within the site directories
	 *
	 * @param anUnitName the unit name to determine the temp directory
	 * @return String - File.separator delimited path possibly ending with the
	 *         temp sub directory
	 */

	public static String getUnitTempDirectory(String anUnitName) {
		String baseDir = getUnitBaseDirectory(anUnitName);

		if (baseDir == null) { return null; }

		StringBuilder buffer = new StringBuilder(baseDir);
		buffer.append(File.separator);
		buffer.append("temp");

		return buffer.toString();
	}

	/**
	 * Adjusts the separator character contained in a path based on
	 * <tt>File.separatorChar</tt>
	 *
	 * @param aPath the path to adjust
	 * @return the adjusted path
	 */
	public static String adjustSeparator(String aPath) {
		if (aPath != null) {
			if (File.separatorChar == '\\') {
				return aPath.replace('/', File.separatorChar);
			}
			else if (File.separatorChar == '/') {
				return aPath.replace('\\', File.separatorChar);
			}
		}
		return aPath;
	}

	/**
	 * Combines two path strings with a separator.
	 *
	 * @param path1 the first path
	 * @param path2 the second path
	 * @return String the combined path of path1 and path2.
	 */
	public static String combine(String path1, String path2) {
		// null-handling
		if (path1 == null) return path2;
		if ((path2 == null) || (path2.length() == 0)) return path1;

		// do intelligent appending dependent on path1's separator.
		int i = path1.length();
		if (i == 0) return path2;

		final char c = path1.charAt(i - 1);
		if (c == File.separatorChar)
			return path1.concat(path2);
		else {
			return path1 + File.separatorChar + path2;
		}
	}

	/**
	 * Recursively copies the contents of a directory into the target directory.
	 */
	public static void copyDirectory(File sourceDir, File targetDir) throws IOException {
		if (sourceDir.isDirectory()) {
			targetDir.mkdirs();
			String[] fileList = sourceDir.list();
			for (int i = 0; i < fileList.length; i++) {
				File file = new File(sourceDir, fileList[i]);
				if (file.isDirectory())
					copyDirectory(file, new File(targetDir, fileList[i]));
				else if (file.isFile())
					copyFile(file, targetDir);
			}
		} else {
			throw new IOException("'" + sourceDir.getAbsolutePath() + "' is not a directory.");
		}
	}

	public static void copyDirectory(String dirName, String destination) throws IOException {
		File sourceDir = new File(dirName);
		File targetDir = new File(destination);
		copyDirectory(sourceDir, targetDir);
	}

	public static void copyFile(String fileName, String destination) throws IOException {
		File srcFile = new File(fileName);
		File destFile = new File(destination);
		copyFile(srcFile, destFile);
	}

	public static void copyFile(File srcFile, File destFile) throws IOException {
		final int BUFFER = 32768;
		// If the destination is a directory compose the file name
		if (destFile.isDirectory())
			destFile = new File(destFile, srcFile.getName());
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(srcFile), BUFFER);
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(destFile),
      BUFFER * 2);
		// Transfer bytes from in to out
		byte[] buffer = new byte[BUFFER];
		int bytesRead = 0;
		try {
			while ((bytesRead = in.read(buffer)) != -1)
				out.write(buffer, 0, bytesRead);
			out.flush();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// do nothing
			}
			try {
				out.close();
			} catch (IOException e) {
				// do nothing
			}
		}
	}

	/**
	 * Removes a directory.
	 *
	 * @param dir the directory
	 */
	public static void removeDirectory(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory())
					removeDirectory(files[i]);
				else {
					files[i].delete();
				}
			}
		}
		dir.delete();
	}

	// cache of the active version per site name
	private final static ConcurrentHashMap<String, String> active_cache = new ConcurrentHashMap<String, String>();

	public static void refresh() {
		active_cache.clear();
	}

	/**
	 * Determines which version <code>"1"</code> or <code>"2"</code> is currently
	 * active.
	 *
	 * @param aSiteName the site name
	 * @return One of <code>"1"</code>, <code>"2"</code>, or <code>null</code> if
	 *         no site was specified or no active version could be read.
	 */
	public static String getActiveVersion(String aSiteName) {

		if (aSiteName == null) { return null; }

		//
		// first check the cache for a value.
		//
		String version = active_cache.get(aSiteName);

		if (version == null) {
			FileReader fr = null;
			try {
				// read content of ".active"
				fr = new FileReader(
						getSiteBaseDirectory(aSiteName) + File.separator + ".active");
				version = String.valueOf((char) fr.read());
			} catch (IOException ioe) {
				Logger.log(LogScope.DEBUG, "core", null, "core.StdInfo1",
						"FileUtils: There is no active version of site " + aSiteName);
			} finally {
				if (fr != null)
					try {
						fr.close();
					} catch (Exception ignore) {
					}
			}

			//
			// put the computed value into the cache.
			//
			if (version != null) {
				active_cache.put(aSiteName, version);
			}
		}
		return version;
	}

	/**
	 * Determines which version <code>"1"</code> or <code>"2"</code> is currently
	 * inactive.
	 *
	 * @param aSiteName the site name
	 * @return One of <code>"1"</code>, <code>"2"</code>, or <code>null</code> if
	 *         no active version is known.
	 */
	public static String getInactiveVersion(String aSiteName) {

		String version = getActiveVersion(aSiteName);
		if (version == null) {
			return null;
		}

		return "1".equals(version) ? "2" : "1";
	}

	/**
	 * Switches staging content to the opposite that is currently in use
	 *
	 * @param aSiteName the site name
	 * @return true if the ".active" file was written, false otherwise
	 */
	public static boolean switchStagingContent(String aSiteName) {

		String version = getInactiveVersion(aSiteName);
		if (version == null) {
			Logger.log(LogScope.ERROR, "core", null, "core.StdInfo1",
					"Could not switch staging content for site: " + aSiteName);
			return false;
		}

		FileWriter fileWriter = null;
		try {

			// update file content of ".active"
			fileWriter = new FileWriter(
					getSiteBaseDirectory(aSiteName) + File.separator + ".active");
			fileWriter.write(version.charAt(0));
		} catch (IOException ioexc) {

			Logger.log(LogScope.ERROR, "core", null, "core.StdInfo1",
					"Could not switch staging content for site: " + aSiteName);
			return false;

		} finally {
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (Exception ex) {
					// ignore
				}
			}

		}
		return true;
	}

	/**
	 * Writes the last update file for given cluster config propertyFileName.
	 * <p>
	 * The property file is taken with a <code>ResourceBundle</code>.
	 *
	 * @param propertyFileName
	 * @param bundle
	 *            configuration values
	 */
	public static void writeClusterConfigLastUpdateFile(String propertyFileName,
			ResourceBundle bundle) {
		if (bundle != null) {
			Properties props = new Properties();
			Enumeration<String> keys = bundle.getKeys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				try {
					props.setProperty(key, bundle.getString(key));
				} catch (MissingResourceException misEx) {
					// ignore
				}
			}
			writeClusterConfigLastUpdateFile(propertyFileName, props);
		}
	}

	/**
	 * Writes the last update file for given cluster config propertyFileName.
	 * <p>
	 * The property file is taken with a <code>Properties</code> object.
	 *
	 * @param propertyFileName
	 * @param props
	 *            configuration values
	 */
	public static void writeClusterConfigLastUpdateFile(String propertyFileName, Properties props) {
		String sClusterConfigDirectory = getDirectoryFromShareDataAsString(
				"CLUSTER_DIR_ENTITY");
		File lastModFile = new File(
				sClusterConfigDirectory + File.separator + propertyFileName + ".lastupdate");
		if (props != null) {
			try {
				FileOutputStream outStream = new FileOutputStream(lastModFile);
				String header = "*** Backup of properties file last used for an update, do not edit ***";
				props.store(outStream, header);
				outStream.close();
			} catch (IOException ioex) {
				Logger.log(LogScope.DEBUG, "core", null, "core.Debug",
						"Error writing lastupdate backup file '" + lastModFile + "'");
			}
		}
	}

	/**
	 * Returns the SQL script directory contained within the specified cartridge.
	 *
	 * For example [cartridge-main-dir]/lib/com/dralelor/beehive/<I>[cartridge-name]</I>/dbinit/scripts
	 *
	 * @param cartridgeName
	 * @return The path to the SQL script directory, up to and including the trailing folder separator.
	 */
	public static String getSQLScriptDirectory(String cartridgeName) {
		String result = getCartridgeMgr().getCartridgeMainDirectory(cartridgeName);
		if (result != null) {
			StringBuilder buf = new StringBuilder(result);
			buf.append(File.separator).append("lib").append(File.separator).append("com")
					.append(File.separator).append("dralelor").append(File.separator)
					.append("beehive").append(File.separator).append(cartridgeName)
					.append(File.separator).append("dbinit").append(File.separator)
					.append("scripts").append(File.separator);
			return buf.toString();
		}
		return result;
	}

	private static String sourceDirectory = null;
	public static String getSourceDirectory()
	{
		if(sourceDirectory == null)
		{
			sourceDirectory = getPropertyMgr().getProperty("IS_SOURCE");
		}

		return sourceDirectory;
	}

	private static String targetDirectory = null;
	public static String getTargetDirectory()
	{
		if(targetDirectory == null)
		{
			targetDirectory = getPropertyMgr().getProperty("IS_TARGET");
		}

		return targetDirectory;
	}

	/**
	 * Returns the XML schema directory contained within the system directory.
	 *
	 * @return File - the XML schema directory
	 */
	public static File getXMLSchemaDirectoryAsFile() {
		return new File(getSystemDirectoryAsFile(),
				"resources" + File.separator + "impex" + File.separator + "schema");
	}

	public static File getSecurityLogFileDirectory() {
		return getDirectoryFromShareDataAsFile("SECURITYLOG_DIR_ENTITY");
	}

	public static File getRealmDataDataDirectory() {
		return getDirectoryFromShareDataAsFile("REALMDATA_DIR_ENTITY");
	}

	public static File getSystemLogDirectory(){
		return getDirectoryFromShareDataAsFile("LOG_DIR_ENTITY");
	}

	public static File getCustomCartridgesDirectory(){
		return getDirectoryFromShareDataAsFile("CARTRIDGES_DIR_ENTITY");
	}

	public static String FILE_DOES_NOT_EXIST = "FILE_DOES_NOT_EXIST";
	public static String FILE_IS_OUT_OF_SHAREDATA = "FILE_IS_OUT_OF_SHAREDATA";
	public static String FILE_CANONICAL_PATH_UNABLE_TO_RESOLVE = "FILE_CANONICAL_PATH_UNABLE_TO_RESOLVE";
	public static String SHAREDATA_CANONICAL_PATH_UNABLE_TO_RESOLVE = "SHAREDATA_CANONICAL_PATH_UNABLE_TO_RESOLVE";

	/**
	 * Tests if the given file is within the sharedata directory. Method will
	 * return an <code>OK</code> status indicating that the file is safe to be
	 * accessed, otherwise an error status.
	 *
	 * <p>
	 * The file is accepted if its canonical path is the canonical path of the
	 * sharedata directory or lies below it.
	 *
	 * @param file the file for which the check should be performed
	 * @return A status indicating whether the given file can securely be accessed.
	 */
	public static Status isUnderSharedata(File file){

		if (file == null){
			return new Status(Status.ERROR, FILE_DOES_NOT_EXIST, "The designated file does not exist!");
		}

		String shareData = null;
		String canonicalPath = null;

		try {
		    	shareData = FileDirectoryPaths.getSharedataDirectoryAsFile().getCanonicalPath();
		    	canonicalPath = file.getCanonicalPath();
		}catch (Exception e) {

			if(shareData == null){
				Logger.log(LogScope.DEBUG, "core", null, "core.Debug", "Error retrieving canonical path of file '" + FileDirectoryPaths.getSharedataDirectoryAsFile().getName() + "'");
			}

			if(canonicalPath == null){
				Logger.log(LogScope.DEBUG, "core", null, "core.Debug", "Error retrieving canonical path of file '" + file.getPath() + "'");
			}

			Logger.log(LogScope.DEBUG, "core", null, "core.Debug", "Error retrieving canonical paths !");
		}

		String normalizedPath = FilenameUtils.normalize(file.getPath());

		if (shareData == null){
			return new Status(Status.ERROR, SHAREDATA_CANONICAL_PATH_UNABLE_TO_RESOLVE, "The sharedata directory could not be found!");
		}

		if (canonicalPath == null){
			return new Status(Status.ERROR, FILE_CANONICAL_PATH_UNABLE_TO_RESOLVE, "The canonical path of " + file.getName() + " could not be resolved!");
		}

		if (normalizedPath == null){
			return new Status(Status.ERROR, "The designated file could not be accessed!");
		}

		if (isWithinDirectory(canonicalPath, shareData)){
		    	return new Status(Status.OK);
		}

		return new Status(Status.ERROR, FILE_IS_OUT_OF_SHAREDATA, "The designated file is out of the system tree, the access is forbidden!");
	}

	/**
	 * Tests if the given path equals the given directory or lies below it.
	 */
	private static boolean isWithinDirectory(String path, String dir) {
		if (path.equals(dir)) {
			return true;
		}
		String prefix = dir.endsWith(File.separator) ? dir : dir + File.separator;
		return path.startsWith(prefix);
	}

	/**
	 * Check if a given Path is a file.
	 * For directories with too many elements the file system is not queried;
	 * instead a path is treated as a file if its last segment contains a dot ('.').
	 *
	 * @param pathname to check
	 * @param isDirTooBig will be true only if the containing dir has >= 20000 elements
	 *
	 * @return true if it is a file, false otherwise.
	 */

	public static boolean isFile(Path pathname, boolean isDirTooBig) {
		if (isDirTooBig) {
			return pathname.getFileName().toString().contains(".");
		} else {
			return pathname.toFile().isFile();
		}
	}

	public static boolean isDirectory(Path pathname, boolean isDirTooBig) {
		return !isFile(pathname, isDirTooBig);
	}

	/**
	 * Check if directory has >= {@link FileUtils#FOLDER_SIZE_THRESHOLD} items in it.
	 *
	 * @param dir - directory to check
	 * @param filter - filter for stream
	 * @return true - if directory has >= 20000 items in it, false - otherwise
	 */
	public static boolean isDirTooBig(File dir, DirectoryStream.Filter<Path> filter) {
		int numberOfElementsInDir = 0;
		try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir.toPath(), filter)) {
			for (Path filePath : stream) {
				numberOfElementsInDir++;
			}
		} catch (IOException ignore) {
		}
		return numberOfElementsInDir >= FOLDER_SIZE_THRESHOLD;
	}

	/**
	 * Get site specific directory that might be used for URL config changes.
	 *
	 * @return (String) An string representing a directory.
	 */
	public static String getSiteSpecificUrlConfigDirectory () {
		String domainName = DomainProvider.getInstance().getSiteDomain().getDisplayName();
		return getSharedataDirectoryAsString() + File.separator + "sites" + File.separator + domainName + File.separator + "config" + File.separator + "url";
	}

	private static String isHomeDirectory = null;
	private static String APPSERVERINSTANCE_DIR = null;

	/**
	 * Returns the 'sharedata' directory
	 *
	 * @return the 'sharedata' directory of the instance as a File
	 */
	public static File getSharedataDirectory() {
		init();
		return new File(APPSERVERINSTANCE_DIR, "sharedata");
	}

	/**
	 * Returns the 'realmdata' directory
	 *
	 * @return the 'realmdata' directory of the instance as a File
	 */
	public static File getRealmdataDirectory() {
		init();
		return new File(APPSERVERINSTANCE_DIR, "realmdata");
	}

	public static File  getCustomQuotaDirectory() {
		File baseDir = (ServerEnvironment.getInstance().getInstanceType() == InstanceType.SANDBOX ? getSharedataDirectory() : getRealmdataDirectory());
	    return new File (new File(baseDir, "config"), "quota");
	}

	/**
	 * Reads the IS_HOME system property to retrieve the instance basepath.
	 * Once initialized, this method does nothing in subsequent calls.
	 */
	private static void init() {
		if (isHomeDirectory == null) {
			isHomeDirectory = System.getProperty("IS_HOME");
			APPSERVERINSTANCE_DIR = isHomeDirectory;
		}
	}

	/**
	 * The DomainMgr to get hold of the units.
	 */
	private static DomainMgr domainMgr = null;

	/**
	 * Returns the DomainMgr.
	 *
	 * @return The DomainMgr.
	 */
	public static DomainMgr getDomainMgr() {
		if (domainMgr == null) {
			domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
		}
		return domainMgr;
	}

	/**
	 * CartridgeMgr to lookup the cartridges
	 */
	private static CartridgeMgr cartridgeMgr = null;

	/**
	 * Returns the CartridgeMgr
	 *
	 * @return CartridgeMgr - CartridgeMgr instance
	 */
	private static CartridgeMgr getCartridgeMgr() {
		if (cartridgeMgr == null) {
			cartridgeMgr = (CartridgeMgr) NamingMgr.getInstance().lookupManager("CartridgeMgr");
		}
		return cartridgeMgr;
	}

	/**
	 * PropertyMgr to lookup properties
	 */
	private static PropertyMgr propertyMgr = null;

	/**
	 * Returns the PropertyMgr
	 *
	 * @return PropertyMgr - PropertyMgr instance
	 */
	private static PropertyMgr getPropertyMgr() {
		if (propertyMgr == null) {
			propertyMgr = PropertyMgr.getInstance();
		}
		return propertyMgr;
	}

}
