package com.dralelor.beehive.core.capi.domain;

/**
 * Exception class to report cardinality violations.
 */
public class CardinalityViolationException extends Exception
{
	/**
	 * Serial version UID
	 */
	static final long serialVersionUID = -587643L;

	/**
	 * Constructor.
	 */
	public CardinalityViolationException(String messageText)
	{
		// Carries only the message text.
		super(messageText);
	}

}
