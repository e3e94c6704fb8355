package com.dralelor.beehive.core.capi.forms;

/**
 * Represents one of the elements of a form. Elements (represented as classes
 * extending this interface) are fields, form parameter, actions etc.
 */
public interface FormElement
{
    /**
     * Get the form id. The form id is a developer assigned unique name
     * identifying the eform (and is set into the form when a create-form or
     * the corresponding tags are used).
     */
    String getFormId();

    /**
     * Get the generated name/id of the element within a html form.
     * The script developer will never have to do anything unique regarding
     * html names of form elements.
     *
     * @return generated html name of the element
     */
    String getHtmlName();

    /**
     * Get the <b>dynamic inner</b> html name of the form element. The inner
     * html name's are used to further individualize form elements when they're
     * dynamically created within repeating blocks.
     *
     * @return dynamic html name of the element or <code>null</code> if not
     *         within dynamic block (list handling).
     */
    String getDynamicHtmlName();

    /**
     * Get (static - no list) parent group of the element. If the element is top
     * level element (not within a form group) then this method will return
     * <code>null</code>.
     *
     * @return parent group of this element or <code>null</code>.
     */
    FormElement getParent();

    /**
     * Clears all values of this element.
     *
     * For groups all child element will have their values cleared.
     * For fields a default value will be set.
     * For actions this method clears the internal submitted/triggered flags
     * and their x/y submit coordinates.
     * For eform params their values are reset to null resp. their default
     * values (for parameter)
     * If the form element is within a dynamic/repeating section all instance
     * in that/those repeating sections will be removed.
     */
    void clear();

    /**
     * Invalidates this element.
     *
     * An error message needs to be associated (with this element).
     *
     * If an element is invalid the flow tags taking submitted forms as input
     * won't execute the handler script. In case where page state should be
     * preserved (e.g. when a form was submitted from an non-https page state
     * must be preserved) this will even cause the page to be redisplayed
     * (after the handler was not successfully executed).
     *
     * To get the invalidation message see the {@link FormField#getError()}
     * and {@link FormGroup#getError()} methods.
     */
    void invalidate();

    /**
     * Invalidates this element with the given message.
     *
     * @param message The invalidation message to use.
     */
    void invalidate(String message);

    /**
     * <p>
     * Is form element valid. Basically this method returns false if any of the
     * components of this element is invalid. The following scenarios will
     * invalidate a form element: mandatory but unfilled, value too long, value
     * with invalid chars, entering unexpected input into non-input fields,
     * failed custom validation (see FormField#validate, FormGroup#validate),
     * invalidated through FormGroup#invalidate/FormField#invalidate and others.
     * </p>
     *
     * <p>
     * If an element is invalid the flow tags taking submitted forms as input
     * won't execute the handler script. In case where page state should be
     * preserved (e.g. when a form was submitted from an non-https page state
     * must be preserved) this will even cause the page to be redisplayed
     * (after the handler was not successfully executed).
     * </p>
     *
     * <p>
     * To get the invalidation message see the {@link FormField#getError()}
     * and {@link FormGroup#getError()} methods.
     * </p>
     *
     * @return flag whether the form element is valid (<code>true</code>) or not
     * (<code>false</code>)
     */
    boolean isValid();
}
