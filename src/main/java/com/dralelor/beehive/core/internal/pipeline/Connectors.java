/*
 * Connector names that key node transitions; CallNode.getNextTransition falls back to NEXT when
 * the requested connector has no transition.
 */
package com.dralelor.beehive.core.internal.pipeline;

class Connectors
{
	public static final String NEXT = "next";
	
	public static final String ERROR = "error";
	
	public static final String IN = "in";

	public static final String NO = "no";
	
	public static final String YES = "yes";
	
	public static final String LOOP = "loop";
	
	public static final String DO = "do";
}
