package com.dralelor.component.foundation.internal.upload;

import static org.junit.Assert.assertTrue;

import com.dralelor.component.foundation.capi.upload.Directory;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The upload parts: the directory tree that DirectoryScanner builds of DirectoryImpl nodes.
 */
public class UploadTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void directoryContainsItsOwnPathAndEqualNamesSortByTheirParents() throws Exception
    {
        new File(folder.getRoot(), "a/m").mkdirs();
        new File(folder.getRoot(), "b/m").mkdirs();
        DirectoryImpl root = new DirectoryImpl(folder.getRoot().getAbsolutePath(), "", "unit", "staticContent");

        assertTrue(root.getDirectory("a").getcontains("a"));
        assertTrue(root.getDirectory("a").getcontains("a/m"));

        Directory am = root.getDirectory("a/m");
        Directory bm = root.getDirectory("b/m");
        assertTrue(am.compareTo(bm) < 0);
        assertTrue(bm.compareTo(am) > 0);
    }
}
