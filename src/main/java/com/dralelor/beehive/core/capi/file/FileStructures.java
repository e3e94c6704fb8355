/*
 * Creates the directory trees for site and unit domains under the site base directories returned
 * by FileUtils. A site gets "<base>/1/static", a versioned "units/<name>/static" directory, a
 * "units/<name>" directory with optional impex "log" and "src" subdirectories, and a ".active"
 * file containing the version '1'. A unit gets the same unit directories under the base directory
 * of its parent site. Creation failures of mkdirs are not reported.
 */
package com.dralelor.beehive.core.capi.file;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public abstract class FileStructures
{
	public FileStructures()
	{

	}

	public static void createDomainFileStructure(Domain domain, boolean includingImpexDirs)
	{
		if (domain.isSite())
			createSiteFileStructure(domain, includingImpexDirs);
		else
			createUnitFileStructure(domain, includingImpexDirs);
	}

	/**
	 * Only for non-site domains; a site passed in raises an AssertionError.
	 */
	public static void createUnitFileStructure(Domain unit, boolean createImpexSructure)
	{

		if (unit.isSite())
		{
			throw new java.lang.AssertionError("Attempting to createUnitFileStructure for a site: " + unit);
		}

		String unitName = unit.getDomainName();
		createActiveSiteUnitsDirectory(unit);
		createUnitsPartFileStructure(unit, createImpexSructure);

		Logger.log(LogScope.DEBUG, "core", "createUnitFileStructure",
				"core.Debug", "File structure for unit '" + unitName + "' was successfully created.");
	}

	/**
	 * The static directory is created under the fixed version "1", and ".active" is written with
	 * the same digit, so the two agree for a new site.
	 */
	public static void createSiteFileStructure(Domain site, boolean createImpexSructure)
	{
		char activeVersion = '1';
		FileWriter fileWriter = null;
		File directoryPath = null;

		String siteName = site.getDomainName();
		String siteBaseDirectory = FileUtils.getSiteBaseDirectory(siteName);

		StringBuilder sitePath = new StringBuilder(60);

		sitePath.append(siteBaseDirectory);
		sitePath.append(File.separator);

		StringBuilder activePath = new StringBuilder(sitePath.toString());
		activePath.append('1');
		activePath.append(File.separator);

		StringBuilder dirPath = new StringBuilder(activePath.toString());
		dirPath.append("static");

		directoryPath = new File(dirPath.toString());
		directoryPath.mkdirs();

		// Runs before ".active" is written, so for a new site the active version may not be
		// readable yet and falls back to "1" below.
		createActiveSiteUnitsDirectory(site);
		createUnitsPartFileStructure(site, createImpexSructure);

		// Writing version to '.active'
		try
		{
			dirPath = new StringBuilder(sitePath.toString());
			dirPath.append(".active");

			// FileWriter truncates an existing ".active", so the file ends up holding exactly the
			// single character written.
			fileWriter = new FileWriter(dirPath.toString());
			fileWriter.write(activeVersion);
		}
		catch (IOException ie)
		{
			Logger.log(LogScope.ERROR, "core", "createSiteFileStructure", "core.Exception",
					"Could not create file '.active': " + ie);
		}
		finally
		{
			if (fileWriter != null)
			{
				try
				{
					fileWriter.close();
				}
				catch (IOException ie)
				{
					Logger.log(LogScope.ERROR, "core", "createSiteFileStructure",
							"core.Exception", "Fail while file '.active' closing: " + ie);
				}
			}
		}
		Logger.log(LogScope.DEBUG, "core", "createSiteFileStructure", "core.Debug",
				"File structure for site '" + siteName + "' was successfully created.");
	}

	/**
	 * Builds "<siteBase>/<activeVersion>/units/<unitName>/static" for the site this domain belongs
	 * to, which is the domain itself for a site.
	 */
	private static void createActiveSiteUnitsDirectory(Domain unit) throws SystemException
	{
		File staticDir;
		String siteName = unit.getSite().getDomainName();
		String unitName = unit.getDomainName();
		String version = FileUtils.getActiveVersion(siteName);
		// A null active version falls back to "1", the version that createSiteFileStructure
		// writes.
		if (version == null)
			version = "1";

		StringBuilder buffer = new StringBuilder();

		buffer.append(FileUtils.getSiteBaseDirectory(siteName));
		buffer.append(File.separator);
		buffer.append(version);
		buffer.append(File.separator);
		buffer.append("units");
		buffer.append(File.separator);
		buffer.append(unitName);
		buffer.append(File.separator);
		buffer.append("static");

		staticDir = new File(buffer.toString());
		staticDir.mkdirs();
	}

	/**
	 * The unit directory sits outside the version directories, in "<siteBase>/units/<unitName>",
	 * so impex data is not tied to any one version.
	 */
	private static void createUnitsPartFileStructure(Domain unit, boolean includingImpex)
	{
		String siteName = unit.getSite().getDomainName();
		String unitName = unit.getDomainName();

		StringBuilder pathUnit = new StringBuilder(FileUtils.getSiteBaseDirectory(siteName));
		pathUnit.append(File.separator);
		pathUnit.append("units");
		pathUnit.append(File.separator);
		pathUnit.append(unitName);

		final File directoryPath = new File(pathUnit.toString());
		directoryPath.mkdirs();

		if (includingImpex)
		{
			StringBuilder pathImpex = new StringBuilder(pathUnit.toString());
			pathImpex.append(File.separator);
			pathImpex.append("impex");
			pathImpex.append(File.separator);

			StringBuilder subPath = new StringBuilder(pathImpex.toString());
			subPath.append("log");

			File directoryPath1 = new File(subPath.toString());
			directoryPath1.mkdirs();

			subPath = new StringBuilder(pathImpex.toString());
			subPath.append("src");

			File directoryPath2 = new File(subPath.toString());
			directoryPath2.mkdirs();

			Logger.log(LogScope.DEBUG, "core", "createUnitsPartFileStructure", "core.Debug",
				"Created impex file structure for unit: " + unitName);
		}

	}
}
