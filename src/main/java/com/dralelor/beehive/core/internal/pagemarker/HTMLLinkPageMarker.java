/*
 * Writes an HTML comment marking a link for a MarkerPageMarkerEvent that has a marker, adding the
 * pipeline title and URL when the URL is set. Other contexts, or a null marker, write nothing.
 */
package com.dralelor.beehive.core.internal.pagemarker;

import java.io.IOException;
import java.io.Writer;

public class HTMLLinkPageMarker 
	implements PageMarker {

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
		
		// The label is fixed as link; the marker's own type value is not consulted.
		wrt.append( "<!-- dwMarker=\"link\" " ); //$NON-NLS-1$

		if( marker.getPipelineURL() != null ) {
			wrt.append( "dwPipelineTitle=\"" ); //$NON-NLS-1$
			wrt.append( marker.getPipelineTitle() );
			wrt.append( "\" dwPipelineURL=\"" ); //$NON-NLS-1$
			wrt.append( marker.getPipelineURL() );
			wrt.append( "\" " ); //$NON-NLS-1$
		}
		
		wrt.append( "-->" ); //$NON-NLS-1$
	}
}
