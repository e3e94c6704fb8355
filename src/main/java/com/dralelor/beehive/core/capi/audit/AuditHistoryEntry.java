package com.dralelor.beehive.core.capi.audit;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * An aggregated entry of the audit history, summarizing a range of audit events.
 */
public class AuditHistoryEntry
{
    private final AuditNamespaceType namespaceType;
    private final String namespaceID;
    private final String userID;
    private final AuditObjectType objectType;
    private final String objectID;
    private final int detailType;
    private final int eventCount;

    private final Date lastModifiedDay;
    private final Date lastModifiedTime;

    private final long startEventID;
    private final long endEventID;

    /**
     * Constructs a new instance based on the given parameters.
     *
     * @param namespaceTypeId   the id of the namespace type.
     * @param namespaceId       the namespace id
     * @param userId            the user id
     * @param objectType        the object type
     * @param objectId          the object id
     * @param detailType        the detail type describing the action performed for this entry
     * @param eventCount        the number of related audit events which are summarized in this history entry
     * @param lastModifiedDay   the day of the last modification
     * @param lastModifiedTime  the exact date/time of the last modification
     * @param startEventId      the minimum event id.
     * @param endEventId        the maximum event id.
     *
     * @throws IllegalArgumentException if the given namespace type ID does not identify a valid instance
     */
    public AuditHistoryEntry(int namespaceTypeId, String namespaceId, String userId, int objectType, String objectId,
                             int detailType, int eventCount, Date lastModifiedDay, Date lastModifiedTime,
                             long startEventId, long endEventId)
    {
        // getByID throws IllegalArgumentException for an unknown namespace type ID, so
        // construction fails rather than leaving the namespace null.
        this.namespaceType = AuditNamespaceType.getByID(namespaceTypeId);
        this.namespaceID = namespaceId;
        this.userID = userId;
        // Unlike the namespace type, an unknown object type ID is passed straight to
        // AuditObjectType.getByID; the detail type is kept as a raw int.
        this.objectType = AuditObjectType.getByID(objectType);
        this.objectID = objectId;
        this.detailType = detailType;
        this.eventCount = eventCount;
        this.lastModifiedDay = lastModifiedDay;
        this.lastModifiedTime = lastModifiedTime;
        this.startEventID = startEventId;
        this.endEventID = endEventId;
    }

    public AuditNamespaceType getNamespaceType()
    {
        return namespaceType;
    }

    public String getNamespaceID()
    {
        return namespaceID;
    }

    public String getUserID()
    {
        return this.userID;
    }

    public AuditObjectType getObjectType()
    {
        return objectType;
    }

    public String getObjectID()
    {
        return objectID;
    }

    public int getDetailType()
    {
        return detailType;
    }

    /**
     * String form of the detail type, for callers that need text; the value itself is not mapped
     * to a name here.
     */
    public String getDetailTypeString()
    {
        return "" + detailType;
    }

    /**
     * Resolves a readable name for the detail type: first as an AuditAction, then as an object
     * type ID, and "Unknown" if neither matches.
     */
    public String getActionName()
    {
        AuditAction action = AuditAction.valueOf(detailType);
        if (action != null)
        {
            return action.getActionDescription();
        }
        else
        {
            // The same int is reused as an object type ID when it names no action, so one detail
            // type value can read either way.
            AuditObjectType subType = AuditObjectType.getByID(detailType);
            return (subType != null) ? subType.getName() : "Unknown";
        }
    }

    public int getEventCount()
    {
        return eventCount;
    }

    public String getEventCountString()
    {
        return "" + eventCount;
    }

    public Date getLastModifiedDay()
    {
        return lastModifiedDay;
    }

    public Date getLastModifiedTime()
    {
        return lastModifiedTime;
    }

    public long getStartEventID()
    {
        return this.startEventID;
    }

    public long getEndEventID()
    {
        return this.endEventID;
    }

    public String getStartEventIDString()
    {
        return "" + this.startEventID;
    }

    public String getEndEventIDString()
    {
        return "" + this.endEventID;
    }

    /**
     * detailType is not included in this output, though every other field is.
     */
    @Override
    public String toString()
    {
        return new ToStringBuilder(this)
                .append("namespaceType", namespaceType)
                .append("namespaceID", namespaceID)
                .append("userID", userID)
                .append("objectType", objectType)
                .append("objectID", objectID)
                .append("eventCount", eventCount)
                .append("lastModifiedDay", lastModifiedDay)
                .append("lastModifiedTime", lastModifiedTime)
                .append("startEventID", startEventID)
                .append("endEventID", endEventID)
                .toString();
    }
}
