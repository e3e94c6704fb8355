package com.dralelor.migration.ddl;

import java.sql.SQLException;
import java.util.Map;

import org.apache.ddlutils.model.Table;
import org.apache.ddlutils.platform.DatabaseMetaDataWrapper;
import org.apache.ddlutils.platform.oracle.Oracle10ModelReader;

/**
 * Model reader of the migration platform: reads tables as the Oracle 10 reader does, and also the
 * views and synonyms of the schema, as tables of type VIEW or SYNONYM with their columns only
 * (they have no keys or indexes of their own).
 */
public class ModelReaderEx extends Oracle10ModelReader
{
    /**
     * @param platform the migration platform
     */
    public ModelReaderEx(PlatformEx platform)
    {
        super(platform);
    }

    @Override
    @SuppressWarnings("rawtypes")
    protected Table readTable(DatabaseMetaDataWrapper metaData, Map values) throws SQLException
    {
        // Anything that is not a view or synonym goes to the Oracle 10 reader unchanged. This
        // includes a null type, because equalsIgnoreCase(null) is false.
        String type = (String) values.get("TABLE_TYPE");
        if (!PlatformEx.TABLE_TYPE_VIEW.equalsIgnoreCase(type) && !PlatformEx.TABLE_TYPE_SYNONYM.equalsIgnoreCase(type))
        {
            return super.readTable(metaData, values);
        }
        String name = (String) values.get("TABLE_NAME");
        // Rows without a name, and names with the BIN$ prefix of Oracle's recycle bin, give null
        // instead of a table.
        if (name == null || name.startsWith("BIN$"))
        {
            return null;
        }
        Table table = new Table();
        table.setName(name);
        table.setType(type.toUpperCase());
        table.setCatalog((String) values.get("TABLE_CAT"));
        table.setSchema((String) values.get("TABLE_SCHEM"));
        table.setDescription((String) values.get("REMARKS"));
        // Columns are looked up by this name only; no key or index lookup is made for views or
        // synonyms.
        table.addColumns(readColumns(metaData, name));
        return table;
    }
}
