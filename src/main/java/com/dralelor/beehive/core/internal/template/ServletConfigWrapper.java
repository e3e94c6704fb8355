/*
 * Overrides init parameters locally on top of a wrapped ServletConfig; all other calls go straight
 * to the delegate.
 */
package com.dralelor.beehive.core.internal.template;

import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

class ServletConfigWrapper implements ServletConfig
{
    private ServletConfig delegate;
    private HashMap initParameters;
    
    public ServletConfigWrapper(ServletConfig delegate)
    {
        this.delegate = delegate;
        this.initParameters = new HashMap();
    }
    
    public void setInitParameter(String name, String value)
    {
        this.initParameters.put(name, value);
    }
    
    @Override
    public String getInitParameter(String name)
    {
        String value = (String)this.initParameters.get(name);
        
        // A name missing locally, or stored with a null value, falls back to the wrapped config.
        if (value == null)
        {
            value = this.delegate.getInitParameter(name);
        }
        
        return value;
    }

    @Override
    public Enumeration getInitParameterNames()
    {
        // Only the delegate's names are listed, so a parameter added only through setInitParameter
        // does not appear here.
        return this.delegate.getInitParameterNames();
    }

    @Override
    public ServletContext getServletContext()
    {
        return this.delegate.getServletContext();
    }

    @Override
    public String getServletName()
    {
        return this.delegate.getServletName();
    }
}
