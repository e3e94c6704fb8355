/*
 * Holds what every form element definition shares: an id, an optional binding and a link to the
 * parent group definition. Subclasses call loadFromDOM first to read these from an XML element,
 * and create builds the runtime element under a given group.
 */
package com.dralelor.beehive.core.internal.forms.definition;

import com.dralelor.beehive.core.internal.forms.FormElementImpl;
import com.dralelor.beehive.core.internal.forms.FormGroupImpl;

import org.w3c.dom.Element;

/**
 * Abstract base class for form elements.
 * <p>
 */
public abstract class FormElementDefinition
{
    private String formId = null;
    private FormGroupDefinition parentDef;
    private String binding = null;

    /**
     * Creates a form element definition with the
     * specified parent group definition.
     *
     * @param groupDef the parent group definition.
     */
    public FormElementDefinition(FormGroupDefinition groupDef)
    {
        parentDef = groupDef;
    }

    /**
     * Reads 'formid' only while no id is set, so an id given earlier by setFormId is kept, such as
     * the file-derived name in FormDefinition or the attribute name from an attribute-def preset.
     */
    public boolean loadFromDOM(Element domElement, StringBuilder log)
    {
        if (formId == null)
        {
            formId = domElement.getAttribute("formid");

            if (formId == null)
            {
                log.append("Required attribute 'formid' is missing.\n");
                return false;
            }
        }

        // binding keeps any earlier value, for example one set by setBinding, unless the element
        // carries the attribute.
        if (domElement.hasAttribute("binding"))
        {
            binding = domElement.getAttribute("binding");
        }

        return true;
    }

    public FormGroupDefinition getParentDef()
    {
        return parentDef;
    }

    /**
     * Walks up the parent chain to its root and casts it to FormDefinition, returning null when
     * there is no parent; FormDefinition overrides this to return itself.
     */
    public FormDefinition getFormDef()
    {
        FormGroupDefinition def = parentDef;
        if (def != null)
        {
            while (def.getParentDef() != null)
            {
                def = def.getParentDef();
            }
        }
        return (FormDefinition)def;
    }

    public String getFormId()
    {
        return formId;
    }

    public void setFormId(String formId)
    {
        this.formId = formId;
    }

    public String getBinding()
    {
        return binding;
    }

    public void setBinding(String binding)
    {
        this.binding = binding;
    }

    /**
     * Creates a form element for this definition.
     *
     * @param parent the parent form group.
     */
    public abstract FormElementImpl create(FormGroupImpl parent);

}
