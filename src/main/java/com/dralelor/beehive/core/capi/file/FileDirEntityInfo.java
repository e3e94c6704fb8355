/*
 * Holds one file entity's name together with its system, system settings, share and local
 * directories. The constructor stores each directory in canonical form, while the setters store
 * later values as passed. toString writes every field as a name=value line.
 */
package com.dralelor.beehive.core.capi.file;

import java.io.File;
import java.io.IOException;

/**
 * Information structure that holds the file name together with the "System Directory", "System Settings Directory",
 * "Share Directory" and "Local Directory" of a file entity.
 * 
 */

public class FileDirEntityInfo
{
    private String m_fileName;
    private File m_systemDirectory;
    private File m_systemSettingsDirectory;
    private File m_sharedataDirectory;
    private File m_localdataDirectory;

    /**
     * Any directory argument may be null. If getCanonicalFile throws, the exception is not
     * rethrown, and that directory and every later one in the sequence stay null.
     */
    public FileDirEntityInfo(String sFileName, File systemDirectory, File systemSettingsDirectory, File shareDirectory,
        File localDirectory)
    {
        try
        {
            // The name is set before any canonicalization, so it is kept even when a later
            // directory fails to resolve.
            m_fileName = sFileName;
            // A null argument is skipped, so the field keeps its default of null.
            if (systemDirectory != null)
            {
                m_systemDirectory = systemDirectory.getCanonicalFile();
            }
            if (systemSettingsDirectory != null)
            {
                m_systemSettingsDirectory = systemSettingsDirectory.getCanonicalFile();
            }
            if (shareDirectory != null)
            {
                m_sharedataDirectory = shareDirectory.getCanonicalFile();
            }
            if (localDirectory != null)
            {
                m_localdataDirectory = localDirectory.getCanonicalFile();
            }
        }
        catch (IOException exc)
        {

        }
    }

    public String getFileName()
    {
        return m_fileName;
    }

    public File getSystemDirectory()
    {
        return m_systemDirectory;
    }

    /**
     * Unlike the constructor, this setter does not canonicalize. A relative path set here
     * therefore stays relative.
     */
    public void setSystemDirectory(File systemDirectory)
    {
        m_systemDirectory = systemDirectory;
    }

    public File getSystemSettingsDirectory()
    {
        return m_systemSettingsDirectory;
    }

    public void setSystemSettingsDirectory(File systemSettingsDirectory)
    {
        m_systemSettingsDirectory = systemSettingsDirectory;
    }

    public File getShareDataDirectory()
    {
        return m_sharedataDirectory;
    }

    public void setShareDataDirectory(File sharedataDirectory)
    {
        m_sharedataDirectory = sharedataDirectory;
    }

    public File getLocalDataDirectory()
    {
        return m_localdataDirectory;
    }

    public void setLocalDataDirectory(File localdataDirectory)
    {
        m_localdataDirectory = localdataDirectory;
    }

    /**
     * Dumps the file name and all directories attached to this entity info entry, one per line.
     */
    @Override
    public String toString()
    {
        // A null field is appended as the text "null". Each of the five lines, the last included,
        // ends with a newline.
        StringBuilder sBuffer = new StringBuilder().append("FileName=").append(m_fileName).append("\n")
            .append("SystemDirectory=").append(m_systemDirectory).append("\n").append("SystemSettingsDirectory=")
            .append(m_systemSettingsDirectory).append("\n").append("ShareDirectory=").append(m_sharedataDirectory)
            .append("\n").append("LocalDirectory=").append(m_localdataDirectory).append("\n");
        return sBuffer.toString();
    }
}
