package com.dralelor.beehive.core.capi.environment;

/**
 * Thrown if an exception occurs on a lifecycle listener.
 * 
 */
public class LifecycleListenerException extends Exception
{
	/**
	 * Default serial identifier.
	 */
	private static final long serialVersionUID = 1946412097L;

	/**
	 * Creates a new instance.
	 */
	public LifecycleListenerException()
	{
		// Constructor with neither message nor cause.
		super();
	}

	/**
	 * Creates a new instance.
	 * 
	 * @param p_msg
	 *            Message.
	 * @param p_cause
	 *            Cause.
	 */
	public LifecycleListenerException(String p_msg, Throwable p_cause)
	{
		// Keeps the original cause so the listener's failure reaches the caller with its stack
		// trace.
		super(p_msg, p_cause);
	}

	/**
	 * Creates a new instance.
	 * 
	 * @param p_cause
	 *            Cause.
	 */
	public LifecycleListenerException(Throwable p_cause)
	{
		// With only a cause, Exception derives the message from the cause's toString().
		super(p_cause);
	}

	/**
	 * Creates a new instance.
	 * 
	 * @param p_msg
	 *            Message.
	 */
	public LifecycleListenerException(String p_msg)
	{
		super(p_msg);
	}
}
