package com.dralelor.beehive.core.capi.forms;

import java.util.Map;

/**
 * Provides access/contains all e-forms available for a customer. That is a
 * map of all forms for that customer. As this map is backed by the session
 * it survives operations on a single form as well as operations changing the
 * current eform (a non-https page will display a form without changing the
 * current eform).
 */
public interface Forms
    extends Map<String, Form>
{
    /**
     * Name of the session attribute holding the eform component.
     */
    String SESSION_FORMS = "dralelor.forms";

    /**
     * NAme of the pipeline dictionary object holding a map with all eforms.
     */
    String PDICT_CURRENT_FORMS = "CurrentForms";

    /**
     * Name of the pipeline dictionary object holding the currently triggered
     * form. In case no such form has been set, this object will be null.
     */
    String PDICT_TRIGGERED_FORM = "TriggeredForm";

    /**
     * Name of the pipeline dictionary object holding the currently triggered
     * action. In case no such action has been set, this object will be null.
     */
    String PDICT_TRIGGERED_ACTION = "TriggeredAction";
}
