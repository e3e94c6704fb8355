package com.dralelor.beehive.core.internal.request;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * This class serves up static content by looking up the resource path and returning the matching file.
 * The path is of the following URL type: /domainname/unit/locale/path where
 *  - domain name is the domain of the site,
 *  - unit is the service unit name or -,
 *  - locale is a locale ID such as en_US or -,
 *  - path is the file path, optionally starting with a numeric version tag such as /v123.
 *
 *  If the locale is declared as "-", the default locale is used.
 *
 *  If the unit is not -, the static content directory of that unit is checked.
 *  Otherwise the static content directories of the cartridges mapped to the domain name are checked in order.
 */
public class ResourceServlet extends FileServlet {
    private static final long serialVersionUID = 1946412097L;

    /**
     * Shared by all instances and filled lazily without synchronization; concurrent first calls
     * may each perform the lookup, but all store the default locale ID.
     */
    public static String cachedDefaultLocaleID = null;

    /**
     * This method performs IO operations thus throwing IOException here
     * when there is something wrong with the IO operation.
     */
    @Override
    protected File lookupResource(final String pathInfo) throws IOException {

        File file = null;

        // Each segment boundary is searched from just past the previous slash; a path with fewer
        // than three slashes after the leading one is rejected as invalid.
        int endOfSiteIndex = pathInfo.indexOf("/", 1); //skip the beginning "/"
        if (endOfSiteIndex == -1) {
            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Invalid path: " + pathInfo);
            return null;
        }

        String siteName = pathInfo.substring(1, endOfSiteIndex);

        int endOfUnitIndex = pathInfo.indexOf("/", endOfSiteIndex + 1);
        if (endOfUnitIndex == -1) {
            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Invalid path: " + pathInfo);
            return null;
        }

        String unitName = pathInfo.substring(endOfSiteIndex + 1, endOfUnitIndex);

        int endOfLanguageIndex = pathInfo.indexOf("/", endOfUnitIndex + 1);
        if (endOfLanguageIndex == -1) {
            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Invalid path: " + pathInfo);
            return null;
        }

        String languageID = pathInfo.substring(endOfUnitIndex + 1, endOfLanguageIndex);
        //If languageID is "-", then the default locale is used
        if (languageID.equals("-")) {
            languageID = getDefaultLocaleID();
        }

        // path keeps its leading slash, e.g. "/v12/css/a.css" from "/site/-/en_US/v12/css/a.css".
        String path = pathInfo.substring(endOfLanguageIndex);
        //Check for cache buster, aka version identifier
        if (path.startsWith("/v")) {
            // The version tag ends at the next slash or at the end of path; searching starts at
            // index 2, past "/v".
            int endOfVersion = path.indexOf('/', 2);
            if (endOfVersion < 0) {
                endOfVersion = path.length();
            }
            boolean isVersionTag = true;
            // Only a tag of digits is stripped: "/v12/a.css" becomes "/a.css", while
            // "/video/a.css" is kept unchanged. A bare "/v" also counts as a tag, leaving an empty
            // path.
            for (int i = 2; i < endOfVersion; i++) {
                if (!Character.isDigit(path.charAt(i))) {
                    isVersionTag = false;
                    break;
                }
            }
            if (isVersionTag) {
                path = path.substring(endOfVersion);
            }
        }

        if (!unitName.equals("-")) //specified unit

        {
            //Return the first matching file found when passed locales and path
            file = getFileByLocale(FileUtils.getUnitStaticContentDirectory(unitName), languageID, path);

            //If no file match the locales and path, return null
            if (file != null) {
                return file;
            }
            else {
                return null;
            }
        }
        else
        //look at the caretridges
        {

            CachedDomainDataProvider.Data siteData = CachedDomainDataProvider.getInstance().getDomainData(siteName);
            if (siteData == null) {
                Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Site does not exist: " + siteName);
                return null;
            }

            //Loop through each of the cartridges to find for matched localeID and path
            for (String cartridgeName : siteData.cartridges) {
                // Empty or blank cartridge names are skipped instead of resolving against a
                // malformed directory.
                if (cartridgeName == null || cartridgeName.trim().length() == 0) {
                    continue;
                }
                file = getFileByLocale(FileUtils.getCartridgeStaticContentDirectory(cartridgeName), languageID, path);
                if (file != null) {
                    return file;
                }
            }
            return null;
        }

    }

    /**
     * Returns the default locale ID, looked up once and then cached.
     *
     * @throws SystemException
     */
    private String getDefaultLocaleID() throws SystemException {
        if (cachedDefaultLocaleID == null) //lazy caching
        {
            LocaleMgr localeMgr = (LocaleMgr) NamingMgr.getInstance().lookupManager("LocaleMgr");
            cachedDefaultLocaleID = localeMgr.getDefaultLocale().getLocaleID();
        }

        return cachedDefaultLocaleID;
    }

    /**
     * This method accepts a contentDirectory that stores request
     * contents and prepares a list of possible directories that match language,
     * locale and path and returns a matched path.
     *
     * @param contentDirectory
     * @param localeID
     *            full "du_PT"; this assumes the client always passes the full locale ID
     * @param path
     *            path after localeID
     *
     * @return the first of the matched files if one exists; otherwise, null
     * @throws SystemException
     */
    private File getFileByLocale(final String contentDirectory, final String localeID, final String path)
            throws SystemException {
        // Holds at most three candidates: the requested locale, its language part and the default
        // locale, checked in that order.
        List<String> directoriesToCheck = new ArrayList<String>(3);

        File file = null;

        //Requested locale
        String localeIDPath = localeID + path;
        directoriesToCheck.add(localeIDPath);

        //In some cases path can contain 2 entries: full locale ID like "zh_Hans_CN" and language code like "zh".
        //Check "zh" also
        int index = localeID.indexOf("_");
        // "zh_Hans_CN" contributes "zh", since only the text before the first underscore is kept.
        if (index != -1) {
            String language = localeID.substring(0, index);
            String languagePath = language + path;
            if (!directoriesToCheck.contains(languagePath)) {
                directoriesToCheck.add(languagePath);
            }
        }

        //Check also the default locale directory if different from the requested locale
        String defaultLocaleID = getDefaultLocaleID();
        if (!defaultLocaleID.equals(localeID)) {
            String languagePath = defaultLocaleID + path;
            if (!directoriesToCheck.contains(languagePath)) {
                directoriesToCheck.add(languagePath);
            }
        }

        // loop through list of directoriesToCheck and return the first match (looks for "du_PT then du etc.)
        for (String currentPath : directoriesToCheck) {
            file = new File(contentDirectory, currentPath);
            // The containment check runs before the existence check, so a path that normalizes
            // outside the content directory, for example through "..", is never returned.
            if (isInsideDirectory(contentDirectory, file) && file.exists() && file.isFile()) {
                return file;
            }
        }

        return null;
    }

    /**
     * Checks that the given file, after normalization, lies below the given directory.
     */
    private static boolean isInsideDirectory(final String directory, final File file) {
        Path base = new File(directory == null ? "" : directory).toPath().toAbsolutePath().normalize();
        Path target = file.toPath().toAbsolutePath().normalize();
        // The directory itself is excluded, so a path that resolves to the base returns false
        // rather than matching.
        return !target.equals(base) && target.startsWith(base);
    }

    /**
     * Decides whether the "content-length" response header is set.
     * Files whose name ends with "nocache.js" never get it.
     */
    @Override
    protected boolean shouldSetContentLength(final File file) {
        if (!super.shouldSetContentLength(file)) {
            return false;
        }

        // The comparison is case-insensitive, so "App.NoCache.JS" also has its content length
        // omitted.
        return !file.getName().toLowerCase().endsWith("nocache.js");
    }

}
