/*
 * Builds a ddlutils model with table A, whose primary key is ID, and table B with two foreign keys
 * onto A.ID. It checks that the SQL SqlBuilderEx builds for adding B marks each foreign key
 * INITIALLY DEFERRED DEFERRABLE.
 */
package com.dralelor.migration.ddl;

import static org.junit.Assert.assertEquals;

import java.sql.Types;

import org.apache.commons.lang3.StringUtils;
import org.apache.ddlutils.alteration.AddTableChange;
import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Reference;
import org.apache.ddlutils.model.Table;
import org.junit.Test;

public class SqlBuilderExTest
{
    @Test
    public void everyEmbeddedForeignKeyIsDeferrable() throws Exception
    {
        Database model = new Database();
        Table a = new Table();
        a.setName("A");
        a.addColumn(column("ID", true));
        model.addTable(a);
        Table b = new Table();
        b.setName("B");
        // Over i = 1 and 2, this makes columns A1 and A2 with keys FK1 and FK2, each referencing
        // A.ID.
        for (int i = 1; i <= 2; i++)
        {
            b.addColumn(column("A" + i, false));
            ForeignKey fk = new ForeignKey("FK" + i);
            fk.setForeignTable(a);
            // The reference uses the column objects found in the two tables, which must already
            // hold those columns.
            fk.addReference(new Reference(b.findColumn("A" + i), a.findColumn("ID")));
            b.addForeignKey(fk);
        }

        String sql = SqlBuilderEx.buildSQL(new PlatformEx("S", null).getSqlBuilder(), model, new AddTableChange(b));
        // Exactly two matches are expected, one per foreign key; the SQL is the message on
        // failure.
        assertEquals(sql, 2, StringUtils.countMatches(sql, "INITIALLY DEFERRED DEFERRABLE"));
    }

    /**
     * Every column made here is an INTEGER; only the name and the primary key flag vary.
     */
    private static Column column(String name, boolean primaryKey)
    {
        Column column = new Column();
        column.setName(name);
        column.setTypeCode(Types.INTEGER);
        column.setPrimaryKey(primaryKey);
        return column;
    }
}
