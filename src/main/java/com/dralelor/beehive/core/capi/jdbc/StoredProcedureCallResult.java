package com.dralelor.beehive.core.capi.jdbc;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.sql.SQLException;

/**
 * Result object of a stored procedure call.
 */
public class StoredProcedureCallResult
{
	/** the dbms output */
	private String dbmsOutput = null;
	
	/** success flag */
	private boolean success = false;

	/** duration of the call in ms */
	private long duration = 0;

	/** optional exception cause */
	private SQLException reason = null;

	/**
	 * Creates the result object.
	 * 
	 * @param aStoredCallSuccess the success flag
	 * @param aDuration the duration in ms
	 * @param aStoredOutput the SP output
	 */
	public StoredProcedureCallResult(final boolean aStoredCallSuccess, 
									 final long aDuration, 
									 final String aStoredOutput )
	{
		// This constructor leaves reason null, so a failed result built this way logs a null
		// reason.
		this.success = aStoredCallSuccess;
		this.duration = aDuration;
		this.dbmsOutput = aStoredOutput;
	}
	
	/**
	 * Creates the result object with an exception cause
	 * for the failure.
	 * 
	 * @param aStoredCallSuccess the success flag
	 * @param aDuration the duration in ms
	 * @param e the exception cause
	 */
	public StoredProcedureCallResult(final boolean aStoredCallSuccess, 
			 						 final long aDuration, 
			 						 final SQLException e )
	{
		// This constructor leaves dbmsOutput null, so log() writes nothing on success.
		this.success = aStoredCallSuccess;
		this.duration = aDuration;
		this.reason = e;
	}
	
	/**
     * @return <code>String</code> with the DBMS output if requested
	 */
	public String getDbmsOutput()
	{
		return this.dbmsOutput;
	}
	
	/**
	 * Returns the exception cause, if present.
	 * 
	 * @return the exception cause
	 */
	public SQLException getReason()
	{
		return this.reason;
	}
	
	/**
	 * Returns the duration of the stored procedure
	 * call.
	 * 
	 * @return the duration
	 */
	public long getDuration()
	{
		return this.duration;
	}
	
	/**
	 * @return flag if the call was successful or not
	 */
	public boolean isSuccess()
	{
		return this.success;
	}
	
	
	/**
	 * Logs the result of the stored procedure.
	 * 
	 * @param l the logging scope
	 * @param categoryName the log category name
	 * @param processLogMsg the logger message
	 */
	public void log(final LogScope l, final String categoryName, final String processLogMsg)
	{
		// A successful call logs each output line; a failed call logs only the exception.
		if (this.isSuccess())
		{
			// log all stored output
			try
			{
				// check if the content was set
				if (dbmsOutput != null && dbmsOutput.length() != 0)
				{
					// Reading line by line gives one log entry per output line, each with the
					// "<dbms_output> " prefix.
					final BufferedReader reader = new BufferedReader(new StringReader(dbmsOutput));
					
					// write into platform log the content of the procedure
					String line = null;
					// StringReader does not really fail, but readLine declares IOException, so the
					// catch below is needed.
					while((line = reader.readLine()) != null)
						Logger.log( l, 
									categoryName, 
									this, 
									processLogMsg, "<dbms_output> " + line );
						
				}
			}
			catch (final IOException ex)
			{
				// error reading the stored output
				Logger.log( l, 
							categoryName, 
							this, 
							"Logging of stored procedure fails: " + ex.getMessage() );
			}
		}
		else
		{
			// call failed with a SQL exception
			Logger.log( l, 
					    categoryName, 
                        this, 
                        processLogMsg, reason );
		}
	}
}
