package com.dralelor.beehive.core.internal.pagemarker;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.domain.Domain;

import java.io.IOException;
import java.io.Writer;

/**
 * The PageMarkerMgr owns and manages all active page markers in the system. This manager is a singleton
 * service.
 */
public interface PageMarkerMgr extends Manager 
{
    public static final String REGISTRY_NAME = "PageMarkerMgr";

    public static final String VIEW_NONE = "none";
    public static final String VIEW_SEARCHHIT = "searchhit";
    public static final String VIEW_SETPRODUCT = "setproduct";
    public static final String VIEW_RECOMMENDATION = "recommendation";
    public static final String VIEW_DETAIL = "detail";

    /**
     * Adds a marker that fires only for event contexts its registration context matches;
     * registrations are never removed, so repeated calls accumulate.
     */
    public void register( PageMarker pageMarker, PageMarkerContext markerContext );

    /**
     * Writes the output of every matching registered marker, in registration order, to the given
     * writer.
     */
    public void mark( PageMarkerContext eventContext, Writer out ) throws IOException;

    boolean storefrontToolkitIsEnabled(Domain currentSite);
}
