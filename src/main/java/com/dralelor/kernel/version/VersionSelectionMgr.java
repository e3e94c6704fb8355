package com.dralelor.kernel.version;

import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;

/**
 * Manages the API version (compatibility mode) the server runs custom code with. The available
 * versions are fixed when the manager is made; the selected one is read from and written to a
 * {@link VersionSelectionProvider}. Without a stored selection the newest available version is
 * active.
 */
public class VersionSelectionMgr
{
    private final TreeSet<Version> available;
    private VersionSelectionProvider provider;
    private VersionSelection selection;

    /**
     * @param availableVersions the API versions the server offers; at least one
     */
    public VersionSelectionMgr(Collection<Version> availableVersions)
    {
        if (availableVersions == null || availableVersions.isEmpty())
        {
            throw new IllegalArgumentException("No API versions available");
        }
        // TreeSet orders and deduplicates by compareTo, so "15.1" and "15.1.0" count as one
        // version, and last() is the newest.
        this.available = new TreeSet<Version>(availableVersions);
    }

    /**
     * Sets the provider and reads the stored selection from it.
     *
     * @param versionSelectionProvider the provider
     */
    public synchronized void initVersionSelectionProvider(VersionSelectionProvider versionSelectionProvider)
    {
        this.provider = versionSelectionProvider;
        // A null result from the provider counts as no selection.
        this.selection = versionSelectionProvider.readVersionSelection();
    }

    /**
     * @return the API versions the server offers, oldest first (a copy)
     */
    public TreeSet<Version> getAvailableVersions()
    {
        return new TreeSet<Version>(this.available);
    }

    /**
     * @return the API version custom code runs with: the stored selection if it is available,
     *         otherwise the newest available version
     */
    public synchronized Version getActiveAPIVersion()
    {
        if (this.selection != null && this.selection.selected != null)
        {
            try
            {
                Version selected = new Version(this.selection.selected);
                // A stored version that is no longer available falls back to the newest available
                // version.
                if (this.available.contains(selected))
                {
                    return selected;
                }
            }
            catch (IllegalArgumentException e)
            {
                // an unreadable stored version counts as no selection
            }
        }
        return this.available.last();
    }

    /**
     * @return the active API version and the available versions newer than it, oldest first (a
     *         copy the caller may change)
     */
    public synchronized TreeSet<Version> getSelectedAPIVersionAndYounger()
    {
        // The active version is always in the set, so the result starts with it. For example, with
        // 14.1, 15.1 and 16.1 available and 15.1 active, it gives {15.1, 16.1}.
        return new TreeSet<Version>(this.available.tailSet(getActiveAPIVersion(), true));
    }

    /**
     * Selects an API version and stores the selection; the version active before becomes the
     * previous selection.
     *
     * @param version the version to select
     * @return true if the version is available and was stored, false otherwise
     * @throws IllegalStateException if no provider was set
     */
    public synchronized boolean setSelectedAPIVersion(Version version)
    {
        // Availability is checked before the provider, so an unavailable version returns false
        // even when no provider is set.
        if (version == null || !this.available.contains(version))
        {
            return false;
        }
        if (this.provider == null)
        {
            throw new IllegalStateException("No version selection provider set");
        }
        VersionSelection next = new VersionSelection();
        // Taken from the active version, not from the stored text, so a fallback to the newest
        // version becomes the previous selection.
        next.previousSelected = getActiveAPIVersion().toString();
        next.selected = version.toString();
        next.preview = this.selection != null ? this.selection.preview : null;
        // Written before the field is assigned: if the write throws, the in-memory selection stays
        // as it was.
        this.provider.writeVersionSelection(next);
        this.selection = next;
        return true;
    }

    /**
     * @return the available versions as text, for logs
     */
    @Override
    public String toString()
    {
        return "VersionSelectionMgr" + Collections.unmodifiableSet(this.available);
    }
}
