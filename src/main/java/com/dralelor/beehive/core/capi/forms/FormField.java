package com.dralelor.beehive.core.capi.forms;

import com.dralelor.beehive.core.internal.forms.definition.FormFieldDefinition;

import java.util.Iterator;
import java.util.Map;

/**
 * Represents a leaf - that is not list not grouping - of a form. Fields can
 * have a value, a fix set of options and a visible representation. The label
 * element and name of a field is set via field definition.
 */
public interface FormField
    extends FormElement
{
    /**
     * Get the value as set into the html resp. as set by the client browser
     * when the form was submitted.
     */
    String getHtmlValue();

    /**
     * Set the html value, e.g. for filling the form prior to display it.
     */
    void setHtmlValue( String htmlValue );

    /**
     * Get the form value with its desired Java type. If this is a boolean
     * field the {@link #isChecked()} method must be used to get the proper value.
     */
    Object getValue();

    /**
     * Return the static options available for this form field - including empty
     * options if such have been defined.
     * Use this method with cautions. Note: Because some implementations
     * for this list might obtain/merge all options from a backend
     * system it's actually a better practice to
     * use {@link #getValue()} to obtain the current value resp. selected
     * option from a field.
     */
    FormFieldOptions getOptions();

    /**
     * Get selected field option of this field. Note: Because some implementations
     * for this list might obtain/merge all options from a backend
     * system it's actually a better practice to
     * use {@link #getValue()} to obtain the current value resp. selected
     * option from a field.
     * @return selected option or <code>null</code> if no option is selected
     */
    FormFieldOption getSelectedOption();

    /**
     * Get the selected option of a select box form field.
     * Note: Because some implementations for this list might
     * obtain/merge all options from a backend system it's actually a better
     * practice to use {@link #getValue()} to obtain the current
     * value resp. selected option from a field.
     *
     * @return selected object or <code>null</code> if no object is selected
     */
    Object getSelectedOptionObject();

    /**
     * Set the field value with its desired Java type. If the <tt>eager</tt>
     * flag is set then the value will not only be set into the field, but also
     * copied directly to the client html form. This will make subsequent calls
     * to to {@link #getHtmlValue()} return this value.
     */
    void setValue( Object value, boolean eager );

    /**
     * Set the field value with its desired Java type.
     */
    void setValue( Object value );

    /**
     * Is field / field option checked. Only for radio and checkbox fields this
     * will reflect reality on the client side. For other fields this will return
     * <code>false</code>.
     */
    boolean isChecked();

    /**
     * Is field option selected. Only for select fields and dynamic inputs this
     * will return the actually selected option, for other fields this will
     * return <code>false</code>.
     */
    boolean isSelected();

    /**
     * Get the error associated with the field in case the form/a field was
     * invalidated or <code>null</code> if field has no error.
     */
    String getError();

    /**
     * Is field mandatory.
     */
    boolean isMandatory();

    /**
     * Get the description of the field.
     */
    String getDescription();

    /**
     * Get the label of the field.
     */
    String getLabel();

    /**
     * <p>
     * Sets a (possibly dynamic) list of options and optionally sets the select
     * option iff the start and count parameters are set to a valid value.
     * </p>
     *
     * <p>In order to maintain the correct option marked as selected, the field
     * value and the list of options given to this method need to match.</p>
     *
     * @param optionValuesLabels a {@link Map} with object keys and String values
     *                           that represents optionValues as keys and their corresponding labels as values
     * @param start              the option index to be set as selected
     * @param count              the number of rows in case this form field represents
     *                           a list-box
     */
    void setOptions(
        Map optionValuesLabels,
        int start,
        int count );

    /**
     * <p>
     * Sets a (possibly dynamic) list of options and optionally sets the select
     * option iff the start and count parameters are set to a valid value.
     * </p>
     *
     * <p>In order to maintain the correct option marked as selected, the field
     * value and the list of options given to this method need to match.</p>
     *
     * @param optionValues an {@link Iterator} with object objects to represent
     *                     each Option value available for the field
     * @param start        the option index to be set as selected
     * @param count        the number of rows in case this form field represents
     *                     a list-box
     */
    void setOptions(
        Iterator optionValues,
        int start,
        int count );

    /**
     * Reserved for internal use
     */
    FormFieldDefinition getFieldDefinition();

}
