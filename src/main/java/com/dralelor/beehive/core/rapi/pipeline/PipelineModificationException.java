package com.dralelor.beehive.core.rapi.pipeline;

/**
 * Exception signalling that a pipeline could not be modified. 
 * 
*/
public class PipelineModificationException extends Exception {
	
	/**
	 * Generated unique serial version id.
	 */
	private static final long serialVersionUID = 1946412097L;

	/**
	 * Creates a new pipeline modification exception.
	 * @param msg exception message
	 */
	public PipelineModificationException(String msg) {
		// Only a message is carried, so callers see a description but no cause.
		super(msg);
	}
}
