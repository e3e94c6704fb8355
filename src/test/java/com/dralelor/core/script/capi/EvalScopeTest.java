/*
 * Exercises script evaluation scopes in several ways. It covers bean property access through
 * ScriptActivityContext and restricted versus unrestricted views of Java objects. It also covers
 * variables kept across evaluations, loading with reload on change, require resolution against a
 * module file system, and halting at a debugger breakpoint. An Engine is created before each test
 * and its debugging is switched off after each one. Scripts come from the temporary folder through
 * the callback built by env.
 */
package com.dralelor.core.script.capi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dralelor.core.script.capi.debugger.ScriptDebugController;
import com.dralelor.core.script.capi.debugger.ScriptFrame;
import com.dralelor.core.script.capi.debugger.ScriptThreadIdentifier;
import com.dralelor.core.script.internal.module.AbstractModuleFileSystem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mozilla.javascript.RhinoException;

public class EvalScopeTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The tests rely on settings made here, the module file system and debugging, being seen by
     * the EvalScopes they create.
     */
    private Engine engine;

    @Before
    public void setUp()
    {
        engine = new Engine();
    }

    @After
    public void tearDown()
    {
        // Runs even when the debugger test fails, so debugging never carries over to the next
        // test.
        engine.setDebugging(false);
    }

    /** A form bean: bound by property name. */
    public static class Address
    {
        /**
         * This default is the value read back before any write.
         */
        private String city = "Jena";

        public String getCity()
        {
            return city;
        }

        public void setCity(String city)
        {
            this.city = city;
        }
    }

    @Test
    public void expressionsReadAndWriteBeanPropertiesOfSystemCode()
    {
        ScriptActivityContext cx = new ScriptActivityContext();
        Address bean = new Address();
        // The read resolves city through getCity, and the write goes through setCity and shows up
        // on the bean itself.
        assertEquals("Jena", cx.getWithExpr(bean, "form", "city", null, true));
        cx.setWithExpr(bean, "form", "city", "Weimar", null, true);
        assertEquals("Weimar", bean.getCity());
    }

    @Test
    public void restrictedScriptsSeePlatformObjectsOnlyAsInternalObjects()
    {
        // Without setUnrestricted(true) the scope is restricted.
        EvalScope scope = new EvalScope(null, null);
        scope.put("address", new Address());
        // In a restricted scope the Java object is wrapped, so String() gives [InternalObject
        // Address] and its properties read as null.
        assertEquals("[InternalObject Address]", scope.eval("String(address)", "test"));
        assertNull(scope.eval("address.city", "test"));
        try
        {
            // This must throw a RhinoException, and reaching fail means java.lang.System was
            // visible.
            scope.eval("java.lang.System.exit(1)", "test");
            fail("restricted scripts must not reach java.lang.System");
        }
        catch (RhinoException expected)
        {
            // not visible
        }
        EvalScope system = new EvalScope(null, null);
        // An unrestricted scope exposes bean properties, so the same expression now yields Jena.
        system.setUnrestricted(true);
        system.put("address", new Address());
        assertEquals("Jena", system.eval("address.city", "test"));
    }

    @Test
    public void scopeKeepsVariablesAcrossEvaluationsAndConvertsResults()
    {
        EvalScope scope = new EvalScope(null, null);
        // Top-level var declarations become scope variables that has, get and later evaluations
        // see.
        scope.eval("var n = 2; var s = 'a' + 'b';", "test");
        assertTrue(scope.has("n"));
        assertEquals("ab", scope.get("s"));
        // Script numbers come back as some Number type, so intValue is compared.
        assertEquals(4, ((Number)scope.eval("n * 2", "test")).intValue());
        scope.remove("s");
        assertFalse(scope.has("s"));
        // After remove, has is false and get returns null rather than throwing.
        assertNull(scope.get("s"));
    }

    @Test
    public void loaderReloadsAChangedScript() throws Exception
    {
        File file = new File(tmp.getRoot(), "lib.ds");
        Files.write(file.toPath(), "function f() { return 1; }".getBytes(StandardCharsets.UTF_8));
        // Cartridge app with script lib.ds, which env resolves to the file in the temporary
        // folder.
        ScriptLoader loader = new ScriptLoader("app", "lib.ds");
        EnvironmentCallBack env = env(tmp.getRoot());
        assertEquals(1, ((Number)new EvalScope(null, env).call(loader, "f")).intValue());

        Files.write(file.toPath(), "function f() { return 2; }".getBytes(StandardCharsets.UTF_8));
        // Moving the timestamp 2000 ms ahead makes the change visible even when both writes fall
        // within the file system's time granularity.
        file.setLastModified(file.lastModified() + 2000);
        // A new scope with the same loader returns 2, so the changed file is read again rather
        // than the first compile being kept.
        assertEquals(2, ((Number)new EvalScope(null, env).call(loader, "f")).intValue());
        // The source name joins the cartridge and the script name with a colon.
        assertEquals("app:lib.ds", loader.getSourceName());
    }

    @Test
    public void missingFunctionFailsWithAScriptingException() throws Exception
    {
        Files.write(new File(tmp.getRoot(), "empty.ds").toPath(), "var x = 1;".getBytes(StandardCharsets.UTF_8));
        try
        {
            // The script defines no execute, so the call must throw a ScriptingException whose
            // message names the missing function.
            new EvalScope(null, env(tmp.getRoot())).call(new ScriptLoader("app", "empty.ds"), "execute");
            fail("a missing function must fail");
        }
        catch (ScriptingException expected)
        {
            assertTrue(expected.getMessage().contains("execute"));
        }
    }

    @Test
    public void requireLoadsModulesFromTheModuleFileSystemOnly() throws Exception
    {
        // This is the module root, and outside.js is written one level above it, next to version1.
        File root = tmp.newFolder("version1");
        new File(root, "app/scripts").mkdirs();
        Files.write(new File(root, "app/scripts/util.js").toPath(),
            "exports.twice = function (n) { return require('./base').factor * n; };".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "app/scripts/base.js").toPath(), "exports.factor = 2;".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(tmp.getRoot(), "outside.js").toPath(), "exports.x = 1;".getBytes(StandardCharsets.UTF_8));
        engine.setModuleFileSystem(new AbstractModuleFileSystem()
        {
            @Override
            protected File root()
            {
                return root;
            }
        });
        EvalScope scope = new EvalScope(null, null);
        // 21 times the factor 2 from base gives 42.
        assertEquals(42, ((Number)scope.eval("require('app/scripts/util').twice(21)", "test")).intValue());

        // With a module id set, relative requires start from that id's directory:
        // app/templates/default plus ../../scripts/base gives app/scripts/base.
        scope.setModuleId("app/templates/default/page.isml");
        assertEquals(2, ((Number)scope.eval("require('../../scripts/base').factor", "test")).intValue());
        try
        {
            // This climbs above the root to outside.js, and the require must fail even though the
            // file exists.
            scope.eval("require('app/../../outside')", "test");
            fail("modules outside the root must not load");
        }
        catch (RhinoException expected)
        {
            // not found
        }
    }

    @Test
    public void debuggerHaltsAtABreakpointAndEvaluatesInTheHaltedCall() throws Exception
    {
        Files.write(new File(tmp.getRoot(), "dbg.ds").toPath(),
            "function f(a) {\n  var b = a + 1;\n  return b * 2;\n}\n".getBytes(StandardCharsets.UTF_8));
        engine.setDebugging(true);
        ScriptDebugController controller = engine.getDebuggerController();
        // The breakpoint is on the return statement, the third line of the script, so b is already
        // assigned when execution halts.
        controller.addBreakpoint("app", "dbg.ds", 3);

        AtomicReference<Object> result = new AtomicReference<>();
        EnvironmentCallBack env = env(tmp.getRoot());
        // The call runs on its own thread because it blocks at the breakpoint, and its result
        // comes back through the AtomicReference.
        Thread t = new Thread(() -> result.set(new EvalScope(null, env).call(new ScriptLoader("app", "dbg.ds"), "f", 20)));
        t.start();

        // Polls up to 100 times, 20 ms apart (about two seconds), for a script thread reported as
        // halted; id stays -1 if none halts.
        int id = -1;
        for (int i = 0; i < 100 && id < 0; i++)
        {
            for (ScriptThreadIdentifier tid : controller.getScriptThreads())
            {
                if (controller.hasHalted(tid.getId()))
                {
                    id = tid.getId();
                }
            }
            Thread.sleep(20);
        }
        assertTrue("thread halted", id >= 0);
        ScriptFrame frame = controller.getCurrentPosition(id);
        assertEquals(3, frame.getLocation().getLineNumber());
        assertEquals("f", frame.getLocation().getFunctionName());
        assertEquals("dbg.ds", frame.getLocation().getFileName());

        // b is evaluated in frame 0, the halted call, where f(20) gives b = 21; the result is a
        // list whose first entry holds the value as text at index 1.
        List<?> value = (List<?>)controller.evaluateExpression(id, 0, "b", false);
        assertEquals("21", ((List<?>)value.get(0)).get(1));

        // CMD_RUN resumes the call, which returns 21 * 2 = 42, and join waits up to five seconds
        // for it.
        controller.sendCommand(id, ScriptDebugController.CMD_RUN);
        t.join(5000);
        assertEquals(42, ((Number)result.get()).intValue());
    }

    /**
     * Every script name maps to a file directly under root, the cartridge name is passed back
     * unchanged, log and WSDL lookups return null, and app is the only cartridge.
     */
    private static EnvironmentCallBack env(File root)
    {
        return new EnvironmentCallBack()
        {
            @Override
            public File getImportScriptFile(String cartridge, String scriptName)
            {
                return new File(root, scriptName);
            }

            @Override
            public String getImportScriptCartridgeName(String cartridge, String scriptName)
            {
                return cartridge;
            }

            @Override
            public LogCallBack getScriptLog()
            {
                return null;
            }

            @Override
            public File getWSDLForWebReference(String cartridgeName, String wsdlName)
            {
                return null;
            }

            @Override
            public File getWSDLPropertiesForWebReference(String cartridgeName, String wsdlName)
            {
                return null;
            }

            @Override
            public List<String> getCartridgeList()
            {
                return Collections.singletonList("app");
            }
        };
    }
}
