package com.dralelor.beehive.core.capi.replication;

/**
 * The type of business unit a replication group applies to, identified by its type id.
 * Two instances with the same id stand for the same type.
 */
public class BusinessUnitType
{
    private int id;

    /**
     * Create a type with id 0; the XML decoder sets the id afterwards.
     */
    public BusinessUnitType()
    {
    }

    /**
     * Create a type.
     *
     * @param id the type id
     */
    public BusinessUnitType( int id )
    {
        this.id = id;
    }

    /**
     * @return the type id
     */
    public int getId()
    {
        return id;
    }

    /**
     * @param id the type id
     */
    public void setId( int id )
    {
        this.id = id;
    }

    @Override
    public boolean equals( Object obj )
    {
        // Equality rests on the id alone, and hashCode returns that id. Change both together, or
        // hash-based sets and maps stop finding equal types.
        return obj instanceof BusinessUnitType && ( (BusinessUnitType)obj ).id == id;
    }

    @Override
    public int hashCode()
    {
        // Equal ids give equal hashes, for example 3 and 3.
        return id;
    }
}
