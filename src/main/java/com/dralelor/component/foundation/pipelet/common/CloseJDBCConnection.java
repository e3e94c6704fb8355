package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Closes a java.sql.Connection in the 'Connection' parameter.
 * 
 * @environment Server
 * 
 * @see     java.sql.Connection
 * @see     java.sql.DriverManager
 */
public class CloseJDBCConnection extends Pipelet
{
	public static final String IO_CONNECTION_NAME = "Connection";
	

	/**
	 * Initialize method. Nothing to initialize.
	 */
	public void init() throws PipelineInitializationException,SystemException
	{
	}


	/**
	 * Closes a java.sql.Connection. Errors while closing are ignored.
	 * 
	 * @param dict PipelineDictionary with input and output parameters.
	 * @return PIPELET_NORMAL
	 * @throws PipeletExecutionException if no connection is available in the dictionary
	 * @throws SystemException if an unexpected error occurs
	 */
	public int execute(PipelineDictionary dict) throws PipeletExecutionException,SystemException
	{
		Connection connection = (Connection)dict.get(IO_CONNECTION_NAME);
		if (connection == null)
            throw new PipeletExecutionException("Mandatory input parameter '" + IO_CONNECTION_NAME + "' not available in pipeline dictionary.");
		
		// A failed close is ignored, so the pipeline continues with PIPELET_NORMAL.
		try 
		{
			// The Connection object stays in the dictionary after closing, and further use of it
			// fails.
			connection.close();
		}
		catch (SQLException ex)
		{}

		return PIPELET_NORMAL;
	}
}
