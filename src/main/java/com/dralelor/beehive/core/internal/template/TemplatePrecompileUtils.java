package com.dralelor.beehive.core.internal.template;

import com.dralelor.beehive.core.capi.template.TemplateIdentifier;
import com.dralelor.beehive.core.internal.template.isml.ISMLtoJSPcompiler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BiFunction;

/**
 * The ISML template precompiler of the template manager: compiles the ISML source file of a
 * template to the JSP file the template manager dispatches to. The generated pages extend
 * {@link AbstractTemplate}; the language is described at {@link ISMLtoJSPcompiler}. A JSP file names in its first
 * line the source files of the templates included by name whose custom tag declarations it took over, so that a
 * change of one of them compiles it again.
 */
public class TemplatePrecompileUtils
{
    private final UtilLogger logger;

    private static final String INCLUDES_START = "<%-- ISML includes: ";

    private static final String INCLUDES_END = " --%>";

    private final ISMLtoJSPcompiler compiler = new ISMLtoJSPcompiler(AbstractTemplate.class.getName());

    private final BiFunction<TemplateIdentifier, String, File> includedSources;

    /**
     * @param logger receives debug and error messages of the compiler
     * @param includedSources gives the source file of a template that the given template includes by the given
     *            name, or null if there is none
     */
    public TemplatePrecompileUtils(UtilLogger logger, BiFunction<TemplateIdentifier, String, File> includedSources)
    {
        this.logger = logger;
        this.includedSources = includedSources;
    }

    /**
     * Compiles the ISML source file (UTF-8) of the template to its JSP file. The JSP file is
     * replaced as a whole, so a request never sees a half written page.
     *
     * @param templateIdentifier the template, with its source cartridge and language resolved
     * @throws ServletAbortException if the template has a syntax error
     * @throws IOException if the source cannot be read or the JSP cannot be written
     */
    public void compileISML(TemplateIdentifier templateIdentifier) throws ServletAbortException, IOException
    {
        File source = templateIdentifier.getTemplateSourceFile();
        File jspFile = templateIdentifier.getJspFile();
        String isml = new String(Files.readAllBytes(source.toPath()), StandardCharsets.UTF_8);
        String jsp;
        // Keeps first-seen order and drops repeats, so a source included twice is named once in
        // the header.
        Set<String> includes = new LinkedHashSet<String>();
        try
        {
            jsp = compiler.compile(isml, templateIdentifier.getTemplateName(), name -> {
                File file = includedSources.apply(templateIdentifier, name);
                // A name that resolves to no existing file goes back to the compiler as null and
                // is not recorded in the header.
                if (file == null || !file.isFile())
                {
                    return null;
                }
                includes.add(file.getAbsolutePath());
                try
                {
                    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                }
                catch (IOException e)
                {
                    // The lambda cannot throw a checked exception, so a read error is wrapped; not
                    // being a ServletAbortException, it is not logged by the handler below.
                    throw new UncheckedIOException(e);
                }
            });
        }
        catch (ServletAbortException e)
        {
            logger.logError("Template " + source + ": " + e.getMessage());
            throw e;
        }
        File dir = jspFile.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs())
        {
            throw new IOException("Cannot create directory " + dir);
        }
        if (!includes.isEmpty())
        {
            // The header shares the first line with the page, e.g. "<%-- ISML includes:
            // /t/a.isml|/t/b.isml --%>" directly followed by the JSP text, so no path may contain
            // "|" or " --%>".
            jsp = INCLUDES_START + String.join("|", includes) + INCLUDES_END + jsp;
        }
        // The temporary file sits in the target directory, so the move below stays on one file
        // system and can be atomic.
        File tmp = new File(dir, jspFile.getName() + ".tmp");
        Files.write(tmp.toPath(), jsp.getBytes(StandardCharsets.UTF_8));
        // Where the file system cannot move atomically this throws an IOException and the
        // temporary file stays behind.
        Files.move(tmp.toPath(), jspFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        logger.logDebug("Compiled template " + source + " to " + jspFile);
    }

    /**
     * Tells whether a template source file that the JSP file names in its first line is missing or newer than the
     * JSP file.
     *
     * @param jspFile the JSP file of a template
     * @return true if the JSP file must be compiled again for its includes
     * @throws IOException if the JSP file cannot be read
     */
    public boolean isIncludeChanged(File jspFile) throws IOException
    {
        String line;
        try (BufferedReader reader = Files.newBufferedReader(jspFile.toPath(), StandardCharsets.UTF_8))
        {
            line = reader.readLine();
        }
        if (line == null || !line.startsWith(INCLUDES_START) || line.indexOf(INCLUDES_END) < 0)
        {
            return false;
        }
        // The JSP was written after every include was read, so an include with an equal time
        // counts as unchanged.
        long compiled = jspFile.lastModified();
        // "|" is a regex metacharacter and must be escaped for split.
        for (String path : line.substring(INCLUDES_START.length(), line.indexOf(INCLUDES_END)).split("\\|"))
        {
            File include = new File(path);
            // A deleted include also forces a compile, which then drops it from the header.
            if (!include.isFile() || include.lastModified() > compiled)
            {
                return true;
            }
        }
        return false;
    }
}
