/*
 * Resolves one object path step by calling a stored no-argument method on the context's current
 * object, and stores the return value as the new current object. When the call fails, resolution
 * goes to an alternate lookup if one was given; otherwise the failure is logged and the current
 * object becomes null.
 */
package com.dralelor.beehive.core.internal.objectpath;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// Perform a lookupObject using the java reflection API
public class StaticReflectionLookup extends LookupMethod {
    
    private final Method method;
    private final LookupMethod alternate; // invoked when the lookupObject fails 

    public StaticReflectionLookup( Method method, LookupMethod alternate ) {
        this.method    = method;
        this.alternate = alternate;
    }

    public Method getMethod() {
        return method;
    }

    @Override
    public LookupContext lookupObject( LookupContext context, ObjectPath path ) {

        if ( path == null )
            return context;

        // A null current object is passed straight to invoke, which only succeeds when the stored
        // method is static.
        Object current = context.getCurrent();
        Object result  = null;

        // check object access control
        if ( current != null )
            LookupAccessControl.checkMethod( current, method, path );

        // The access check above runs outside this try, so anything it throws bypasses the
        // alternate.
        try {
            result = method.invoke( current, (Object[])null );
        } catch ( Exception exp ) {
            // The alternate receives the unchanged context, so it starts from the same current
            // object.
            if ( alternate != null ) {
                return alternate.lookupObject( context, path );
            } else if ( exp instanceof InvocationTargetException ){
                Logger.log( LogScope.ERROR, "core", this, "core.ObjectPathLookupError", exp, context.getRoot().getClass().getName() );
            } else {
                Logger.log( LogScope.ERROR, "core", this, "core.Exception", exp );
            }
        }

        context.setCurrent( result );
        return context;
    }
}
