/*
 * Builds a call text of the form procedure(parameters) and runs it through JDBCUtils on a new
 * connection for each call. init reads the configuration: a required procedure name, an optional
 * typed parameter definition, a fallback parameter string, the null-handling flag and the scope
 * for procedure output. When a definition exists, execute reads each named value from the
 * dictionary, converts it by its type and joins the results with commas. Without one, it uses the
 * configured string or no parameters. Execution failures are logged and return PIPELET_ERROR.
 * Protected helpers let subclasses reuse the parsing, conversion and execution steps.
 */
package com.dralelor.beehive.core.pipelet.database;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.jdbc.JDBCUtils;
import com.dralelor.beehive.core.capi.jdbc.StoredProcedureCallResult;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.search.sql.SQLUtil;
import com.dralelor.beehive.core.capi.staging.StagingConstants;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 *   This pipelet executes a stored procedure on a database. The parameter string
 *   is either built from pipeline dictionary values described by a parameter
 *   definition or taken from the configured parameter string.
 * 	 <table>
 * 	 <tr><td>Stored procedure:</td></tr>
 *   <tr><td>The stored procedure to be executed.</td></tr>
 * 	 <tr><td>Config key: <code>"StoredProcedure"</code></td></tr>
 * 	 <tr><td>Values: a String representing the stored procedure.</td></tr>
 * 	 <tr><td>Parameters:</td></tr>
 *   <tr><td>The parameter string to be passed to the stored procedure. It is used as given
 *           when no parameter definition is configured.</td></tr>
 *   <tr><td>Config key: <code>"Parameters"</code></td></tr>
 *   <tr><td>Values: A comma separated list of parameter values</td></tr>
 *   <tr><td>Parameter definition:</td></tr>
 *   <tr><td>Config key: <code>"ParameterDefinition"</code></td></tr>
 *   <tr><td>Values: A semicolon separated list of <code>name=type</code> pairs, the type being one of
 *           <code>string, number</code> or <code>date</code> (case ignored).</td></tr>
 *   <tr><td></td></tr>
 *   <tr><td>If a dictionary value is missing, the value <code>null</code> is passed for the parameter
 *           when allowed by the following config-key.</td></tr>
 *   <tr><td>Config key: <code>"AllowNullParameter"</code></td></tr>
 *   <tr><td>Values: * <code>true</code><br>  * <code>false</code></td></tr>
 *   <tr><td>Default: true.</td></tr>
 *   <tr><td></td></tr>
 *   <tr><td>* optional <code>"LogProcedureOutput"</code> with value <code>"Staging"</code>: the dbms output
 *   is logged in the staging log scope, otherwise the result is logged with <code>DEBUG</code>.</td></tr>
 *   </table>
 *   */
public class ExecuteStoredProcedure extends Pipelet
{
    /**
     * Carries a failure reason from executeStoredProcedure to execute, which logs it and returns
     * PIPELET_ERROR.
     */
    protected class StoredProcedureExecutionException extends Exception
    {
		private static final long serialVersionUID = 3985837157673259773L;

		public StoredProcedureExecutionException(String msg)
        {
            super(msg);
        }
    }

    /**
     * One entry of the parameter definition: name is the dictionary key to read, and type selects
     * the conversion.
     */
    protected class SPParameter
    {
        public String name;

        public ParameterType type;
    }

    enum ParameterType 
    { 
    	STRING, 
    	NUMBER, 
    	DATE 
    };

    private static final String STORED_PROCEDURE = "StoredProcedure";
    
    private static final String STORED_PROCEDURE_PARAMETERS = "Parameters";
    
    private static final String STORED_PROCEDURE_PARAMETER_DEFINITION = "ParameterDefinition";
	
	private static final String STORED_PROCEDURE_PARAMETER_NULL_HANDLING = "AllowNullParameter";
	
	private static final String PARAMETER_DEFINITION_DELIMITER = ";";

	private static final char PARAMETER_TYPE_DELIMITER = '=';

    private static final String NO_PARAMETERS = "";
	
    /**
     * The literal text inserted into the call for a missing value when nulls are allowed.
     */
    private static final String NULL_PARAMETER = "null";
    
    private String procedure = null;
    
    private String configuredParameterString = null;
    
    private boolean allowNullParameter = true;
    
    private List<SPParameter> parameterDefinitions;

    public static final String CN_LOG_PROCEDURE_OUTPUT = "LogProcedureOutput";
    private String cfg_logProcedureOutput = "";
    /**
     * Static, so it is shared by all instances and rebuilt by every init. It maps only "Staging"
     * to the staging scope. Any other configured value, or none, finds nothing and falls back to
     * DEBUG logging.
     */
    private static Map<String, LogScope> logScopes;
    
    @Override
    public void init() throws PipelineInitializationException, SystemException
    {
    	// The name is read first and throws when absent. Definition parse errors also abort init.
    	initStoredProcedureName();
    	initParameterDefinition();
    	initParameterString();
        initAllowNullParameter();
  
        // May be null. HashMap.get(null) then finds no entry, so output is logged at DEBUG.
        cfg_logProcedureOutput = (String) getConfiguration().get(CN_LOG_PROCEDURE_OUTPUT);
        logScopes = new HashMap<String, LogScope>(12);
        logScopes.put("Staging", StagingConstants.LOG_SCOPE);
    }
    
    protected void initStoredProcedureName() throws PipelineInitializationException
    {
    	this.procedure = (String) getConfiguration().get(STORED_PROCEDURE);
    	if (this.procedure != null)
    	{
    		this.procedure = this.procedure.trim();
    	}
    	
    	// The name is trimmed first, so a whitespace-only name is rejected like a missing one.
    	if (this.procedure == null || this.procedure.length() == 0)
    	{
    		throw new PipelineInitializationException("Illegal stored procedure name.");
    	}
    }
    
    protected String getStoredProcedureName()
    {
    	return this.procedure;
    }
    
    protected void initParameterDefinition() throws PipelineInitializationException
    {
    	String parameterDefinition = (String) getConfiguration().get(STORED_PROCEDURE_PARAMETER_DEFINITION);
    	// With no definition configured, the field stays null, and existsParameterDefinition then
    	// treats the pipelet as having no definition.
    	if (parameterDefinition != null)
    	{
    		try 
    		{
    			this.parameterDefinitions = getParameterDefinitionFromString(parameterDefinition);
    		} 
    		catch (IllegalArgumentException e) 
    		{
    			throw new PipelineInitializationException (e.getMessage());
    		}
    	}
    }
    
    protected List<SPParameter> getParameterDefinitions()
    {
    	return this.parameterDefinitions;
    }
    
    protected void initParameterString()
    {
        this.configuredParameterString = (String) getConfiguration().get(STORED_PROCEDURE_PARAMETERS);
    }
    
    protected String getParameterString()
    {
    	return this.configuredParameterString;
    }
    
    protected void initAllowNullParameter()
    {
    	String allowNull = (String) getConfiguration().get(STORED_PROCEDURE_PARAMETER_NULL_HANDLING);
    	
    	if (allowNull != null)
    	{
    		// Boolean.valueOf yields true only for "true" in any case. Any other text, such as
    		// "yes", disallows nulls.
    		this.allowNullParameter = Boolean.valueOf(allowNull);
    	}
    }
    
    protected boolean allowNullParameter()
    {
    	return this.allowNullParameter;
    }
  
    @Override
    public int execute(PipelineDictionary pipelineDictionary) throws SystemException, PipeletExecutionException
    {
    	String parameterString = null;
    	
    	// A non-empty definition takes precedence over a configured parameter string even when
    	// both are set.
    	if (existsParameterDefinition())
    	{
    		// if a parameter definition exists, we create the parameter string
    		parameterString = createParameterStringFromDictionary(pipelineDictionary);
    		// Null means a defined value was missing while nulls are disallowed. The cause was
    		// already logged.
    		if (parameterString == null)
    		{
    			return PIPELET_ERROR;
    		}
    	}
    	else
    	{
    		// use configured parameter string 
    		// or just empty paramter string
    		if (this.configuredParameterString != null)
    		{
    			parameterString = this.configuredParameterString;
    		}
    		else
    		{
    			parameterString = NO_PARAMETERS;
    		}
    	}
    	
        StringBuilder sqlCommand = new StringBuilder(500);
        
        // For procedure "p" and parameters "1,2" the command becomes "p(1,2)", and with no
        // parameters it becomes "p()".
        createSQLStatement(sqlCommand, parameterString);
       
        try
        {
        	executeStoredProcedure(sqlCommand.toString());
        	return PIPELET_NEXT;
        }
        catch (StoredProcedureExecutionException e)
        {
        	Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", e.getMessage());
        	return PIPELET_ERROR;
        }
    }
    
    /**
     * Opens a connection for this call and closes it in finally, on success and failure alike. A
     * failure while closing is only logged. Both an unsuccessful call result and an SQLException
     * become a StoredProcedureExecutionException.
     */
    protected void executeStoredProcedure(String command) throws StoredProcedureExecutionException
    {
    	Connection con = null;
    	
        try
        {
        	con = JDBCUtils.getConnection();
        	
            // log scopes are only set up by init() of this class, not of subclasses
            LogScope scope = logScopes == null ? null : logScopes.get(cfg_logProcedureOutput);
            
            StoredProcedureCallResult result;
            
        	// With no mapped scope, the plain call is used and its result is logged at DEBUG.
        	// Otherwise the DBMS-output variant is used and logged in that scope.
        	if(scope == null)
            {
        		result = JDBCUtils.executeStoredProcedure(con, command, null);
                result.log(LogScope.DEBUG, "jdbc", "core.StdInfo1");
            }
        	else
            {
                result = JDBCUtils.executeStoredProcedureWithDbmsOutput(con, command, null);
                result.log(scope, "jdbc", "core.StdInfo1");
            }
        	
            if (!result.isSuccess())
            {
                throw new StoredProcedureExecutionException("Error executing stored procedure: " + result.getReason());
            }
        }
        catch (SQLException e)
        {
            throw new StoredProcedureExecutionException("Error executing stored procedure: " + e.getMessage());
        }
        finally
        {
        	if (con != null)
        	{
        		try
        		{
        			con.close();
				}
        		catch (SQLException ex)
        		{
                    Logger.log(LogScope.ERROR, "jdbc", this, "core.Exception", ex);
				}
        	}
        }
    }

    protected void createSQLStatement(StringBuilder commandBuffer, String parameterString)
    {
        commandBuffer.append(getStoredProcedureName()).append('(').append(parameterString).append(')');
    }

    /**
     * Converts values in definition order and stops at the first one that yields null, returning
     * null for the whole string. A comma precedes every value but the first, so A=number;B=number
     * with A=1 and B=2 gives "1,2". IllegalArgumentException from a type mismatch is not caught
     * here or in execute.
     */
    private String createParameterStringFromDictionary(PipelineDictionary dictionary)
    {
    	String parametersString = null;
    	boolean parameterCreated = true;
    	
    	StringBuilder parameterBuffer = new StringBuilder(500);
    	
		int definitionCount = this.parameterDefinitions.size();
		
		for (int i = 0; i < definitionCount; i++)
		{
			SPParameter definition = getParameterDefinition(i);
			Object parameter = dictionary.get(definition.name);
			
			String parameterString =
				convertToStoredProcedureParameter(parameter, definition);

			if (parameterString == null)
			{
                Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Parameter '" + definition.name + "' not found in dictionary.");
				parameterCreated = false;
				break;
			}
			
			// construct parameter string
			if (i != 0) 
			{
				parameterBuffer.append(',');
			}
			parameterBuffer.append(parameterString);
		}
    	
    	if (parameterCreated)
    	{
    		parametersString = parameterBuffer.toString();
    	}
    	
    	return parametersString;
    }
    
    private boolean existsParameterDefinition()
    {
    	// An empty list, as parsed from a definition such as ";;", counts as no definition, so
    	// execute falls back to the configured string.
    	return this.parameterDefinitions != null && this.parameterDefinitions.size() > 0;
    }

    /**
     * Returns null only for a missing value when nulls are disallowed. STRING values go through
     * SQLUtil.convString. DATE values must be java.util.Date instances. Every other type is
     * handled as NUMBER: the value's trimmed toString must parse as a BigDecimal and is used
     * unquoted, so Integer 42 gives "42" and "abc" throws IllegalArgumentException.
     */
    protected String convertToStoredProcedureParameter(Object parameter,
                                                     SPParameter parameterDefinition)
    {
        String parameterString = null;
        
        if (parameter == null)
        {
        	if (!allowNullParameter())
        	{
        		return null;
        	}
        	else
        	{
        		return NULL_PARAMETER;
        	}
        }
        
        if (parameterDefinition.type == ParameterType.STRING)
        {
            parameterString = SQLUtil.convString(parameter.toString(),
                                                 true,
                                                 false).toString();
        }
        else if (parameterDefinition.type == ParameterType.DATE)
        {
            if (parameter instanceof Date)
            {
                parameterString = SQLUtil.convDate((Date) parameter).toString();
            }
            else
            {
                throw new IllegalArgumentException("Illegal parameter for parameter definition '" + parameterDefinition.name + "'. Expected type '" + Date.class.getName() + "', but was '" + parameter.getClass().getSimpleName() + "'.");
            }
        }
        else
        {
            parameterString = parameter.toString().trim();
            try
            {
                new BigDecimal(parameterString);
            }
            catch (NumberFormatException e)
            {
                throw new IllegalArgumentException("Illegal parameter for parameter definition '" + parameterDefinition.name + "'. Expected a number, but was '" + parameter.getClass().getSimpleName() + "'.");
            }
        }
        
        return parameterString;
    }
    
    protected SPParameter getParameterDefinition(int idx)
    {
    	return this.parameterDefinitions.get(idx);
    }
    
    /**
     * StringTokenizer skips empty tokens, so a trailing or doubled ";" is harmless. For
     * "Id=number; Name = string" the names trim to "Id" and "Name". "=number", "Id" and "Id=" are
     * rejected, while "Id= " passes the position check and fails in getParameterTypeFromString
     * because its type trims to "". Repeated names are kept as separate entries.
     */
    private List<SPParameter> getParameterDefinitionFromString(String parameterDefinition) throws IllegalArgumentException
    {
    	List<SPParameter> parameterList = new ArrayList<SPParameter>(10);
    	
    	if (parameterDefinition == null)
    	{
    		return parameterList;
    	}
    	
    	parameterDefinition = parameterDefinition.trim();
    	StringTokenizer parameters = new StringTokenizer(parameterDefinition, PARAMETER_DEFINITION_DELIMITER);
    	
    	while (parameters.hasMoreTokens())
    	{
    		String parameter = parameters.nextToken();
    		int delimiterPos = parameter.indexOf(PARAMETER_TYPE_DELIMITER);
    		if (delimiterPos < 1 || delimiterPos == parameter.length() - 1)
    		{
    			throw new IllegalArgumentException("Illegal parameter: " + parameter);
    		}
    		String name = parameter.substring(0, delimiterPos).trim();
    		String type = parameter.substring(delimiterPos + 1).trim();
    		
            SPParameter spp = new SPParameter();
            spp.type = getParameterTypeFromString(type);
            spp.name = name;
            
            parameterList.add(spp);
    	}
    
    	return parameterList;
    }
    
    /**
     * Matching ignores case, so "Date" and "DATE" both give DATE. The caller has already trimmed
     * the text.
     */
    private ParameterType getParameterTypeFromString(String typeString) throws IllegalArgumentException
    {
		if (typeString == null)
		{
			throw new IllegalArgumentException("Parameter type is null.");
		}
		
		if (ParameterType.STRING.name().toLowerCase().equalsIgnoreCase(typeString))
		{
			return ParameterType.STRING;
		}

		if (ParameterType.NUMBER.name().toLowerCase().equalsIgnoreCase(typeString))
		{
			return ParameterType.NUMBER;
		}
		
		if (ParameterType.DATE.name().toLowerCase().equalsIgnoreCase(typeString))
		{
			return ParameterType.DATE;
		}
		
		throw new IllegalArgumentException("Illegal parameter type: " + typeString);
    }
}
