package com.dralelor.beehive.core.capi.replication;

/**
 * The name and description of a replication group in one locale.
 */
public class ReplicationGroupDesc
{
    /**
     * All three texts start as null and stay so until the XML decoder or a caller sets them.
     */
    private String localeId;
    private String name;
    private String description;

    /**
     * Create an empty description; the XML decoder fills it.
     */
    public ReplicationGroupDesc()
    {
    }

    /**
     * @return the id of the locale of the texts
     */
    public String getLocaleId()
    {
        return localeId;
    }

    /**
     * @param localeId the id of the locale of the texts
     */
    public void setLocaleId( String localeId )
    {
        // The locale id is stored as given, without checks; null is accepted.
        this.localeId = localeId;
    }

    /**
     * @return the name of the replication group
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param name the name of the replication group
     */
    public void setName( String name )
    {
        this.name = name;
    }

    /**
     * @return the description of the replication group
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @param description the description of the replication group
     */
    public void setDescription( String description )
    {
        this.description = description;
    }
}
