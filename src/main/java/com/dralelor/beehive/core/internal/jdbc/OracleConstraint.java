package com.dralelor.beehive.core.internal.jdbc;

import com.dralelor.beehive.core.capi.jdbc.Constraint;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Mutable holder for one constraint's metadata, filled in through its setters.
 */
public class OracleConstraint implements Constraint
{
    /** The constraint name */
    private String name = null;

    /** The table name */
    private String tableName = null;


    /** The constraint type */
    private char type = '0';

    /** The search condition */
    private String searchCondition = null;

    /** The column names */
    private List<String> columnNames = Collections.synchronizedList(new LinkedList<String>());

    /**
     * Constructor for a new constraint.
     */
    public OracleConstraint()
    {
    }

    /**
     * Returns the table name.
     */
    public String getTableName()
    {
        return(this.tableName);
    }

    /**
     * @see com.dralelor.beehive.core.capi.jdbc.Constraint#getColumnNames()
     */
    @Override
    public List<String> getColumnNames()
    {
        return(this.columnNames);
    }

    /**
     * @see com.dralelor.beehive.core.capi.jdbc.Constraint#getName()
     */
    @Override
    public String getName()
    {
        return(this.name);
    }

    /**
     * @see com.dralelor.beehive.core.capi.jdbc.Constraint#getSearchCondition()
     */
    @Override
    public String getSearchCondition()
    {
        return(this.searchCondition);
    }

    /**
     * @see com.dralelor.beehive.core.capi.jdbc.Constraint#getType()
     */
    @Override
    public char getType()
    {
        return(this.type);
    }

    /**
     * Sets the constraint name.
     *
     * @param name the name of the constraint.
     */
    public void setName(String name)
    {
        this.name = name;
    }    

    /**
     * Sets the search condition.
     *
     * @param searchCondition the search condition.
     */
    public void setSearchCondition(String searchCondition)
    {
        this.searchCondition = searchCondition;
    }    
    
    /**
     * Sets the table name.
     *
     * @param name the name of the table.
     */
    public void setTableName(String name)
    {
        this.tableName = name;
    }

    /**
     * Sets the constraint type.
     *
     * @param type the constraint type.
     */
    public void setType(char type)
    {
        this.type = type;
    }
}
