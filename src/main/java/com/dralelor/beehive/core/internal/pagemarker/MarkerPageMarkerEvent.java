/*
 * Pairs an ISML tag type, used for matching, with the Marker whose details the HTML page markers
 * write.
 */
package com.dralelor.beehive.core.internal.pagemarker;

/**
 * Extension of {@link ISMLPageMarkerContext}.
 * 
 */
public class MarkerPageMarkerEvent
	extends ISMLPageMarkerContext {
    
    private Marker marker;

    public MarkerPageMarkerEvent( final ISMLPageMarkerContext.Type type, final Marker marker ) {
        
        super( type );
        
        this.marker = marker;
    }
    
    public Marker getMarker() {
        return marker;
    }
}
