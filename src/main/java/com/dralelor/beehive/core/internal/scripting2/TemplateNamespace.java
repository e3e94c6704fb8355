package com.dralelor.beehive.core.internal.scripting2;

import com.dralelor.core.script.capi.adapter.AdapterFactory;

import dw.system.PipelineDictionary;

/**
 * This is the downcall namespace for the 
 * default scripting environment. 
 * 
 */
public class TemplateNamespace extends StandardNamespace
{
    
	/**
	 * This field hides the parent's, which stays null because the no-argument parent constructor
	 * is called.
	 */
	private PipelineDictionary pdict;
	private Object slotContent;

	public TemplateNamespace(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary pdict, Object slotContent)
	{
		// The no-argument constructor is used so the dictionary is wrapped once, into this class's
		// own field.
		super();

		// the 'internal' object
		if (pdict != null)
		{ 
			// the 'API' object ... note that the 
			// PipelineDictionary will be passed to the
			// downcall namespace as it 
			// is a registered API object.
			this.pdict = PipelineDictionary.Factory.wrap(pdict);
		}

		if (slotContent != null)
		{
			this.slotContent = slotContent;
		}

	}

	/**
	 * Overridden so callers get this class's field rather than the parent's null one.
	 */
	@Override
	public PipelineDictionary getPdict() {
	    // API object already determined on construction
        return pdict;
	}
	
	public Object getSlotcontent()
	{
		// A null slot content is passed to the adapter as null.
		return AdapterFactory.toAPI(slotContent);
	}
}
