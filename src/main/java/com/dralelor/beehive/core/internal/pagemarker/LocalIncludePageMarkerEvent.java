/*
 * Pairs an ISML tag type with the identifier of the included template. LocalIncludePageMarker
 * reads both, and a null identifier makes it write nothing.
 */
package com.dralelor.beehive.core.internal.pagemarker;

import com.dralelor.beehive.core.capi.template.TemplateIdentifier;

/**
 * Extension of {@link ISMLPageMarkerContext}.
 * 
 */
public class LocalIncludePageMarkerEvent
	extends ISMLPageMarkerContext {
    
    private TemplateIdentifier tid;

    public LocalIncludePageMarkerEvent( final ISMLPageMarkerContext.Type type, 
        final TemplateIdentifier tid ) {
        
        super( type );
        
        this.tid = tid;
    }

    public TemplateIdentifier getTemplateIdentifier() {
        return tid;
    }
}
