package com.dralelor.beehive.core.internal.objectpath;

import com.dralelor.beehive.core.internal.pipeline.PipelineDictionaryImpl;

import java.util.Map;
import java.util.Set;

/**
 * The PipelineDictionaryLookup provides the facility to retrieve values
 * from native pipeline dictionaries based on their key strings.
 * 
 * The PipelineDictionaryLookup can be configured in 2 lookup modes:
 * 
 * a) lookup the full path
 *	        The full path string is used as the key. If a value is found,
 *	        the lookup is marked as finished.
 *	        
 *	   b) lookup the current name
 *			Only the name of the current path element is used as the key,
 *			so the remaining path elements can be looked up afterwards.
 *
 */
public class PipelineDictionaryLookup extends LookupMethod {

	//use full names for direct PD lookups
	public static final int USE_FULL_NAME = 0;
	//use only the current name 
	public static final int USE_CURRENT_NAME = 1;
	
	//mode used for path lookup
	private boolean useFullName;

	/**
	 * Create a new instance with the given lookup mode.
	 */
	public PipelineDictionaryLookup(int mode) {
		// Any mode other than USE_FULL_NAME is treated as USE_CURRENT_NAME.
		setMode(mode);
	}
	
	/**
	 * Switches to lookup mode.
	 * @param mode Either <code>USE_FULL_NAME</code> or
	 * <code>USE_CURRENT_NAME</code>.
	 */
	public void setMode(int mode) {
		this.useFullName = mode == USE_FULL_NAME;
	}

	/**
	 * Returns the lookup mode.
	 * @return Either <code>USE_FULL_NAME</code> or
	 * 		   <code>USE_CURRENT_NAME</code>.
	 */
	public int getMode() {
		return this.useFullName ? USE_FULL_NAME : USE_CURRENT_NAME;
	}

	/**
	 * Looks up the pipeline dictionary entry for the key that is specified
	 * by the current path.
	 */
	@Override
	public LookupContext lookupObject(LookupContext context, ObjectPath path) {
		if (path == null) {
			return context;
		}
		
		Object current = context.getCurrent();
		Object result = null;
		
		//arguments are not supported for pipeline dictionaries
		
		//pipeline dictionary objects
		if (current instanceof PipelineDictionaryImpl) {
			// In full-name mode a key like "a:b" is looked up as one entry, which is why the
			// lookup then ends.
			String name = useFullName ? path.getFullName() : path.getName();
			//disable binding mechanisms during the lookup
			PipelineDictionaryImpl dict = (PipelineDictionaryImpl)current;
			Map oldBindings = dict.getBindings();
			Set oldNullBindings = dict.getNullBindings(); 
			try {
				// Bindings are cleared only for this get and restored in finally, so a raw entry
				// is read and the dictionary keeps its state even if get throws.
				dict.setBindings(null);
				dict.setNullBindings(null);
				result = dict.get(name);
			}
			finally {
				dict.setBindings(oldBindings);
				dict.setNullBindings(oldNullBindings);
			}
		}
		//set result
		context.setCurrent(result);
		//if using full name, lookup is finished
		if (result != null && useFullName) {
			context.setFinished();
		}
		return context;
	}
}
