/*
 * Writes an HTML comment that describes a locally included or decorating template, built from the
 * template identifier of a LocalIncludePageMarkerEvent, and then ends the line. Other contexts, or
 * an event without an identifier, write nothing.
 */
package com.dralelor.beehive.core.internal.pagemarker;

import com.dralelor.beehive.core.capi.template.TemplateIdentifier;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * Concrete implementation of {@link PageMarker}.
 * 
 */
public class LocalIncludePageMarker 
	implements PageMarker {
	
	public LocalIncludePageMarker() {
		// Empty.
	}

	public void mark( 
					final PageMarkerContext context, 
					final Writer wrt )
		throws IOException {
    	
		if( !( context instanceof LocalIncludePageMarkerEvent ) ) {
			return;
		}
		
		final LocalIncludePageMarkerEvent includeEvent = (LocalIncludePageMarkerEvent) context;
		
		final TemplateIdentifier tid = includeEvent.getTemplateIdentifier();
		
		if( tid == null ) {
			return;
		}
		
		wrt.append( "<!-- dwMarker=\"" ); //$NON-NLS-1$
		// DECORATE is labelled decorator, and every other type, such as LOCAL_INCLUDE, is labelled
		// linclude.
		wrt.append( ISMLPageMarkerContext.Type.DECORATE.equals( includeEvent.getType() ) ? "decorator" : "linclude" ); //$NON-NLS-1$ //$NON-NLS-2$
		wrt.append( "\" dwTemplateTitle=\"" ); //$NON-NLS-1$
		// The title reads /language/name.isml (source); for example, language en, name a and
		// source s give /en/a.isml (s).
		wrt.append( "/" ); //$NON-NLS-1$
		wrt.append( tid.getLanguage() );
		wrt.append( "/" ); //$NON-NLS-1$
		wrt.append( tid.getTemplateName() );
		wrt.append( ".isml (" ); //$NON-NLS-1$
		wrt.append( tid.getTemplateSource() );
		wrt.append( ")" ); //$NON-NLS-1$
		wrt.append( "\" dwTemplateURL=\"" ); //$NON-NLS-1$
		// The URL is a fixed local prefix followed by /c/source/t/language/name.isml, for example
		// /c/s/t/en/a.isml.
		wrt.append( "http://localhost:60606/target=" ); //$NON-NLS-1$
		wrt.append( "/c/" ); //$NON-NLS-1$
		wrt.append( tid.getTemplateSource() );
		wrt.append( "/t/" ); //$NON-NLS-1$
		wrt.append( tid.getLanguage() );
		wrt.append( "/" ); //$NON-NLS-1$
		wrt.append( tid.getTemplateName() );
		wrt.append( ".isml" ); //$NON-NLS-1$
		wrt.append( "\" " ); //$NON-NLS-1$
		wrt.append( "-->" ); //$NON-NLS-1$
		
		final PrintWriter pWriter = new PrintWriter( wrt );
		
		// The PrintWriter writes straight through to wrt and adds the platform line separator
		// after the comment.
		pWriter.println();
	}
}
