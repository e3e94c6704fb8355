/*
 * Maps a slash-separated virtual path to a physical file under a resolved base directory, and maps
 * a physical file under the shared sites directory back to such a path. The first path component
 * is the organization, one or two following components pick the root directory, and the remaining
 * components form the relative part. Each factory resolves the base directory through FileUtils,
 * creates it if missing, builds the File, and rejects any result whose canonical path leaves that
 * base directory. Instances come only from the static factories, which fill every field the
 * getters return.
 */
package com.dralelor.beehive.core.capi.file;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class FilePath
{
	/**
	 * Root directory kinds; getUserFilePath matches a path component to these names
	 * case-insensitively, so "impex" selects IMPEX.
	 */
	public static enum Dir
	{
		IMPEX,
		TEMP,
		CATALOGS,
		CARTRIDGES,
		CERTIFICATES,
		LIBRARIES,
		STATIC,
		LOGS,
		REALMDATA,
		SECURITYLOGS;
	}

	/** User file path is separated by slash */
	public static final String SEPARATOR = "/";

	/** Prefix string of the new syntax */
	public static final String NEW_PATH_PREFIX = "/s/";

	private String path;

	private String virtPath;

	/**
	 * Base directory that file is resolved against; relPhysPath is joined onto it with the
	 * platform separator.
	 */
	private String absPhysPath;

	private String relPhysPath = "";

	private String org;

	/**
	 * Stays null for system paths, because getSystemFilePath never sets it.
	 */
	private Dir rootDirType;

	private File file;

	private FilePath()
	{

	}

	/**
	 * The first component of filePath is the organization and every later component is joined into
	 * relPhysPath, so "ACME/conf/x.xml" under base "/d" gives virtPath "/ACME" and the file
	 * "/d/conf/x.xml". No root-directory component is parsed here.
	 */
	public static FilePath getSystemFilePath(String absPhysPath, String filePath) throws IOException
	{
		if (filePath == null)
			throw new NullPointerException("System file path is null");

		String virtPath = null;
		String relPhysPath = "";
		String org = null;
		File file = null;

		String path = filePath;
		// The leading separator is added only for symmetry with user paths; StringTokenizer skips
		// empty tokens, so it does not change the split.
		if (!filePath.startsWith(SEPARATOR))
			path = SEPARATOR + filePath;

		StringTokenizer tokenizer = new StringTokenizer(path, SEPARATOR);
		int tokenCount = tokenizer.countTokens();
		// An empty or all-slash filePath yields zero tokens and lands here.
		if (tokenCount < 1)
			throw new IllegalArgumentException("Incorrect virtual path, it must include organization");

		for (int i = 0; i < tokenCount; i++)
		{
			String token = tokenizer.nextToken();
			if (i == 0)
			{
				org = token;
				virtPath = SEPARATOR + org;
			}
			else
			{
				relPhysPath = (relPhysPath.equals("")) ? token : relPhysPath + File.separator + token;
			}
		}

		File absPhysDir = new File(absPhysPath);
		// The base directory is created on demand; if something other than a directory already
		// sits there, the following check throws.
		if (!absPhysDir.exists())
			absPhysDir.mkdirs();
		if (!absPhysDir.isDirectory())
			throw new IllegalStateException("File is found in place of well-known directory");
		file = new File(absPhysDir, relPhysPath);

		// Absolute physical path of the file must include physical path of the
		// specified directory. IllegalArgumentException is thrown otherwise, e.g.
		// system file path is ../../conf/capi_conf.xml.
		if (!isInsideDirectory(absPhysDir, file))
			throw new IllegalArgumentException("Cannot create file outside specified directory");

		FilePath fpath = new FilePath();
		fpath.path = filePath;
		fpath.virtPath = virtPath;
		fpath.org = org;
		fpath.relPhysPath = relPhysPath;
		fpath.absPhysPath = absPhysPath;
		fpath.file = file;
		return fpath;
	}

	/**
	 * Parses a user path in either the plain form "org/root/rest" or the prefixed form
	 * "/s/org/x/root/rest", in which the third component is also tried as the root. Example:
	 * "ACME/impex/src/a.xml" gives org "ACME", virtPath "/ACME/impex", relPhysPath "src/a.xml",
	 * and the unit impex directory of ACME as base.
	 */
	public static FilePath getUserFilePath(String filePath) throws IOException
	{
		if (filePath == null)
			throw new NullPointerException("User file path is null");

		boolean isNewPathSyntax = false;
		String virtPath = null;
		String absPhysPath = null;
		String relPhysPath = "";
		String org = null;
		Dir rootDirType = null;
		File file = null;

		String path = filePath;
		if (!filePath.startsWith(SEPARATOR))
			path = SEPARATOR + filePath;

		String[] pathComps;
		// Only the part after the prefix, or after the single leading slash, is split, so index 0
		// is always the organization.
		if (path.startsWith(NEW_PATH_PREFIX))
		{
			isNewPathSyntax = true;
			path = path.substring(NEW_PATH_PREFIX.length());
			pathComps = StringUtils.splitByWholeSeparator(path, SEPARATOR);
		}
		else
		{
			path = path.substring(1);
			pathComps = StringUtils.splitByWholeSeparator(path, SEPARATOR);
		}

		if (pathComps.length < 2)
			throw new IllegalArgumentException("Virtual path [" + filePath
					+ "] is invalid because it does not include organization and root directory components.");

		// Index of the first component that goes into relPhysPath; components before it extend
		// virtPath instead.
		int relPhysPathStart = 2;
		for (int i = 0; i < pathComps.length; i++)
		{
			String pathComp = pathComps[i];
			if (i == 0)
			{
				org = pathComp;
				virtPath = SEPARATOR + org;
			}
			else
			{
				// Root candidates are index 1, and index 2 as well in the prefixed form; if both
				// parse as a Dir, the later one wins.
				if ((i == 1) || (i == 2 && isNewPathSyntax))
				{
					try
					{
						// A component that names no Dir leaves rootDirType as it was, so when no
						// candidate matches, absPhysPath stays null and the later check throws.
						rootDirType = Dir.valueOf(pathComp.toUpperCase());
					}
					catch (IllegalArgumentException iaex)
					{
						// pathComp is not a root directory
					}

					// Catalog and library paths carry a name after the root, so that name is moved
					// into virtPath by shifting the start of the relative part to index 3.
					if (Dir.CATALOGS.name().equalsIgnoreCase(pathComp) || Dir.LIBRARIES.name().equalsIgnoreCase(pathComp))
						relPhysPathStart = 3;

					virtPath += SEPARATOR + pathComp;
				}
				else
				{
					if (i < relPhysPathStart)
					{
						virtPath += SEPARATOR + pathComp;
					}
					else
					{
						relPhysPath = (relPhysPath.equals("")) ? pathComp : relPhysPath + File.separator + pathComp;
					}
				}
			}
		}

		// Only the branch matching rootDirType assigns absPhysPath. CATALOGS and LIBRARIES also
		// read the name at index 2, and LIBRARIES builds the unit name as "<org>-<name>-Library".
		if (rootDirType == Dir.IMPEX)
		{
			absPhysPath = FileUtils.getUnitImpexDirectory(org);
		}
		if (rootDirType == Dir.TEMP)
		{
			absPhysPath = FileUtils.getUnitTempDirectory(org);
		}
		if (rootDirType == Dir.CATALOGS)
		{
			if (pathComps.length < 3)
				throw new IllegalArgumentException("Virtual path [" + filePath
						+ "] is invalid because it references catalogs directory but does not include a catalog name.");
			String catalogName = pathComps[2];
			absPhysPath = FileUtils.getUnitCatalogStaticImageDirectory(org, catalogName);
		}
		if (rootDirType == Dir.LIBRARIES)
		{
			if (pathComps.length < 3)
				throw new IllegalArgumentException("Virtual path [" + filePath
						+ "] is invalid because it references library directory but does not include a library name.");

			String siteName = pathComps[2];
			absPhysPath = FileUtils.getUnitStaticContentDirectory(org + "-" + siteName + "-Library");
		}
		if (rootDirType == Dir.STATIC)
		{
			absPhysPath = FileUtils.getUnitStaticContentDirectory(org);
		}
		if (rootDirType == Dir.CARTRIDGES)
		{
			absPhysPath = FileUtils.getDirectoryFromShareDataAsString("CARTRIDGES_DIR_ENTITY");
		}
		if (rootDirType == Dir.CERTIFICATES)
		{
			absPhysPath = FileUtils.getDirectoryFromShareDataAsString("CERTIFICATES_DIR_ENTITY");
		}
		if (rootDirType == Dir.LOGS)
		{
			absPhysPath = FileUtils.getDirectoryFromShareDataAsString("LOG_DIR_ENTITY");
		}
		if (rootDirType == Dir.SECURITYLOGS)
		{
			absPhysPath = FileUtils.getDirectoryFromShareDataAsString("SECURITYLOG_DIR_ENTITY");
		}
		if (rootDirType == Dir.REALMDATA)
		{
			absPhysPath = FileUtils.getDirectoryFromShareDataAsString("REALMDATA_DIR_ENTITY");
		}

		// A base directory string that contains "null" is treated as unresolved, in the same way
		// as a null one.
		if (absPhysPath == null || absPhysPath.contains("null"))
			throw new IllegalArgumentException(
					"Physical directory path cannot be determined for virtual path [" + filePath + "].");
		File absPhysDir = new File(absPhysPath);
		if (!absPhysDir.exists())
			absPhysDir.mkdirs();

		if (!absPhysDir.isDirectory())
			throw new IllegalStateException(
					"File is found in place of well-known directory for virtual path [" + filePath + "].");
		file = new File(absPhysDir, relPhysPath);

		// The file must resolve inside the root
		// directory. IllegalArgumentException is thrown otherwise.
		if (!isInsideDirectory(absPhysDir, file))
			throw new IllegalArgumentException("Cannot create file outside specified directory");

		FilePath fpath = new FilePath();
		fpath.path = filePath;
		fpath.virtPath = virtPath;
		fpath.absPhysPath = absPhysPath;
		fpath.relPhysPath = relPhysPath;
		fpath.org = org;
		fpath.rootDirType = rootDirType;
		fpath.file = file;
		return fpath;
	}

	/**
	 * Canonicalizes file, converts it into a virtual path for the organization "Sites", and parses
	 * that path again through getUserFilePath(String), so every check of the string form applies
	 * here too.
	 */
	public static FilePath getUserFilePath(File file) throws IOException
	{
		String canonicalPath = normalizePath(file.getCanonicalPath());

		String pathInfo = toVirtualPath(canonicalPath, "Sites");
		if (pathInfo == null)
			throw new IllegalArgumentException("Could not parse path");

		return getUserFilePath(pathInfo);
	}

	/**
	 * Compares canonical paths, so symbolic links and ".." are resolved first. The separator
	 * appended to dirPath keeps "/data/ab" from accepting "/data/abc/x"; the directory itself
	 * counts as inside.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException
	{
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (filePath.equals(dirPath))
			return true;
		String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
		return filePath.startsWith(prefix);
	}

	/**
	 * Converts backslashes to slashes and strips one trailing slash, so "C:\\a\\b\\" becomes
	 * "C:/a/b".
	 */
	private static String normalizePath(String path)
	{
		path = path.replace("\\", SEPARATOR);
		if (path.endsWith(SEPARATOR))
			path = path.substring(0, path.length() - 1);
		return path;
	}

	/**
	 * Tries each layout in a fixed order and returns the first match: temp, impex, static,
	 * catalog, library, then realm data. Example: "<sites>/Sites-Site/units/Sites/temp/a" gives
	 * "/Sites/TEMP/a". When nothing matches, it returns null.
	 */
	private static String toVirtualPath(String path, String org) throws IOException
	{
		String[] pathInfo = null;

		pathInfo = parseOrgPath(path, org, "temp");
		if (pathInfo != null)
			return normalizePath(SEPARATOR + org + "/" + Dir.TEMP + pathInfo[0]);

		pathInfo = parseOrgPath(path, org, "impex");
		if (pathInfo != null)
			return normalizePath(SEPARATOR + org + "/" + Dir.IMPEX + pathInfo[0]);

		pathInfo = parseStaticPath(path, org, "static");
		if (pathInfo != null)
			return normalizePath(SEPARATOR + org + "/" + Dir.STATIC + pathInfo[0]);

		pathInfo = parseCatalogPath(path, org);
		if (pathInfo != null)
			return normalizePath(SEPARATOR + org + "/" + Dir.CATALOGS + "/" + pathInfo[0] + pathInfo[1]);

		pathInfo = parseLibraryPath(path, org);
		if (pathInfo != null)
			return normalizePath(SEPARATOR + org + "/" + Dir.LIBRARIES + "/" + pathInfo[0] + pathInfo[1]);

		String pathInformation = parseRealmPath(path);
		if (pathInformation != null)
			return normalizePath(SEPARATOR + org + "/" + Dir.REALMDATA + "/" + pathInformation);

		return null;
	}

	private static String[] parseOrgPath(String path, String org, String dirName) throws IOException
	{
		// Matches "<sites>/<org>-Site/units/<org>/<dirName>" plus an optional tail; group 1 is
		// that tail with its leading slash, or empty.
		String regex = String.format("%s/%s-Site/units/%s/%s(/.*)?", getSharedataSitesDir(), org, org, dirName);

		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(path);
		if (!matcher.matches())
			return null;

		return new String[]
		{ StringUtils.trimToEmpty(matcher.group(1)) };
	}

	private static String[] parseStaticPath(String path, String org, String dirName) throws IOException
	{
		// Same shape as parseOrgPath, but with a single-digit version directory between "-Site"
		// and "units".
		String regex = String.format("%s/%s-Site/\\d/units/%s/%s(/.*)?", getSharedataSitesDir(), org, org, dirName);

		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(path);
		if (!matcher.matches())
			return null;

		return new String[]
		{ StringUtils.trimToEmpty(matcher.group(1)) };
	}

	private static String[] parseCatalogPath(String path, String org) throws IOException
	{
		// Group 1 is the catalog name taken from "units/<org>-<name>/static", and group 2 is the
		// optional tail.
		String regex = String.format("%s/%s-Site/\\d/units/%s-([^/]*)/static(/.*)?", getSharedataSitesDir(), org,
				org);

		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(path);
		if (!matcher.matches())
			return null;

		return new String[]
		{ matcher.group(1), StringUtils.trimToEmpty(matcher.group(2)) };
	}

	private static String parseRealmPath(String path) throws IOException
	{
		// Uses find rather than matches, so "/realmdata/data" may occur anywhere in path,
		// including at its end.
		String regex = String.format("/realmdata/data(/.*)?");

		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(path);
		if (!matcher.find())
			return null;

		return StringUtils.trimToEmpty(matcher.group(1));

	}

	private static String[] parseLibraryPath(String path, String org) throws IOException
	{
		// The site name appears twice, in "<org>-<site>-Site" and in "<org>-<site>-Library", and
		// both occurrences must be equal for the path to be accepted.
		String regex = String.format("%s/%s-([^/]*)-Site/\\d/units/%s-([^/]*)-Library/static(/.*)?",
				getSharedataSitesDir(), org, org);

		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(path);
		if (!matcher.matches())
			return null;

		String site = matcher.group(1);
		String site2 = matcher.group(2);
		if (!site.equals(site2))
			return null;

		return new String[]
		{ site, StringUtils.trimToEmpty(matcher.group(3)) };
	}

	private static String getSharedataSitesDir() throws IOException
	{
		// Normalized in the same way as the input path, so the regex prefixes line up with
		// slash-separated canonical paths.
		return normalizePath(FileUtils.getDirectoryFromShareDataAsFile("SITES_DIR_ENTITY").getCanonicalPath());
	}

	public String getPath()
	{
		return path;
	}

	public String getOrganization()
	{
		return org;
	}

	public Dir getRootDirectory()
	{
		return rootDirType;
	}

	public String getVirtualPath()
	{
		return virtPath;
	}

	public String getAbsolutePhysicalPath()
	{
		return absPhysPath;
	}

	public String getRelativePhysicalPath()
	{
		return relPhysPath;
	}

	public File getFile()
	{
		return file;
	}
}
