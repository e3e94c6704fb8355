/*
 * Runs a database stored procedure on the ORM engine's current JDBC connection, passing the
 * current time in milliseconds, and returns the next exit on success or the error exit after
 * logging an SQLException.
 */
package com.dralelor.beehive.core.pipelet.request;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * <p>
 * Cleans up session storage by executing a special stored procedure. 
 */
public class PerformSessionStorageCleanUpBySP extends Pipelet
{

    /**
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
	 */
    @Override
    public int execute( PipelineDictionary pipelineDictionary )
    {
        try
        {
        	long now = System.currentTimeMillis();
        	
        	// The epoch milliseconds become the procedure's only argument: a time of 1000 gives
        	// the block "begin sp_session_cleanup(1000); end;" run below.
        	String procedure = "sp_session_cleanup(" + Long.toString(now) + ")"; 
            Connection conn = ORMEngine.getInstance().getJDBCManager().getCurrentConnection();
            Statement s = conn.createStatement();
            s.execute("begin " + procedure + "; end;");
            return PIPELET_NEXT;
        }
        catch( SQLException e )
        {
            // Only SQLException is caught here, so any other exception from the lookup or the call
            // leaves the pipelet.
            Logger.log( LogScope.ERROR, "core", this, "core.Exception", e );
            return PIPELET_ERROR;
        }
    }
}
