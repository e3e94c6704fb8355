package com.dralelor.component.foundation.pipelet.domain;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.preference.PreferenceNotFoundException;
import com.dralelor.beehive.core.capi.preference.ValueTypeViolationException;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;

import java.util.HashMap;

/**
 * The GetDomainPreference pipelet returns a preference from a given domain.
 * <br>
 * if preference value not found, return failure
 *<br><br>Optional In Parameters:<br>
 *    PreferenceKey, PreferenceInstanceType<br>
 *    <br>
 *    Preference, PreferenceDoubleValue, PreferenceIntValue, PreferenceStringValue<br>
 */
public class GetDomainPreference extends Pipelet
{
	/**
	 * name of the preference domain which is taken to get the preference
	 */
	public static final String IO_PREFERENCEDOMAIN_NAME = "PreferenceDomain";
	
	/**
	 *name of the additional preference key to get the exact preference
	 */
	public static final String IO_PREFERENCEKEY_NAME = "PreferenceKey";

	/**
	 * the String value of the returned preference
	 */
	public static final String IO_PREFERENCESTRINGVALUE_NAME = "PreferenceStringValue";

	/**
	 * the integer value of the returned preference 
	 */
	public static final String IO_PREFERENCEINTVALUE_NAME = "PreferenceIntValue";

	/**
	 * the double value of the returned preference 
	 */
	public static final String IO_PREFERENCEDOUBLEVALUE_NAME = "PreferenceDoubleValue";

	/**
	 * the preference Template object
	 */
	public static final String IO_PREFERENCE_NAME = "Preference";
	
	/**
	 * default preference key value
	 */
	private String cfg_defaultPreferenceKey; 
	/**
	 * Type of the preference to use
	 */
	private String cfg_type;

	/**
	 * The preference type is configured as String type
	 */
	private static final int PREFENCETYPE_STRING = 1;

	/**
	 * The preference type is configured as Int type
	 */
	private static final int PREFENCETYPE_INT = 2;

	/**
	 * The preference type is configured as Double type
	 */
	private static final int PREFENCETYPE_DOUBLE = 3;

	/**
	 * The preference type is configured as Boolean type
	 */
	private static final int PREFERENCE_BOOLEAN = 4;
	/**
	 * Maps the keys to the type specific preference types
	 */
	private static HashMap<String, Integer> typeMap = new HashMap<String, Integer>();
	/**
	 * Preference Manager to execute the methods
	 */
	private PreferenceMgr pmgr;
	
	/**
	 * The preferences value represented as Boolean.
	 */
	public static final String DN_PREFERENCE_BOOLEAN_VALUE = "PreferenceBooleanValue";
        
	    /** InstanceType. */
	public static final String DN_PREFERENCE_INSTANCE_TYPE = "PreferenceInstanceType";

	/**
	 * Maps the configured Type names to switch codes. The keys are case-sensitive, so "string"
	 * maps to nothing.
	 */
	static 
	{
		typeMap.put( "String", new Integer( PREFENCETYPE_STRING ) );
		typeMap.put( "Integer", new Integer( PREFENCETYPE_INT ) );
		typeMap.put( "Double", new Integer( PREFENCETYPE_DOUBLE ) );
		typeMap.put( "Boolean", new Integer( PREFERENCE_BOOLEAN ) );
	}

	/**
     * {@inheritDoc}
     *
     * Initialize the pipelet
	 * @throws SystemException 
     */
    public void init() throws PipelineInitializationException, SystemException
    {
        // DefaultPreferenceKey is optional and may stay null; Type is mandatory and must not be
        // blank.
        this.cfg_defaultPreferenceKey = (String) getConfiguration().get( "DefaultPreferenceKey" );
        this.cfg_type = (String) getConfiguration().get( "Type" );
		if( cfg_type == null || cfg_type.trim().length() == 0 )
		{
			throw new PipelineInitializationException( "Mandatory attribute 'Type' was not found in pipelet configuration." );
		}
        // gets the preferenceManager
        this.pmgr = (PreferenceMgr)NamingMgr.getInstance().lookupManager("PreferenceMgr" );
    }

    /** 
     * PreferenceKey, PreferenceInstanceType<br>
     * pipelet 
     *  
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
     */
    public int execute( final PipelineDictionary dict ) throws PipeletExecutionException, SystemException
    {
        // The instance type is resolved first, so an invalid PreferenceInstanceType throws even
        // before the domain is checked.
        final InstanceType instanceType = getInstanceType( (String)dict.get( DN_PREFERENCE_INSTANCE_TYPE ) );
        
        //get the preference Domain Object
        final Domain preferenceDomain = (Domain)dict.get( IO_PREFERENCEDOMAIN_NAME );
		if( preferenceDomain == null )
		{
			throw new PipeletExecutionException( "Mandatory input parameter " + "'" + IO_PREFERENCEDOMAIN_NAME + "'" + " not available in pipeline dictionary." );
		}
		//check for the preference key, fall back to the configured default key
        String preferenceKey = (String)dict.get( IO_PREFERENCEKEY_NAME );
        // Only a null key falls back to the default; an empty string is used as given.
        if(preferenceKey == null)
        {
        	preferenceKey = cfg_defaultPreferenceKey;
        }
        
		//store the preference object
		dict.put( IO_PREFERENCE_NAME, this.pmgr.getPreference( preferenceKey, preferenceDomain ) );

        //lookup the value up for the configured type and store it in the dictionary
        try
        {
			// A Type that passed init but is not a map key, such as "Long", yields null here, and
			// intValue() throws a NullPointerException.
			final Integer type = typeMap.get( cfg_type );

			switch( type.intValue() )
			{

				case PREFENCETYPE_STRING:
                    final String r = this.pmgr.getStringPreference( preferenceKey, preferenceDomain, instanceType );
                    dict.put( IO_PREFERENCESTRINGVALUE_NAME, r );
					break;

				case PREFENCETYPE_INT:
                    final int i = this.pmgr.getIntPreference( preferenceKey, preferenceDomain, instanceType );
                    dict.put( IO_PREFERENCEINTVALUE_NAME, new Integer( i ) );
					break;

				case PREFENCETYPE_DOUBLE:
                    final double d = this.pmgr.getDoublePreference(preferenceKey,preferenceDomain, instanceType );
                    dict.put( IO_PREFERENCEDOUBLEVALUE_NAME, new Double( d ));
					break;

                // A boolean is read as a string. Boolean.valueOf gives true only for "true" in any
                // case, and false for null or any other text.
                case PREFERENCE_BOOLEAN:
                    final String t = this.pmgr.getStringPreference( preferenceKey, preferenceDomain, instanceType);
                    dict.put( DN_PREFERENCE_BOOLEAN_VALUE, Boolean.valueOf( t ) );
                    break;

				default:
					// nothing to do here
					break;

			}
        }
        catch( PreferenceNotFoundException ex )
        {
            // A missing preference or a value of the wrong type takes the error exit instead of
            // throwing.
            Logger.log( LogScope.ERROR, "core", this, "core.Exception", ex );
            return PIPELET_ERROR;
        }
        catch( ValueTypeViolationException ex )
        {
            Logger.log( LogScope.ERROR, "core", this, "core.Exception", ex );
            return PIPELET_ERROR;
        }
        return PIPELET_NEXT;
    }
    
    /**
     * Returns the instance type. Returns the type of the current server.
     * If the string is set to null or "" the current instance type is returned.
     * if the type is not recognized a exception will be thrown.
     */
    private InstanceType getInstanceType(String instType) throws PipeletExecutionException
    {
    	//return default instance type if no instance tpye given
    	if( instType == null || "".equals( instType.trim() ) )
    	{
    		// A null or blank type means the instance type of the running server.
    		return ServerEnvironment.getInstance().getInstanceType();
    	}

        // Now lets validate the InstanceType and see if its has one of the
        // OTTB supported types defined in the enum.
        instType = instType.trim();
        for (final InstanceType iType : InstanceType.values())
        {
            // Matching ignores case and surrounding whitespace. For example, " production " would
            // match an enum constant named PRODUCTION, if such a constant exists.
            if(instType.equalsIgnoreCase(iType.toString()))
                return iType;
        }
        throw new PipeletExecutionException("Invalid instance type: '" + instType + "'.");

    }
    
    
        
}
