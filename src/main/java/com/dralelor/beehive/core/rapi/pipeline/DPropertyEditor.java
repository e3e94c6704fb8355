/*
 * Holds an editor class name and an ordered list of DPropertyEditorParameter entries kept in a
 * Vector, whose methods are synchronized.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.common.DObject;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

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
        // Vector.removeElement drops only the first element equal to value and does nothing if
        // none matches.
        parameters.removeElement(value);
    }

    public java.util.List<DPropertyEditorParameter> getParameters()
    {
        // The live Vector itself is returned, so changing it while iterating affects the
        // iteration.
        return parameters;
    }

    public int getParametersCount()
    {
        return parameters.size();
    }

    private String editorClass;
    public Vector parameters = new Vector();

}
