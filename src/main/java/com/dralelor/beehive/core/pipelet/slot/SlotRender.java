package com.dralelor.beehive.core.pipelet.slot;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.template.TemplateIdentifier;
import com.dralelor.beehive.core.capi.template.TemplateMgr;
import com.dralelor.beehive.core.internal.slot.SlotEngineMgr;

/**
 * This pipelet renders a slot configuration for the request and checks whether the resulting template is valid. 
 * If this is the case the template name is placed in the pipeline dictionary.
 */
public class SlotRender extends Pipelet
{
	/**
	 * Name of pipeline dictionary parameter where the slot configuration UUID 
	 * should be specified in (input parameter).
	 */
	public final static String DN_SLOT_CONFIGURATION_UUID = "SlotConfigurationUUID";
	
	/**
	 * Name of pipeline dictionary parameter where the requested content IDs
	 * should be specified in (input parameter).
	 */
	public final static String DN_CONTENT_IDS = "ContentIDs";
  
	/**
	 * Name of pipeline dictionary parameter where the rendered template name should
	 * be placed as output (output parameter, only set if the template is valid).
	 */
	public final static String DN_TEMPLATE_NAME = "TemplateName";
	
	/**
	 * It renders the slot configurations selected for the request
	 * 
	 * @param dict Pipeline dictionary
	 * @return 1 after the execution is complete.
	 */
	@Override
    public int execute(PipelineDictionary dict) 
    {
    	// read input parameters
		String slotConfigurationUUID = (String)dict.get(SlotRender.DN_SLOT_CONFIGURATION_UUID);
		// Either input may be null here; both are passed on to the slot engine without a check.
		String contentIDs = (String)dict.get(SlotRender.DN_CONTENT_IDS);
		
		// Stays null unless rendering yields a name; the output key is written only after the
		// template validates.
		String templateName = null;
		
		// retrieve manager
		SlotEngineMgr slotEngineMgr = (SlotEngineMgr)NamingMgr.getInstance().lookupManager("SlotEngineMgr");
	
		// create the rendered template
		templateName = slotEngineMgr.renderSlotConfiguration(slotConfigurationUUID, contentIDs, Request.getCurrent().getLocale());

		// if the template is available and valid
		if(templateName != null && !"".equals(templateName))
		{
			// The rendered name is checked against the request's template directory, so the same
			// name can be valid for one request and not another.
			TemplateIdentifier ti = new TemplateIdentifier(templateName);
			ti.setLanguage(Request.getCurrent().getTemplateDirectory());
			TemplateMgr tmplMgr = (TemplateMgr)NamingMgr.getInstance().lookupManager("TemplateMgr");
			// If validation fails, TemplateName is simply absent from the dictionary; callers must
			// test for its presence, since the exit code is the same.
			if(tmplMgr.validateTemplateIdentifier(ti))
			{
				// set output parameter
				dict.put(SlotRender.DN_TEMPLATE_NAME, templateName);
			}
		}
		
        // Always 1, whether or not a template name was set.
        return PIPELET_NEXT;
    }
}
