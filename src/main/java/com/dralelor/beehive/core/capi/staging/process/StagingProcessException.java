package com.dralelor.beehive.core.capi.staging.process;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * General Staging Process runtime exception.
 */
public class StagingProcessException extends Exception
{
	private static final long serialVersionUID = -2097683075513713731L;

	/** The code of the message for this exception. */
	protected String msgCode = null;

	/** The root cause of this exception. */
	protected Throwable rootCause = null;

	/**
	 * Construct a {@code StagingProcessException} with the given message code.
	 * 
	 * @param msgCode The message code for this exception.
	 */
	public StagingProcessException(String msgCode)
	{
		// The root cause is kept in its own field and not passed to the superclass, so getCause()
		// returns null.
		super();

		this.msgCode = msgCode;
	}

	/**
	 * Construct a {@code StagingProcessException} with the given message code.
	 * 
	 * @param msgCode The message code for this exception.
	 * @param rootCause The root cause for this exception.
	 */
	public StagingProcessException(String msgCode, Throwable rootCause)
	{
		this(msgCode);
		this.rootCause = rootCause;
	}

	/**
	 * Construct a {@code StagingProcessException} with the given message code and
	 * the human readable message describing this exception.
	 * 
	 * @param msgCode The message code for this exception.
	 * @param msg The message describing this exception.
	 */
	public StagingProcessException(String msgCode, String msg)
	{
		super(msg);

		this.msgCode = msgCode;
	}

	/**
	 * Construct a {@code StagingProcessException} with the given message code,
	 * the given root cause and the human readable message describing this exception.
	 * 
	 * @param msgCode The message code for this exception.
	 * @param rootCause The root cause for this exception.
	 * @param msg The message describing this exception.
	 */
	public StagingProcessException(String msgCode, Throwable rootCause, String msg)
	{
		this(msgCode, msg);
		this.rootCause = rootCause;
	}

	public Throwable getRootCause()
	{
		return this.rootCause;
	}

	public String getMsgCode()
	{
		return this.msgCode;
	}

	/**
	 * Prints only the root cause's trace when one is set, so this exception's own frames and
	 * message code do not appear. The overloads below behave the same way.
	 */
	@Override
	public void printStackTrace()
	{
		if(this.rootCause != null)
		{
			this.rootCause.printStackTrace();
		}
		else
		{
			super.printStackTrace();
		}
	}

	@Override
	public void printStackTrace(PrintStream ps)
	{
		if(this.rootCause != null)
		{
			this.rootCause.printStackTrace(ps);
		}
		else
		{
			super.printStackTrace(ps);
		}
	}

	@Override
	public void printStackTrace(PrintWriter pw)
	{
		if(this.rootCause != null)
		{
			this.rootCause.printStackTrace(pw);
		}
		else
		{
			super.printStackTrace(pw);
		}
	}
}
