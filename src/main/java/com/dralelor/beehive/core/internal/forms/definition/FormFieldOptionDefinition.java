package com.dralelor.beehive.core.internal.forms.definition;

/**
 * An option definition of a form field. Form fields
 * with options are rendered for example as combo lists.
 * <p>
 */
public class FormFieldOptionDefinition
{
    /**
     * Holds one option of a field; the id, label and value are fixed once the option is created.
     */
    private String optionid;
    private String label;
    private Object value;

    /**
     * Creates an option definition with the specified unique id,
     * label and value.
     *
     * @param optionid the unique id of the option.
     * @param label    the label of the option.
     * @param value    the value of the option.
     */
    public FormFieldOptionDefinition(String optionid, String label, Object value)
    {
        this.optionid = optionid;
        this.label = label;
        this.value = value;
    }

    public String getOptionId()
    {
        return optionid;
    }

    public String getLabel()
    {
        return label;
    }

    public Object getValue()
    {
        return value;
    }
}
