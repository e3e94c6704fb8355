/*
 * Holds index metadata as a mutable value object: setters fill in name, table, type, uniqueness
 * and tablespace, and getters hand them back unchanged. Column names have no setter; callers fill
 * them by adding to the list that getColumnNames returns.
 */
package com.dralelor.beehive.core.internal.jdbc;

import com.dralelor.beehive.core.capi.jdbc.Index;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Every field starts as null, false or an empty list, and the setters store values without any
 * checks.
 */
public class OracleIndex implements Index
{

    /** The index name */
    private String name = null;
    
    /** The table name */
    private String tableName = null;

    /** The index type */
    private String type = null;

    /** The column names */
    private List<String> columnNames = Collections.synchronizedList(new LinkedList<String>());
    
    /** Whether this index is unique or not*/
    private boolean isUnique = false;
    
    /**
     * Name of the tablespace holding the index; stays null until setTablespaceName is called.
     */
    private String tablespaceName = null;
    
    /**
     * Constructor for a new index.
     */
    public OracleIndex()
    {
        // nothing to do here.
    }

    /**
     * @see com.dralelor.beehive.core.capi.jdbc.Index#getColumnNames()
     */
    @Override
    public List<String> getColumnNames()
    {
        // Returns the field itself rather than a copy, so adding to it changes this index. Single
        // calls are synchronized, but iterating requires the caller to lock on the list.
        return(this.columnNames);
    }

    /**
     * @see com.dralelor.beehive.core.capi.jdbc.Index#getName()
     */
    @Override
    public String getName()
    {
        return(this.name);
    }

    /**
     * @see com.dralelor.beehive.core.capi.jdbc.Index#getTableName()
     */
    @Override
    public String getTableName()
    {
        return(this.tableName);
    }

    /**
     * @see com.dralelor.beehive.core.capi.jdbc.Index#isUnique()
     */
    @Override
    public boolean isUnique()
    {
        // An index whose uniqueness was never set reports false.
        return isUnique;
    }
    
    /**
     * @see com.dralelor.beehive.core.capi.jdbc.Index#getTablespaceName()
     */
    @Override
    public String getTablespaceName()
    {
        return tablespaceName;
    }

    /**
     * @see com.dralelor.beehive.core.capi.jdbc.Index#getType()
     */
    @Override
    public String getType()
    {
        return(this.type);
    }

    /**
     * @see com.dralelor.beehive.core.capi.jdbc.Index#setName(java.lang.String)
     */
    @Override
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @see com.dralelor.beehive.core.capi.jdbc.Index#setTableName(java.lang.String)
     */
    @Override
    public void setTableName(String name)
    {
        this.tableName = name;
    }

    /**
     * @see com.dralelor.beehive.core.capi.jdbc.Index#setUnique(boolean)
     */
    @Override
    public void setUnique(boolean isUnique)
    {
        this.isUnique = isUnique;
    }
    
    /**
     * @see com.dralelor.beehive.core.capi.jdbc.Index#setTablespaceName(java.lang.String)
     */
    @Override
    public void setTablespaceName(String aTablespaceName)
    {
        this.tablespaceName = aTablespaceName;
    }
    
    /**
     * @see com.dralelor.beehive.core.capi.jdbc.Index#setType(java.lang.String)
     */
    @Override
    public void setType(String type)
    {
        // The type string is stored exactly as given; it is not checked against any set of known
        // index types.
        this.type = type;
    }

}
