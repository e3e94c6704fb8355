package com.dralelor.beehive.core.internal.cartridge;

import com.dralelor.beehive.core.capi.cartridge.CodeVersion;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.file.ZipUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.environment.ExtendedVersionInformation;
import com.dralelor.kernel.Kernel;
import com.dralelor.kernel.version.Version;
import com.dralelor.kernel.version.VersionSelectionMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;

/**
 * Utility class to hide local file system dependencies of cartridge operations.
 */
public class CartridgeFileUtils {

    private static final String APIVERSION_COMMENT                  = "DO NOT EDIT! This is the api version with which this code version is compatible. It is managed by the system.";
    static final String         FILENAME_APIVERSION                 = ".apiversion";
    static final String         KEY_API_VERSION                     = "api.version";
    
    public static final String  LINE_FEED                           = System.getProperty("line.separator");
    public static final String  DISCLAIMER                          =
            "###########################################" + LINE_FEED +
            "# Generated file, do not edit." + LINE_FEED +
            "# Copyright (c) " + Calendar.getInstance().get(Calendar.YEAR) + " by Example Company" + LINE_FEED +
            "###########################################" + LINE_FEED;
    private final static String DELIMITER                           = "/";
    private final static String Version_File_Name                   = ".version";

    /* base folder for cartridge sets */
    private final File baseCartridgeDirectory;
    /* current active cartridge folder */
    private final File activeCartridgeDirectory;

    private static CartridgeFileUtils singleton;

    static synchronized CartridgeFileUtils getInstance() {
        if (singleton == null) {
            singleton = new CartridgeFileUtils();
        }
        return singleton;
    }

    private CartridgeFileUtils() {
        File versionFolder = null;
        try {
            baseCartridgeDirectory = new File(FileUtils.getDirectoryFromShareDataAsString("CARTRIDGES_DIR_ENTITY"));
            if (!baseCartridgeDirectory.exists()) {
                Logger.log(LogScope.FATAL, "core", this, "core.StdInfo1", "Custom cartridge base directory does not exist.");
                return;
            }

            File versionFile = getVersionFile(false);
            if (versionFile == null) {
                return;
            }

            String activeVersion = getActiveVersionName(versionFile);
            if (activeVersion == null) {
                String message = "Custom cartridge directory could not be read from the version file!";
                Logger.log(LogScope.SYSEVENT, "core", this, "core.StdInfo1", message);
                return;
            }

            versionFolder = getVersionFolder(activeVersion);
            if (versionFolder == null) {
                String message = "Active custom cartridge directory '" + activeVersion + "'does not exist.";
                Logger.log(LogScope.SYSEVENT, "core", this, "core.StdInfo1", message);
                return;
            }

            String message = "Custom cartridge directory set to " + versionFolder.getAbsolutePath();
            Logger.log(LogScope.SYSEVENT, "core", this, "core.StdInfo1", message);
        } finally {
            activeCartridgeDirectory = versionFolder;
        }
    }


    synchronized void onActivateCodeVersion() {
        // force re-init
        singleton = null;
    }

    /**
     * @return Folder of active code version or <code>null</code>
     */
    File getActiveVersionDirectory() {
        return activeCartridgeDirectory;
    }

    /**
     * @param versionID Code version ID
     * @return The folder of the given of <code>null</code> if the code version does not exists.
     */
    File getVersionFolder(String versionID) {
        File version = new File(baseCartridgeDirectory, getValidVersionID(versionID));
        if (!version.exists() || version.isFile() || !version.canRead()) {
            return null;
        }
        return version;
    }

    /**
     * @param versionID Code version ID
     * @return <code>true</code> if the code version exists.
     */
    boolean versionExist(String versionID) {
        return getVersionFolder(versionID) != null;
    }
    
    /**
     * @param versionID version ID
     * @return version ID with optionally removed path information from the ID
     */
    String getValidVersionID(String versionID) {
        File versionDirectory = new File(baseCartridgeDirectory, versionID);

        try {
            return versionDirectory.getCanonicalFile().getName();
        } catch (IOException ioex) {
            throw new SystemException(ioex);
        }
    }

    /**
     * @return The active code version ID.
     */
    String getActiveVersionName() {
        File activeDirectory = getActiveVersionDirectory();
        return activeDirectory == null ? null : activeDirectory.getName();
    }

    /**
     * @return The installed code versions.
     */
    Collection<CodeVersion> getInstalledVersions() {
        Map<String, CodeVersion> csets = new TreeMap<String, CodeVersion>();

        File[] folders = baseCartridgeDirectory.listFiles();

        if (folders == null) {
            return csets.values();
        }

        for (int i = 0; i < folders.length; i++) {
            File folder = folders[i];
            if (!folder.isFile()) {
                String versionID = folder.getName();
                CodeVersion cset = createCodeVersion(versionID);
                csets.put(versionID, cset);
            }
        }

        return csets.values();
    }

    /**
     * @param versionID Create a CodeVersion instance for the given code version ID.
     * @return Code version instance
     */
    CodeVersion createCodeVersion(String versionID) {
        CodeVersion codeVersion = new CodeVersion(getValidVersionID(versionID));

        VersionSelectionMgr mgr = Kernel.getInstance().getBean(VersionSelectionMgr.class);
        Version version = readAPIVersionFile(versionID);
        if (version == null) {
            version = mgr.getActiveAPIVersion();
            codeVersion.setExplicitAPIVersion(false);
        } else {
            if (mgr.getAvailableVersions().contains(version)) {
                codeVersion.setExplicitAPIVersion(true);
            } else {
                Version activeVersion = mgr.getActiveAPIVersion();

                Logger.log(LogScope.WARN, "core", this, "ISH-CORE-3504",
                        version, versionID, activeVersion);

                version = activeVersion;
                codeVersion.setExplicitAPIVersion(false);
            }
        }
        codeVersion.setAPIVersion(version);
        codeVersion.setDelegate(CodeVersionDelegateImpl.instance);
        return codeVersion;
    }

    /**
     * Reads the API version property from {@link #FILENAME_APIVERSION}-file of the given code version.
     * @param codeVersionID Code version ID
     * @return the API version from the given code version or <code>null</code>.
     */
    Version readAPIVersionFile(String codeVersionID) {
        File apiVersionFile = getAPIVersionFile(codeVersionID);
        if (apiVersionFile == null || !apiVersionFile.exists()) {
            return null;
        }

        FileInputStream fileInputStream = null;
        Properties p = new Properties();
        try {
            fileInputStream = new FileInputStream(apiVersionFile);
            p.load(fileInputStream);
        }
        catch (IOException e) {
            return null;
        }
        finally {
            IOUtils.closeQuietly(fileInputStream);
        }

        Object apiVersion = p.get(KEY_API_VERSION);
        if (apiVersion == null) {
            return null;
        }

        ExtendedVersionInformation parsed = ExtendedVersionInformation.parse("api.selected", apiVersion.toString());
        return parsed == null ? null : new Version(parsed.getVersion());
    }

    /**
     * Write given API version to {@link #FILENAME_APIVERSION}-file of the given code version.
     * @param codeVersionID Code version ID
     * @param to API version
     */
    void writeAPIVersionFile(String codeVersionID, Version to) {
        File apiVersionFile = getAPIVersionFile(codeVersionID);
        if (apiVersionFile == null) {
            return;
        }

        Properties p = new Properties();
        p.put(KEY_API_VERSION, to.toString());

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(apiVersionFile);
            p.store(outputStream, APIVERSION_COMMENT);
        }
        catch (IOException e) {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
                    "Unable to write api version '" + to + "' for code version '" + codeVersionID + "' to file " + apiVersionFile);
        }
        finally {
            IOUtils.closeQuietly(outputStream);
        }
    }

    private File getAPIVersionFile(String codeVersionID) {
        File folder = getVersionFolder(codeVersionID);
        if (folder == null) {
            return null;
        }

        return new File(folder, FILENAME_APIVERSION);
    }

    /**
     * Unzips a set (zip-file) into the base directory.
     * @param anArchive Archive to unzip
     * @return <code>true</code> if everything is OK
     */
    boolean extractVersionArchiv(File anArchive) {
        if (anArchive == null || anArchive.isDirectory() || !anArchive.canRead()) {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Invalid cartridge archive encountered.");
            return false;
        }

        String versionName = createVersionName(anArchive.getName());
        File version = new File(baseCartridgeDirectory, versionName);
        if (!version.mkdir()) {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Couldn't create folder " + version.getAbsolutePath());
            return false;
        }

        try {
            ZipUtils.unzip(anArchive, version);
            return true;
        }
        catch (IOException ex) {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
            if (version.exists()) {
                try {
                    // remove partially extracted archive
                    org.apache.commons.io.FileUtils.deleteDirectory(version);
                }
                catch (IOException ioex) {
                    // ignore
                }
            }
        }
        return false;
    }

    /**
     * Add a directory as code version to the base directory. A version name will be generated.
     * @param aDirectory Folder to add
     * @return The name of the added code version of <code>null</code> if something went wrong.
     */
    String addVersionDirectory(File aDirectory) {
        if (aDirectory == null || !aDirectory.exists() || aDirectory.isFile()) {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Specified directory " + aDirectory + " is not a valid version folder.");
            return null;
        }

        String actualVersionName = null;
        try {
            actualVersionName = createVersionName(aDirectory.getName());
            org.apache.commons.io.FileUtils.copyDirectory(aDirectory, new File(baseCartridgeDirectory, actualVersionName));
        } catch (Exception x) {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Exception while deploying code version "+ actualVersionName + ": " + x.getMessage());
            return null;
        }

        return actualVersionName;
    }

    /**
     * Add a directory as code version to the base directory. If the version name already exists, a version name will be generated, if version name is <code>null</code>, empty or blank nothing is done.
     * @param aVersionName name of version to add
     * @return The name of the added code version of <code>null</code> if something went wrong.
     */
    String addVersionDirectory(String aVersionName) {
        if (aVersionName == null || aVersionName.trim().length() == 0) {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Specified version name is not valid.");
            return null;
        }

        String actualVersionName = null;
        try {
            actualVersionName = createVersionName(getValidVersionID(aVersionName));
            File version = new File(baseCartridgeDirectory, actualVersionName);
            version.mkdir();
        }
        catch (Exception x) {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Exception while deploying code version "+ actualVersionName + ": " + x.getMessage());
            return null;
        }

        return actualVersionName;
    }

    /**
     * Deletes the version folder with all sub content.
     * @param versionID Version ID to delete
     * @return <code>true</code> if deleted
     */
    boolean deleteVersion(String versionID) {
        File version;
    
        if ( ( version = getVersionFolder(versionID) ) == null ) {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Version folder " + versionID + " does not exists.");
            return false;
        }
    
        if (versionID.equals( getActiveVersionName() ) ) {
    
            Logger.log(LogScope.WARN, "core", this, "core.StdInfo1", "Active cartridge set '" + versionID + "' can not be deleted.");
            return false;
        }
    
        try {
            // delete version folder recursively
            org.apache.commons.io.FileUtils.deleteDirectory(version);
            return true;
        }
        catch (IOException ex) {
            return false;
        }
    }

    /**
     * Rename a code version in the versions file and the folder.
     * @param oldVersionID ID of version to rename
     * @param newVersionID New ID of version
     * @return <code>true</code> if renaming was successful.
     */
    boolean renameVersion(String oldVersionID, String newVersionID) {
        /* check input parameters */
        if ((newVersionID == null) ||
                newVersionID.trim().length() == 0 ||
                (oldVersionID==null) ||
                oldVersionID.trim().length()==0) {
            return false;
        }

        /* nothing to do */
        if (newVersionID.trim().equalsIgnoreCase(oldVersionID.trim())) {
            return true;
        }

        /* if old version does not exits we can not rename */
        File oldVersion = getVersionFolder(oldVersionID);
        if (oldVersion == null) {
            return false;
        }

        /* if version with new version ID already exists, we can not rename */
        File newVersion = getVersionFolder(newVersionID);
        if (newVersion != null) {
            return false;
        }

        /* clean new version ID */
        newVersionID = cleanVersionName(newVersionID);

        /* if version with cleaned new version ID already exists, we can not rename */
        newVersion = getVersionFolder(newVersionID);
        if (newVersion != null) {
            return false;
        }

        /* rename folder */
        newVersion = new File(baseCartridgeDirectory, getValidVersionID(newVersionID));
        if (!oldVersion.renameTo(newVersion)) {
            return false;
        }

        /* fix the version file */
        renameInVersionFile(oldVersionID, newVersionID);
        return true;
    }

    /**
     * Activate an existing code version in the versions file and touch its folder with current date.
     * @param versionID Version ID
     * @return <code>true</code> if activation was successful.
     */
    boolean activateVersion(String versionID) {
        // update file system
        File newVersion = getVersionFolder(versionID);
        if (newVersion == null || !touchDirectoryRecursively(newVersion, new Date())) {
            return false;
        }

        // update version file
        if (!activateInVersionFile(versionID)) {
            return false;
        }

        return true;
    }

    /**
     * Returns the "previous" version. The previous version is the last valid version before the current version
     * (= first line in the file) plus one (= second valid line in the file). If there is no previous version the
     * return value is null.
     *
     * @return previous cartridge version
     */
    String getPreviousVersion() {

        /* get version file */
        File versionFile = getVersionFile(false);
        if (versionFile == null) {
            return null;
        }

        try {
            LineNumberReader reader = new LineNumberReader(new FileReader(versionFile));

            // skip disclaimer and current version
            for (int i = 0; i < 5; i++) {
                String entry;
                if ((entry = reader.readLine()) == null) {
                    return null;
                }
            }

            boolean more = true;
            while (more) {
                String entry = reader.readLine();
                if (entry == null)
                    return null;

                int end = entry.indexOf(CartridgeFileUtils.DELIMITER);
                if (end < 0) {
                    continue;
                }

                entry = entry.substring(0, end);
                if (getVersionFolder(entry) != null) {
                    return entry;
                }
            }

        }
        catch (FileNotFoundException ioexc) {
            Logger.log(LogScope.ERROR, "core", null, "core.StdInfo1", "Could not read cartridge version file.");
        }
        catch (IOException ioexc) {
            Logger.log(LogScope.ERROR, "core", null, "core.StdInfo1", "Could not write cartridge version file.");
        }

        return null;
    }

    /**
     * Activates a cartridge set. This changes the active version file.
     * A new entry in the version file will be made.
     *
     * @return <code>false</code> if the version file can not be accessed.
     */
    boolean activateInVersionFile(String versionID) {

        /* no need to do anything, if version is already active */
        if (versionID.equalsIgnoreCase(getActiveVersionName())) {
            return true;
        }

        /* get version file */
        File versionFile = getVersionFile(false);
        StringBuilder content = new StringBuilder(CartridgeFileUtils.DISCLAIMER);
        content.append(versionID);
        content.append(CartridgeFileUtils.DELIMITER);
        content.append(new Date().getTime()).append(CartridgeFileUtils.LINE_FEED);

        FileWriter fileWriter = null;
        try
        {
        	if (versionFile!=null) {
	            // read old entries
	            LineNumberReader reader = new LineNumberReader(new FileReader(versionFile));
	
	            // skip disclaimer
	            for (int i = 0; i < 4; i++) {
	            	if (reader.readLine() == null) {
	            		return false;
	            	}
	            }
	
	            int count = 0;
	            boolean more = true;
	            while (more) {
	                String entry = reader.readLine();
	                if (entry == null) {
	                    break;
	                }
	                content.append(entry).append(CartridgeFileUtils.LINE_FEED);
	                if (count++ == 8) {
	                    break;
	                }
	            }
        	} else {
        		versionFile = getVersionFile(true);
	        }
	
	        // write new version file content
	        fileWriter = new FileWriter(versionFile, false);
	        fileWriter.write(content.toString().toCharArray());
	        fileWriter.flush();
        }
        catch (FileNotFoundException ioexc) {
        	Logger.log(LogScope.ERROR, "core", null, "core.StdInfo1", "Could not read cartridge version file.");
            return false;
        }
        catch (IOException ioexc) {
            Logger.log(LogScope.ERROR, "core", null, "core.StdInfo1", "Could not write cartridge version file.");
            return false;
        }
        finally {
        	if (fileWriter!=null) {
        		try { fileWriter.close(); } catch (Exception ex){}
        	}
        }

        return true;
    }

    /**
     * Renames a cartridge set in the version file.
     *
     * @param oldVersionID Old version ID.
     * @param newVersionID New version ID.
     * @return <code>false</code> if any error occured.
     */
    private boolean renameInVersionFile(String oldVersionID, String newVersionID) {
        /* get version file */
        File versionFile = getVersionFile(false);
        if(versionFile == null) {
            return true;
        }

        StringBuilder replaced = new StringBuilder();

        FileWriter fileWriter = null;
        try
        {
        	LineNumberReader reader = new LineNumberReader(new FileReader(versionFile));

        	// read disclaimer
        	for (int i = 0; i < 4; i++) {
        		String entry;
        		if ((entry = reader.readLine()) == null) {
           			return false;
           		}
        		 replaced.append(entry + LINE_FEED);
        	}
    		
        	boolean more = true;
        	while (more) 
            {
	            String entry = reader.readLine();
	            if (entry == null) 
	            {
	                break;
	            }
	            if (entry.startsWith(oldVersionID+DELIMITER))
	            {
	            	entry = newVersionID + entry.substring(oldVersionID.length(), entry.length());
	            }
	            replaced.append(entry + LINE_FEED);
        	}
        	
            fileWriter = new FileWriter(versionFile, false);
            fileWriter.write(replaced.toString().toCharArray());
            fileWriter.flush();
            return true;
        }
        catch (FileNotFoundException ioexc)
        {
            Logger.log(LogScope.ERROR, "core", null, "core.StdInfo1",
                    "Could not read cartridge version file.");
        }
        catch (IOException ioexc)
        {
            Logger.log(LogScope.ERROR, "core", null, "core.StdInfo1",
                    "Could not write cartridge version file.");
        }
        finally
        {
            if ( fileWriter != null )
            {
                try
                {
                    fileWriter.close();
                }
                catch (Exception ex){}
            }
        }
        return false;
    }

    /**
     * Returns the cartridge version file located in the base cartridge directory.
     * If the version file does not exist and <i>can not</i> be created (i.e. <code>create</code>
     * is false), this routines returns <code>null</code>.
     *
     * @param create If true, the version file will be created
     * if it does not already exist.
     *
     * @return the version file, or null, if access is not allowed.
     */
    private File getVersionFile(boolean create) {

        /* check whether file already exists */
        File version = new File(baseCartridgeDirectory, Version_File_Name);
        if ((!version.exists()) ||
                (!version.isFile())||
                (!version.canRead())) {

            /* doesn't exist, create stub if allowed */
            if (create) {
                FileWriter fileWriter = null;
                try
                {
                	fileWriter = new FileWriter(version);
                }
                catch (IOException ioexc)
                {
                    Logger.log(LogScope.ERROR, "core", null, "core.StdInfo1", "Could not write cartridge version file.");
                    return null;
                }
                finally
                {
                	if ( fileWriter != null )
                	{
                		try
                		{
                			fileWriter.close();
                		}
                		catch (Exception ex){}
                	}
                }
            }
            else {
                version = null;
            }
        }
        return version;
    }

    /**
     * Returns the name of the active cartridge set.
     */
    private String getActiveVersionName(File version) {

        /* there is no last entry, if version file does not exist */
        String activeVersion = null;
        if (version != null) {
            try {

                LineNumberReader reader = new LineNumberReader(new FileReader(version));

                // skip disclaimer
                for (int i = 0; i < 4; i++)
                    reader.readLine();

                String entry = reader.readLine();
                if (entry != null)
                    activeVersion = entry.substring(0, entry.indexOf(DELIMITER));
            }
            catch (IOException ioexc) {
                Logger.log(LogScope.ERROR, "core", null, "core.StdInfo1", "Could not read cartridge version file.");
            }
        }
        return activeVersion;
    }

    /**
     * touches a file/directory, all files/directories contained in a folder are touched recursively (like "touch -r")
     */
    boolean touchDirectoryRecursively(File directory, Date date) {
        File[] files = directory.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                if (!touchDirectoryRecursively(file, date)) {
                    return false;
                }
            }
            else {
                if (!file.setLastModified(date.getTime())) {
                    Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Couldn't touch file "+file.getAbsolutePath());
                    return false;
                }
            }
        }

        if (!directory.setLastModified(date.getTime())) {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Couldn't touch directory "+directory.getAbsolutePath());
            return false;
        }

        return true;
    }

    /**
     * Creates a valid cartridge set version name for a cartridge archive name.
     * There are three possibilities:
     * <ul>
     *     <li>Archive name is unique and contains valid characters</li>
     *     <li>Archive name contains invalid characters and is then corrected.</li>
     *     <li>There is already a corresponding folder. In this case a number is appended.</li>
     * </ul>
     * @param anArchiveName Archive name (with extension!)
     * @return Unique and valid version name.
     */
    private String createVersionName(String anArchiveName)
    {
        String versionName = createSimpleVersionName(anArchiveName);

        if (getVersionFolder(versionName) != null) {
            versionName = createArtificialVersionName(versionName);
        }

        return versionName;
    }

    /**
     * Generates a valid version name from archive name. If zip extension is given in the name it is removed. All invalid characters will be replaced.
     * @param versionName Input name
     * @return Simple version name.
     */
    private String createSimpleVersionName(String versionName) {
        int extension = versionName.lastIndexOf('.');
        if (extension > 0 && extension + 4 == versionName.length() && versionName.toLowerCase().endsWith(".zip")) {
            versionName = versionName.substring(0, extension);
        }
        return cleanVersionName(versionName);
    }

    /**
     * Replaces all invalid characters from an input name to create a simple cartridge set version name.
     * @param original Name with invalid characters.
     * @return Name with valid characters.
     */
    private String cleanVersionName(String original) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < original.length(); i++) {
            char c = original.charAt(i);
            result.append(Character.isJavaIdentifierPart(c) ? c : '_');
        }
        return result.toString();
    }

    /**
     * Appends the current date to a version name. A possible extension is always removed before!
     * @param versionName Name of version.
     * @return New version name with date.
     */
    private String createArtificialVersionName(String versionName)
    {
        Calendar cal = new GregorianCalendar();
        cal.setTime(new Date());

        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int year = cal.get(Calendar.YEAR);

        StringBuilder name = new StringBuilder(versionName);

        name.append("_");
        if (month < 10) {
            name.append("0");
        }
        name.append(month);
        if (day < 10) {
            name.append("0");
        }
        name.append(day).append(year);

        return suffixVersionName(name.toString());
    }

    /**
     * Increases the suffix of a version name until the folder does not exists.
     * @param versionName Version name to modify
     * @return Version name with appended / incremented suffix.
     */
    private String suffixVersionName(String versionName)
    {
        boolean exist = true;
        int suffix = 0;
        String version = versionName;
        while (exist)
        {
            suffix++;
            versionName = version + "-" + suffix;
            exist = (getVersionFolder(versionName) != null);
        }
        return versionName;
    }
}
