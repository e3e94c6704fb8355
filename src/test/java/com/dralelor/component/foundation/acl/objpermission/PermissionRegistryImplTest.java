/*
 * Builds a temporary home holding the functional permission schema and a definitions file with two
 * entries, points IS_HOME at it and gets the registry. The file is then rewritten with one changed
 * entry. After reset the registry must hold one definition, with B gone and A carrying the new
 * description. The helpers build each definition element and wrap them in the namespaced root.
 */
package com.dralelor.component.foundation.acl.objpermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reloads the functional permission definitions file of a home (its own JVM, so IS_HOME is read from this test).
 */
public class PermissionRegistryImplTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void resetReadsTheEditedFile() throws Exception
    {
        File home = folder.newFolder("home");
        String schema = "system/resources/impex/schema/functionalpermission.xsd";
        new File(home, schema).getParentFile().mkdirs();
        // The schema is copied from the home that IS_HOME names, or from the relative folder home
        // when it is unset, before IS_HOME is changed below.
        Files.copy(new File(System.getProperty("IS_HOME", "home"), schema).toPath(), new File(home, schema).toPath());
        File file = new File(home, "system/resources/permission/functional-permissions.xml");
        file.getParentFile().mkdirs();
        write(file, definition("A", "first") + definition("B", "second"));
        // Set after the copy, which still reads the old value, and before getInstance, which must
        // see the temporary home.
        System.setProperty("IS_HOME", home.getPath());
        PermissionRegistry registry = PermissionRegistryImpl.getInstance();

        // Only A remains, with a new description, and the registry learns of the change only
        // through reset.
        write(file, definition("A", "changed"));
        registry.reset();

        assertEquals(1, registry.getFunctionalPermissionDefinitions().size());
        assertNull(registry.getFunctionalPermissionDefinition("B"));
        assertEquals("changed", registry.getFunctionalPermissionDefinition("A").getDescription());
    }

    private static String definition(String id, String description)
    {
        return "<functional-permission-definition permission-id=\"" + id + "\" permission-scope=\"Organization\">"
            + "<description>" + description + "</description></functional-permission-definition>";
    }

    private static void write(File file, String definitions) throws Exception
    {
        // The definitions are wrapped in the root element with its namespace and written as UTF-8,
        // replacing any earlier content.
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<functional-permission-definitions"
            + " xmlns=\"http://www.dralelor.com/xml/impex/functionalpermission/2007-11-09\">" + definitions
            + "</functional-permission-definitions>\n").getBytes(StandardCharsets.UTF_8));
    }
}
