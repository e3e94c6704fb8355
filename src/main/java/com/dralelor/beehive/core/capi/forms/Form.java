package com.dralelor.beehive.core.capi.forms;

/**
 * Form group representing the outer eform.
 */
public interface Form
    extends FormGroup
{
    /**
     * Get the generated name/id of the secured key field within the html form.
     */
    String getSecureKeyHtmlName();

    /**
     * Get the generated value of the secured key field within the html form.
     */
    String getSecureKeyValue();
}
