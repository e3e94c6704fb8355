/*
 * Identifies an ISML tag kind for page marking. Two contexts match when the other one is also an
 * ISML context, subclasses included, with the same Type.
 */
package com.dralelor.beehive.core.internal.pagemarker;

/**
 * {@link PageMarkerContext} for ISML tags
 */
public class ISMLPageMarkerContext
	extends PageMarkerContext {
    
    public enum Type { 
        LINK, 
        FORM, 
        PAGE, 
        REMOTE_INCLUDE, 
        LOCAL_INCLUDE, 
        DECORATE, 
        SLOT,
        OBJECT;
    };

    private Type type;
    
    public ISMLPageMarkerContext( final Type type ) {
        this.type = type;
    }

    public boolean matches( final PageMarkerContext currentContext ) {
        
        // A null or non-ISML context fails the instanceof test and never matches.
        if ( currentContext instanceof ISMLPageMarkerContext == false )
            return false;
            
        final ISMLPageMarkerContext ismlContext = (ISMLPageMarkerContext)currentContext;
        
        return type.equals( ismlContext.type );
    }

    public Type getType() {
        return type;
    }
}
