package com.dralelor.component.foundation.capi.upload;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.request.Request;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Maps site directory ids to on-disk locations under a unit's file store, and checks whether a
 * given file lies under one of those roots.
 */
public class FileUtil
{

    public static final String IMPEX_DIR = "impex";
    public static final String IMPEX_SRC_DIR = "ImpexSource";
    public static final String STATIC_CONTENT_DIR = "staticContent";
    public static final String TEMPLATE_DIR = "template_dir";

    public static final String ERROR_PAGES_DIR = "errorpages_dir";
    public static final String SITE_CONFIG_DIR = "site_config_dir";
    public static final String SITE_ACTIVE_CONFIG_DIR = "site_active_config_dir";
    public static final String REPORTS_DIR = "reports_dir";
    public static final String REALMDATA_DIR = "realmData";

    // Translate a constant field name of this class into the directory id it holds
    static public String resolveSiteDirectoryID(String fieldName)
    {
        try
        {
            // getField only finds public fields, so only the public constants of this class
            // resolve, e.g. "IMPEX_SRC_DIR" gives "ImpexSource"; null is passed to get() because
            // the fields are static.
            Field field = FileUtil.class.getField(fieldName);
            return (String) field.get(null);
        }
        catch (NoSuchFieldException nsfx)
        {
            // cannot resolve directory id from this field name, log and fall through to returning null
            Logger.log(LogScope.DEBUG, "core", "core.StdInfo1", "cannot find field '" + fieldName + "'");
        }
        catch (IllegalAccessException iax)
        {
            // cannot retrieve value of field, log and fall through to returning null
            Logger.log(LogScope.DEBUG, "core", "core.StdInfo1", "cannot access value of field '" + fieldName + "'");
        }
        // cannot resolve directory ID
        return null;
    }

    /**
     * Returns the filehandle of the file defined by the parameters supplied.
     * 
     * @param unitDomain Defines the unit which's file store to query
     * @param siteDir id of site directory
     * @param locale to use in constructing directory path
     * @param path within the target site directory which locates the desired file
     * @return File handle of the file no matter if it exists or not, or null for an unsupported site directory
     * @throws SystemException if operation fails
     */
    static public File resolveFile(Domain unitDomain, String siteDir, String locale, String path)
        throws SystemException
    {
            // Both slash kinds are turned into the platform separator first, so callers may pass
            // paths in either style.
            String filePath = adjustSeparator(path);

        File dir = null; 
        // The id is compared case-sensitively, and a null siteDir throws NullPointerException
        // here.
        if (siteDir.equals(STATIC_CONTENT_DIR))
        {
            // return staticContent/'site'/'locale' folder
        	String staticContent = FileUtils.getUnitStaticContentDirectory(unitDomain.getDomainName());
        	String contentDirectory = staticContent + File.separator + locale;
        	dir = new File(contentDirectory);
        }
        else if (siteDir.equals(IMPEX_DIR) || siteDir.equals(IMPEX_SRC_DIR))
        {
            // return site/'site'/impex folder
        	String impexDirectoryPath = FileUtils.getUnitImpexDirectory(unitDomain.getDomainName());
        	dir = new File(impexDirectoryPath);
        	
            // also support ImpexSource directory
            if (siteDir.equals( IMPEX_SRC_DIR ))
            {
                // For ImpexSource the root is the "src" subfolder of the impex directory, e.g.
                // impex/src.
                dir = new File(dir, "src");
            }
        }
        else if (siteDir.equals(ERROR_PAGES_DIR))
        {
            // return errorpages directory from entity store
        	dir = FileUtils.getDirectoryFromShareDataAsFile("ERRORPAGES_DIR_ENTITY");
        }
        else if (siteDir.equals(SITE_CONFIG_DIR))
        {
            // return 'site'/config folder
            dir = getSiteConfigDirectory(unitDomain);
        }
        else if (siteDir.equals(SITE_ACTIVE_CONFIG_DIR))
        {
            // return config folder of the active site base directory
            dir = getSiteActiveConfigDirectory(unitDomain);
        }
        // TODO: implement support for accessing REPORTS_DIR...
        else if (siteDir.equals(REALMDATA_DIR))
        {
            // return realmData/ folder within shared data
        	dir = FileUtils.getDirectoryFromShareDataAsFile("REALMDATA_DIR_ENTITY");
        }
        else
        {
            // unsupported site directory ID indicates no valid file
        	return null;
        }
  
        // The path is not normalized or checked against dir, so ".." segments can step outside it;
        // isChild does that check separately.
        return new File(dir, filePath);
    }

    /**
     * Returns the filehandle of the file defined by the parameters supplied.
     * 
     * @param unitDomain Defines the unit which's file store to query
     * @param siteDir id of site directory
     * @param path within the target site directory which locates the desired file
     * @return File handle of the file no matter if it exists or not
     * @throws SystemException if operation fails
     */
    static public File resolveFile(Domain unitDomain, String siteDir, String path)
        throws SystemException
    {
    	// The locale comes from the current request, so this overload only works while a request
    	// is bound to the thread.
    	return resolveFile(unitDomain, siteDir, getLocaleID(), path);
    }

    static public String getLocaleID()
    	throws SystemException
    {
        return Request.getCurrent().getLocale().getLocaleID();
    }
    
    /**
     * computes the unit share directory this is always a directory below the site directory.
     *
     * @throws SystemException if operation fails
     */
    static public File getUnitShareDirectory(Domain unit) throws SystemException 
    {    	
    	Domain site = unit.getSite();
        
        // The capacity of 20 is only a starting size; the builder grows as needed.
        StringBuilder sb = new StringBuilder(20);
        sb.append(FileUtils.getSiteBaseDirectory(site.getDomainName()));
        // Example: a site base of /data/site and unit "u1" give /data/site/units/u1.
        sb.append(File.separator).append("units").append(File.separator).append(unit.getDomainName());

        return new File(sb.toString());

    }

    public static File getSiteConfigDirectory(Domain site)
    {
        StringBuilder sb = new StringBuilder(20);
        sb.append(FileUtils.getSiteBaseDirectory(site.getDomainName()));
        sb.append(File.separator).append("config");

        return new File(sb.toString());
    }

    public static File getSiteActiveConfigDirectory(Domain site)
    {
        StringBuilder sb = new StringBuilder(20);
        sb.append(FileUtils.getActiveSiteBaseDirectory(site.getDomainName()));
        sb.append(File.separator).append("config");

        return new File(sb.toString());
    }
    
    /**
     * Example: on Unix "a\\b/c" becomes "a/b/c". A null path throws NullPointerException.
     */
    static public String adjustSeparator(String path)
    {
        return path.replace( '\\', File.separatorChar ).replace( '/', File.separatorChar );
    }
    
	/**
	 * The root chosen here covers REPORTS_DIR, and resolves ImpexSource through its own lookup, so
	 * it can differ from resolveFile for the same id.
	 */
	public static boolean isChild(Domain unitDomain, String siteDir, LocaleInformation locale, File child) throws SystemException
    {
		File rootDir;
        // A null locale falls back to the request locale, which needs a current request.
        String localeID = (locale != null) ? locale.getLocaleID() : getLocaleID();
        
        if (siteDir.equals(STATIC_CONTENT_DIR))
        {
            // return staticContent/'site'/'locale' folder
        	String staticContent = FileUtils.getUnitStaticContentDirectory(unitDomain.getDomainName());
        	String contentDirectory = staticContent + File.separator + localeID;
        	rootDir = new File(contentDirectory);
        }
        else if (siteDir.equals(IMPEX_DIR))
        {
            // return site/'site'/impex folder
        	String impexDirectoryPath = FileUtils.getUnitImpexDirectory(unitDomain.getDomainName());
        	rootDir = new File(impexDirectoryPath);
        }
        else if (siteDir.equals(IMPEX_SRC_DIR))
        {
        	String impexDirectoryPath = FileUtils.getUnitImpexSrcDirectory(unitDomain.getDomainName());
        	rootDir = new File(impexDirectoryPath);
        }
        else if (siteDir.equals(ERROR_PAGES_DIR))
        {
            // return errorpages directory from entity store
        	rootDir = FileUtils.getDirectoryFromShareDataAsFile("ERRORPAGES_DIR_ENTITY");
        }
        else if (siteDir.equals(SITE_CONFIG_DIR))
        {
            // return 'site'/config folder
            rootDir = getSiteConfigDirectory(unitDomain);
        }
        else if (siteDir.equals(SITE_ACTIVE_CONFIG_DIR))
        {
            // return config folder of the active site base directory
            rootDir = getSiteActiveConfigDirectory(unitDomain);
        }
        else if (siteDir.equals(REPORTS_DIR))
        {
            // return reports directory from entity store
            rootDir = FileUtils.getDirectoryFromShareDataAsFile("REPORTS_DIR_ENTITY");
        }
        else if (siteDir.equals(REALMDATA_DIR))
        {
            // return realmData directory from entity store
            rootDir = FileUtils.getDirectoryFromShareDataAsFile("REALMDATA_DIR_ENTITY");
        }
        else
        {
            // unsupported site directory ID indicates no valid file
            return false;
        }
        
        try
        {
        	// Canonical paths resolve ".." and symbolic links, so a child that escapes the root by
        	// either means is not matched.
        	String rootPath = rootDir.getCanonicalPath();
        	String childPath = child.getCanonicalPath();
        	// compare whole path segments so that sibling directories sharing a name prefix do not match
        	String rootPrefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
        	// Example: a root of /a/b matches /a/b and /a/b/c but not /a/bc.
        	return childPath.equals(rootPath) || childPath.startsWith(rootPrefix);
        }
        catch (IOException e)
        {
			// Canonicalization failures surface as SystemException rather than as a false result.
			throw new SystemException(e);
        }
	}
}
