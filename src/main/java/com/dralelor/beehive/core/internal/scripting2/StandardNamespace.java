package com.dralelor.beehive.core.internal.scripting2;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.RequestMgr;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.core.script.capi.adapter.API;
import com.dralelor.core.script.capi.adapter.AdapterFactory;

import dw.system.PipelineDictionary;

/**
 * This is the downcall namespace for the 
 * default scripting environment. 
 * 
 */
public class StandardNamespace extends API
{
    
    private final SessionMgr sessionMgr;
    private final RequestMgr requestMgr;

    private PipelineDictionary pdict;

    public StandardNamespace()
    {
        super();

        // Both managers are looked up once at construction and reused for every call.
        sessionMgr = (SessionMgr)NamingMgr.getInstance().lookupManager("SessionMgr");
        requestMgr = (RequestMgr)NamingMgr.getInstance().lookupManager("RequestMgr");
    }

    /**
     * Adjust the Pipeline dictionary in use
     */
    public StandardNamespace(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary pdict)
    {
        this();

        // the 'internal' object
        if (pdict != null)
        { 
            // the 'API' object ... note that the 
            // PipelineDictionary will be passed to the
            // downcall namespace as it 
            // is a registered API object.
            this.pdict = PipelineDictionary.Factory.wrap(pdict);
        }

    }

    public Object getRequest()
    {
        return AdapterFactory.toAPI( this.requestMgr.getRequest() );
    }

    public Object getResponse()
    {
        // Throws if there is no current request.
        return AdapterFactory.toAPI( this.requestMgr.getRequest().getServletResponse() );
    }
    
    public Object getSession()
    {
        return AdapterFactory.toAPI( this.sessionMgr.getCurrentSession() );
    }


	public Object getUser()
    {
		// Throws if there is no current session.
		return AdapterFactory.toAPI( this.sessionMgr.getCurrentSession().getUser() );
     }
    
     public Object getCustomer()
     {
		 return AdapterFactory.toAPI( this.sessionMgr.getCurrentSession().getCustomer() );
     }
	
	public PipelineDictionary getPdict() {
	    // API object already determined on construction
	    return this.pdict;
	}
	
	
    /**
     * Scripts return this value for the pipelet's next exit, and PIPELET_ERROR's for its error
     * exit.
     */
    public int getPIPELET_NEXT()
    {
        return 1;
    }
    
    public int getPIPELET_ERROR()
    {
        return 2;
    }

    
}
