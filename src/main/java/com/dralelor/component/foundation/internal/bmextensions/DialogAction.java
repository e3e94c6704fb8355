/*
 * Wraps a JAXB dialog action binding object and reads and writes its fields directly, so every
 * setter changes that bound object. Localized names are cached in a synchronized map keyed by
 * locale id. The key "default" corresponds to the binding's "x-default" language. Setters create
 * the exec and parameters elements when they are needed. clone builds a fresh binding object so
 * that the copy can be changed apart from the original.
 */
package com.dralelor.component.foundation.internal.bmextensions;

import com.dralelor.beehive.foundation.util.Sortable;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXDialogAction;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXExecPipeline;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXLocalizedString;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXMenuActionRef;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXParameter;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXParameters;
import com.dralelor.component.foundation.internal.bmextensions.binding.ObjectFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogAction implements PipelineAccessingElement, Sortable {

    /* localized names, registered by locale id (e.g. "en") */
    private final Map<String, String> nameCache = Collections.synchronizedMap(new HashMap<String, String>());
    
    // factory for the JAXB binding objects
    ObjectFactory objFactory = new ObjectFactory();
    
    /**
     * All accessors dereference this reference without a null check.
     */
    private final JAXDialogAction jaxDialogAction;
    
    public DialogAction(JAXDialogAction jaxDialogAction)
    {
        this.jaxDialogAction = jaxDialogAction;
    }
    
    public String getId()
    {
        return jaxDialogAction.getId();
    }
    
    public void setId(String id)
    {
        jaxDialogAction.setId(id);
    }

    public String getName()
    {
        return getName("default");
    }

    public String getName(String localeId)
    {
        // A cache hit returns at once. A miss triggers a scan of every name entry.
        String name = nameCache.get(localeId);
        if (name != null) {
           return name; 
        } 
                
        // The scan caches every entry under its own language and keeps the last entry that matches
        // case-insensitively. With entries x-default "Orders" and de "Orders DE", getName("DE")
        // returns "Orders DE". Because the cache lookup is case-sensitive and the value was stored
        // under "de", a later "DE" lookup scans again.
        for (JAXLocalizedString locString : jaxDialogAction.getName())
        {
            String lang = locString.getLang();
            String value = locString.getValue();
            if ("x-default".equalsIgnoreCase(lang))
            {
               lang = "default";                
            }
            nameCache.put(lang, value);
            if (lang.equalsIgnoreCase(localeId))
            { 
               name = value; 
            }
        }
        // Null when no entry matches the locale.
        return name;
    }

    public void setName(String name)
    {
        setName(name, "default");
    }

    public void setName(String name, String localeId)
    {
        // Only the binding uses "x-default". The cache is keyed by the localeId exactly as passed
        // in.
        String lang = localeId;
        if ("default".equalsIgnoreCase(localeId))
        {
            lang = "x-default";
        }
        
        JAXLocalizedString jaxLocalizedString = objFactory.createJAXLocalizedString();
        jaxLocalizedString.setLang(lang);
        jaxLocalizedString.setValue(name);

        // Appends rather than replaces, so the binding can hold several entries for one language.
        // The cache still returns the new value.
        jaxDialogAction.getName().add(jaxLocalizedString);
        
        // add the name to the cache
        nameCache.put(localeId, name);
    }

    public String getCssClass()
    {
        return jaxDialogAction.getClazz();
    }

    public void setCssClass(String cssClass)
    {
        jaxDialogAction.setClazz(cssClass);
    }

    public String getXpId()
    {
        return jaxDialogAction.getXpRef();
    }
    
    public void setXpId(String xpId)
    {
        jaxDialogAction.setXpRef(xpId);
    }
    
    @Override
    public String getPipeLine()
    {
            // Null when the binding has no exec element.
            JAXExecPipeline execPipeline = jaxDialogAction.getExec();
            if (execPipeline != null)
            {
                return execPipeline.getPipeline();
            }
            else
            {
                return null;
            }
        
    }

    @Override
    public void setPipeLine(String pipeLine)
    {
        // Creates the exec element on first use, so that this setter and setStartNode also work on
        // a binding that has none.
        JAXExecPipeline execPipeline = jaxDialogAction.getExec();
        if (execPipeline == null)
        {
            execPipeline = objFactory.createJAXExecPipeline();            
            jaxDialogAction.setExec(execPipeline);
        }
        execPipeline.setPipeline(pipeLine);
        
    }
    
    @Override
    public String getStartNode()
    {
            JAXExecPipeline execPipeline = jaxDialogAction.getExec();
            if (execPipeline != null)
            {
                return execPipeline.getNode();
            }
            else
            {
                return null;
            }

    }

    @Override
    public void setStartNode(String startNode)
    {
        JAXExecPipeline execPipeline = jaxDialogAction.getExec();
        if (execPipeline == null)
        {
            execPipeline = objFactory.createJAXExecPipeline();            
            jaxDialogAction.setExec(execPipeline);
        }
        execPipeline.setNode(startNode);
    }

    @Override
    public List<JAXParameter> getParameters()
    {
        // Returns the live binding list when a parameters element exists. Otherwise it returns a
        // new empty list, and additions to that list are not kept.
        JAXParameters parameters = jaxDialogAction.getParameters();
        if (parameters != null)
        {
            return parameters.getParameter();
        }
        else
        {
            return new ArrayList<JAXParameter>();
        }
    }

    @Override
    public void setParameters(List<JAXParameter> parameters)
    {
        // The given list replaces any parameters already bound.
        JAXParameters params = objFactory.createJAXParameters();
        
        // The previous parameters element is replaced before copying, so any list bound earlier is
        // dropped.
        jaxDialogAction.setParameters(params);
        params.getParameter().addAll(parameters);
    }

    /**
     * @return the position of the Dialog Action in a menu item.
     */
    @Override
    public double getPosition()
    {
        // Converts the binding position to int and then to double, for example 3 becomes 3.0.
        return new Integer(jaxDialogAction.getPosition().intValue()).doubleValue();
    }
    
    /**
     * @return the position of the Dialog Action in a menu item.
     */
    @Override
    public Double getPositionObj()
    {
        return new Double(new Integer(jaxDialogAction.getPosition().intValue()).doubleValue());
    }    

    /**
     * The position is not changeable; this method has no effect.
     */
    @Override
    public void setPosition(Double position)
    {
    }

    @Override
    public boolean isExtern()
    {
        return jaxDialogAction.isExtern();
    }
    
    @Override
    public void setExtern(boolean extern)
    {
        jaxDialogAction.setExtern(extern);
    }
    

    public List<JAXMenuActionRef> getMenuActionRefs()
    {
        // Returns null when the element is absent, unlike getParameters, which returns an empty
        // list.
        if(jaxDialogAction.getMenuactions() == null)
            return null;
        return jaxDialogAction.getMenuactions().getMenuactionRef();
    }
    

    @Override
    public String toString()
    {
        // Calls getName, which can fill the name cache as a side effect.
        return "DA(" + hashCode() + "): id='" + getId() + "', " + "name='" + getName() + "', " + "xpId='" + this.getXpId() + "', " + "pipeLine='" + getPipeLine() + "', " + "startNode='" + this.getStartNode() + ", "
        + "position=" + getPosition() + "', " + "cssClass='" + getCssClass() + "', " + "extern=" + isExtern() + ", " + "parameters=(" + getParameters() + ")";
    }
    
    /*
     * clone the dialog action, copying all relevant fields into the new one
     */
    @Override
    public Object clone()
    {
        JAXDialogAction newJaxDialogAction = objFactory.createJAXDialogAction();
        //set the copyable propteries
        newJaxDialogAction.setId(jaxDialogAction.getId());
        newJaxDialogAction.setPosition(jaxDialogAction.getPosition());
        newJaxDialogAction.setXpRef(jaxDialogAction.getXpRef());
        newJaxDialogAction.setClazz(jaxDialogAction.getClazz());
        newJaxDialogAction.setExtern(jaxDialogAction.isExtern());
              
        //if exec is present, set the startnode and pipeline
        if (jaxDialogAction.getExec() != null)
        {
            // Gives the copy its own exec element, so setPipeLine on the clone leaves the original
            // alone.
            JAXExecPipeline execPipeline = objFactory.createJAXExecPipeline();
            execPipeline.setPipeline(getPipeLine());
            execPipeline.setNode(getStartNode());
            newJaxDialogAction.setExec(execPipeline);
        }
        
        //copy the localized names
        newJaxDialogAction.getName().addAll(jaxDialogAction.getName());
        //copy the parameters into a new parameter list
        newJaxDialogAction.setParameters(objFactory.createJAXParameters());
        // The copy always gets a parameters element, even an empty one. The same parameter objects
        // are added to it, not copies of them.
        newJaxDialogAction.getParameters().getParameter().addAll(getParameters());
        //copy the menu action refs
        newJaxDialogAction.setMenuactions(objFactory.createJAXMenuActions());
        // The copy always gets a menuactions element, so its getMenuActionRefs returns an empty
        // list where the original returned null.
        List<JAXMenuActionRef> menuActionRefs = getMenuActionRefs();
        if (menuActionRefs != null)
        {
            newJaxDialogAction.getMenuactions().getMenuactionRef().addAll(menuActionRefs);
        }
         
        
        // The copy starts with an empty name cache and fills it from the copied name entries.
        return new DialogAction(newJaxDialogAction);
    }

        
    @Override
    public String getUUID()
    {
        // The UUID is the dialog action id itself.
        return getId();
    }
    
    
}
