package com.dralelor.beehive.core.capi.forms;

/**
 * Represents one of the visible/selectable options of a field.
 * <p>
 * For selection fields (select like drop down or radio button) this will be
 * the equivalent of the select option elements. Through the Web Interface
 * an instance of this element can be obtained from the currently selected
 * option of such a field ({@link FormField#getSelectedOption()}).
 * The {@link #isSelected()} and {@link #isChecked()} methods can be used to
 * test if this option is the currently selected option. But use this carefully
 * as this might involve re-calculation of selected/checked using a remote
 * system an expensive operation.
 * </p>
 * <p>
 * For boolean input elements (checkbox, radio button, combo) a call to the
 * {@link #isChecked()} method <b>on the field</b> yields whether the field is
 * currently checked on the client side. If that field has an option the
 * {@link #isSelected()} and {@link #isChecked()} methods can be used to
 * test if this option is the currently selected option. But use this carefully
 * as this might involve re-calculation of selected/checked using a remote
 * system an expensive operation.
 * </p>
 */
public interface FormFieldOption
{
    /**
     * Get the parent form field of the field option.
     */
    FormField getParent();

    /**
     * Get the object reprenting the option value when the option was extracted
     * from a query or similar mechanism.
     */
    Object getObject();

    /**
     * Get the option id
     */
    String getOptionId();

    /**
     * Get the options html value. This will be the value that is a submit with
     * the form for single value selection fields. For multiple value selection
     * fields this will just be a template.
     */
    String getHtmlValue();

    /**
     * Get the label of the field option. In most cases this will be the
     * value that is visible for the option when the option is displayed in a
     * client browser.
     */
    String getLabel();

    /**
     * Get the java value of the field option. It is a conversion of the htmlValue.
     */
    Object getValue();

    /**
     * Set the label of the field option.
     */
    void setLabel( String label );

    /**
     * Is the field option the currently selected option within a select field/
     * item within a list. This information is derived from additional hidden
     * fields present within the client side form.
     */
    boolean isSelected();

    /**
     * Is the field option checked. This is only applicable for radio button
     * and check box fields. For those fields this information is communicated
     * through the form and not separating fields.
     */
    boolean isChecked();
}
