package com.dralelor.component.foundation.internal.upload;

import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.foundation.util.FileIteratorImpl;
import com.dralelor.beehive.foundation.util.ResettableIterator;
import com.dralelor.beehive.foundation.util.ResettableIteratorImpl;
import com.dralelor.component.foundation.capi.upload.Directory;
import com.dralelor.component.foundation.capi.upload.FileUtil;
import com.dralelor.component.foundation.capi.upload.MVCFile;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

/**
 * A node in a lazily scanned directory tree. Children are read from disk on first access and
 * cached, so later changes on disk are not seen by this instance.
 */
public class DirectoryImpl implements Directory {

    private static final long serialVersionUID = 1946412097L;

    /** the root directory of this directory instance */
    private String root = null;
    /** the current directory name */
    private String name = null;
    /** the unit domain name to which this directory belongs */
    private String unitName = null;
    /** the unit directory within the unit domain to which this directory belongs */
    private String unitDir = null;
    /** flag that indicates whether this directory instance has already been scanned */
    private boolean scanned = false;
    /** a map of directory names and directory objects representing the directories of this directory */
    private SortedMap<String, DirectoryImpl> directories = null;
    /** the parent directory of this directory */
    private DirectoryImpl parent = null;
    /** the Filter of extensions to permitted */
    private final FileFilter fileExtensionFilter;

    /**
     * Constructor.
     * 
     * @param root
     *            the root directory of this directory
     * @param name
     *            the name of this directory
     * @param parent
     *            the parent directory of this directory
     * @param unitName
     *            the unit domain to which this directory belongs
     * @param unitDir
     *            the unit directory within the unit domain to which this directory belongs
     */
    public DirectoryImpl(String root, String name, DirectoryImpl parent, String unitName, String unitDir) {
        this(root, name, parent, unitName, unitDir, null);
    }

    /**
     * Constructor.
     * 
     * @param root
     *            the root directory of this directory
     * @param name
     *            the name of this directory
     * @param unitName
     *            the unit domain to which this directory belongs
     * @param unitDir
     *            the unit directory within the unit domain to which this directory belongs
     */
    public DirectoryImpl(String root, String name, String unitName, String unitDir) {
        this(root, name, null, unitName, unitDir, null);
    }

    /**
     * Constructor.
     * 
     * @param root
     *            the root directory of this directory
     * @param name
     *            the name of this directory
     * @param unitName
     *            the unit domain to which this directory belongs
     * @param unitDir
     *            the unit directory within the unit domain to which this directory belongs
     * @param fileExtensionFilter
     *            may be set to null to include all
     */
    public DirectoryImpl(String root, String name, String unitName, String unitDir,
            FileFilter fileExtensionFilter) {
        this(root, name, null, unitName, unitDir, fileExtensionFilter);
    }

    /**
     * Constructor.
     * 
     * @param root
     *            the root directory of this directory
     * @param name
     *            the name of this directory
     * @param parent
     *            the parent directory of this directory
     * @param unitName
     *            the unit domain to which this directory belongs
     * @param unitDir
     *            the unit directory within the unit domain to which this directory belongs
     * @param fileExtensionFilter
     *            may be set to null to include all
     */
    public DirectoryImpl(String root, String name, DirectoryImpl parent, String unitName, String unitDir,
            FileFilter fileExtensionFilter) {
        this.root = root;
        this.name = name;
        this.unitName = unitName;
        this.unitDir = unitDir;
        this.directories = new TreeMap<String, DirectoryImpl>();
        this.parent = parent;
        this.fileExtensionFilter = fileExtensionFilter;
    }

    @Override
    public String getUnitName() {
        return this.unitName;
    }

    @Override
    public String getUnitDir() {
        return this.unitDir;
    }

    @Override
    public String getRoot() {
        return this.root;
    }

    @Override
    public String getLocaleID() {
        if ("staticContent".equals(this.unitDir)) {
            String staticContent = FileUtils.getUnitStaticContentDirectory(this.unitName);

            if (this.root.equals(staticContent)) {
                // At the static content root, the first segment of the relative path is the
                // locale, e.g. "default/images" gives "default".
                return StringUtils.substringBefore(getPath(), File.separator);
            } else {
                // Otherwise the root itself ends in the locale directory, e.g.
                // ".../staticContent/default" gives "default".
                return StringUtils.substringAfterLast(this.root, File.separator);
            }
        } else {
            return null;
        }
    }

    @Override
    public boolean getcontains(String dir) {
        String localDir = dir;
        String dirPath = this.getPath();

        // Both sides are normalised to have no leading or trailing separator, so "/a/b/" and "a/b"
        // compare alike.
        localDir = this.checkPath(localDir);

        if (!localDir.startsWith(dirPath)) {
            return false;
        }

        // What remains after the prefix may start with a separator, and getDirectory strips it
        // again through checkPath.
        localDir = localDir.substring(dirPath.length());
        // If dir equals this path exactly, the remainder is empty and this directory itself is the
        // answer.
        return localDir.isEmpty() || (this.getDirectory(localDir) != null);
    }

    @Override
    public Directory getDirectory(String path) {
        if (path == null || path.trim().equals("")) {
            throw new IllegalArgumentException("dir path must not be null or an empty string");
        }

        // make sure that the directory have been scanned before
        scanThisDir();

        String localPath = this.checkPath(path);
        // A leading separator has been removed already, so sep is 0 only for an empty path, and
        // that was rejected above.
        int sep = localPath.indexOf(File.separator);

        if (sep > 0) {
            Directory dir = this.directories.get(localPath.substring(0, sep));

            if (dir != null) {
                // The lookup recurses one segment at a time, e.g. "a/b/c" looks up "a" here and
                // passes "b/c" to that child.
                return dir.getDirectory(localPath.substring(sep + 1));
            }
        } else {
            return this.directories.get(localPath);
        }

        return null;
    }

    @Override
    public String checkPath(String path) {
        if (!StringUtils.isEmpty(path)) {
            String str = path;
            // adjust separator character to operating system
            str = FileUtil.adjustSeparator(str);

            // ensure path does not begin with separator character
            str = (str.charAt(0) == File.separatorChar) ? str.substring(1) : str;

            // ensure path does not end with separator character
            str = (str.charAt(str.length() - 1) == File.separatorChar) ? str.substring(0, str.length() - 1)
                    : str;
            return str;
        } else {
            return "";
        }
    }

    /**
     * Synchronized with the scanned flag, so concurrent callers scan at most once and never see a
     * half-filled map.
     */
    private synchronized void scanThisDir() {
        if (this.scanned) {
            return;
        }

        File dir = new File(getAbsolutePath());

        // filter to only include req file type
        // if fileExtensionFilter is null then accept everything
        DirectoryStream.Filter<Path> fileFilter = new DirectoryStream.Filter<Path>() {
            @Override
            public boolean accept(Path pathname) throws IOException {
                if (DirectoryImpl.this.fileExtensionFilter == null) {
                    return true;
                } else {
                    return DirectoryImpl.this.fileExtensionFilter.accept(pathname.toFile());
                }
            }
        };

        // For very large directories FileUtils may decide directory status approximately rather
        // than exactly.
        boolean isUseApproximate = FileUtils.isDirTooBig(dir, fileFilter);

        try (DirectoryStream<java.nio.file.Path> stream = Files.newDirectoryStream(dir.toPath(),
                fileFilter)) {
            for (java.nio.file.Path filePath : stream) {
                // Only subdirectories become children; plain files are reached through getFiles.
                if (FileUtils.isDirectory(filePath, isUseApproximate)) {
                    DirectoryImpl newDir = new DirectoryImpl(this.root, filePath.getFileName().toString(), this,
                            this.unitName, this.unitDir, this.fileExtensionFilter);
                    // Children are keyed by plain name in a TreeMap, so getDirectories iterates
                    // them in name order.
                    this.directories.put(newDir.getName(), newDir);
                }
            }
        } catch (IOException ioe) {
            // an unreadable directory is treated as having no subdirectories
        }
        // Set even after an IOException, so a failed read is not retried on later calls.
        this.scanned = true;
    }

    @Override
    public ResettableIterator getDirectories() {
        scanThisDir();
        return new ResettableIteratorImpl(this.directories.values().iterator());
    }

    @Override
    public Iterator<MVCFile> getFiles() {
        return new FileIteratorImpl(new File(getAbsolutePath()), this.fileExtensionFilter,
                getRoot(), getPath(), this.unitName, this.unitDir);
    }

    @Override
    public int compareTo(Object obj) {
        if (this == obj) {
            return 0;
        }
        if (null == obj) {
            return -1;
        }
        if (obj instanceof Directory) {
            Directory curDir = (Directory) obj;
            int newValue = this.name.compareTo(curDir.getName());
            if (newValue != 0) {
                return newValue;
            }
            if (this.parent != null) {
                // The parent is compared with the other directory's parent, so names nearer the
                // root break ties.
                return this.parent.compareTo(curDir.getParent());
            } else if (curDir.getParent() == null) {
                return 0;
            } else {
                return 1;
            }
        }
        // Objects that are not a Directory sort before this one.
        return -1;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (obj instanceof Directory) {
            Directory dir = (Directory) obj;
            // The same root, name and parents make the same directory on disk.
            return (this.name.equals(dir.getName()) && this.root.equals(dir.getRoot())
                    && (this.parent == null ? dir.getParent() == null : this.parent.equals(dir.getParent())));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hc = 31;
        final int multiplier = 101;
        // Only the name is hashed, which keeps hashCode consistent with equals, since equal
        // directories share a name.
        hc = hc * multiplier + (getName() != null ? getName().hashCode() : 0);
        return hc;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public Directory getParent() {
        return this.parent;
    }

    @Override
    public String getPath() {
        // A parent with an empty name is the scan root, so paths are relative to it, e.g. "a/b"
        // and not "/a/b".
        if (this.parent != null && !this.parent.getName().equals("")) {
            return this.parent.getPath() + File.separator + this.name;
        } else {
            return this.name;
        }
    }

    @Override
    public String getAbsolutePath() {
        // For the scan root the path is empty, giving root followed by a trailing separator.
        return this.root + File.separator + getPath();
    }

    @Override
    public Iterator<Directory> getAncestors() {
        // place ancestors into a list for reversing order, then return iterator that goes over ancestors
        List<Directory> result = new ArrayList<Directory>();

        if (this.getParent() != null) { // is there an ancestor directory?

            Directory dir = this.getParent();

            do {
                result.add(dir); // add to list of ancestors

                dir = dir.getParent();
            } while (dir != null); // keep putting ancestors in list until we've reached the top

            // Ancestors are collected upward, then reversed so the iteration runs from the top
            // down to the direct parent.
            Collections.reverse(result); // place ancestors in proper order.
        }

        return result.iterator();
    }

    @Override
    public boolean isRoot() {
        return (this.parent == null);
    }

}
