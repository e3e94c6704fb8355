/*
 * Releases the lock of the session bound to the current request, logging a debug message first. It
 * does nothing when there is no current request or the request has no session.
 */
package com.dralelor.beehive.core.pipelet.request;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.Session;

/**
 * 
 * Releases the session lock of the current session, if there is one.
 * 
 */
public class ReleaseSessionLock extends Pipelet
{
    /** 
     * Entry point of pipelet. 
     */
    @Override
    public int execute( PipelineDictionary dict )
    {
        Request currentRequest = Request.getCurrent();
        if( currentRequest != null )
        {
            Session currentSession = currentRequest.getSession();
            
            if( currentSession != null )
            {
                Logger.log( LogScope.DEBUG, "core", this, "ISH-CORE-3506" );
                currentSession.releaseSessionLock();
            }
        }
        
        // Returns the next exit on every path, so a missing request or session never sends the
        // pipeline to an error branch.
        return PIPELET_NEXT;
    }
}
