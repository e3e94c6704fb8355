package com.dralelor.beehive.core.pipelet.database;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;

/**
 * <p>
 * This helper pipelet updates the materialized view defined by the {@link #CFG_VIEW_NAME} configuration parameter.
 * </p>
 * 
 */
public class UpdateSnapshotView
    extends Pipelet
{
    /**
     * Configuration parameter, which defines the name of the materialized view to update when the pipelet is executed.
     */
    public static final String CFG_VIEW_NAME = "Snapshot Name"; //$NON-NLS-1$

    /*
     * The view name obtained from the configuration.
     */
    private String             viewName      = null;

    @Override
    public void init()
        throws PipelineInitializationException
    {
        viewName = (String) getConfiguration().get(CFG_VIEW_NAME);

        // A missing name fails initialization; an empty string is accepted and only fails when the
        // refresh runs.
        if (viewName == null)
        {
            throw new PipelineInitializationException(MessageFormat.format("Missing configuration parameter ''{0}''",
                                                                                                            CFG_VIEW_NAME));
        }
    }

    @Override
    public int execute(PipelineDictionary pipelineDictionary)
        throws PipeletExecutionException
    {
        try
        {
            // Uses the current ORM connection, which is not closed here, so the refresh takes part
            // in the caller's connection and transaction handling.
            Connection conn = ORMEngine.getInstance().getJDBCManager().getCurrentConnection();
            // the view name is bound as a parameter instead of being formatted into the statement
            String statement = "begin dbms_mview.refresh(?); end;"; //$NON-NLS-1$
            // Runs a PL/SQL block calling the Oracle materialized view refresh with the configured
            // name.
            try (PreparedStatement s = conn.prepareStatement(statement))
            {
                s.setString(1, viewName);
                s.execute();
            }
        }
        catch (SQLException e)
        {
            // SQL errors are logged and swallowed, so the pipelet still returns 1 and the pipeline
            // continues with a stale view.
            Logger.log( LogScope.ERROR,
                        "core",
                        this,
                        "core.StdInfo1", 
                        "Error updating snapshot view '" + viewName  //$NON-NLS-1$ //$NON-NLS-2$
                                        + "'. Reason: " //$NON-NLS-1$
                                        + e.getMessage());
        }
        return PIPELET_NEXT;
    }

}
