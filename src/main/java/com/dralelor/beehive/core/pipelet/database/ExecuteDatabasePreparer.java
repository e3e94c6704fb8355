/*
 * Reads a class name and up to nine string parameters from the pipeline dictionary, creates that
 * class by reflection as a Preparable, then hands it the parameters, has it check them and runs
 * it. execute stores the class name and the collected parameters in instance fields, and
 * instantiatePreparable and getPreparerDescription read those fields, so they work only after
 * execute has set them. The method is synchronized so that concurrent calls on one instance do not
 * overwrite each other's fields. A missing class name, a failed instantiation or rejected
 * parameters throw PipeletExecutionException, and a false result from prepare returns
 * PIPELET_ERROR.
 */
package com.dralelor.beehive.core.pipelet.database;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.dbinit.capi.Preparable;

import java.util.ArrayList;

public class ExecuteDatabasePreparer extends Pipelet
{
    public static final String CN_PARAM_9 = "Param9";

	public final static String DN_PARAM_1 = "Param1";
	public final static String DN_PARAM_2 = "Param2";
	public final static String DN_PARAM_3 = "Param3";
	public final static String DN_PARAM_4 = "Param4";
	public final static String DN_PARAM_5 = "Param5";
	public final static String DN_PARAM_6 = "Param6";
	public final static String DN_PARAM_7 = "Param7";
	public final static String DN_PARAM_8 = "Param8";
	public final static String DN_PARAM_9 = "Param9";
	
	/**
	 * The array order fixes the order of the values handed to the preparer, and absent entries
	 * leave no gap: Param1="a", Param2 missing and Param3=" b " give ["a", "b"].
	 */
	public final static String[] PARAMS_ARRAY = new String[] 
	{
			DN_PARAM_1, DN_PARAM_2, DN_PARAM_3,	DN_PARAM_4, DN_PARAM_5, DN_PARAM_6,	DN_PARAM_7, DN_PARAM_8, DN_PARAM_9
	};
	
	public final static String DN_PREPARER_CLASS = "PreparerClass";

	private String preparerClass;
	
	private String[] params;

	/**
	 * Returns null instead of throwing when the class is not found, is not a Preparable or cannot
	 * be constructed, and logs the cause. execute turns that null into a
	 * PipeletExecutionException.
	 */
	private Preparable instantiatePreparable() 
	{
		Preparable preparable = null;
		
		try 
		{
			preparable = (Preparable) (Class.forName(preparerClass).newInstance());
		} 
		catch (ClassNotFoundException | ClassCastException | InstantiationException | IllegalAccessException e) 
		{
		    Logger.log(LogScope.ERROR, "core", this, "core.Exception", e);
		}
		
		return preparable;
	}

	/** <p>
	 * 	Main entry point for database preparer.
	 * 	</p>
	 *   */
    @Override
    public synchronized int execute(PipelineDictionary pipelineDictionary) throws PipeletExecutionException 
	{
		/* Get preparer class */
		preparerClass = (String) pipelineDictionary.get(DN_PREPARER_CLASS);
		if (null == preparerClass)
		    throw new PipeletExecutionException("Mandatory input parameter PreparerClass not available in pipeline dictionary.");
		
		// Trimming lets a class name with surrounding whitespace still resolve through
		// Class.forName.
		preparerClass = preparerClass.trim();
		
		/* Get parameters for preparer */
		this.params = getParameters(pipelineDictionary);

		// Get preparer instance
		Preparable preparer = instantiatePreparable();

		if (preparer == null) 
		{
            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Instantiation of preparer failed:" + getPreparerDescription());
			throw new PipeletExecutionException("Instantiation of preparer failed");
		}

		// Set parameters for preparer
		preparer.setParameters(params);

		// checkParameters runs after setParameters, so the preparer validates the values gathered
		// above.
		if (!preparer.checkParameters()) 
		{
            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Execution of preparer failed calling checkParameters():" + getPreparerDescription());
			throw new PipeletExecutionException("Execution of preparer failed calling checkParameters()");
		}

		// run the preparer
        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Attempting to execute preparer:" + getPreparerDescription());
		
		boolean status = preparer.prepare();

		if (status)
			return PIPELET_NEXT;
		else 
		{
            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Preparer exited without execution:" + getPreparerDescription());
			return PIPELET_ERROR;
		}
	}

	/**
	 * Produces the class name followed by the bracketed, comma-joined parameters for log lines,
	 * e.g. "x.P [a, b]", or "x.P []" when there are none.
	 */
	private String getPreparerDescription() 
	{
		StringBuilder logBuffer = new StringBuilder(preparerClass);
		logBuffer.append(" [");
		for (int i = 0; i < params.length; i++) 
		{
			logBuffer.append(params[i]);
			if (i < params.length - 1) 
				logBuffer.append(", ");
		}
		logBuffer.append("]");
		return logBuffer.toString();
	}

	private String[] getParameters(PipelineDictionary pipelineDictionary) 
	{
		ArrayList<String> paramValues = new ArrayList<String>();
		for (String paramName : PARAMS_ARRAY) 
		{
			String paramValue = (String) pipelineDictionary.get(paramName);
			// Null and empty values are skipped, but a whitespace-only value passes the length
			// check and is added as "" after trimming.
			if (paramValue != null && paramValue.length() > 0)
				paramValues.add(paramValue.trim());
		}
		return paramValues.toArray(new String[paramValues.size()]);
	}
}
