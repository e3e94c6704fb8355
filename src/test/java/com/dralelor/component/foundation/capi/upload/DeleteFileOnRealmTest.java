/*
 * Creates a file in a temporary directory and one in its images subdirectory. It configures the
 * pipelet with that directory and runs it twice with the same dictionary. The second run adds
 * SubDirectory to reach the nested file.
 */
package com.dralelor.component.foundation.capi.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dralelor.beehive.core.internal.pipeline.PipelineDictionaryImpl;

/**
 * The pipelet DeleteFileOnRealm with a directory of its configuration.
 */
public class DeleteFileOnRealmTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void deletesTheFileInTheConfiguredDirectoryAndItsSubDirectory() throws Exception
    {
        File file = folder.newFile("a.txt");
        File other = new File(folder.newFolder("images"), "b.txt");
        assertTrue(other.createNewFile());
        DeleteFileOnRealm pipelet = new DeleteFileOnRealm();
        // The configuration must be set before init(), and init() must run before execute().
        pipelet.setConfiguration(Collections.singletonMap("Directory", folder.getRoot().getAbsolutePath()));
        pipelet.init();

        PipelineDictionaryImpl dict = new PipelineDictionaryImpl();
        dict.put("FileName", "a.txt");
        // The test expects 1 from execute once a.txt, taken relative to the configured directory,
        // is gone.
        assertEquals(1, pipelet.execute(dict));
        assertFalse(file.exists());

        dict.put("FileName", "b.txt");
        // The same dictionary is reused, and SubDirectory now adds a path level, so the target is
        // images/b.txt under the root.
        dict.put("SubDirectory", "images");
        assertEquals(1, pipelet.execute(dict));
        assertFalse(other.exists());
    }
}
