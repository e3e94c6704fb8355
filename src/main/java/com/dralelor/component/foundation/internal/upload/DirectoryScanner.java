package com.dralelor.component.foundation.internal.upload;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.component.foundation.capi.upload.Directory;
import com.dralelor.component.foundation.capi.upload.FileUtil;

import java.io.File;
import java.io.FileFilter;

/**
 * This class represents a directory scanner which is able to parse the
 * directories static content and impex directories.
 */
public class DirectoryScanner {

    /** the unit directory to be scanned - in most cases 'impex' or 'staticContent' */
    private String unitDirectory = null;
    /** the domain of the unit directory to be scanned */
    private Domain unitDomain = null;
    /** the start directory for scanning */
    private File startDir = null;
    /** the root of the unit directory, which all scanned directories must stay within */
    private File unitRootDir = null;
    /** the Filter of extensions to permitted */
    private FileFilter fileExtensionFilter;

    /**
     * Creates an instance of the DirectoryScanner class for a specific document unit domain and unit
     * directory with a location within the directory.
     * 
     * @param unitDomain
     *            The unit domain to be scanned
     * @param unitDirectory
     *            The unit directory to be scanned - in most cases 'impex'
     * @param dirPath
     *            The directory location inside the unit directory, as starting point for scanning
     * @param localeID
     *            If unit directory is staticContent you must pass the desired locale id
     * @throws SystemException
     *             An a Exception object's super class, this is the most Generic exception thrown if a severe problem
     *             with the Beehive platform itself has been detected.
     * @throws IllegalArgumentException
     */
    public DirectoryScanner(Domain unitDomain, String unitDirectory, String dirPath, String localeID)
            throws SystemException, IllegalArgumentException {
        if (unitDomain == null) {
            throw new IllegalArgumentException("unit domain must not be null");
        }
        this.unitDomain = unitDomain;
        this.unitDirectory = unitDirectory;

        // The locale only matters for staticContent, where it picks the locale subdirectory.
        this.startDir = FileUtil.resolveFile(unitDomain, unitDirectory, localeID, dirPath);
        // Resolving with an empty path gives the unit root, which bounds every later scan(String).
        this.unitRootDir = FileUtil.resolveFile(unitDomain, unitDirectory, localeID, "");

        if (!this.startDir.exists()) {
            throw new IllegalArgumentException(startDir.getAbsolutePath() + " does not exist");
        }

        if (!this.startDir.isDirectory()) {
            throw new IllegalArgumentException(startDir.getAbsolutePath() + " is not a directory");
        }
    }

    /**
     * Creates an instance of the DirectoryScanner class for a specific document unit domain and unit
     * directory. The scanners starting point is the root of the directory.
     * 
     * @param unitDomain
     *            The unit domain to be scanned
     * @param unitDirectory
     *            The unit directory to be scanned - in most cases 'staticContent'
     * @param locoaleID
     *            If unit directory is staticContent you must pass the desired locale id
     * @throws SystemException
     *             An a Exception object's super class, this is the most Generic exception thrown if a severe problem
     *             with the Beehive platform itself has been detected.
     * @throws IllegalArgumentException
     */
    public DirectoryScanner(Domain unitDomain, String unitDirectory, String locoaleID) throws SystemException {
        this(unitDomain, unitDirectory, "", locoaleID);
    }

    /**
     * Creates an instance of the DirectoryScanner class for a specific document unit domain and unit
     * directory. The scanners starting point is the root of the directory.
     * 
     * @param unitDomain
     *            The unit domain to be scanned
     * @param unitDirectory
     *            The unit directory to be scanned - in most cases 'staticContent'
     * @param localeID
     *            If unit directory is staticContent you must pass the desired locale id
     * @param fileExtensionFilterIn
     *            fileExtensionFilter which may be null (Included allows all)
     * @throws SystemException
     *             An a Exception object's super class, this is the most Generic exception thrown if a severe problem
     *             with the Beehive platform itself has been detected.
     * @throws IllegalArgumentException
     */
    public DirectoryScanner(Domain unitDomain, String unitDirectory, String localeID,
            FileFilter fileExtensionFilterIn)
            throws SystemException {
        // The filter is set after the delegated constructor, which has already checked that the
        // start directory exists.
        this(unitDomain, unitDirectory, "", localeID);
        this.fileExtensionFilter = fileExtensionFilterIn;
    }

    /**
     * Creates an instance of the DirectoryScanner class for a specific document unit domain and unit
     * directory. The scanners starting point is the root of the directory. preferredLocale is derived from
     * the beehive Locale the request is under
     * 
     * @param unitDomain
     *            The unit domain to be scanned
     * @param unitDirectory
     *            The unit directory to be scanned - in most cases 'staticContent'
     * @param fileExtensionFilterIn
     *            fileExtensionFilter which may be null (Included allows all)
     * @throws SystemException
     * @throws IllegalArgumentException
     */
    public DirectoryScanner(Domain unitDomain, String unitDirectory, FileFilter fileExtensionFilterIn)
            throws SystemException {
        this(unitDomain, unitDirectory, FileUtil.getLocaleID(), fileExtensionFilterIn);
    }

    /**
     * Creates an instance of the DirectoryScanner class for a specific document unit domain and unit
     * directory. The scanners starting point is the root of the directory. The preferredLocale is derived from
     * the beehive Locale the request is under.
     * 
     * @param unitDomain
     *            The unit domain to be scanned.
     * @throws SystemException
     */
    public DirectoryScanner(Domain unitDomain) throws SystemException {
        // With no arguments the scanner defaults to the impex unit directory, starting at its
        // root.
        this(unitDomain, "impex", "", FileUtil.getLocaleID());
    }

    /**
     * Returns the directories absolute path which is used a starting point for scanning.
     * 
     * @return The starting directories absolute path.
     */
    public String getStartDir() {
        return this.startDir.getAbsolutePath();
    }

    /**
     * Scans the directory specified as start directory through this object's constructor.
     * 
     * @return The Directory object representing the start directory to be scanned by this directory scanner.
     * @throws SystemException
     *             An Exception object's super class, this is the most Generic exception thrown if a severe problem
     *             with the Beehive platform itself has been detected.
     */
    public Directory scan() throws SystemException {
        // An empty name marks the scan root, so child paths come out relative to startDir.
        return new DirectoryImpl(this.startDir.getAbsolutePath(), "", this.unitDomain.getDomainName(),
                this.unitDirectory, this.fileExtensionFilter);
    }

    /**
     * Scans the directory specified through the path information. This scan method let's a DirectoryScanner instance
     * be nagivated to a sub or parent or any other directory relative to the start directory
     * specified through the constructor. Please note that subsequent calls to scan(String) will not navigate deeper
     * into the directory hierarchy but always use the start dir as root and therefore create a new Directory objects
     * each time.
     * 
     * @return The Directory object representing the specified directory.
     */
    public Directory scan(String dirPath) throws SystemException {
        if (dirPath == null) {
            throw new IllegalArgumentException("path must not be null");
        }
        // The trailing separator makes File treat the argument as a directory path, and ""
        // resolves to startDir itself.
        File dir = new File(startDir, dirPath + File.separator);

        // Both paths are normalised before comparing, so ".." segments cannot take the scan
        // outside the unit root.
        if (!dir.toPath().toAbsolutePath().normalize()
                .startsWith(this.unitRootDir.toPath().toAbsolutePath().normalize())) {
            throw new IllegalArgumentException("path must be located within the unit directory");
        }

        if (!dir.isDirectory()) {
            throw new IllegalStateException("specified path is not a directory");
        }

        // The new directory keeps startDir as its root and dirPath as its name, so repeated calls
        // never chain from one another.
        return new DirectoryImpl(this.startDir.getAbsolutePath(), dirPath,
                this.unitDomain.getDomainName(), this.unitDirectory, this.fileExtensionFilter);
    }
}
