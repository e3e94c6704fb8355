package com.dralelor.beehive.orm.internal.mapping;

import com.dralelor.beehive.orm.capi.description.AttributeDescription;
import com.dralelor.beehive.orm.capi.description.ClassDescription;
import com.dralelor.beehive.orm.capi.description.ColumnDescription;
import com.dralelor.beehive.orm.capi.description.TableDescription;

/**
 * The mapping of a persistent class to its table: one column per attribute (two for an attribute
 * with unit).
 */
public class ClassMapping
{
    private final ClassDescription classDescription;
    private final TableDescription tableDescription;

    /**
     * Creates the mapping of a class.
     *
     * @param cd the class
     */
    public ClassMapping(ClassDescription cd)
    {
        this.classDescription = cd;
        // The table takes the name the class description gives.
        this.tableDescription = new TableDescription(cd.getTableName());
        // Columns follow attribute order, and each unit column comes right after its value column.
        // A unit column is never part of the primary key.
        for (AttributeDescription ad : cd.getAttributeDescriptions())
        {
            tableDescription.addColumnDescription(new ColumnDescription(ad.getColumnName(), ad.getColumnType(), ad.isPrimaryKey()));
            if (ad.getUnitColumnName() != null)
            {
                tableDescription.addColumnDescription(new ColumnDescription(ad.getUnitColumnName(), ad.getUnitColumnType(), false));
            }
        }
    }

    /**
     * @return the table
     */
    public TableDescription getTableDescription()
    {
        return tableDescription;
    }

    /**
     * @return the class
     */
    public ClassDescription getClassDescription()
    {
        return classDescription;
    }
}
