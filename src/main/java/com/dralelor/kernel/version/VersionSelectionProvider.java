package com.dralelor.kernel.version;

/**
 * Reads and writes the stored {@link VersionSelection}.
 */
public interface VersionSelectionProvider
{
    /**
     * @return the stored selection, or null if none was stored yet
     */
    VersionSelection readVersionSelection();

    /**
     * @param selection the selection to store
     */
    void writeVersionSelection(VersionSelection selection);
}
