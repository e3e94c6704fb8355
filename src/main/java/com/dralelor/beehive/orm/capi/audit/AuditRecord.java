package com.dralelor.beehive.orm.capi.audit;

/**
 * One audit event row: who did what to which object, with compressed details.
 */
public class AuditRecord
{
    /**
     * namespaceType, namespaceID, type, auditID and detailPath are the values AuditPath.parsePath
     * takes to rebuild the path.
     */
    private final String userID;
    private final int action;
    private final int namespaceType;
    private final String namespaceID;
    private final int type;
    private final String auditID;
    private final String detailPath;
    /**
     * The array is stored and returned as given, without copying, so changes made to it by a
     * caller show through this record.
     */
    private final byte[] details;

    /**
     * Creates a record.
     *
     * @param userID the user
     * @param action the action ID
     * @param namespaceType the namespace type
     * @param namespaceID the namespace ID
     * @param type the object type
     * @param auditID the object audit ID
     * @param detailPath the detail path, may be null
     * @param details the compressed details, may be null
     */
    public AuditRecord(String userID, int action, int namespaceType, String namespaceID, int type, String auditID,
        String detailPath, byte[] details)
    {
        this.userID = userID;
        this.action = action;
        this.namespaceType = namespaceType;
        this.namespaceID = namespaceID;
        this.type = type;
        this.auditID = auditID;
        this.detailPath = detailPath;
        this.details = details;
    }

    /** @return the user */
    public String getUserID()
    {
        return userID;
    }

    /** @return the action ID */
    public int getAction()
    {
        return action;
    }

    /** @return the namespace type */
    public int getNamespaceType()
    {
        return namespaceType;
    }

    /** @return the namespace ID */
    public String getNamespaceID()
    {
        return namespaceID;
    }

    /** @return the object type */
    public int getType()
    {
        return type;
    }

    /** @return the object audit ID */
    public String getAuditID()
    {
        return auditID;
    }

    /** @return the detail path */
    public String getDetailPath()
    {
        return detailPath;
    }

    /** @return the compressed details */
    public byte[] getDetails()
    {
        return details;
    }
}
