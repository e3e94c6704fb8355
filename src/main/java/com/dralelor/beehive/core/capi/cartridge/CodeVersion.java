/*
 * Represents one code version, named by an id, whose directory is the id resolved under the shared
 * cartridges directory. The names of the directory's immediate subdirectories are the version's
 * cartridge names. The class reports timestamps, sizes and relative paths for the directory and
 * its files, and builds WebDAV URLs from the current request. It stores the required API version
 * and tells an optional delegate when that changes. isActive compares the id with the active
 * version that the registered CartridgeMgr reports.
 */
package com.dralelor.beehive.core.capi.cartridge;

import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.internal.crypt.SecureAccessTokenizer;
import com.dralelor.kernel.Kernel;
import com.dralelor.kernel.version.Version;
import com.dralelor.kernel.version.VersionSelectionMgr;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.AgeFileFilter;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.FileFilterUtils;

/**
 * Provides access to a code version.
 */
public class CodeVersion
{
    private final String            id;
    private Version                 apiVersion;
    private boolean                 explicitAPIVersion = false;
    /**
     * Cache for getLastChange. Once computed it is never cleared, so later file changes are not
     * reflected.
     */
    private Date                    lastChange = null;
    /**
     * Optional listener. It is only called from setAPIVersion, and only when it is non-null.
     */
    private CodeVersionDelegate     delegate;

    public CodeVersion(String id)
    {
        this.id             = id;
    }

    public String getID()
    {
        return this.id;
    }
    
    public String getFolderName()
    {
    	return getDirectory().getName();
    }

    public List<String> getCartridgeNames()
    {
        File root = getDirectory();
        if( root == null )
            return Collections.emptyList();
        // Lists only directories directly below the version folder, in whatever order the file
        // system returns them.
        return Arrays.asList( root.list( DirectoryFileFilter.INSTANCE ) );
    }

    /**
     * Bean-style accessor, same as isActive().
     */
    public boolean getActive()
    {
        return isActive();
    }
    
    public boolean isActive()
    {
        // The manager is looked up on every call, not cached, so the answer follows later
        // activations.
        CartridgeMgr cartridgeMgr = (CartridgeMgr)NamingMgr.getInstance().lookupManager(CartridgeMgr.REGISTRY_NAME);
        CodeVersion activeVersion = cartridgeMgr.getActiveCodeVersion();
        if (activeVersion == null)
            return false;
        
        return activeVersion.getID().equals(this.getID());
    }
    
    /**
     * @return The last modified date of the code version folder.
     */
    public Date getLastModified()
    {
        return new Date(getDirectory().lastModified());
    }
    
    /**
     * Synchronized so that concurrent first calls compute the cache once. The AgeFileFilter with
     * false accepts only files newer than the folder itself, searched recursively, and the latest
     * of those times wins. For example, folder 1000 and files 900 and 1500 give 1500.
     */
    public synchronized Date getLastChange()
    {
        if (this.lastChange == null)
        {
            long lastChanged = getDirectory().lastModified();
            Collection<File> files = FileUtils.listFiles(getDirectory(), new AgeFileFilter(getDirectory(), false), FileFilterUtils.trueFileFilter());
            for(File f : files)
            {
                lastChanged = Math.max(lastChanged, f.lastModified());
            }
            this.lastChange = new Date(lastChanged);
        }
        
        return this.lastChange;
    }
    
    public long getTotalSize()
    {
        File dir = getDirectory();
        if (dir != null)
            return FileUtils.sizeOfDirectory(dir);
        
        return 0;
    }
    
    public long getSize(final File f)
    {
        if (f != null)
            return f.length();
        
        return 0;
    }
    
    public Date getLastModified(final File f)
    {
        return new Date(f.lastModified());
    }
    
    public String getRelativePath(final File file)
    {
        if (file == null)
            return null;
        
        String rootPath = getDirectory().getPath();
        String filePath = file.getPath();
        if (rootPath.equals(filePath))
        {
            return ".";
        }
        else if (filePath.startsWith(rootPath))
        {
            // Removes the root and the following separator: root "/c/v1" and file
            // "/c/v1/app/x.txt" give "app/x.txt". Paths that do not start with the root are
            // returned whole.
            filePath = filePath.substring(rootPath.length() + 1);
        }
        
        // Converts backslashes to forward slashes so the result can be used in URLs.
        return FilenameUtils.separatorsToUnix(filePath);
    }
    
    public String getWebDAVURL()
    {
        Request request = Request.getCurrent();
        // Outside a request there is no host to use, so no URL is built.
        if (request == null)
            return null;
        
        // The URL is made of the request's _HOST value, the webdav servlet path, the organization
        // domain name, "Cartridges" and this version's id.
        StringBuilder sb = new StringBuilder("https://");
        sb.append(request.getObject("_HOST"));
        sb.append("/on/dralelor.servlet/webdav/");
        sb.append(DomainProvider.getInstance().getOrganizationDomain().getDomainName());
        sb.append("/Cartridges/");
        sb.append(id);
        
        return sb.toString();
    }
    
    public String getWebDAVDownloadURL(final File f)
    {
        StringBuilder sb = new StringBuilder(getWebDAVURL());
        sb.append('/');
        sb.append(getRelativePath(f));
        
        // An MD5-based token derived from the current session is appended as parameter T, together
        // with download=true.
        SecureAccessTokenizer sat = new SecureAccessTokenizer("MD5");
        String token = sat.createTokenFromSessionInformation();
        
        sb.append("?T=");
        sb.append(token);
        sb.append("&download=true");

        return sb.toString();
        
    }
    
    public File getDirectory()
    {
        // The path is recomputed from the shared-data entry on every call, and whether it exists
        // is not checked.
        return new File(com.dralelor.beehive.core.capi.file.FileUtils.getDirectoryFromShareDataAsString("CARTRIDGES_DIR_ENTITY"), getID());
    }
    
    /**
     * Assigns the new value first and then passes the old and new values to the delegate, even
     * when they are equal.
     */
    public void setAPIVersion(Version newValue)
    {
        Version oldValue = this.apiVersion;
        this.apiVersion = newValue;
        if (delegate != null)
        {
            delegate.onUpdate(this, oldValue, newValue);
        }
    }
    
    public Version getAPIVersion()
    {
        return this.apiVersion;
    }
    
    public boolean isExplicitAPIVersion()
    {
        return explicitAPIVersion;
    }

    public void setExplicitAPIVersion(boolean explicitAPIVersion)
    {
        this.explicitAPIVersion = explicitAPIVersion;
    }

    /**
     * @return Whether the required Dralelor API version is available within the system
     */
    public boolean isAPIVersionAvailable()
    {
        // is required api version available?
        VersionSelectionMgr vsm = Kernel.getInstance().getBean(VersionSelectionMgr.class);
        TreeSet<Version> availableVersions = vsm.getAvailableVersions();
        // False when the kernel reports no available versions or the set does not contain this
        // version's API version.
        return (availableVersions != null && availableVersions.contains(this.apiVersion));
    }

    public CodeVersionDelegate getDelegate()
    {
        return delegate;
    }

    public void setDelegate(CodeVersionDelegate delegate)
    {
        this.delegate = delegate;
    }
}
