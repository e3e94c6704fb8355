/*
 * Tests API version selection. The manager takes the available versions in any order and makes the
 * newest active until one is selected. It stores each selection, together with the selection it
 * replaces, through the provider, and a new manager reading the same provider makes the stored
 * version active again. StoredSelection keeps the last written selection in a field.
 */
package com.dralelor.kernel.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class VersionSelectionMgrTest
{
    static class StoredSelection implements VersionSelectionProvider
    {
        VersionSelection stored;

        @Override
        public VersionSelection readVersionSelection()
        {
            return this.stored;
        }

        @Override
        public void writeVersionSelection(VersionSelection selection)
        {
            this.stored = selection;
        }
    }

    /**
     * The list is unordered; 15.1 is the newest by numeric comparison.
     */
    private final VersionSelectionMgr mgr = new VersionSelectionMgr(
                    Arrays.asList(new Version("2.11.2"), new Version("15.1"), new Version("2.9")));

    @Test
    public void newestVersionIsActiveUntilOneIsSelectedAndStored()
    {
        StoredSelection provider = new StoredSelection();
        this.mgr.initVersionSelectionProvider(provider);
        // With nothing stored yet, the newest version is active.
        assertEquals(new Version("15.1"), this.mgr.getActiveAPIVersion());

        assertTrue(this.mgr.setSelectedAPIVersion(new Version("2.11.2")));
        assertEquals("2.11.2", provider.stored.selected);
        // The previous selection stored is the version that was active before, written as a
        // string.
        assertEquals("15.1", provider.stored.previousSelected);
        assertEquals(new Version("2.11.2"), this.mgr.getActiveAPIVersion());
        // Only the selected version and newer ones are returned, oldest first, so 2.9 is left out.
        assertEquals(Arrays.asList(new Version("2.11.2"), new Version("15.1")),
                        Arrays.asList(this.mgr.getSelectedAPIVersionAndYounger().toArray()));

        // A new manager over the same versions stands for a restart and reads the stored
        // selection.
        VersionSelectionMgr restarted = new VersionSelectionMgr(this.mgr.getAvailableVersions());
        restarted.initVersionSelectionProvider(provider);
        assertEquals(new Version("2.11.2"), restarted.getActiveAPIVersion());
    }

    @Test
    public void unavailableVersionIsNotSelected()
    {
        StoredSelection provider = new StoredSelection();
        this.mgr.initVersionSelectionProvider(provider);
        assertFalse(this.mgr.setSelectedAPIVersion(new Version("3.0")));
        // An unavailable version returns false and writes nothing to the provider.
        assertEquals(null, provider.stored);
    }

    @Test
    public void versionsCompareNumberByNumber()
    {
        // Parts compare as numbers, so 11 beats 9 and 2.11.2 is newer than 2.9.
        assertTrue(new Version("2.11.2").compareTo(new Version("2.9")) > 0);
        // A missing trailing part counts as equal to zero, so 15.1 equals 15.1.0.
        assertTrue(Version.isEquals(new Version("15.1"), new Version("15.1.0")));
        assertFalse(Version.isEquals(null, new Version("1")));
    }
}
