package com.dralelor.beehive.core.internal.forms;

/**
 * Internal constants related to forms. 
 *
 */
public class FormConstants {
	
	/** 
	 * The internal separator char used to separate form element identifiers and IDs of 
	 * list items so that snapping back a list item can be done.
	 */ 
	public static final char DW_FORM_INTERNAL_SEPARATOR_CHAR = '\t';
	
	/** Separator used to separate parts of an HTML name. */
	public static final char DW_FORM_SEPARATOR_CHAR = '_';
	
	/** Separator used to separate parts of an HTML name. */
	public static final String DW_FORM_SEPARATOR_STR = "_";

	/** Prefix used for all forms that will be backed by a form bean */
	public static final String DW_FORM_PREFIX = "dwfrm_";
	
	/** 
	 * Special prefix that indicates a parameter name that is not represented by 
	 * a static Java property. Typically, this is a transient list item.
	 */
	public static final String DW_DYNAMIC_NAME_PREFIX = "d0"; 
	
	/** Name of the hidden field used to pass around the form identifier. */
	public static final String DW_FORM_SECURE_KEY = "securekey";
}
