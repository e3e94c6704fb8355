/*
 * Writes the page marker for a MarkerPageMarkerEvent. It first writes an object through
 * MicroformatWriter that carries the marker's type and whichever details are set. When a template
 * URL exists, it then appends an HTML comment with the template data. Other contexts, or an event
 * with a null marker, produce no output.
 */
package com.dralelor.beehive.core.internal.pagemarker;

import java.io.IOException;
import java.io.Writer;

/**
 * {@link PageMarker} that writes the marker information of a page.
 * 
 */
public class HTMLBodyPageMarker 
	implements PageMarker {
	
	public HTMLBodyPageMarker() {
	}

	public void mark( 
					final PageMarkerContext context, 
					final Writer wrt )
		throws IOException {
    	
		if( !( context instanceof MarkerPageMarkerEvent ) ) {
			return;
		}
		
		final MarkerPageMarkerEvent markerEvent = (MarkerPageMarkerEvent) context;
		
		final Marker marker = markerEvent.getMarker();
		
		if( marker == null ) {
			return;
		}
		
		final MicroformatWriter writer = new MicroformatWriter( wrt );
			
		writer.openArbitraryObject( marker.getType() );
		// Each title is written only when its URL is set, so a title whose URL is null is dropped.
		if( marker.getPipelineURL() != null ) {
			writer.writeAttribute( "PipelineTitle", true, marker.getPipelineTitle() ); //$NON-NLS-1$
			writer.writeAttribute( "PipelineURL", true, marker.getPipelineURL() ); //$NON-NLS-1$
		}
		if( marker.getTemplateURL() != null ) {
			writer.writeAttribute( "TemplateTitle", true, marker.getTemplateTitle() ); //$NON-NLS-1$
			writer.writeAttribute( "TemplateURL", true, marker.getTemplateURL() ); //$NON-NLS-1$
		}
		if( marker.getPagecacheExpires() != null ) {
			writer.writeAttribute( "PageCacheExpires", true, marker.getPagecacheExpires() ); //$NON-NLS-1$
		}
		// A negative time suppresses the attribute, while the default of zero is still written.
		if( marker.getProcessingTime() >= 0 ) {
			writer.writeAttribute( "PageProcessingTime", true, marker.getProcessingTime() ); //$NON-NLS-1$
		}
		writer.closeObject();
			
		// The template title and URL appear in the comment only when a pipeline URL is also set; a
		// marker with only a template URL yields just the bare page comment.
		if( marker.getTemplateURL() != null ) {
			wrt.append( "<!-- dwMarker=\"page\" " ); //$NON-NLS-1$
			if( marker.getPipelineURL() != null ) {
				wrt.append( "dwTemplateTitle=\"" ); //$NON-NLS-1$
				wrt.append( marker.getTemplateTitle() );
				wrt.append( "\" dwTemplateURL=\"" ); //$NON-NLS-1$
				wrt.append( marker.getTemplateURL() );
				wrt.append( "\" " ); //$NON-NLS-1$
			}
			wrt.append( "-->" ); //$NON-NLS-1$
		}
	}
}
