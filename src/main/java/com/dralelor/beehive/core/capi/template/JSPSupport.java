package com.dralelor.beehive.core.capi.template;

/**
 *
 * This interface defines common strings that are used between the JSP wrapper
 * and the isml2jsp tool
 *
 */
public interface JSPSupport
{

	/**
	 * This is the name of the variable that contains the dictionary
	 * pipelines/script will push on to the request pipeline dictionary stack
	 */
	public static final String DEFAULT_PIPELINE_DICTIONARY_VAR = "pdict";

	/**
	 * This is the name of the variable that contains the context that holds
	 * all of the scoped attributes
	 */
	public static final String PAGE_CONTEXT_KEY = "_com.dralelor.page_context";

}
