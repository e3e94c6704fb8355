package com.dralelor.component.foundation.internal.bmextensions;

import com.dralelor.component.foundation.internal.bmextensions.binding.JAXFormExtension;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXValueInput;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Wraps a bound form extension together with its {@link ValueInput} elements.
 */
public class FormExtension
{
    private JAXFormExtension jaxFormExtension;

    private List<ValueInput> valueInputs = new ArrayList<ValueInput>();

    /**
     * Construct new form extension.
     *
     * @param jaxFormExtension the jax form extension
     */
    FormExtension(JAXFormExtension jaxFormExtension)
    {
        this.jaxFormExtension = jaxFormExtension;
        // preload valueInputs
        for (JAXValueInput jaxValueInput : this.jaxFormExtension.getValueinput())
        {
            valueInputs.add(new ValueInput(jaxValueInput));
        }
    }

    /**
     * Returns the id of this form extension.
     *
     * @return the value
     */
    public String getId()
    {
        return jaxFormExtension.getId();
    }
    /**
     * set value.
     *
     * @param id the value
     */
    public void setId(String id)
    {
        jaxFormExtension.setId(id);
    }

    /**
     * returns iterator over {@link ValueInput} elements for this container 
     *
     * @return iterator
     */
    public Iterator createValueInputsIterator()
    {
        // The iterator is over the internal list, so its remove() alters this extension's value
        // inputs.
        return valueInputs.iterator();
    }
}
