package com.dralelor.beehive.core.pipelet.request;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.request.HttpParameter;
import com.dralelor.beehive.core.capi.request.HttpParameterMap;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Fetches form record values from the current HTTP parameter map and stores them in the dictionary.
 * 
 * Optional pipelet configuration parameter
 * <ul>
 * <li>*DefaultRecordID*      ... record ID used if none is given in the dictionary</li>
 * </ul>
 * 
 */
public class GetFormRecord extends Pipelet
{
	/** Suffix separator */
	public final static String SUFFIX_SEPARATOR = "__XXX__";
	/** Name of input parameter dictionary item for parameter ID */
    public final static String IO_PARAMETERID_NAME = "RecordID";
    /** Name of output dictionary item for form record */
    public final static String IO_FORMRECORD_NAME = "FormRecord";    
    /** Fixed parameter ID */
    private String cfg_parameterID;
	/** Dictionary name for current HTTP parameter map */
    public static final String DN_HTTP_PARAMETER_MAP = "CurrentHttpParameterMap";
	
	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
	 */
	@Override
    public void init() throws PipelineInitializationException
	{
		cfg_parameterID = (String)getConfiguration().get("DefaultRecordID");
	}

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
	 */
	@Override
    public int execute( PipelineDictionary dictionary ) throws SystemException,
			PipeletExecutionException
	{
		HttpParameterMap httpParameterMap = (HttpParameterMap)dictionary.get(DN_HTTP_PARAMETER_MAP);
		if( null == httpParameterMap )
		{
			throw new PipeletExecutionException(
					"Mandatory input parameter '" + DN_HTTP_PARAMETER_MAP + "' not available in pipeline dictionary.");
		}
		
		// check whether parameter id has been specified in the dictionary
		String parameterID = (String)dictionary.get( IO_PARAMETERID_NAME );
		// An ID from the dictionary takes priority over the configured DefaultRecordID.
		String id = parameterID != null ? parameterID : cfg_parameterID;
		if( id == null )
		{
            throw new PipeletExecutionException( "Couldn't find form record ID for the pipelet." );
		}
		
		HashMap<String, String> map = new HashMap<String, String>();
		// Form record parameters are prefixed with the ID and an underscore, e.g. ID "addr"
		// selects "addr_...".
		HttpParameterMap sub = httpParameterMap.getFormRecord( id + "_" );
		for( Iterator keys = sub.keySet().iterator(); keys.hasNext(); )
		{
			String key = (String) keys.next();
			HttpParameter value = sub.get(key);
			String coreKey = stripSuffix(key);
			
			// Empty parameters become "" rather than being left out, so every submitted field
			// shows up as a key.
			if( value.isEmpty() )
			{
				map.put(coreKey, "");
				continue;
			}
			map.put(coreKey, value.getStringValue());
		}
		
		dictionary.put( IO_FORMRECORD_NAME, map );
		
		return PIPELET_NEXT;
	}
	
	/**
	 * <p>
	 * Strip unique parameter suffix (i.e. __all_parameters____XXX__conv_only__XXX__ is stripped to __all_parameters__)<br>
	 * </p>
	 * 
	 * @param key parameter element key
	 * @return stripped key
	 */
	private String stripSuffix(String key) 
	{
		String s = key;
		// The suffix is cut only when the key ends with the separator and holds at least two of
		// them after position 0. Two keys that strip to the same core key overwrite each other.
		if( s.endsWith( SUFFIX_SEPARATOR ) )
		{
			int pos1 = s.indexOf( SUFFIX_SEPARATOR );
			int pos2 = s.indexOf( SUFFIX_SEPARATOR, pos1 + 1 );
			if( pos1 > 0 && pos2 > pos1 )
			{
				s = s.substring( 0, pos1 );
			}
		}
		return s;
	}
}
