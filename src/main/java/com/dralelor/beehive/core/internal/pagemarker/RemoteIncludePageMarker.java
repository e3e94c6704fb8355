/*
 * Writes one microformat object for a marker event that carries a Marker, adding attributes only
 * for the values the marker has. Any other context type, or an event without a marker, writes
 * nothing.
 */
package com.dralelor.beehive.core.internal.pagemarker;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes microformat markup for marker events of remote includes.
 */
public class RemoteIncludePageMarker implements PageMarker 
{

    public void mark( PageMarkerContext context, Writer writer) throws IOException 
    {

        if ( !( context instanceof MarkerPageMarkerEvent ) ) 
        {
            return;
        }

        MarkerPageMarkerEvent event = ( MarkerPageMarkerEvent )context;
        Marker marker = event.getMarker();
        if ( marker == null ) 
        {
            return;
        }

        MicroformatWriter formatter = new MicroformatWriter( writer );
        formatter.openArbitraryObject( marker.getType() );

        // Each title is written only together with its URL, so a title with no URL is dropped.
        if ( marker.getPipelineURL() != null ) 
        {
            formatter.writeAttribute( "PipelineTitle", true, marker.getPipelineTitle() );
            formatter.writeAttribute( "PipelineURL", true, marker.getPipelineURL() );
        }

        if ( marker.getTemplateURL() != null ) 
        {
            formatter.writeAttribute( "TemplateTitle", true, marker.getTemplateTitle() );
            formatter.writeAttribute( "TemplateURL", true, marker.getTemplateURL() );
        }

        if ( marker.getPagecacheExpires() != null ) 
        {
            formatter.writeAttribute( "PageCacheExpires", true, marker.getPagecacheExpires() );
        }

        // A processing time of zero is written; only negative values are left out.
        if ( marker.getProcessingTime() >= 0 ) 
        {
            formatter.writeAttribute( "PageProcessingTime", true, marker.getProcessingTime() );
        }

        // Ends the object opened above, so each call that gets this far writes one complete
        // object.
        formatter.closeObject();
    }
}
