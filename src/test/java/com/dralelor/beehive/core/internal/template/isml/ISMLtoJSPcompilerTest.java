/*
 * Tests ISMLtoJSPcompiler in several ways. One case compiles a template to JSP, deploys it in an
 * embedded Tomcat on a free local port and compares the HTML served. Other cases check the line
 * and text of syntax errors, the JSP generated for custom tags declared with ismodule, and that
 * tags declared in templates included by name are found without looping on an include cycle. The
 * nested ScriptTemplateBase implements the runtime calls the compiled JSP makes, evaluating
 * expressions with Rhino.
 */
package com.dralelor.beehive.core.internal.template.isml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dralelor.beehive.core.internal.template.ServletAbortException;
import com.dralelor.beehive.core.internal.template.TemplateElement;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.jsp.JspContext;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.junit.Test;
import org.mozilla.javascript.ScriptableObject;

public class ISMLtoJSPcompilerTest
{
    /**
     * The compiler gets the canonical name of ScriptTemplateBase, the base class the compiled
     * pages here run on.
     */
    private final ISMLtoJSPcompiler compiler = new ISMLtoJSPcompiler(ScriptTemplateBase.class.getCanonicalName());

    @Test
    public void templateWithOutputConditionAndLoopRendersUnderJasper() throws Exception
    {
        // The last line holds a percent sign before >, a literal <% and an expression yielding
        // <b>; these check that JSP-like text passes through and that expression output is
        // HTML-encoded.
        String isml = "<iscomment>greeting page</iscomment><h1>Hello ${pdict.name}!</h1>\n"
                + "<isif condition=\"${pdict.items.length > 2}\">many<iselseif condition=\"${pdict.items.length > 0}\">few<iselse>none</isif>\n"
                + "<isloop items=\"${pdict.items}\" var=\"item\"><li>${item}</li></isloop>\n"
                + "<p>100%> <% x ${'<b>'}</p>";
        String jsp = compiler.compile(isml, "hello");

        // Each run uses a new temp directory whose webapp folder holds the JSP as hello.jsp.
        File base = Files.createTempDirectory("isml").toFile();
        File docBase = new File(base, "webapp");
        docBase.mkdirs();
        Files.write(new File(docBase, "hello.jsp").toPath(), jsp.getBytes(StandardCharsets.UTF_8));

        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(base.getAbsolutePath());
        tomcat.setHostname("127.0.0.1");
        // Port 0 lets the system pick a free port, which get reads back through getLocalPort.
        tomcat.setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        Context ctx = tomcat.addWebapp("", docBase.getAbsolutePath());
        ((StandardJarScanner) ctx.getJarScanner()).setScanClassPath(false);
        tomcat.start();
        try
        {
            // SETUP is static and read in startRequest, so it must be set before the request;
            // three items select the many branch.
            ScriptTemplateBase.SETUP = "var pdict = { name: 'World', items: ['a', 'b', 'c'] };";
            assertEquals("<h1>Hello World!</h1>\nmany\n<li>a</li><li>b</li><li>c</li>\n<p>100%> <% x &lt;b&gt;</p>",
                    get(tomcat, "/hello.jsp"));
        }
        finally
        {
            // stop ends the server and destroy releases its components, even when the assertion
            // failed.
            tomcat.stop();
            tomcat.destroy();
        }
    }

    @Test
    public void syntaxErrorsNameTheirLine()
    {
        assertSyntaxError("a\n<isif condition=\"${true}\">x", "line 2", "<isif> is not closed");
        assertSyntaxError("<iselse>", "line 1", "<iselse> outside <isif>");
        assertSyntaxError("x\n\n</isloop>", "line 3", "</isloop> without <isloop>");
        // An isif left open inside a loop leaves the </isloop> unmatched, so it is reported as a
        // loop end without a start.
        assertSyntaxError("<isloop items=\"${a}\" var=\"x\"><isif condition=\"${b}\"></isloop>", "line 1", "</isloop> without <isloop>");
        assertSyntaxError("<isfoo bar=\"1\">", "line 1", "<isfoo> is not supported");
        assertSyntaxError("<p>${pdict.a</p>", "line 1", "expression is not closed");
        // A tag used before its ismodule declaration is not supported, even though the declaration
        // follows on the next line.
        assertSyntaxError("<isgreet who=\"x\">\n<ismodule template=\"greet\" name=\"greet\" attribute=\"who\">", "line 1", "<isgreet> is not supported");
        assertSyntaxError("<isobject object=\"${a}\" view=\"v\">x", "line 1", "<isobject> is not closed");
    }

    @Test
    public void customTagPassesEachDeclaredAttribute() throws Exception
    {
        // isgreet passes other but not who, so the generated code removes who and puts other,
        // evaluated as a script.
        String jsp = compiler.compile("<ismodule template=\"greet\" name=\"greet\" attribute=\"who\" attribute=\"other\"><isgreet other=\"${1}\">", "t");
        assertTrue(jsp, jsp.contains(".remove(\"who\")") && jsp.contains(".put(\"other\", evalScript(\"1\"))")
                && jsp.contains("processLocalIncludeByServer(getServletResponse(), \"greet\""));
    }

    @Test
    public void customTagsOfTemplatesIncludedByNameAreDeclaredWithoutFollowingACycle() throws Exception
    {
        Map<String, String> sources = new HashMap<String, String>();
        // util/modules and util/more include each other, so compiling must stop following the
        // cycle while still picking up the greet declaration.
        sources.put("util/modules", "<isinclude template=\"util/more\"><isinclude template=\"page\">");
        sources.put("util/more", "<ismodule template=\"greet\" name=\"greet\" attribute=\"who\"><isinclude template=\"util/modules\">");
        // sources::get supplies the source of an included template by its name.
        String jsp = compiler.compile("<isinclude template=\"util/modules\"><isgreet who=\"x\">", "page", sources::get);
        assertTrue(jsp, jsp.contains(".put(\"who\", \"x\")") && jsp.contains("processLocalIncludeByServer(getServletResponse(), \"greet\""));
        try
        {
            // An include given by an expression is not followed at compile time, so greet stays
            // undeclared.
            compiler.compile("<isinclude template=\"${'util/more'}\"><isgreet who=\"x\">", "page", sources::get);
            fail("a template included by an expression declared a tag");
        }
        catch (ServletAbortException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("<isgreet> is not supported"));
        }
    }

    /**
     * Compiles the source and requires a ServletAbortException whose message holds both the line
     * and the expected text.
     */
    private void assertSyntaxError(String isml, String line, String message)
    {
        try
        {
            compiler.compile(isml, "t");
            fail("no error for " + isml);
        }
        catch (ServletAbortException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains(line) && e.getMessage().contains(message));
        }
    }

    private static String get(Tomcat tomcat, String path) throws Exception
    {
        int port = tomcat.getConnector().getLocalPort();
        HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        // For a status of 400 or more the error stream is read, so the body becomes the message of
        // the status assertion.
        try (InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream())
        {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(body, 200, con.getResponseCode());
            return body;
        }
    }

    /**
     * Test base class for compiled templates: the template runtime calls the compiled JSP makes, on
     * Rhino, without the server. {@link #SETUP} is a script run before the page that defines its
     * variables.
     */
    public abstract static class ScriptTemplateBase extends HttpJspBase
    {
        private static final long serialVersionUID = 1L;

        /** script that sets up the variables of the page */
        public static volatile String SETUP = "";

        /**
         * Rhino scope made afresh by startRequest for each request; evalScript and isloop read and
         * write page variables in it.
         */
        private ScriptableObject scope;
        /**
         * Parallel stacks with one entry per open isloop, its iterator and its variable name; the
         * innermost loop is last.
         */
        private final List<Iterator<?>> loops = new ArrayList<Iterator<?>>();
        private final List<String> loopVars = new ArrayList<String>();

        protected void startRequest(JspContext jspContext)
        {
            // Context.enter binds a Rhino context to the current thread, and endRequest must call
            // exit on the same thread.
            org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
            scope = cx.initStandardObjects();
            cx.evaluateString(scope, SETUP, "setup", 1, null);
        }

        protected void endRequest()
        {
            org.mozilla.javascript.Context.exit();
        }

        protected void handleException(Exception e) throws ServletException
        {
            // Names where the failure happened through the element last given to
            // setCurrentElement, or "?" when none was set.
            TemplateElement element = config.element;
            throw new ServletException("at " + (element == null ? "?" : element.getLine() + ":" + element.getColumn()), e);
        }

        protected Object evalScript(String script)
        {
            Object result = org.mozilla.javascript.Context.getCurrentContext().evaluateString(scope, script, "template", 1, null);
            // JavaScript strings come back as Java Strings; other values are converted by
            // jsToJava.
            return result instanceof CharSequence ? result.toString() : org.mozilla.javascript.Context.jsToJava(result, Object.class);
        }

        protected String evalScript(String script, boolean encode)
        {
            Object result = evalScript(script);
            // A null result stays null; anything else is HTML-encoded from its string form.
            return result == null ? null : encodeString(result.toString());
        }

        protected String encodeString(String s)
        {
            // & is replaced first, so the ampersands of the entities added next are not escaped
            // again.
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }

        protected boolean isif(Object result)
        {
            // Null is false and a Boolean is its own value; any other non-null object counts as
            // true.
            return result != null && (!(result instanceof Boolean) || (Boolean) result);
        }

        protected void pushIterator(String id, String status, String var, Object items, int begin, int end, int step)
        {
            // Only the iterator and the variable name are kept; the cast fails when items is not
            // Iterable.
            loops.add(((Iterable<?>) items).iterator());
            loopVars.add(var);
        }

        protected boolean isloop()
        {
            // Works on the innermost loop. When it is exhausted, the variable is removed from the
            // scope and both stacks are popped. Otherwise the next item is bound as the loop
            // variable.
            Iterator<?> it = loops.get(loops.size() - 1);
            String var = loopVars.get(loopVars.size() - 1);
            if (!it.hasNext())
            {
                scope.delete(var);
                loops.remove(loops.size() - 1);
                loopVars.remove(loopVars.size() - 1);
                return false;
            }
            ScriptableObject.putProperty(scope, var, org.mozilla.javascript.Context.javaToJS(it.next(), scope));
            return true;
        }

        protected Config getTemplateExecutionConfig()
        {
            return config;
        }

        /**
         * Each page instance has its own config, which the compiled page updates with the current
         * element.
         */
        private final Config config = new Config();

        /** the part of the template execution config compiled pages use */
        public static class Config
        {
            private TemplateElement element;

            public void setCurrentElement(TemplateElement element)
            {
                this.element = element;
            }
        }
    }
}
