package com.dralelor.beehive.core.internal.template;

import java.io.File;
import java.io.Writer;

public interface TemplateCompiler {

	/**
	 * DISABLE_SSS equals ALLOW_ALL with the top bit of the low byte cleared.
	 */
	public static final int ALLOW_ALL = 0x000000FF;
	public static final int DISABLE_SSS = 0x0000007F;

    /**
     * Compiles the specified <code>template</code>. Any errors will be written
     * to the specified <code>writer</code> and an exception can be
     * thrown by this method, too.
     *
     * @param sssMode  The compile mode, e.g. {@link #ALLOW_ALL} or {@link #DISABLE_SSS}.
     * @param writer   The writer target for errors.
     * @param template The template to compile.
     * @throws Exception If the specified <code>template</code> couldn't be
     *                   compiled successfully.
     */
    void compileTemplate(int sssMode, Writer writer, File template) throws Exception;
}
