package com.dralelor.component.foundation.internal.upload;

import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.foundation.util.URL;
import com.dralelor.beehive.foundation.util.URLUtils;
import com.dralelor.component.foundation.capi.upload.MVCFile;

import java.io.File;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * This class represents a file in the content directory. It does not use one of the methods which perform an
 * existence check of the file. Therefore the file object may or may not exist.
 */
public class MVCFileImpl implements MVCFile {

    private static final long serialVersionUID = -1577714501544526039L;

    /** this is propagated by the Directory object which is the owner of this file instance */
    private String unitDirectory;
    /** this is propagated by the Directory object which is the owner of this file instance */
    private String path;
    /** the file's name without the file extension */
    private String name;
    /** the file's file extension */
    private String extension;
    /** this is propagated by the Directory object which is the owner of this file instance */
    private String unitDomainName;
    /** indicates the root of the path to the file */
    private String root;
    /** the file instance that this MVCFile-instance represents */
    protected File file;

    /**
     * Constructor.
     * 
     * @param file
     *            the file that this MVCFile-instance represents
     * @param unitDomainName
     *            the unit domain to which this file belongs
     * @param unitDirectory
     *            the unit directory to which this file belongs - in most cases 'staticContent'
     * @param path
     *            the directory path relative to the root or unit directory under which the file is stored
     */
    public MVCFileImpl(File file, String unitDomainName, String unitDirectory, String path) {
        this.file = file;
        this.unitDomainName = unitDomainName;
        this.unitDirectory = unitDirectory;
        this.path = FileUtils.adjustSeparator(path);

        // init the file name (holds the name without extension)
        int pos = file.getName().lastIndexOf(".");

        // pos > 0 keeps dot-files whole, e.g. ".htaccess" has no extension, while "a.b.gif" gives
        // name "a.b" and extension "gif".
        if (pos > 0) {
            this.name = file.getName().substring(0, pos);
            this.extension = file.getName().substring(pos + 1);
        } else {
            this.name = file.getName();
        }

    }

    /**
     * Constructor.
     * 
     * @param file
     *            the file that this MVCFile-instance represents
     * @param unitDomainName
     *            the unit domain to which this file belongs
     * @param unitDirectory
     *            the unit directory to which this file belongs - in most cases 'staticContent'
     * @param root
     *            the path to the representing file's root
     * @param path
     *            the directory path relative to the root or unit directory under which the file is stored
     */
    public MVCFileImpl(File file, String unitDomainName, String unitDirectory, String root, String path) {
        this(file, unitDomainName, unitDirectory, path);
        this.root = root;
    }

    /**
     * Constructor.
     */
    public MVCFileImpl() {
        // NOP
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getFullName() {
        return (this.extension != null) ? this.name + "." + this.extension : this.name;
    }

    @Override
    public String getExtension() {
        return this.extension;
    }

    @Override
    public String getUnitDomainName() {
        return this.unitDomainName;
    }

    @Override
    public String getUnitDirectory() {
        return this.unitDirectory;
    }

    @Override
    public String getDirectoryPath() {
        return path;
    }

    @Override
    @Deprecated
    public String getContentDescriptor() {
        return getContentPath();
    }

    /**
     * Gets the path of this {@link MVCFile} relative to its unit directory, without domain and without a leading
     * locale id directory, e.g. <code>images/title.gif</code>.
     * 
     * @see #getContentURL()
     */
    @Override
    public String getContentPath() {

        String aPath = this.getDirectoryPath();

        // concat path (if it is not empty)
        if (aPath != null && aPath.trim().length() > 0) {
            // Backslashes are turned into slashes so the content path is URL style on every
            // platform.
            aPath = aPath.replace('\\', '/'); // necessary for windows
            if (aPath.startsWith("/")) {
                aPath = aPath.substring(1);
            }

            if (!aPath.endsWith("/")) {
                aPath = aPath + "/";
            }
            String localeID = this.getLocaleID();
            // A leading locale directory is cut, e.g. "default/images/" gives "images/". This is a
            // prefix match, so "defaultX/" is cut as well.
            if (localeID != null && aPath.startsWith(localeID)) {
                aPath = StringUtils.substringAfter(aPath, "/");
            }
        }

        // concat full name
        return aPath + this.getFullName();
    }

    @Override
    public String getContentPath(String startPath) {
        String contentPath = this.getContentPath();

        if (!StringUtils.isBlank(startPath)) {
            // make windows paths good
            startPath = startPath.replace('\\', '/');
            // replace possible double slashes with single one
            if (StringUtils.contains(startPath, "//")) {
                // Splitting on "/" drops empty segments, so joining again collapses "a//b" into
                // "a/b".
                String[] sArray = StringUtils.splitByWholeSeparator(startPath, "/");
                startPath = StringUtils.join(sArray, '/');
            }
            // dont let leading slash
            if (startPath.startsWith("/")) {
                startPath = startPath.substring(1);
            }
            if (!StringUtils.isEmpty(startPath) && !startPath.equals("/")) {
                // make it end with slash so substringAfter does the right thing
                if (!startPath.endsWith("/")) {
                    startPath = startPath + "/";
                }
                // If startPath does not occur in the content path, the result is the empty string.
                contentPath = StringUtils.substringAfter(contentPath, startPath);
            }
        }
        return contentPath;
    }

    /**
     * Gets the URL of {@link MVCFile} including domain. Most important difference between
     * {@link #getContentPath()} and this method is it automatically add localeID
     * 
     * @see #getContentPath()
     */
    @Override
    public String getContentURL() {
        return getContentURLObj().toString();
    }

    @Override
    public String getContentURL(LocaleInformation locale) {
        return getContentURLObj(locale).toString();
    }

    @Override
    public String getUncachableContentURL() {
        if (this.file.isFile()) {
            URL url = getContentURLObj();
            // add dummy parameter, this prevents caching in some browsers
            url.getParameters().addURLParameter("notcached", Request.getCurrent().getRequestID());
            return url.toString();
        } else {
            return "";
        }
    }

    private URL getContentURLObj() {
        LocaleMgr mgr = (LocaleMgr) NamingMgr.getInstance().lookupManager("LocaleMgr");
        LocaleInformation locale = null;
        String localeID = getLocaleID();

        // The locale from the file's path wins; the request locale is used only when none is
        // found.
        if (localeID != null) {
            locale = mgr.getLocaleByID(localeID);
        }

        if (locale == null) {
            locale = Request.getCurrent().getLocale();
        }
        return getContentURLObj(locale);
    }

    private URL getContentURLObj(LocaleInformation locale) {
        // Qualified as "domain:path", e.g. "Sites:images/title.gif".
        String qualifiedPath = this.getUnitDomainName() + ":" + getContentPath();
        return URLUtils.content(Request.getCurrent(), qualifiedPath, locale);
    }

    @Override
    public final boolean equals(Object obj) {

        if (this == obj) { // compare pointers first
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class equality is required, so a subclass instance never equals an MVCFileImpl.
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        return this.file.equals(((MVCFileImpl) obj).file);
    }

    @Override
    public final int compareTo(Object obj) {

        if (this == obj) { // compare pointers first
            return 0;
        }

        // A null argument throws NullPointerException here.
        if (obj.getClass() != this.getClass()) {
            throw new ClassCastException("obj of type " + obj.getClass().getName()
                    + " cannot be compared with object of type " + this.getClass().getName());
        }

        return this.file.compareTo(((MVCFileImpl) obj).file);
    }

    @Override
    public long getSize() {
        return this.file.length();
    }

    @Override
    public Date getLastModified() {
        return new Date(this.file.lastModified());
    }

    @Override
    public final int hashCode() {
        int hc = 31;
        final int multiplier = 101;
        hc = hc * multiplier + this.file.hashCode();
        return hc;
    }

    private String getLocaleID() {
        if ("staticContent".equals(this.unitDirectory)) {
            String staticContent = FileUtils.getUnitStaticContentDirectory(this.unitDomainName);

            // root is set only by the five-argument constructor; a staticContent file built
            // otherwise has its path below the locale directory, so the path holds no locale id.
            if (this.root == null) {
                return null;
            } else if (this.root.equals(staticContent)) {
                return StringUtils.substringBefore(this.path, File.separator);
            } else {
                return StringUtils.substringAfterLast(this.root, File.separator);
            }
        } else {
            return null;
        }
    }
}
