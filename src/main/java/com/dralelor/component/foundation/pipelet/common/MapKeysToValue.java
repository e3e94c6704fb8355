package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

/**
 * Checks the keys Key_0 to Key_9 in order. For the first key found in the
 * dictionary, the configured OutValue of the same index (or, if not configured,
 * the key's alias) is put to the single output parameter SelectionKey.
 * Returns 2 if none of the keys is found.
 */
public class MapKeysToValue extends Pipelet
{
	public static final String IO_KEY_0_NAME = "Key_0";
	public static final String IO_KEY_1_NAME = "Key_1";
	public static final String IO_KEY_2_NAME = "Key_2";
	public static final String IO_KEY_3_NAME = "Key_3";
	public static final String IO_KEY_4_NAME = "Key_4";
	public static final String IO_KEY_5_NAME = "Key_5";
	public static final String IO_KEY_6_NAME = "Key_6";
	public static final String IO_KEY_7_NAME = "Key_7";
	public static final String IO_KEY_8_NAME = "Key_8";
	public static final String IO_KEY_9_NAME = "Key_9";

	public static final String IO_SELECTIONKEY_NAME  = "SelectionKey";

	private String cfg_outValue_0;
	private String cfg_outValue_1;
    private String cfg_outValue_2;
    private String cfg_outValue_3;
    private String cfg_outValue_4;
    private String cfg_outValue_5;
    private String cfg_outValue_6;
    private String cfg_outValue_7;
    private String cfg_outValue_8;
    private String cfg_outValue_9;
    
    
    private boolean initialized = false;
	private String[] outValues;
	
	public static final int MAX = 10;
	public static final String KEYNAMEPREFIX = "Key_";
	public static final String CONFIGPREFIX = "OutValue_";

	
    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     */
    public void init() throws PipelineInitializationException, SystemException
    {
    	cfg_outValue_0 = ( String ) getConfiguration().get("OutValue_0");
    	cfg_outValue_1 = ( String ) getConfiguration().get("OutValue_1");
        cfg_outValue_2 = ( String ) getConfiguration().get("OutValue_2");
        cfg_outValue_3 = ( String ) getConfiguration().get("OutValue_3");
        cfg_outValue_4 = ( String ) getConfiguration().get("OutValue_4");
        cfg_outValue_5 = ( String ) getConfiguration().get("OutValue_5");
        cfg_outValue_6 = ( String ) getConfiguration().get("OutValue_6");
        cfg_outValue_7 = ( String ) getConfiguration().get("OutValue_7");
        cfg_outValue_8 = ( String ) getConfiguration().get("OutValue_8");
        cfg_outValue_9 = ( String ) getConfiguration().get("OutValue_9");
        // Resetting the flag makes the next execute rebuild outValues from the configuration just
        // read, so a re-init is not masked by the earlier array.
        initialized = false;
    }
    
    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
     */
    public int execute( PipelineDictionary dict ) throws PipeletExecutionException, SystemException
    {
    	// resolve all key aliases into dictionary
    	dict.get(IO_KEY_0_NAME);
    	dict.get(IO_KEY_1_NAME);
	    dict.get(IO_KEY_2_NAME);
		dict.get(IO_KEY_3_NAME);
		dict.get(IO_KEY_4_NAME);
		dict.get(IO_KEY_5_NAME);
		dict.get(IO_KEY_6_NAME);
		dict.get(IO_KEY_7_NAME);
		dict.get(IO_KEY_8_NAME);
		dict.get(IO_KEY_9_NAME);
		
		// Initialize the arrays of match key names and OutValue
		if (!initialized) initializeWithConfigAndAlias(dict);

		// check if each key is available and stop while the first valid is found
		for (int i=0; i < MAX; i++) 
		{
			if (dict.get(KEYNAMEPREFIX+i) != null) 
			{
				dict.put(IO_SELECTIONKEY_NAME , outValues[i]);
				break;
			}
			// This is reached only when no key matched up to index 9. In that case SelectionKey is
			// not written and the result is 2.
			if (i == MAX-1) return PIPELET_ERROR;
		}
	    
	    return PIPELET_NEXT;
    }

	private void initializeWithConfigAndAlias(PipelineDictionary dict) {

		outValues = new String[MAX];
		
		for (int i=0; i < MAX; i++) 
		{		
			// set the outvalues from pipelet dictionary
			outValues[i] = ( String ) getConfiguration().get(CONFIGPREFIX + i);

			// initialize with alias value if attribute is not set
			if (outValues[i] == null || outValues[i].trim().length() == 0) 
				outValues[i] = dict.getAliasKey(KEYNAMEPREFIX + i);

		}
		
		initialized = true;
	}
}
