package com.dralelor.beehive.core.internal.pagemarker;

/**
 * The PageMarkerEvent is used in conjunction with the PageMarker system to facilitate
 * marking up some system event or state (e.g., slot rendering) in the HTML of a page
 * as transmitted to the browser.
 */
public class SlotPageMarkerEvent extends ISMLPageMarkerContext {

    private String id;
    private String context;
    /**
     * Null until setSlotContextID is called; the slot marker then leaves out the dwContextID
     * attribute.
     */
    private String contextID = null;

    /**
     * The SLOT type is fixed here, so registrations matching slot contexts receive these events.
     */
    public SlotPageMarkerEvent( String id, String context ) {
        super( ISMLPageMarkerContext.Type.SLOT );
        this.id = id;
        this.context = context;
    }

    public String getSlotID() {
        return id;
    }

    public String getContext() {
        return context;
    }

    public String getSlotContextID() {
        return contextID;
    }

    public void setSlotContextID( String contextID ) {
        this.contextID = contextID;
    }
}
