package com.dralelor.beehive.core.internal.forms.definition;

import com.dralelor.beehive.core.internal.forms.FormActionImpl;
import com.dralelor.beehive.core.internal.forms.FormElementImpl;
import com.dralelor.beehive.core.internal.forms.FormGroupImpl;

import org.w3c.dom.Element;

/**
 * Definition of a form action with label, description and valid-form-required
 * characteristic. Form actions are submit buttons that trigger an action
 * invocation in the form processing framework.
 * <p>
 */
public class FormActionDefinition extends FormElementDefinition
{
    private boolean validForm;
    private String label;
    private String description;

    /**
     * Creates a form action definition with the specified
     * parent group definition.
     *
     * @param groupDef the parent group definition.
     */
    public FormActionDefinition(FormGroupDefinition groupDef)
    {
        super(groupDef);
    }

    @Override
    public boolean loadFromDOM(Element domElement, StringBuilder log)
    {
        // The base class reads formid and binding first; if that fails, no action attributes are
        // read.
        if (!super.loadFromDOM(domElement, log))
        {
            return false;
        }

        // An absent valid-form attribute means the form must be valid; any present value other
        // than "true" (after trimming) turns the requirement off.
        validForm = true;
        if (domElement.hasAttribute("valid-form"))
        {
            validForm = domElement.getAttribute("valid-form").trim().equals("true");
        }

        // getAttribute returns an empty string, not null, when the attribute is absent, so label
        // and description are never null after loading.
        label = domElement.getAttribute("label");
        description = domElement.getAttribute("description");

        return true;
    }

    /**
     * Returns the required for form flag, that is <code>true</code>
     * if the action buttons is only visible if the form is valid;
     * otherwise <code>false</code>.
     */
    public boolean isValidFormRequired()
    {
        return validForm;
    }

    /**
     * Returns the fully qualified label id for this action,
     * for example <code>domid.key</code> to reference a
     * label 'key' in the resource bundle 'domid'.
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * Returns the fully qualified description id for this field,
     * for example <code>domid.key</code> to reference a
     * description 'key' in the resource bundle 'domid'.
     */
    public String getDescription()
    {
        return description;
    }

    @Override
    public FormElementImpl create(FormGroupImpl parent)
    {
        return new FormActionImpl(this, parent);
    }

}
