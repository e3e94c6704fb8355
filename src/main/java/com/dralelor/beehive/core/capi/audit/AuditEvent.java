package com.dralelor.beehive.core.capi.audit;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.orm.capi.audit.AuditPath;
import com.dralelor.beehive.orm.capi.audit.ClassNameResolver;

import java.util.Date;

/**
 * Represents the audit of a change made by a user in the Beehive system.
 *
 */
public class AuditEvent {

    /**
     * The unique identifier for the audit event. It is 0 unless given on construction.
     */
    private int eventID;

    /**
     * The action which was done.
     */
    private final AuditAction action;

    /**
     * The path to the location where the action occurred.
     */
    private final AuditPath auditPath;

    /**
     * The identifier for the user who made the change.
     */
    private final String userID;
    /**
     * The date-time stamp for when the event occured.
     */
    private Date timeStamp;

    /**
     * Additional details about the audit event.
     */
    private String detailContent;

    /**
     * Create a new audit event.
     *
     * @param userID The identifier for the user who created the audit trail.
     * @param action The action which was performed.
     * @param auditPath The path to the location where the action occurred.
     */
    public AuditEvent(String userID, AuditAction action, AuditPath auditPath) {
        // A new event has no stored identity yet, so it stays 0 until a stored row is read through
        // the other constructor; events still at 0 are equal to each other.
        this.eventID = 0;
        this.userID = userID;
        this.action = action;
        this.auditPath = auditPath;
    }

    /**
     * Create a new audit event from stored values, parsing the audit path from its parts.
     */
    public AuditEvent(int eventID, String userID, int actionID, int namespaceType, String namespaceID, int objectType,
                      String objectID, String objectPath, Date timeStamp) {
        this.eventID = eventID;
        this.userID = userID;
        // The action ID must be one that AuditAction.valueOf accepts, since the action is rebuilt
        // from its stored number.
        this.action = AuditAction.valueOf(actionID);
        this.timeStamp = timeStamp;

        // The path is rebuilt from its stored parts with the resolver from AuditMgr, so this
        // constructor needs that manager registered with NamingMgr.
        this.auditPath = AuditPath.parsePath(getClassNameResolver(), namespaceType, namespaceID, objectType, objectID,
                objectPath);
    }

    /**
     * Return the event id for this audit event.
     *
     * @return The integer value of the uniquely identified event. If this value has not been set, 0 is returned.
     */
    public int getEventID() {
        return this.eventID;
    }

    /**
     * Return the event id for this audit event.
     *
     * @return The string value of the uniquely identified event. If this value has not been set, "0" is returned.
     */
    public String getEventIDString() {
        return "" + this.eventID;
    }

    /**
     * The user who generated the audit event.
     *
     * @return The user id who created the audit.
     */
    public String getUserID() {
        return this.userID;
    }

    /**
     * The action which triggered this audited event.
     *
     * @return Returns the audit action type.
     */
    public AuditAction getAuditAction() {
        return this.action;
    }

    /**
     * The audit path for the event.
     */
    public AuditPath getAuditPath() {
        return this.auditPath;
    }
    
    /**
     * The date-time for when the audit event was generated.
     *
     * @return The time the audit was generated.
     */
    public Date getTimeStamp() {
        return this.timeStamp;
    }

    /**
     * The object type which triggered this audit event.
     * @return The object type which triggered the audit event.
     */
    public AuditObjectType getObjectType() {
        // Position 1 of the path is the audited object, and an empty path gives type 0, which is
        // the unknown object type.
        int detailType = this.auditPath.isEmpty() ? 0 : this.auditPath.getType(1);
        return AuditObjectType.getByID(detailType);
    }

    /**
     * The identifier for the object which was triggered.
     *
     * @return The identifier of the object.
     */
    public String getObjectID() {
        // An empty path gives an empty object ID here, never null.
        return !this.auditPath.isEmpty() ? this.auditPath.getAuditID(1) : "";
    }

    /**
     * The object type of the last element in the audit path.
     *
     * @return The detail object type.
     */
    public AuditObjectType getDetailType() {
        // Index -1 picks the last path element, the detail object, which can be the same element
        // as the object when the path is short.
        int detailType = this.auditPath.isEmpty() ? 0 : this.auditPath.getType(-1);
        return AuditObjectType.getByID(detailType);
    }

    /**
     * The identifier for the detail object type of an audit object.
     *
     * @return The identifier on which was acted.
     */
    public String getDetailID() {
        return !this.auditPath.isEmpty() ? this.auditPath.getAuditID(-1) : "";
    }

    /**
     * The details based on the detail object type.
     *
     * @return The details on what exactly changed.
     */
    public String getDetailContent() {
        return getDetailContent(true);
    }

    /**
     * The details based on the detail object type, loaded through the audit manager if not yet present.
     *
     * @param pretty true if the content should be pretty-printed.
     *
     * @return The details on what exactly changed.
     */
    public String getDetailContent(boolean pretty) {
        // Content loads lazily once and is cached; the pretty flag of the first load decides the
        // format kept, so later calls with the other flag get the cached form.
        if (null == this.detailContent) {
            AuditMgr auditMgr = (AuditMgr)NamingMgr.getInstance().lookupManager("AuditMgr");
            // An event built without an ID looks up event 0 here unless content was set first.
            this.detailContent = auditMgr.getDetailContentByID(this.eventID, pretty);
        }
        return this.detailContent;
    }

    /**
     * The details based on the detail object type.
     *
     * @param detailContent The details of the object type.
     */
    public void setDetailContent(String detailContent) {
        this.detailContent = detailContent;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AuditEvent [timeStamp=");
        builder.append(this.timeStamp);
        builder.append(", action=");
        builder.append(this.action);
        builder.append(", userID=");
        builder.append(this.userID);
        builder.append(", namespaceType=");
        builder.append(this.auditPath.getNamespaceType());
        builder.append(", namespaceID=");
        builder.append(this.auditPath.getNamespaceID());
        builder.append(", path=");
        builder.append(this.auditPath.toPathOnlyString());
        builder.append(", detailContent=");
        // The non-pretty variant keeps log output compact, but if nothing is cached yet this call
        // loads and caches the non-pretty form.
        builder.append(getDetailContent(false));
        builder.append("]");
        return builder.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Identity rests on eventID only, matching hashCode, so two unsaved events with ID 0 count
        // as equal.
        if (this == o) return true;
        if (null == o || getClass() != o.getClass()) return false;
        AuditEvent that = (AuditEvent)o;
        return this.eventID == that.eventID;
    }

    @Override
    public int hashCode() {
        return this.eventID;
    }

    /**
     * Get the class name resolver for mapping audit objects.
     */
    private ClassNameResolver getClassNameResolver() {
        // The resolver is fetched from the AuditMgr on every call and is not cached in the event.
        return ((AuditMgr)NamingMgr.getInstance().lookupManager("AuditMgr")).getClassNameResolver();
    }

    /**
     * Get the namespace type which the event took place in.
     *
     * @return The namespace type of the event object.
     */
    public AuditNamespaceType getNamespaceType() {
        return AuditNamespaceType.getByID(this.auditPath.getNamespaceType());
    }

}
