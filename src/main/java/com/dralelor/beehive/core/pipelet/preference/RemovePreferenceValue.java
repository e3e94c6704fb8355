package com.dralelor.beehive.core.pipelet.preference;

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

/**
 * Removes the value for a preference which the given domain, instance type and name.
 */
public class RemovePreferenceValue
    extends Pipelet
{
    /**
     * Mandatory input (key to fetch).<br/>
     * This parameter must be a {@link Domain} instance.<br/>
     */
    public static final String DN_DOMAIN = "Domain";
    
    /**
     * Mandatory input (key to fetch).<br/>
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
     * Provides access to all functions needed for access, in particular modification of preferences.
     */
    private PreferenceMgr preferenceMgr;
    
    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
     */
    @Override
    public int execute( PipelineDictionary dict )
        throws PipeletExecutionException
    {
        // get input parameters
        String prefName = (String) dict.get( DN_PREFERENCE_NAME );
        // The parameters are checked in this order, so the first missing one determines the
        // message.
        if ( null == prefName )
        {
            // error handling: this mandatory parameter must not be null
            throw new PipeletExecutionException( "Mandatory input parameter '" + DN_PREFERENCE_NAME
                + "' not available in pipeline dictionary." );
        }
        
        // The instance type is mandatory here, unlike in SetPreferenceValue, where null or blank
        // means the current server type.
        String instanceTypeString = (String) dict.get( DN_INSTANCE_TYPE );
        {
            // error handling: this mandatory parameter must not be null
            if ( null == instanceTypeString )
            {
                // An empty or blank string passes this check but fails in getInstanceType as an
                // invalid type.
                throw new PipeletExecutionException( "Mandatory input parameter '" + DN_INSTANCE_TYPE
                    + "' not available in pipeline dictionary." );
            }
        }
        
        // An unknown type throws instead of returning the error exit. This happens before the
        // domain is checked.
        InstanceType instanceType = getInstanceType( instanceTypeString );
        
        Domain domain = (Domain) dict.get( DN_DOMAIN );
        // The domain is only checked after the instance type has been parsed.
        if ( null == domain )
        {
            // error handling: this mandatory parameter must not be null
            throw new PipeletExecutionException( "Mandatory input parameter '" + DN_DOMAIN
                + "' not available in pipeline dictionary." );
        }
        
        // Any failure in the removal is caught, logged and mapped to the error exit. Nothing is
        // written to the dictionary.
        try
        {
            this.preferenceMgr.removePreference( prefName, domain, instanceType );
            // 1 is the success exit.
            return PIPELET_NEXT;
        }
        catch ( Exception e )
        {
            // The domain is known to be non-null here, so getDomainName can be called safely in
            // the message.
            String msg =
                "Error removing preference value '" + prefName + "' for domain '" + domain.getDomainName()
                    + "' (instance type: '" + instanceType + "'): " + e.getMessage();
            Logger.log( LogScope.ERROR, "core.pipelet.RemovePreferenceValue", this, msg );
            // 2 is the error exit.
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
        // The manager is looked up once per pipelet instance.
        this.preferenceMgr = (PreferenceMgr) NamingMgr.getInstance().lookupManager( "PreferenceMgr" );
    }
    
    /**
     * Provides the {@link InstanceType} for given string value.<br/>
     * The value is case insensitive.
     * 
     * @param instType The string representation of an instance type.
     * @return The respective instance type value.
     * @throws PipeletExecutionException When the string does not represent an instance type.
     */
    private InstanceType getInstanceType( String instType )
        throws PipeletExecutionException
    {
        // Surrounding whitespace is ignored, so " sandbox " matches the same type as "SANDBOX".
        instType = instType.trim();
        
        // Matching is against each constant's toString, ignoring case. The first match is
        // returned.
        for ( InstanceType iType : InstanceType.values() )
        {
            if ( instType.equalsIgnoreCase( iType.toString() ) )
            {
                return iType;
            }
        }
        
        // The message shows the trimmed input.
        throw new PipeletExecutionException( "Invalid instance type: '" + instType + "'." );
    }
    
}
