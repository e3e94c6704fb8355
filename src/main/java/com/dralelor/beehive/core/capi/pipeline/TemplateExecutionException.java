package com.dralelor.beehive.core.capi.pipeline;

/**
 *  This exception may be thrown if the Rendering Engine encounters a problem while creating
 *  markup from a template.
 *
 */
public class TemplateExecutionException extends PipelineExecutionException
{
    /**
	 * Generated for Serialization
	 */
	private static final long serialVersionUID = 6414859329316801638L;
	
	/**
	 * Holds the template where the failure happened; it may be null.
	 */
	private final String template;

    /**
     * @param template
     */
    public TemplateExecutionException(final String template)
    {
        // No message is given, so getMessage returns null and only getTemplate identifies the
        // failure.
        super();
        this.template = template;
    }
    
    /**
     * Return the template identifier where the error occurred.
     * 
     * @return String 
     */
    public String getTemplate()
    {
        return this.template;
    }
    
}
