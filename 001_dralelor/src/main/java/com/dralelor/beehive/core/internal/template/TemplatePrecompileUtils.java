package com.dralelor.beehive.core.internal.template;

import com.dralelor.beehive.core.capi.template.TemplateIdentifier;
import com.dralelor.beehive.core.internal.template.isml.ISMLtoJSPcompiler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The ISML template precompiler of the template manager: compiles the ISML source file of a
 * template to the JSP file the template manager dispatches to. The generated pages extend
 * {@link AbstractTemplate}; the language is described at {@link ISMLtoJSPcompiler}.
 */
public class TemplatePrecompileUtils
{
    private final UtilLogger logger;

    private final ISMLtoJSPcompiler compiler = new ISMLtoJSPcompiler(AbstractTemplate.class.getName());

    /**
     * @param logger receives debug and error messages of the compiler
     */
    public TemplatePrecompileUtils(UtilLogger logger)
    {
        this.logger = logger;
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
        try
        {
            jsp = compiler.compile(isml, templateIdentifier.getTemplateName());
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
        File tmp = new File(dir, jspFile.getName() + ".tmp");
        Files.write(tmp.toPath(), jsp.getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), jspFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        logger.logDebug("Compiled template " + source + " to " + jspFile);
    }
}
