package com.dralelor.beehive.core.capi.forms;

import java.util.List;

/**
 * Base interface for eform item groups. These items include eform itself
 * as well as list items (which are included in a list of several) and simple
 * grouping elements.
 *
 * @see Form
 */
public interface FormGroup
    extends FormElement, List<FormElement>
{
    /**
     * Get the contained element by the element name occurring in the definition.
     * For forms or groups of multiple items, this is the form item name specified
     * in the form item definition. For lists, the name of the the contained list
     * item has to be specified.
     *
     * @param name name of the element - that is form item name
     *
     * @return   element contained 
     * @throws IndexOutOfBoundsException if the defined element does not exist.
     */
    FormElement get( String name );

    /**
     * Does the group contain an item for the given form definition item name.
     *
     * @param name form definition element name
     */
    boolean contains( String name );

    /**
     * Get the error the group was invalidated with. <code>null</code> if not
     * invalid. For the artificial top form "group" this will be the general
     * error of the form (same-named property of the Form object in the web
     * interface). Note: this will not return the errors of the child items.
     */
    String getError();

    /**
     * If the form containing the action was submitted, return the element
     * triggering the submit of the current form. It will find any
     * FormAction-s that were triggered even if they are inside a form definition item list which is nested
     * inside another form definition item list.
     * @return the triggering action or <code>null</code> if none of the
     *         actions did trigger the form nor if the form was not submitted
     *         at all.
     */
    FormAction getTriggeredAction();

    /**
     * <p>
     * If the form containing the action was submitted, return the element
     * submitting the current form. It will find any
     * FormAction-s that submitted a form even if they are inside a form definition item list which is nested
     * inside another form definition item list.
     * </p>
     *
     * <p>
     * The submitted action doesn't necessarily represent a triggered one
     * (see {@link #getTriggeredAction()}).  This could happen when a form was
     * submitted from client-side programmatically or simply triggered through
     * hitting 'enter' in an input field. Note that this might triggers client-side
     * form validation logic which potentially blocks server-side validation
     * processing. Also note that {@link FormAction#getX()} and
     * {@link FormAction#getY()} will always be <code>0</code> for
     * submitted-but-not-triggered actions.
     * </p>
     *
     * @return the submitting action or <code>null</code> if none of the
     *         actions did submit the form
     */
    FormAction getSubmittedAction();

    /**
     * Get the associated object.
     */
    Object getObject();
}
