/*
 * Removes the configured Key from one of three places, chosen by configuration: the form values,
 * the current session, or the pipeline dictionary itself.
 */
package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;

/**
 * Removes a dictionary entry, form values or a session value with the given key.
 */
public class RemoveDictionaryValue extends Pipelet {
	
	/**
	 * Mandatory; init fails when it is null or blank.
	 */
	private String cfg_key;
	private String cfg_removeFormValues;
	
	public final static String CN_REMOVE_SESSION_VALUES = "RemoveSessionValues";
	private String cfg_removeSessionValues = "";
	
	public RemoveDictionaryValue(){};
	
    public void init() throws PipelineInitializationException {
       cfg_removeSessionValues = (String) getConfiguration().get(CN_REMOVE_SESSION_VALUES);
       cfg_key = (String) getConfiguration().get("Key");
       if (cfg_key == null || cfg_key.trim().length() == 0) {
           throw new PipelineInitializationException("Mandatory attribute 'Key' was not found in pipelet configuration.");
       }
       cfg_removeFormValues = (String) getConfiguration().get("RemoveFormValues");
    }
	    
	public int execute( PipelineDictionary dict ){
		
		// Form removal takes precedence: when RemoveFormValues is 'true', the session flag is
		// ignored even if it is also 'true'. Both flags must equal 'true' exactly, so 'TRUE'
		// selects plain dictionary removal.
		if ((cfg_removeFormValues != null) && (cfg_removeFormValues.equals("true"))){
			
			dict.removeFormValues(cfg_key);
			
		} else {	
			if ((cfg_removeSessionValues != null) && (cfg_removeSessionValues.equals("true"))){
				SessionMgr sessionMgr = (SessionMgr)NamingMgr.getInstance().lookupManager("SessionMgr");
				Session session = sessionMgr.getCurrentSession();
				// Without a current session nothing is removed, and the step still continues.
				if (session != null){
					session.removeObject(cfg_key);
				}
			}	else {
				dict.uncheckedRemove(cfg_key);
			} 
		}
	    // Every branch ends in PIPELET_NEXT; there is no error exit.
	    return PIPELET_NEXT;
	}

}
