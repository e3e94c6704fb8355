package com.dralelor.beehive.core.pipelet.preference;

import com.dralelor.beehive.core.capi.common.CreateException;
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
import com.dralelor.beehive.core.capi.preference.ValueRangeViolationException;
import com.dralelor.beehive.core.capi.preference.ValueTypeViolationException;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;

/**
 * Updates a preference for a specific item (instance type, domain).
 * <p>
 * This pipelet allows to set the value for a preference for given instance type and domain.<br/>
 * In case no instance type is provided the value for current instance type set on the system instance.<br/>
 */
public class SetPreferenceValue
    extends Pipelet
{
    /**
     * Mandatory input (key to fetch).<br/>
     * This parameter must be a {@link Domain} instance.<br/>
     */
    public static final String DN_DOMAIN = "Domain";

    /**
     * Optional input (key to fetch).<br/>
     * This parameter must be a {@link String} naming an {@link InstanceType}.<br/>
     * Instance types are case insensitive (e.g. 'sandbox' == 'Sandbox' == 'SANDBOX').<br/>
     */
    public static final String DN_INSTANCE_TYPE = "InstanceType";

    /**
     * Mandatory input (key to fetch).<br/>
     * This parameter must be a {@link String} instance.
     */
    public static final String DN_PREFERENCE_NAME = "PreferenceName";

    /**
     * Mandatory input (key to fetch).<br/>
     * Any object; its string representation is used as value.
     */
    public static final String DN_PREFERENCE_VALUE = "PreferenceValue";

    /**
     * Stores code indicating nature of error in {@link PipelineDictionary} in case of errors for further processing.
     */
    public static final String DN_ERROR_PREFERENCE = "ERROR_Preference";

    /**
     * Stores error detail in {@link PipelineDictionary} in case of errors for further processing.
     */
    public static final String DN_ERROR_DETAIL = "ErrorDetail";

    /**
     * Provides value in case of value type related error.
     */
    public static final String TYPE_ERROR = "InvalidType";

    /**
     * Provides value in case of value range related error.
     */
    public static final String VALUE_RANGE_ERROR = "ValueRangeError";

    /**
     * Provides value in case of generic creation error.
     */
    public static final String CREATION_ERROR = "NoSuchPreference";

    /**
     * Provides access to all functions needed for access, in particular modification of preferences.
     */
    private PreferenceMgr preferenceMgr;

    /*
     * (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
     */
    @Override
    public int execute( PipelineDictionary dict )
        throws PipeletExecutionException
    {
        // get input parameters
        Object prefValueObj = dict.get( DN_PREFERENCE_VALUE );
        // Any non-null object is accepted. It is stored by its String.valueOf form, so 42 becomes
        // "42".
        if ( null == prefValueObj )
        {
            // error handling: this mandatory parameter must not be null
            throw new PipeletExecutionException( "Mandatory input parameter '" + DN_PREFERENCE_VALUE
                + "' not available in pipeline dictionary." );
        }
        // Type and range checks happen in setPreference on this string form.
        String prefValue = String.valueOf( prefValueObj );

        String prefName = (String) dict.get( DN_PREFERENCE_NAME );
        // The value is checked before the name, so when both are missing the value error is
        // reported.
        if ( null == prefName )
        {
            // error handling: this mandatory parameter must not be null
            throw new PipeletExecutionException( "Mandatory input parameter '" + DN_PREFERENCE_NAME
                + "' not available in pipeline dictionary." );
        }

        String instanceTypeString;
        instanceTypeString = (String) dict.get( DN_INSTANCE_TYPE );
        // Null or blank resolves to the current server instance type. Unknown text throws before
        // the domain check.
        InstanceType instanceType = getInstanceType( instanceTypeString );

        Domain domain;
        domain = (Domain) dict.get( DN_DOMAIN );
        // The domain is only checked after the instance type has been resolved.
        if ( null == domain )
        {
            // error handling: this mandatory parameter must not be null
            throw new PipeletExecutionException( "Mandatory input parameter '" + DN_DOMAIN
                + "' not available in pipeline dictionary." );
        }

        // Validation failures go to the error exit with a code and detail in the dictionary, so
        // the pipeline can branch on them.
        try
        {
            this.preferenceMgr.setPreference( prefName, prefValue, domain, instanceType );
            // 1 is the success exit.
            return PIPELET_NEXT;
        }
        catch ( ValueTypeViolationException e )
        {
            // A value of the wrong type is reported as InvalidType.
            dict.put( DN_ERROR_PREFERENCE, TYPE_ERROR );
            dict.put( DN_ERROR_DETAIL, e.getMessage() );
            return PIPELET_ERROR;
        }
        catch ( ValueRangeViolationException e )
        {
            // A value outside the allowed range is reported as ValueRangeError.
            dict.put( DN_ERROR_PREFERENCE, VALUE_RANGE_ERROR );
            dict.put( DN_ERROR_DETAIL, e.getMessage() );
            return PIPELET_ERROR;
        }
        catch ( CreateException e )
        {
            // A CreateException is reported as NoSuchPreference.
            dict.put( DN_ERROR_PREFERENCE, CREATION_ERROR );
            dict.put( DN_ERROR_DETAIL, e.getMessage() );
            return PIPELET_ERROR;
        }
        catch ( SystemException e )
        {
            // SystemException is also reported as NoSuchPreference, but it is logged too, and the
            // detail holds the full composed message.
            String msg =
                "Error receiving preference '" + prefName + "' to value '" + prefValue + "' for domain '"
                    + domain.getDomainName() + "' (instance type: '" + instanceType + "'): " + e.getMessage();
            Logger.log( LogScope.ERROR, "core.pipelet.SetPreferenceValue", this, msg );
            dict.put( DN_ERROR_PREFERENCE, CREATION_ERROR );
            dict.put( DN_ERROR_DETAIL, msg );
            return PIPELET_ERROR;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     */
    @Override
    public void init()
        throws PipelineInitializationException, SystemException
    {
        this.preferenceMgr = (PreferenceMgr) NamingMgr.getInstance().lookupManager( "PreferenceMgr" );
    }

    /**
     * Provides the {@link InstanceType} for given string value.<br/>
     * The value is case insensitive; a missing or blank value yields the current server instance type.
     * 
     * @param instType The string representation of an instance type.
     * @return The respective instance type value.
     * @throws PipeletExecutionException When the string does not represent an instance type.
     */
    private InstanceType getInstanceType( String instType )
        throws PipeletExecutionException
    {
        // A missing or blank type is not an error here: it defaults to this server's instance
        // type.
        if ( instType == null || "".equals( instType.trim() ) )
            return ServerEnvironment.getInstance().getInstanceType();

        // Whitespace is trimmed before matching, so " live " matches the same constant as "live".
        instType = instType.trim();

        for ( InstanceType iType : InstanceType.values() )
        {
            if ( instType.equalsIgnoreCase( iType.toString() ) )
            {
                return iType;
            }
        }

        // Non-blank text that matches no constant throws instead of returning the error exit.
        throw new PipeletExecutionException( "Invalid instance type: '" + instType + "'." );
    }

}
