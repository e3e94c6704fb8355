/*
 * Compiles ISML template text to the source of one JSP page in a single left-to-right pass.
 * Compilation walks the text, collects plain text and flushes it as out.write calls, and turns
 * each ${...} and each ISML element into Java statements appended to a code buffer. A stack of
 * open element names keeps isif, isloop, isobject and isdecorate nested, and a map of ismodule
 * declarations turns later custom tags into include calls. An isinclude of a named template
 * compiles that template in a nested Compilation only to take over its declarations, and run
 * finally wraps all statements in one scriptlet between startRequest and endRequest.
 */
package com.dralelor.beehive.core.internal.template.isml;

import com.dralelor.beehive.core.capi.localization.LocaleConstants;
import com.dralelor.beehive.core.internal.template.ServletAbortException;
import com.dralelor.beehive.core.internal.template.TemplateElement;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * The ISML to JSP compiler: turns the source of an ISML template into a JSP page that extends a
 * template base class (the server's AbstractTemplate) and that Jasper compiles and runs.
 * <p>
 * Template text is written as it stands. <code>${expression}</code> in the text is a script
 * expression whose HTML-encoded result is printed. The ISML elements become calls to the template
 * runtime of the template base class: <code>isprint</code>, <code>isif</code>/<code>iselseif</code>/<code>iselse</code>,
 * <code>isloop</code> (script form with <code>items</code>/<code>var</code>/<code>status</code>, legacy form with
 * <code>iterator</code>/<code>alias</code>), <code>isbreak</code>, <code>isnext</code> (advance within the pass), <code>iscontinue</code>, <code>isset</code>,
 * <code>isremove</code>, <code>isinclude</code> (<code>template</code> or <code>url</code>), <code>isdecorate</code>,
 * <code>isreplace</code>, <code>isscript</code>, <code>iscomment</code>, <code>iscontent</code>, <code>iscache</code>,
 * <code>isredirect</code>, <code>isstatus</code>, <code>isanalyticsoff</code>, <code>isactivedatahead</code>,
 * <code>isslot</code>, <code>isobject</code>, <code>isactivedatacontext</code>, <code>iscomponent</code>,
 * <code>iscookie</code>, <code>iscachekey</code>, <code>isselect</code>, <code>ismodule</code> with the custom tags it
 * declares (the tag's attributes are put into the pipeline dictionary, then the module's template is included; the
 * declarations of a template included by name, also nested ones, hold from its <code>isinclude</code> on) and
 * the closing <code>&lt;/body&gt;</code> tag. An attribute value is either a string (which may hold
 * <code>${...}</code> parts) or a single <code>${expression}</code>, which gives the expression's object. A repeated
 * attribute (ismodule's <code>attribute</code>) is kept under its name and a number. Other ISML elements are reported
 * as errors.
 */
public class ISMLtoJSPcompiler
{
    /**
     * Written verbatim into the extends attribute of the page directive, so it must be a fully
     * qualified class name that the JSP container can load.
     */
    private final String baseClass;

    /**
     * @param baseClass the class the generated JSP pages extend
     */
    public ISMLtoJSPcompiler(String baseClass)
    {
        this.baseClass = baseClass;
    }

    /**
     * Compiles ISML source text to JSP source text.
     *
     * @param isml the template source
     * @param templateName the template name, for messages
     * @return the JSP page
     * @throws ServletAbortException on a syntax error, naming line and column
     */
    public String compile(String isml, String templateName) throws ServletAbortException
    {
        // The lookup always answers null, so no isinclude is followed and only the template's own
        // ismodule elements declare custom tags.
        return compile(isml, templateName, name -> null);
    }

    /**
     * Compiles ISML source text to JSP source text, with the custom tags that the ismodule elements of the templates
     * it includes by name declare.
     *
     * @param isml the template source
     * @param templateName the template name, for messages
     * @param includes gives the source of a template included by name, or null if there is none
     * @return the JSP page
     * @throws ServletAbortException on a syntax error, naming template, line and column
     */
    public String compile(String isml, String templateName, Function<String, String> includes) throws ServletAbortException
    {
        // The set starts with the template's own name, so an include of the template itself is
        // never followed; nested Compilations share this same set.
        Set<String> including = new HashSet<String>();
        including.add(templateName);
        return new Compilation(isml, templateName, includes, including).run();
    }

    /**
     * One run of the compiler over one template.
     */
    private final class Compilation
    {
        /**
         * The whole template source; pos indexes into it, and every line and column in records and
         * errors is computed from it.
         */
        private final String src;
        private final String templateName;
        /**
         * The generated Java statements in source order; run wraps them into the page at the end.
         */
        private final StringBuilder code = new StringBuilder(4096);
        /**
         * Plain text not yet written; flushText turns it into one out.write call before any
         * expression or element, which keeps the output in source order.
         */
        private final StringBuilder text = new StringBuilder();
        /**
         * Open block elements with the innermost on top: "isif", "isif-else" once an iselse was
         * seen, "isloop", "isloop-legacy", "isobject" and "isdecorate".
         */
        private final Deque<String> open = new ArrayDeque<String>();
        /**
         * Read position in src; every reader method advances it past what it consumed.
         */
        private int pos = 0;
        /**
         * Numbers the ids of script loops and select boxes as "_loop1", "_loop2" and so on, so
         * each one in this page gets its own id.
         */
        private int loopCount = 0;
        /** the custom tags the template's ismodule elements declare: tag name to the template (Java code) and attribute names */
        private final Map<String, List<String>> modules = new LinkedHashMap<String, List<String>>();
        /**
         * Gives the source of a template included by name, or null; handed unchanged to nested
         * Compilations.
         */
        private final Function<String, String> includes;
        /** this template and those that include it: an include of one of them is not followed */
        private final Set<String> including;

        Compilation(String src, String templateName, Function<String, String> includes, Set<String> including)
        {
            this.src = src;
            this.templateName = templateName;
            this.includes = includes;
            this.including = including;
        }

        String run() throws ServletAbortException
        {
            // Only "${" and a tag start interrupt the text; every other character is copied to the
            // text buffer one at a time.
            while (pos < src.length())
            {
                char c = src.charAt(pos);
                // For example "Hi ${name}!" flushes out.write("Hi "), records the element, prints
                // name encoded, and leaves "!" in the buffer for a later flush.
                if (c == '$' && src.startsWith("${", pos))
                {
                    flushText();
                    int start = pos;
                    String expr = readExpression();
                    // Recorded after readExpression, so an unclosed expression fails at compile
                    // time before any code for it exists; at runtime the record lets an error in
                    // the expression name its position.
                    element(start);
                    // The true argument asks for the HTML-encoded result; a null result writes
                    // nothing.
                    code.append("{ String _s = evalScript(").append(javaString(expr))
                            .append(", true); if (_s != null) out.write(_s); }\n");
                }
                else if (c == '<' && isTagStart())
                {
                    flushText();
                    tag();
                }
                else
                {
                    text.append(c);
                    pos++;
                }
            }
            // Text after the last element must still be written.
            flushText();
            // Only the innermost open element is named, at the end of the source, even when outer
            // blocks are open too.
            if (!open.isEmpty())
            {
                throw error(src.length(), "<" + open.peek() + "> is not closed");
            }
            StringBuilder jsp = new StringBuilder(code.length() + 512);
            // Directive and scriptlet follow each other with no line break, so the page has no
            // template text of its own and all output comes from the generated out.write calls;
            // isELIgnored keeps the container from reading ${ itself.
            jsp.append("<%@ page extends=\"").append(baseClass)
                    .append("\" pageEncoding=\"UTF-8\" session=\"false\" buffer=\"none\" isELIgnored=\"true\" %>");
            // The name sits in a Java line comment: a line break in it would end the comment and a
            // '%' could form "%>" and end the scriptlet, so both are replaced.
            jsp.append("<%\n// compiled from ISML template ").append(templateName.replace('%', '_').replace('\n', ' '))
                    .append("\nstartRequest(pageContext);\ntry\n{\n");
            jsp.append(code);
            // Any exception of the generated code goes to handleException, and endRequest runs in
            // every case, paired with the startRequest above.
            jsp.append("}\ncatch (Exception _e)\n{\nhandleException(_e);\n}\nfinally\n{\nendRequest();\n}\n%>");
            return jsp.toString();
        }

        /** true at "&lt;is...", "&lt;/is..." and "&lt;/body&gt;" */
        private boolean isTagStart()
        {
            // p skips one optional slash after '<'; the body check below needs that slash, so an
            // opening body tag stays plain text.
            int p = pos + 1;
            if (p < src.length() && src.charAt(p) == '/')
            {
                p++;
            }
            if (src.regionMatches(true, p, "body>", 0, 5) && src.charAt(p - 1) == '/')
            {
                return true;
            }
            // Matching ignores case, and "is" must be followed by a letter, so text such as "<is>"
            // or "<is1" is copied as plain text.
            return src.regionMatches(true, p, "is", 0, 2) && p + 2 < src.length() && Character.isLetter(src.charAt(p + 2));
        }

        private void tag() throws ServletAbortException
        {
            // start stays at the '<' for error messages and element records while pos moves on.
            int start = pos;
            boolean closing = src.charAt(pos + 1) == '/';
            pos += closing ? 2 : 1;
            int nameStart = pos;
            while (pos < src.length() && Character.isLetter(src.charAt(pos)))
            {
                pos++;
            }
            // The name is the run of letters after '<' or "</", lowercased, so ISIF and isif are
            // the same element; a digit or '-' ends the name.
            String name = src.substring(nameStart, pos).toLowerCase(Locale.ENGLISH);
            if (closing)
            {
                // A closing element takes no attributes: only whitespace may come before its '>'.
                skipSpace();
                expect('>', start);
                closeTag(name, start);
                return;
            }
            if ("iscomment".equals(name))
            {
                // The comment's attributes are not parsed: everything up to the first closing
                // iscomment, ignoring case, is dropped, ISML elements included; nested comments
                // are not counted.
                skipBlock(start, "</iscomment>");
                return;
            }
            // Reads up to and including the element's '>' or "/>", so the self-closing form is
            // accepted for every element.
            Map<String, Object> attrs = attributes(start);
            if ("isscript".equals(name))
            {
                // The script body is raw text up to the first closing isscript, ignoring case; ${
                // and elements inside it are not interpreted.
                int end = indexOfIgnoreCase("</isscript>", pos);
                if (end < 0)
                {
                    throw error(start, "<isscript> is not closed");
                }
                String script = src.substring(pos, end);
                pos = end + "</isscript>".length();
                element(start);
                code.append("evalScript(").append(javaString(script)).append(");\n");
                return;
            }
            // The record comes before the element's code, so a runtime error in that code is
            // reported at this element.
            element(start);
            openTag(name, attrs, start);
        }

        /**
         * Block elements push their name on open; a name missing from the switch is a custom tag
         * if an ismodule declared it, otherwise an error.
         */
        private void openTag(String name, Map<String, Object> attrs, int start) throws ServletAbortException
        {
            switch (name)
            {
                case "isprint":
                    isprint(attrs, start);
                    break;
                case "isif":
                    // The condition goes through value, so "${x}" passes the expression's object
                    // and plain text passes the string; isif decides its truth at runtime.
                    code.append("if (isif(").append(value(required(attrs, "condition", start))).append("))\n{\n");
                    open.push("isif");
                    break;
                case "iselseif":
                    // Allowed only while a plain isif is on top, so an iselseif after iselse, or
                    // inside a block still open within the branch, is an error.
                    requireOpen("isif", name, start);
                    code.append("}\nelse if (isif(").append(value(required(attrs, "condition", start))).append("))\n{\n");
                    break;
                case "iselse":
                    requireOpen("isif", name, start);
                    // The marker "isif-else" makes a second iselse or a later iselseif fail, while
                    // the closing isif still accepts it.
                    open.pop();
                    open.push("isif-else");
                    code.append("}\nelse\n{\n");
                    break;
                case "isloop":
                    isloop(attrs, start);
                    break;
                case "isbreak":
                    // a script loop drops its variables with its loop state, a legacy loop only its state
                    code.append("isloop".equals(requireLoop(name, start)) ? "isbreak();\n" : "getLoopStack().pop();\n");
                    // "if (true)" keeps the Java compiler from rejecting generated statements
                    // after the break as unreachable; the continue below uses the same guard.
                    code.append("if (true) break;\n");
                    break;
                case "iscontinue":
                    requireLoop(name, start);
                    // iscontinue runs before the jump back to the while test, so the runtime
                    // updates the loop state first.
                    code.append("iscontinue();\nif (true) continue;\n");
                    break;
                case "isnext":
                    // moves the loop to its next element within the current pass of the body
                    requireLoop(name, start);
                    code.append("isnext();\n");
                    break;
                case "isset":
                    // name becomes a string, value keeps an expression's object, and the scope
                    // defaults to SESSION.
                    code.append("isset(").append(stringValue(required(attrs, "name", start))).append(", ")
                            .append(value(required(attrs, "value", start))).append(", ").append(scope(attrs)).append(");\n");
                    break;
                case "isremove":
                    code.append("removeUserVariable(").append(stringValue(required(attrs, "name", start))).append(", ")
                            .append(scope(attrs)).append(");\n");
                    break;
                case "isinclude":
                    isinclude(attrs, start);
                    break;
                case "isdecorate":
                    // The page's writer is replaced by the one isdecorateStart returns until the
                    // closing isdecorate sets it from isdecorateEnd.
                    code.append("out = isdecorateStart(").append(stringValue(required(attrs, "template", start))).append(");\n");
                    open.push("isdecorate");
                    break;
                case "isreplace":
                    code.append("isreplace();\n");
                    break;
                case "iscontent":
                    iscontent(attrs);
                    break;
                case "iscache":
                    iscache(attrs, start);
                    break;
                case "isredirect":
                    code.append("getServletResponse().sendRedirect(").append(stringValue(required(attrs, "location", start)))
                            .append(", ").append("true".equalsIgnoreCase(literal(attrs, "permanent")) ? "true" : "false").append(");\n");
                    break;
                case "isstatus":
                    code.append("getServletResponse().setStatus(").append(intValue(required(attrs, "value", start))).append(");\n");
                    break;
                case "isanalyticsoff":
                    code.append("setAnalyticsInjectionOff();\n");
                    break;
                case "isactivedatahead":
                    code.append("isactivedatahead();\n");
                    break;
                case "isslot":
                    // context-object and description are optional and passed as null when absent;
                    // the last argument names the template and line of the element.
                    code.append("processSlot(getServletResponse(), ").append(stringValue(required(attrs, "id", start))).append(", ")
                            .append(stringValue(required(attrs, "context", start))).append(", ")
                            .append(attrs.containsKey("context-object") ? value(attrs.get("context-object")) : "null").append(", ")
                            .append(attrs.containsKey("description") ? stringValue(attrs.get("description")) : "null").append(", ")
                            .append(javaString(templateName + ":" + lineOf(start))).append(");\n");
                    break;
                case "isobject":
                    code.append("isobjectStart(").append(value(required(attrs, "object", start))).append(", ")
                            .append(stringValue(required(attrs, "view", start))).append(");\n");
                    open.push("isobject");
                    break;
                case "isactivedatacontext":
                    code.append("isactivedatacontext(").append(value(required(attrs, "category", start))).append(");\n");
                    break;
                case "iscomponent":
                    // pipeline is only checked for presence; it reaches iscomponent with all other
                    // attributes in source order.
                    required(attrs, "pipeline", start);
                    code.append("{ java.util.Map<String, Object> _a = new java.util.LinkedHashMap<String, Object>();\n");
                    for (Map.Entry<String, Object> attr : attrs.entrySet())
                    {
                        // Expression values are passed as their printed, unencoded text and all
                        // others as strings, so the runtime gets only string values or null.
                        code.append("_a.put(").append(javaString(attr.getKey())).append(", ").append(attr.getValue() instanceof Expr
                                ? text((Expr) attr.getValue()) : stringValue(attr.getValue())).append(");\n");
                    }
                    code.append("iscomponent(_a); }\n");
                    break;
                case "iscookie":
                    iscookie(attrs, start);
                    break;
                case "iscachekey":
                    // the page cache is keyed by URL alone here: the key object is evaluated and not kept
                    code.append(value(required(attrs, "object", start))).append(";\n");
                    break;
                case "isselect":
                    isselect(attrs, start);
                    break;
                case "ismodule":
                    // Index 0 holds the Java expression for the module's template, the rest the
                    // lowercased names of its declared attributes.
                    List<String> module = new ArrayList<String>();
                    module.add(stringValue(required(attrs, "template", start)));
                    for (Map.Entry<String, Object> attr : attrs.entrySet())
                    {
                        // Repeated attribute entries are stored as "attribute", "attribute#2" and
                        // so on; only literal values count, so an expression there declares
                        // nothing.
                        if (attr.getKey().matches("attribute(#\\d+)?") && literal(attrs, attr.getKey()) != null)
                        {
                            module.add(literal(attrs, attr.getKey()).toLowerCase(Locale.ENGLISH));
                        }
                    }
                    String tag = literal(attrs, "name");
                    if (tag == null)
                    {
                        throw error(start, "<ismodule> needs a literal name attribute");
                    }
                    // The tag name is "is" plus the lowercased name, e.g. name="Price" declares
                    // isprice; a later ismodule with the same name replaces the declaration.
                    modules.put("is" + tag.toLowerCase(Locale.ENGLISH), module);
                    break;
                default:
                    // Lookup uses the lowercased name, so a custom tag works only after its
                    // declaration in the source or after the isinclude that brought it in.
                    if (modules.containsKey(name))
                    {
                        customTag(modules.get(name), attrs, start);
                        break;
                    }
                    throw error(start, "element <" + name + "> is not supported");
            }
        }

        private void closeTag(String name, int start) throws ServletAbortException
        {
            // Each block case checks the top of open before popping, so crossed nesting such as an
            // isif closed inside a loop is reported.
            switch (name)
            {
                case "body":
                    // The body end is no block: it records the position and leaves the work to
                    // processClosingBodyTag at runtime.
                    element(start);
                    code.append("processClosingBodyTag();\n");
                    break;
                case "isif":
                    // Accepts both markers, so the closing isif ends the block with or without an
                    // iselse.
                    if (!"isif".equals(open.peek()) && !"isif-else".equals(open.peek()))
                    {
                        throw error(start, "</isif> without <isif>");
                    }
                    open.pop();
                    code.append("}\n");
                    break;
                case "isloop":
                    // Accepts both loop kinds; either way the generated while block is closed with
                    // one brace.
                    if (open.isEmpty() || !open.peek().startsWith("isloop"))
                    {
                        throw error(start, "</isloop> without <isloop>");
                    }
                    open.pop();
                    code.append("}\n");
                    break;
                case "isobject":
                    // The name "/isobject" makes the message read as the closing element outside
                    // isobject; no code is emitted because isobjectStart opened no Java block.
                    requireOpen("isobject", "/isobject", start);
                    open.pop();
                    break;
                case "isdecorate":
                    if (!"isdecorate".equals(open.peek()))
                    {
                        throw error(start, "</isdecorate> without <isdecorate>");
                    }
                    open.pop();
                    // Recorded so that an error in isdecorateEnd is reported at the closing
                    // element.
                    element(start);
                    code.append("out = isdecorateEnd();\n");
                    break;
                default:
                    throw error(start, "closing element </" + name + "> is not supported");
            }
        }

        private void isprint(Map<String, Object> attrs, int start) throws ServletAbortException
        {
            // "null" lets the runtime format the value without a style or formatter.
            String customizer = "null";
            String style = literal(attrs, "style");
            if (style != null)
            {
                // A literal style names a public static int field of LocaleConstants; its value is
                // read now and written into the page as a number.
                customizer = "Integer.valueOf(" + styleConstant(style, start) + ")";
            }
            else if (attrs.containsKey("formatter"))
            {
                // A literal style wins over formatter; a style given as an expression is not
                // literal, so formatter applies then.
                customizer = stringValue(attrs.get("formatter"));
            }
            String timezone = attrs.containsKey("timezone") ? stringValue(attrs.get("timezone")) : "null";
            code.append("{ String _s = getTemplateExecutionConfig().getFormattedValue(")
                    .append(value(required(attrs, "value", start))).append(", ").append(customizer).append(", ")
                    .append(timezone).append(");\n");
            if (attrs.containsKey("padding"))
            {
                // Padding is applied to the formatted string, before any encoding.
                code.append("_s = pad(_s, ").append(intValue(attrs.get("padding"))).append(");\n");
            }
            String encoding = literal(attrs, "encoding");
            // Encoding defaults to on, which HTML-encodes; off writes the string raw; html, xml,
            // json or wml pick stringToHtml and so on; an encoding given as an expression counts
            // as missing.
            if (encoding == null || "on".equalsIgnoreCase(encoding))
            {
                code.append("_s = encodeString(_s);\n");
            }
            else if (!"off".equalsIgnoreCase(encoding))
            {
                code.append("_s = stringTo").append(encodingFunction(encoding, start)).append("(_s);\n");
            }
            code.append("out.write(_s); }\n");
        }

        private void isloop(Map<String, Object> attrs, int start) throws ServletAbortException
        {
            // The defaults begin 0, end -1 and step 1 are passed to the runtime unchanged.
            String begin = attrs.containsKey("begin") ? intValue(attrs.get("begin")) : "0";
            String end = attrs.containsKey("end") ? intValue(attrs.get("end")) : "-1";
            String step = attrs.containsKey("step") ? intValue(attrs.get("step")) : "1";
            String status = literal(attrs, "status");
            // items takes precedence over iterator when both are given.
            Object items = attrs.containsKey("items") ? attrs.get("items") : attrs.get("iterator");
            if (items == null)
            {
                throw error(start, "<isloop> needs an items or iterator attribute");
            }
            String var = literal(attrs, "var");
            // alias names the variable only for an expression: items="${list}" alias="p" gives the
            // script form with p, while iterator="Products" alias="p" leaves var null and takes
            // the legacy form.
            if (var == null && items instanceof Expr)
            {
                var = literal(attrs, "alias");
            }
            if (var != null)
            {
                // The id is unique only within this Compilation's page.
                String loopId = "_loop" + (++loopCount);
                code.append("pushIterator(").append(javaString(loopId)).append(", ").append(status == null ? "null" : javaString(status))
                        .append(", ").append(javaString(var)).append(", ").append(value(items)).append(", ").append(begin)
                        .append(", ").append(end).append(", ").append(step).append(");\n");
                if (status != null)
                {
                    // Binds the status name to the new loop's iterator in the script scope, so the
                    // body can read it.
                    code.append("getTemplateExecutionConfig().getScriptScope(this).put(").append(javaString(status))
                            .append(", getCurrentLoop().getIterator());\n");
                }
                code.append("while (isloop())\n{\n");
                open.push("isloop");
            }
            else
            {
                if (items instanceof Expr)
                {
                    // The legacy form takes the iterator by name as a string, so an expression
                    // cannot stand for it.
                    throw error(start, "<isloop> over an expression needs a var attribute");
                }
                code.append("while (isloop(").append(stringValue(items)).append(", ").append(attrs.containsKey("alias") ? stringValue(attrs.get("alias")) : "null")
                        .append(", ").append(status == null ? "null" : javaString(status)).append(", ").append(begin).append(", ").append(end)
                        .append(", ").append(step).append("))\n{\n");
                open.push("isloop-legacy");
            }
        }

        private void isinclude(Map<String, Object> attrs, int start) throws ServletAbortException
        {
            // Both include forms pass the template name and line of the element to the runtime.
            String tagline = javaString(templateName + ":" + lineOf(start));
            if (attrs.containsKey("template"))
            {
                String name = literal(attrs, "template");
                // A template given as an expression has no literal, and one already being compiled
                // further up is skipped, so neither is scanned for declarations.
                String source = name == null || including.contains(name) ? null : includes.apply(name);
                if (source != null)
                {
                    // The nested run only collects the included template's ismodule declarations,
                    // also those of its own includes; its Java code is discarded, and a syntax
                    // error in it aborts this compilation under the included template's name.
                    Compilation included = new Compilation(source, name, includes, including);
                    // The name stays in the set only while its run lasts, so A including B
                    // including A stops at the second A, while two separate includes of one
                    // template are both scanned.
                    including.add(name);
                    included.run();
                    including.remove(name);
                    // Declarations of the included template replace same-named ones declared
                    // earlier here.
                    modules.putAll(included.modules);
                }
                // The include itself is still resolved at runtime from the attribute's string
                // value; sf-toolkit="off" in any case gives true as the last argument, anything
                // else false.
                code.append("processLocalIncludeByServer(getServletResponse(), ").append(stringValue(attrs.get("template")))
                        .append(", ").append(tagline).append(", ").append("off".equalsIgnoreCase(literal(attrs, "sf-toolkit")))
                        .append(");\n");
            }
            else if (attrs.containsKey("url"))
            {
                code.append("processRemoteInclude(getServletResponse(), ").append(stringValue(attrs.get("url"))).append(", ")
                        .append(tagline).append(");\n");
            }
            else
            {
                throw error(start, "<isinclude> needs a template or url attribute");
            }
        }

        /** A custom tag of an ismodule: its attributes into the pipeline dictionary, then the module's template. */
        private void customTag(List<String> module, Map<String, Object> attrs, int start)
        {
            // Every declared attribute is written: put with the tag's value, or removed when the
            // tag omits it, so an older dictionary value does not carry over into this use.
            for (String attribute : module.subList(1, module.size()))
            {
                code.append("getTemplateExecutionConfig().getPipelineDictionary()");
                if (attrs.containsKey(attribute))
                {
                    code.append(".put(").append(javaString(attribute)).append(", ").append(value(attrs.get(attribute))).append(");\n");
                }
                else
                {
                    code.append(".remove(").append(javaString(attribute)).append(");\n");
                }
            }
            // module.get(0) is already Java code, built by stringValue when the ismodule was read.
            code.append("processLocalIncludeByServer(getServletResponse(), ").append(module.get(0)).append(", ")
                    .append(javaString(templateName + ":" + lineOf(start))).append(");\n");
        }

        private void iscookie(Map<String, Object> attrs, int start) throws ServletAbortException
        {
            // Only name and value are required; each optional attribute present becomes one setter
            // call on the new cookie.
            code.append("{ javax.servlet.http.Cookie _c = new javax.servlet.http.Cookie(").append(stringValue(required(attrs, "name", start)))
                    .append(", ").append(stringValue(required(attrs, "value", start))).append(");\n");
            if (attrs.containsKey("comment"))
            {
                code.append("_c.setComment(").append(stringValue(attrs.get("comment"))).append(");\n");
            }
            if (attrs.containsKey("domain"))
            {
                code.append("_c.setDomain(").append(stringValue(attrs.get("domain"))).append(");\n");
            }
            if (attrs.containsKey("path"))
            {
                code.append("_c.setPath(").append(stringValue(attrs.get("path"))).append(");\n");
            }
            if (attrs.containsKey("maxage"))
            {
                code.append("_c.setMaxAge(").append(intValue(attrs.get("maxage"))).append(");\n");
            }
            if (attrs.containsKey("version"))
            {
                code.append("_c.setVersion(").append(intValue(attrs.get("version"))).append(");\n");
            }
            if (attrs.containsKey("secure"))
            {
                // secure is on only when its string equals "on", ignoring case, at runtime; a bare
                // secure attribute has the text "secure" and so gives false.
                code.append("_c.setSecure(\"on\".equalsIgnoreCase(").append(stringValue(attrs.get("secure"))).append("));\n");
            }
            code.append("getServletResponse().addCookie(_c); }\n");
        }

        /**
         * A select box: an option for each element of the iterator (in the script variable of the alias, by default
         * "item") with its value and description; the option whose condition is true is selected.
         */
        private void isselect(Map<String, Object> attrs, int start) throws ServletAbortException
        {
            // The alias must be literal; otherwise the loop variable is "item".
            String var = literal(attrs, "alias") != null ? literal(attrs, "alias") : "item";
            String loopId = "_loop" + (++loopCount);
            // With encoding off only the description is written raw, since the empty function name
            // leaves just parentheses; name and value are always encoded.
            String encode = "off".equalsIgnoreCase(literal(attrs, "encoding")) ? "" : "encodeString";
            // The loop opens and closes within this one element, so nothing is pushed on open; an
            // option is selected when its condition is true, and without a condition none is.
            code.append("out.write(\"<select name=\\\"\" + encodeString(").append(stringValue(required(attrs, "name", start)))
                    .append(") + \"\\\">\");\npushIterator(").append(javaString(loopId)).append(", null, ").append(javaString(var))
                    .append(", ").append(value(required(attrs, "iterator", start))).append(", 0, -1, 1);\nwhile (isloop())\n{\n")
                    .append("out.write(\"<option value=\\\"\" + encodeString(toString(").append(value(required(attrs, "value", start)))
                    .append(")) + \"\\\"\" + (").append(attrs.containsKey("condition") ? "isif(" + value(attrs.get("condition")) + ")" : "false")
                    .append(" ? \" selected\" : \"\") + \">\" + ").append(encode).append("(toString(")
                    .append(value(required(attrs, "description", start))).append(")) + \"</option>\");\n}\nout.write(\"</select>\");\n");
        }

        private void iscontent(Map<String, Object> attrs)
        {
            if (attrs.containsKey("type"))
            {
                String contentType = stringValue(attrs.get("type"));
                if (attrs.containsKey("charset"))
                {
                    // The charset is appended at runtime, e.g. type="text/html" charset="UTF-8"
                    // gives "text/html" + "; charset=" + "UTF-8".
                    contentType = contentType + " + \"; charset=\" + " + stringValue(attrs.get("charset"));
                }
                code.append("getServletResponse().setContentType(").append(contentType).append(");\n");
            }
            if (attrs.containsKey("encoding"))
            {
                code.append("setEncodingType(").append(stringValue(attrs.get("encoding"))).append(");\n");
            }
        }

        private void iscache(Map<String, Object> attrs, int start) throws ServletAbortException
        {
            String type = literal(attrs, "type");
            // A missing type counts as relative; only relative and daily, in any case, are
            // accepted.
            if (type != null && !"relative".equalsIgnoreCase(type) && !"daily".equalsIgnoreCase(type))
            {
                throw error(start, "<iscache> type must be relative or daily");
            }
            String hour = attrs.containsKey("hour") ? intValue(attrs.get("hour")) : "-1";
            String minute = attrs.containsKey("minute") ? intValue(attrs.get("minute")) : "-1";
            String varyBy = attrs.containsKey("varyby") ? stringValue(attrs.get("varyby")) : "null";
            // The second argument is false only for daily; hour and minute are -1 when absent.
            code.append("iscache(true, ").append(!"daily".equalsIgnoreCase(type)).append(", ").append(hour).append(", ").append(minute)
                    .append(", ").append(varyBy).append(");\n");
        }

        /** Reads the attributes of an element up to and including its closing "&gt;" or "/&gt;". */
        private Map<String, Object> attributes(int start) throws ServletAbortException
        {
            // LinkedHashMap keeps source order, which iscomponent and ismodule pass on.
            Map<String, Object> attrs = new LinkedHashMap<String, Object>();
            while (true)
            {
                skipSpace();
                if (pos >= src.length())
                {
                    throw error(start, "element is not closed");
                }
                char c = src.charAt(pos);
                if (c == '>')
                {
                    pos++;
                    return attrs;
                }
                if (c == '/' && src.startsWith("/>", pos))
                {
                    pos += 2;
                    return attrs;
                }
                int nameStart = pos;
                // Names consist of letters, digits, '-' and '_'; any other character where a name
                // should start is an error at that character.
                while (pos < src.length() && (Character.isLetterOrDigit(src.charAt(pos)) || src.charAt(pos) == '-' || src.charAt(pos) == '_'))
                {
                    pos++;
                }
                if (nameStart == pos)
                {
                    throw error(pos, "unexpected character '" + c + "' in element");
                }
                String name = src.substring(nameStart, pos).toLowerCase(Locale.ENGLISH);
                skipSpace();
                if (pos < src.length() && src.charAt(pos) == '=')
                {
                    pos++;
                    skipSpace();
                    Object value = attributeValue(start);
                    // A repeated name gets a number: for a third "attribute", "attribute" and
                    // "attribute#2" are taken, so the regex strips "#2" and "attribute#3" is
                    // stored.
                    for (int n = 2; attrs.containsKey(name); n++)
                    {
                        name = name.replaceAll("#\\d+$", "") + "#" + n;
                    }
                    attrs.put(name, value);
                }
                else
                {
                    // An attribute without '=' is literal text equal to its own name, so required
                    // and containsKey see it as present.
                    attrs.put(name, new Text(name));
                }
            }
        }

        /** Reads a quoted attribute value: a single expression, or a text with embedded expressions. */
        private Object attributeValue(int start) throws ServletAbortException
        {
            // Only single or double quotes are accepted; the value ends at the next same quote
            // outside ${...}, with no escape for it.
            if (pos >= src.length() || (src.charAt(pos) != '"' && src.charAt(pos) != '\''))
            {
                throw error(pos, "attribute value must be quoted");
            }
            char quote = src.charAt(pos++);
            List<Object> parts = new ArrayList<Object>();
            StringBuilder sb = new StringBuilder();
            while (true)
            {
                if (pos >= src.length())
                {
                    throw error(start, "attribute value is not closed");
                }
                char c = src.charAt(pos);
                if (c == quote)
                {
                    pos++;
                    break;
                }
                if (c == '$' && src.startsWith("${", pos))
                {
                    if (sb.length() > 0)
                    {
                        parts.add(sb.toString());
                        sb.setLength(0);
                    }
                    // readExpression skips quotes inside the expression's own string literals, so
                    // such a quote does not end the attribute value.
                    parts.add(new Expr(readExpression()));
                }
                else
                {
                    sb.append(c);
                    pos++;
                }
            }
            if (sb.length() > 0)
            {
                parts.add(sb.toString());
            }
            // e.g. "${x}" gives an Expr for the object, "abc" or "" gives Text, and "a${x}b" gives
            // the list of "a", Expr x and "b", which can only become a string.
            if (parts.size() == 1 && parts.get(0) instanceof Expr)
            {
                return parts.get(0);
            }
            if (parts.size() <= 1)
            {
                return new Text(parts.isEmpty() ? "" : (String) parts.get(0));
            }
            return parts;
        }

        /** Reads "${...}" at the current position and returns the expression inside. */
        private String readExpression() throws ServletAbortException
        {
            // start is the '$'; depth counts braces outside string literals, and the expression
            // ends at the brace that brings it back to zero.
            int start = pos;
            pos += 2;
            int depth = 1;
            char inString = 0;
            while (pos < src.length())
            {
                char c = src.charAt(pos);
                if (inString != 0)
                {
                    // Inside a string literal a backslash skips the next character, so an escaped
                    // quote does not end the string and a brace inside the string is not counted.
                    if (c == '\\')
                    {
                        pos++;
                    }
                    else if (c == inString)
                    {
                        inString = 0;
                    }
                }
                else if (c == '"' || c == '\'')
                {
                    inString = c;
                }
                else if (c == '{')
                {
                    depth++;
                }
                else if (c == '}' && --depth == 0)
                {
                    pos++;
                    // Returns the text between "${" and the matching brace, with pos just after
                    // the brace.
                    return src.substring(start + 2, pos - 1);
                }
                pos++;
            }
            throw error(start, "expression is not closed");
        }

        /** Java code giving the object of an attribute value. */
        private String value(Object attr)
        {
            if (attr instanceof Expr)
            {
                // An expression yields its object unchanged; every other value becomes a String.
                return "evalScript(" + javaString(((Expr) attr).script) + ")";
            }
            return stringValue(attr);
        }

        /** Java code giving the printed (not encoded) result of an expression, or null. */
        private String text(Expr expr)
        {
            // The false argument asks for the result without HTML encoding.
            return "evalScript(" + javaString(expr.script) + ", false)";
        }

        /** Java code giving the string of an attribute value. */
        @SuppressWarnings("unchecked")
        private String stringValue(Object attr)
        {
            if (attr instanceof Text)
            {
                return javaString(((Text) attr).text);
            }
            if (attr instanceof Expr)
            {
                return "String.valueOf(" + text((Expr) attr) + ")";
            }
            // The leading "" makes the + chain string concatenation; a part whose expression gives
            // null adds nothing, e.g. "a${x}" gives ("" + "a" +
            // java.util.Objects.toString(evalScript("x", false), "")).
            StringBuilder sb = new StringBuilder("(\"\"");
            for (Object part : (List<Object>) attr)
            {
                sb.append(" + ");
                if (part instanceof Expr)
                {
                    sb.append("java.util.Objects.toString(").append(text((Expr) part)).append(", \"\")");
                }
                else
                {
                    sb.append(javaString((String) part));
                }
            }
            return sb.append(")").toString();
        }

        /** Java code giving the int of an attribute value. */
        private String intValue(Object attr) throws ServletAbortException
        {
            if (attr instanceof Expr)
            {
                // The expression must give a Number at runtime; any other object fails the cast
                // there.
                return "((Number) " + value(attr) + ").intValue()";
            }
            if (attr instanceof Text)
            {
                try
                {
                    // A literal is checked and trimmed now and written as a Java literal, e.g. " 5
                    // " gives 5; a mixed value is parsed only at runtime.
                    return String.valueOf(Integer.parseInt(((Text) attr).text.trim()));
                }
                catch (NumberFormatException e)
                {
                    throw error(pos, "not a number: " + ((Text) attr).text);
                }
            }
            return "Integer.parseInt(" + stringValue(attr) + ".trim())";
        }

        private String scope(Map<String, Object> attrs)
        {
            // A missing scope, or one given as an expression, gives SESSION; literals are
            // uppercased, e.g. "request" gives "REQUEST", and PIPELINE is written as PDICT.
            String scope = literal(attrs, "scope");
            if (scope == null)
            {
                return javaString("SESSION");
            }
            scope = scope.toUpperCase(Locale.ENGLISH);
            return javaString("PIPELINE".equals(scope) ? "PDICT" : scope);
        }

        private String styleConstant(String style, int start) throws ServletAbortException
        {
            try
            {
                // Looked up by reflection at compile time; a field that exists but is not a static
                // int also ends in the error below.
                Field field = LocaleConstants.class.getField(style.trim());
                if (field.getType() == int.class && Modifier.isStatic(field.getModifiers()))
                {
                    return String.valueOf(field.getInt(null));
                }
            }
            catch (NoSuchFieldException | IllegalAccessException e)
            {
                // reported below
            }
            throw error(start, "unknown style: " + style);
        }

        private String encodingFunction(String encoding, int start) throws ServletAbortException
        {
            // Matched ignoring case; the result completes the method name, as in stringToHtml or
            // stringToJson.
            switch (encoding.toLowerCase(Locale.ENGLISH))
            {
                case "html":
                    return "Html";
                case "xml":
                    return "Xml";
                case "json":
                    return "Json";
                case "wml":
                    return "Wml";
                default:
                    throw error(start, "unknown encoding: " + encoding);
            }
        }

        /** the literal text of an attribute, or null if it is absent or an expression */
        private String literal(Map<String, Object> attrs, String name)
        {
            // A list of parts also gives null, so a text with embedded expressions never counts as
            // literal.
            Object attr = attrs.get(name);
            return attr instanceof Text ? ((Text) attr).text : null;
        }

        private Object required(Map<String, Object> attrs, String name, int start) throws ServletAbortException
        {
            // Only absence fails; an empty or bare attribute is present.
            Object attr = attrs.get(name);
            if (attr == null)
            {
                throw error(start, "attribute " + name + " is missing");
            }
            return attr;
        }

        private void requireOpen(String expected, String name, int start) throws ServletAbortException
        {
            // Checks only the innermost open element, not the whole stack.
            if (!expected.equals(open.peek()))
            {
                throw error(start, "<" + name + "> outside <" + expected + ">");
            }
        }

        /** Returns the kind of the innermost open loop, "isloop" or "isloop-legacy". */
        private String requireLoop(String name, int start) throws ServletAbortException
        {
            // ArrayDeque iterates from the last pushed element, so this finds the innermost loop
            // even while an isif or isobject inside it is open.
            for (String element : open)
            {
                if (element.startsWith("isloop"))
                {
                    return element;
                }
            }
            throw error(start, "<" + name + "> outside <isloop>");
        }

        /** Records the element at the given position as the current one, for runtime error messages. */
        private void element(int start)
        {
            // The text runs from '<' to the first '>' after it, at most 200 characters, e.g. start
            // 10 with '>' at 25 gives characters 10 to 25; with no '>' left, end is 0 and up to
            // 200 characters to the source end are taken.
            int end = Math.min(src.indexOf('>', start) + 1, start + 200);
            String content = src.substring(start, end > start ? end : Math.min(src.length(), start + 200));
            int line = lineOf(start);
            // Columns start at 1: with no earlier line break lastIndexOf gives -1, so offset 0 is
            // column 1; error uses the same rule.
            int column = start - src.lastIndexOf('\n', start - 1);
            code.append("getTemplateExecutionConfig().setCurrentElement(new ").append(TemplateElement.class.getName()).append("(")
                    .append(javaString(content)).append(", ").append(line).append(", ").append(column).append("));\n");
        }

        private void skipBlock(int start, String endTag) throws ServletAbortException
        {
            // The search starts at pos and ignores case; the message drops the slash of the end
            // tag.
            int end = indexOfIgnoreCase(endTag, pos);
            if (end < 0)
            {
                throw error(start, endTag.replace("/", "") + " is not closed");
            }
            pos = end + endTag.length();
        }

        private int indexOfIgnoreCase(String s, int from)
        {
            // Tries every start where s still fits and returns -1 when none matches, also when s
            // is longer than the rest of src.
            for (int i = from; i <= src.length() - s.length(); i++)
            {
                if (src.regionMatches(true, i, s, 0, s.length()))
                {
                    return i;
                }
            }
            return -1;
        }

        private void skipSpace()
        {
            while (pos < src.length() && Character.isWhitespace(src.charAt(pos)))
            {
                pos++;
            }
        }

        private void expect(char c, int start) throws ServletAbortException
        {
            if (pos >= src.length() || src.charAt(pos) != c)
            {
                throw error(start, "'" + c + "' expected");
            }
            pos++;
        }

        private void flushText()
        {
            if (text.length() > 0)
            {
                code.append("out.write(").append(javaString(text.toString())).append(");\n");
                text.setLength(0);
            }
        }

        private int lineOf(int offset)
        {
            // Counts the line breaks before offset, scanning from the start on every call.
            int line = 1;
            for (int i = 0; i < offset && i < src.length(); i++)
            {
                if (src.charAt(i) == '\n')
                {
                    line++;
                }
            }
            return line;
        }

        private ServletAbortException error(int offset, String message)
        {
            // Builds the exception without throwing it, so callers write "throw error(...)"; the
            // message names template, line and column of offset.
            int column = offset - src.lastIndexOf('\n', offset - 1);
            return new ServletAbortException("ISML syntax error in template " + templateName + ", line " + lineOf(offset) + ", column "
                    + column + ": " + message);
        }
    }

    /** A literal attribute value. */
    private static final class Text
    {
        /**
         * The literal value; a bare attribute stores its own name here.
         */
        final String text;

        Text(String text)
        {
            this.text = text;
        }
    }

    /** An attribute value that is a single script expression. */
    private static final class Expr
    {
        /**
         * The expression text without "${" and the closing brace.
         */
        final String script;

        Expr(String script)
        {
            this.script = script;
        }
    }

    /**
     * Writes a string as a Java string literal; characters outside printable ASCII are written as
     * unicode escapes, so the literal is safe in any part of the JSP.
     */
    static String javaString(String s)
    {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        sb.append('"');
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20 || c > 0x7e || c == '%' || c == '<' || c == '>')
                    {
                        sb.append(String.format("\\u%04x", (int) c));
                    }
                    else
                    {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }
}
