/*
 * Unchecked exception carrying only a message; its package-private constructor limits creation to
 * this package.
 */
package com.dralelor.beehive.core.internal.template;

public class TemplateAccessException extends RuntimeException
{
	/**
	 * Serialization id.
	 */
	private static final long serialVersionUID = 1946412097L;

	TemplateAccessException(String msg)
	{
		super(msg);
	}

}
