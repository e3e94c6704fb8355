package com.dralelor.beehive.core.internal.objectpath;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;

// Handle lookups of named items stored on the session
public class SessionDictionaryLookup extends LookupMethod {

    /**
     * Resolves the path name as a key in the current session's custom map and stores the value,
     * possibly null, as the new current object. A null path leaves the context untouched.
     */
    @Override
    public LookupContext lookupObject( LookupContext context, ObjectPath path) {

        if ( path == null )
            return context;

        Session    session = null;
        Object     result  = null;

        try {
            SessionMgr smgr = (SessionMgr)NamingMgr.getInstance().lookupManager("SessionMgr");
            session = smgr.getCurrentSession();
            if ( session == null ) {
                // no session holds the name, so this lookup yields null and the next one is tried
                context.setCurrent( null );
                return context;
            }
        } catch ( Exception exp ) {
            Logger.log( LogScope.ERROR, "core", this, "core.Exception", exp );
            return context;
        }
        
        String key = path.getName();

        result = session.getCustom().get( key );        
        context.setCurrent( result );
        
        return context;
    }
}
