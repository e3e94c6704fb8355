/*
 * Resolves one object-path step by looking up the step's name as a script variable in the scope of
 * the current template. The context is changed in place and returned; a current object that is not
 * an AbstractTemplate, or a failed lookup, leaves null as the new current object.
 */
package com.dralelor.beehive.core.internal.template;

import com.dralelor.beehive.core.internal.objectpath.LookupContext;
import com.dralelor.beehive.core.internal.objectpath.LookupMethod;
import com.dralelor.beehive.core.internal.objectpath.ObjectPath;
import com.dralelor.core.script.capi.EvalScope;

public class PageVariableLookup extends LookupMethod
{
    @Override
    public LookupContext lookupObject(LookupContext context, ObjectPath path)
    {
        // A null path leaves nothing to resolve, so the context comes back unchanged.
        if (path == null)
        {
            return context;
        }
        
        String name = path.getName();
        Object current = context.getCurrent();

        Object result = null;
        
        if (current instanceof AbstractTemplate)
        {            
            AbstractTemplate template = (AbstractTemplate)current;
            
            try
            {
                EvalScope scope = AbstractTemplate.getTemplateExecutionConfig().getScriptScope(template);
                result = scope.get(name);  
            }
            catch (Exception e)
            {
            	// a variable that can't be resolved yields null
            }
        }
        
        context.setCurrent(result);
        return context;
    }
}
