package com.dralelor.beehive.core.internal.pagemarker;

import java.io.IOException;
import java.io.Writer;

public class SlotPageMarker implements PageMarker {

    public void mark( PageMarkerContext context, Writer writer) throws IOException {
        // when we want to mark slot context, we need to know the ID of the context object
        if ( !( context instanceof SlotPageMarkerEvent ) ) return;

        SlotPageMarkerEvent event = ( SlotPageMarkerEvent ) context;

        // Slot id and context go in unescaped, so a double quote or "-->" in either breaks the
        // comment markup.
        writer.append( "<!-- dwMarker=\"slot\" dwContentID=\"" );
        writer.append( event.getSlotID() );

        writer.append( "\" dwContext=\"");
        writer.append( event.getContext() );
        writer.append( "\"" );

        // dwContextID is written only when a context id was set, which is optional.
        if ( event.getSlotContextID() != null ) {
            writer.append( " dwContextID=\"" );
            writer.append( event.getSlotContextID() );
            writer.append( "\"" );
        }
        writer.append( "-->" );
    }
}
