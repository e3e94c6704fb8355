package com.dralelor.beehive.core.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads the specified system property and stores the value in
 * a pipeline dictionary key.  Optionally pass the name of the
 * key that will be used to hold the value of the property.  If
 * no key is specified, the property name will be used.
 *
 * Additionally, an optional default value can be specified.  If
 * no value is specified for a system property, its value will be
 * set to the specified default value.
 *
 * Can be configured to lookup up to 10 properties.   Configuration
 * parameters are as follows:
 *
 *  <UL>
 *      <LI> PropertyName[1-10]     : MANDATORY.  The system property key
 *      <LI> DictionaryKey[1-10]    : Optional.  Name of pipeline dictionary key to use.  If not specified, the system property key is used.
 *      <LI> DefaultValue[1-10]     : Optional.  An optional default value for the key.
 *  </UL>
 */
public class GetProperties extends Pipelet
{
    /**
     * Maps the dictionary keys to the property values read at initialization
     */
    protected HashMap values = new HashMap();

    
    /**
     * Properties are read once at initialization, so later property changes are not seen by
     * execute.
     */
    public void init() throws PipelineInitializationException, SystemException
    {
        // Slots 1 to 10 are scanned independently; a missing PropertyName in one slot does not
        // stop the later ones.
        for (int i = 1; i <= 10; i++)
        {
            readPropertyConfiguration(i);
        }
    }
    
    
    protected void readPropertyConfiguration(int number) throws PipelineInitializationException, SystemException
    {
        PropertyMgr propertyMgr = PropertyMgr.getInstance();
        
        String propertyName = (String) getConfiguration().get("PropertyName"+number);
        
        if (propertyName == null)
            return;
        
        // Two slots with the same DictionaryKey leave only the value of the higher slot.
        String key = (String) getConfiguration().get("DictionaryKey"+number);
        
        if ( key == null)
            key = propertyName;
 
        // When the property is absent the configured default is used; without a default the key is
        // still stored with a null value.
        String value = propertyMgr.getProperty(propertyName);
        
        if (value == null)
        {
            value = (String) getConfiguration().get("DefaultValue"+number);
            values.put(key,value);
        }
        else
            values.put(key,value);
    }

    /** 
     *  Writes the property values into the dictionary. Always returns 1.
     *
     *  @param  dict    the pipeline dictionary, which receives the configured
     *                  keys with their property values.
     */
    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException
    {
        // Every stored key is written, including those whose value is null.
        Iterator keys= values.keySet().iterator();
        while (keys.hasNext()) 
        {
            String key=(String)keys.next();
            dict.put(key,values.get(key));
        }
        
        return PIPELET_NEXT;
    }

}
