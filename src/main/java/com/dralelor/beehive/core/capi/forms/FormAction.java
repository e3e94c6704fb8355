package com.dralelor.beehive.core.capi.forms;

/**
 * Represents actions within forms (like the submit or the delete button). Also
 * provides an optional label and artibrary associated object. The
 * {@link #getLabel()} and {@link #getDescription()} methods values are taken
 * from the associated form action definition. If an associated object exists
 * clients can obtain it, e.g. in a submit handler, via
 * {@link #getObject()}.
 */
public interface FormAction
    extends FormElement
{
    /**
     * Get the visible label of the action.
     */
    String getLabel();

    /**
     * Get the visible tooltip of the action.
     */
    String getDescription();

    /**
     * Get the associated object.
     */
    Object getObject();

    /**
     * Was the action submitted (individually via button click or programmaticaly
     * via client-side scripting).
     */
    boolean isSubmitted();

    /**
     * If the form containing the action was submitted, was the action actually
     * the one triggering the submit. Difference to {@link #isSubmitted()}
     * comes in when a form has multiple actions (buttons) and only one of them
     * was actually clicked. In case the form was submitted programatically
     * (or by hitting enter) without clicking a button none will return true.
     */
    boolean isTriggered();

    /**
     * If the form was submitted, the x-coordinate of the click. Is only used
     * for buttons that where clicked. For image button this will position of
     * the click, for other buttons this will be the position of the click event.
     * If the button was programatically submitted or the form was submitted
     * without triggering any button, the x-coordinate will be 0.
     */
    int getX();

    /**
     * If the form was submitted, the y-coordinate of the click. Is only used
     * for buttons that where clicked. For image button this will position of
     * the click, for other buttons this will be the position of the click event.
     * If the button was programatically submitted or the form was submitted
     * without triggering any button, the y-coordinate will be 0.
     */
    int getY();
}
