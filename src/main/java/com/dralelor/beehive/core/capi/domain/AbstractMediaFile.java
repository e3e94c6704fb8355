/*
 * Base for MediaFile implementations. It holds the alt text, title and view type, plus an optional
 * Domain that subclasses may set. The location path defaults to an empty string, and the domain
 * name is empty while no domain is set.
 */
package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.request.Request;

public abstract class AbstractMediaFile implements MediaFile
{

    private String alt;
    private String title;
    private String viewType;
    
    protected Domain domain = null;

    public String getAlt()
    {
        return this.alt;
    }

    public String getTitle()
    {
        return this.title;
    }

    public String getViewType()
    {
        return this.viewType;
    }

    public void setAlt(String alt)
    {
        this.alt = alt;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setViewType(String viewType)
    {
        this.viewType = viewType;
    }
    
    public String getLocationPath()
    {
        return "";
    }

    public String getDomainName()
    {
        if (domain != null) 
        {
            return domain.getDomainName();
        }
        return "";
    }
    
    /**
     * Throws IllegalStateException instead of returning null when the calling thread has no
     * current request, so subclasses can use the result directly.
     */
    protected static Request getRequest()
    {
        Request req = Request.getCurrent();
        if(req == null)
        {
            throw new IllegalStateException("No request is associated with the calling thread");
        }
        return req;
    }
}
