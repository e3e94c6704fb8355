/*
 * Resolves one object-path step by reading the step's name from the custom attributes of the
 * request held by the current Template. The context is updated in place and returned; a current
 * object that is not a Template, or a template without a request, gives null as the new current
 * object.
 */
package com.dralelor.beehive.core.internal.template;

import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.internal.objectpath.LookupContext;
import com.dralelor.beehive.core.internal.objectpath.LookupMethod;
import com.dralelor.beehive.core.internal.objectpath.ObjectPath;

/**
 * Dynamic object hierarchy getter to look up custom request attributes from within a template/page.
 * 
 */
public class RequestAttributeLookup extends LookupMethod
{
    @Override
    public LookupContext lookupObject(LookupContext context, ObjectPath path)
    {
        // With no path, the context passes through untouched.
        if (path == null)
        {
            return context;
        }
        
        String name = path.getName();
        Object current = context.getCurrent();

        Object result = null;
        
        if (current instanceof Template)
        {            
            Template template = (Template)current;
            
            Request request = template.getRequest();
            if (request != null)
            {
                result = request.getCustom().get(name);                
            }
        }
        
        context.setCurrent(result);
        
        return context;
    }
}
