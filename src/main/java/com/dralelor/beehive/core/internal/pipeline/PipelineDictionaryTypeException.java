/*
 * Unchecked exception carrying just the given message; its constructor is package-private.
 */
package com.dralelor.beehive.core.internal.pipeline;

public class PipelineDictionaryTypeException extends RuntimeException
{
	private static final long serialVersionUID = 1946412097L;

	PipelineDictionaryTypeException(String msg)
	{
		super(msg);
	}
}
