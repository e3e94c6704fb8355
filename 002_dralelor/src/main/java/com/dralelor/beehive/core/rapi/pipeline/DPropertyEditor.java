package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.common.DObject;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Names an editor class and holds an ordered list of parameters.
 */
public class DPropertyEditor extends DObject implements Serializable
{

    public void setEditorClass(String editorClass)
    {
        this.editorClass = editorClass;
    }

    public String getEditorClass()
    {
        return this.editorClass;
    }

    public void addToParameters(DPropertyEditorParameter value)
    {
        parameters.addElement(value);
    }

    public void removeFromParameters(DPropertyEditorParameter value)
    {
        // Removes only the first element that is equal to the value, matched with equals.
        parameters.removeElement(value);
    }

    public Enumeration getParameters()
    {
        // The enumeration reads the live Vector directly, so changing the list while iterating it
        // affects the iteration.
        return parameters.elements();
    }

    public int getParametersCount()
    {
        return parameters.size();
    }

    private String editorClass;
    public Vector parameters = new Vector();

}
