/*
 * Checks the SQL that FullFastStagingProcessor builds to copy one staging table from editing to
 * live. An anonymous subclass fixes the column list and, instead of running each statement,
 * records it with MessageFormat filling its placeholders from the parameters. A dynamic proxy
 * serves as the StagingTable.
 */
package com.dralelor.beehive.core.capi.staging.process;

import static org.junit.Assert.assertEquals;

import com.dralelor.beehive.core.capi.staging.StagingTable;

import java.lang.reflect.Proxy;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The statement with which FullFastStagingProcessor copies a staging table from the editing system (the home's
 * editing schema PUBLIC) into the live system's shadow table.
 */
public class FullFastStagingProcessorTest
{
    @Test
    public void replicationSelectsTheViewsColumnsFromTheEditingSourceView() throws Exception
    {
        final List<String> statements = new ArrayList<String>();
        FullFastStagingProcessor processor = new FullFastStagingProcessor()
        {
            @Override
            protected String getViewColumnNameList(StagingTable table)
            {
                return "UUID,NAME";
            }

            @Override
            protected int executeSQL(String query, String[] params)
            {
                // No database is touched, and 0 is returned as the statement's result.
                statements.add(MessageFormat.format(query, (Object[]) params));
                return 0;
            }
        };
        // The proxy answers "NOTE" to getTableName and "$1" to every other method, so the target
        // NOTE$1 is built from both answers.
        StagingTable table = (StagingTable) Proxy.newProxyInstance(StagingTable.class.getClassLoader(),
            new Class<?>[] { StagingTable.class },
            (proxy, method, args) -> "getTableName".equals(method.getName()) ? "NOTE" : "$1");

        processor.replicateContentFromEditing2Live(new StagingContext(), table);

        // The $S suffix of the source view comes from neither proxy answer, so the processor
        // appends it itself.
        assertEquals("[INSERT /*+ APPEND */ INTO NOTE$1 (UUID,NAME) SELECT UUID,NAME FROM PUBLIC.NOTE$S]",
            statements.toString());
    }
}
