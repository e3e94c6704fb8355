/*
 * Checks that a DirectoryNode over a temporary folder resolves relative paths to FileNode or
 * DirectoryNode objects. It refuses missing paths and paths that climb above its root with
 * NodeNotFoundException, and it lists a directory's sub nodes, here expected as file "a.isml"
 * before directory "account".
 */
package com.dralelor.beehive.core.internal.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class DirectoryNodeTest
{
    @Test
    public void resolvesTemplatesBelowTheRootAndNothingOutsideIt() throws Exception
    {
        File root = Files.createTempDirectory("templates").toFile();
        File locale = new File(root, "default/account");
        locale.mkdirs();
        Files.write(new File(locale, "login.isml").toPath(), "<isprint value=\"${1}\">".getBytes());
        Files.write(new File(root, "default/a.isml").toPath(), new byte[0]);
        // Writes a real file beside the root, in its parent folder, so the "../" case below shows
        // a path out of the root being refused even though its target exists.
        Files.write(new File(root.getParentFile(), root.getName() + "-secret.txt").toPath(), new byte[0]);
        DirectoryNode dir = new DirectoryNode(root);

        Node file = dir.getNode("default/account/login.isml");
        assertTrue(file instanceof FileNode);
        // The written markup is 22 ASCII characters, so 22 here is the file's size in bytes.
        assertEquals(22, ((FileNode) file).getSize());
        assertTrue(dir.getNode("default") instanceof DirectoryNode);

        // Covers a missing file below the root, an existing sibling of the root reached through
        // "..", and a path that climbs two levels out through a valid directory.
        for (String bad : new String[] { "default/missing.isml", "../" + root.getName() + "-secret.txt", "default/../../x" })
        {
            try
            {
                dir.getNode(bad);
                fail("no NodeNotFoundException for " + bad);
            }
            catch (NodeNotFoundException expected)
            {
                // expected
            }
        }

        List<String> names = new ArrayList<String>();
        List<Boolean> dirs = new ArrayList<Boolean>();
        for (Iterator<Node> it = ((DirectoryNode) dir.getNode("default")).createSubNodesIterator(); it.hasNext();)
        {
            Node n = it.next();
            names.add(n.getName());
            dirs.add(n instanceof DirectoryNode);
        }
        assertEquals("[a.isml, account]", names.toString());
        assertFalse(dirs.get(0));
        assertTrue(dirs.get(1));
    }
}
