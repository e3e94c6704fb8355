/*
 * Each test writes its script as greet.ds in an app_test folder of a fresh temporary root and runs
 * it through runPipelet, the way a pipelet node does. A shared header declares one String input,
 * Name, and one String output, Greeting. The dictionary helper binds Name to the key UserName and
 * Greeting to Message, so values are read and written under those keys. The env callback finds
 * scripts under the same root and lists app_test as the only cartridge. The last test evaluates
 * expressions through EvalScope and a PipelineDictionaryNamespace, without a pipelet.
 */
package com.dralelor.beehive.core.internal.scripting2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dralelor.beehive.core.internal.pipeline.PipelineDictionaryImpl;
import com.dralelor.beehive.core.pipelet.common.Script;
import com.dralelor.core.script.capi.EnvironmentCallBack;
import com.dralelor.core.script.capi.EvalScope;
import com.dralelor.core.script.capi.LogCallBack;
import com.dralelor.core.script.capi.ScriptingException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mozilla.javascript.RhinoException;

/**
 * Runs script pipelets the way a pipelet node does: the declared inputs are taken from the
 * pipeline dictionary through the node's bindings, the script's execute function runs, the
 * declared outputs go back to the dictionary.
 */
public class ScriptPipeletTest
{
    private static final String HEADER = "/**\n * @input Name : String\n * @output Greeting : String\n */\n";

    /**
     * A rule rather than a class rule, so each test gets its own folder and script file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The bindings map declared parameter names to dictionary keys.
     */
    private PipelineDictionaryImpl dictionary()
    {
        PipelineDictionaryImpl pdict = new PipelineDictionaryImpl();
        Map<String, String> bindings = new HashMap<>();
        bindings.put("Name", "UserName");
        bindings.put("Greeting", "Message");
        pdict.setBindings(bindings);
        return pdict;
    }

    private Object runPipelet(String body, PipelineDictionaryImpl pdict, long timeout) throws Exception
    {
        // The folder name must equal the cartridge name, because env resolves a script as
        // root/cartridge/scriptName.
        File dir = new File(tmp.getRoot(), "app_test");
        dir.mkdirs();
        Files.write(new File(dir, "greet.ds").toPath(), (HEADER + body).getBytes(StandardCharsets.UTF_8));
        EnvironmentCallBack env = env(tmp.getRoot());
        ScriptPipeletLoader loader = new ScriptPipeletLoader("app_test", "greet.ds");
        ScriptPipeletInOut inout = new ScriptPipeletInOut(loader.getInOutDeclaration(env), "greet.ds");
        // Inputs are copied from the dictionary before the call. Outputs are copied back only
        // after a normal return, so a throw or a timeout leaves Message unset.
        inout.captureInParameter(pdict);
        EvalScope scope = new EvalScope(null, env);
        scope.setCartridge("app_test");
        // Timeout in milliseconds; the endless-loop test passes 300.
        scope.setTimeOut(timeout);
        // execute receives the in/out holder wrapped in Script.Arguments, so args.Name and
        // args.Greeting read and write it.
        Object result = scope.call(loader, "execute", new Script.Arguments(inout));
        inout.copyOutParameter(pdict);
        return result;
    }

    @Test
    public void scriptReadsOneValueAndWritesAnother() throws Exception
    {
        PipelineDictionaryImpl pdict = dictionary();
        pdict.put("UserName", "World");
        // With UserName = World the script writes "Hello World", which the binding stores under
        // Message.
        Object result = runPipelet("function execute(args)\n{\n    args.Greeting = 'Hello ' + args.Name;\n    return 1;\n}\n", pdict, 5000);
        assertEquals(1, ((Number)result).intValue());
        assertEquals("Hello World", pdict.get("Message"));
    }

    @Test
    public void scriptThatThrowsFailsAndWritesNothing() throws Exception
    {
        PipelineDictionaryImpl pdict = dictionary();
        pdict.put("UserName", "World");
        try
        {
            // Greeting is set before the throw, but the exception skips copyOutParameter, so
            // Message never reaches the dictionary.
            runPipelet("function execute(args)\n{\n    args.Greeting = 'x';\n    throw new Error('no greeting for ' + args.Name);\n}\n", pdict, 5000);
            fail("the script's error must reach the pipelet");
        }
        catch (RhinoException expected)
        {
            assertTrue(expected.getMessage(), expected.getMessage().contains("no greeting for World"));
            assertEquals(8, expected.lineNumber());
        }
        assertFalse(pdict.containsKey("Message"));
    }

    /**
     * The JUnit timeout only guards the build; the real bound is checked inside.
     */
    @Test(timeout = 10000)
    public void scriptRunningPastItsTimeoutIsEnded() throws Exception
    {
        PipelineDictionaryImpl pdict = dictionary();
        long start = System.currentTimeMillis();
        try
        {
            // The script's own catch around the endless loop must not keep the timeout from ending
            // it.
            runPipelet("function execute(args)\n{\n    try { while (true) {} } catch (e) { }\n    return 1;\n}\n", pdict, 300);
            fail("an endless script must be ended");
        }
        catch (ScriptingException expected)
        {
            assertTrue(expected.getMessage(), expected.getMessage().contains("timeout"));
        }
        // The 300 ms timeout must end the script well within 5 s.
        assertTrue(System.currentTimeMillis() - start < 5000);
        assertNull(pdict.get("Message"));
    }

    @Test
    public void outputOfAnUndeclaredTypeIsRejected() throws Exception
    {
        PipelineDictionaryImpl pdict = dictionary();
        try
        {
            // A number assigned to a declared String output is rejected with a ScriptingException.
            runPipelet("function execute(args)\n{\n    args.Greeting = 42;\n    return 1;\n}\n", pdict, 5000);
            fail("a number is not a declared String output");
        }
        catch (ScriptingException expected)
        {
            assertTrue(expected.getMessage(), expected.getMessage().contains("doesn't match with the declared type"));
        }
    }

    @Test
    public void expressionsReadTheDictionaryAndWriteThroughItsScriptView()
    {
        PipelineDictionaryImpl pdict = new PipelineDictionaryImpl();
        pdict.put("UserName", "World");
        // The namespace lets the bare name UserName resolve to the dictionary key; pdict is also
        // put in scope, so pdict.Message writes through to the dictionary.
        EvalScope scope = new EvalScope(new PipelineDictionaryNamespace(pdict), env(tmp.getRoot()));
        scope.put("pdict", pdict);
        assertEquals("World!", scope.eval("pdict.Message = UserName + '!'", "expr"));
        assertEquals("World!", pdict.get("Message"));
        // An unknown name evaluates to null instead of throwing.
        assertNull(scope.eval("Undefined", "expr"));
    }

    private static EnvironmentCallBack env(File root)
    {
        return new EnvironmentCallBack()
        {
            @Override
            public File getImportScriptFile(String cartridge, String scriptName)
            {
                // Scripts are resolved as root/cartridge/scriptName, which matches where
                // runPipelet writes greet.ds.
                return new File(new File(root, cartridge), scriptName);
            }

            @Override
            public String getImportScriptCartridgeName(String cartridge, String scriptName)
            {
                return cartridge;
            }

            @Override
            public LogCallBack getScriptLog()
            {
                return new StandardLogCallBack(false);
            }

            @Override
            public File getWSDLForWebReference(String cartridgeName, String wsdlName)
            {
                // No WSDL files are available, so web references resolve to null.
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
                // app_test is the only cartridge the scripts can see.
                return Collections.singletonList("app_test");
            }
        };
    }
}
