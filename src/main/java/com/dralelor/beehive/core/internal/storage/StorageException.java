package com.dralelor.beehive.core.internal.storage;

/**
 * Exception which may occur during a storage operation.
 */
public class StorageException extends Exception {

	/**
	 * Serial version ID.
	 */
	private static final long serialVersionUID = 1946412097L;

	/**
	 * public constructor.
	 */
	public StorageException() {
		super();
	}

	/**
	 * Constructor with message parameter.
	 *
	 * @param aMessage
	 *            the message
	 */
	public StorageException(String aMessage) {
		super(aMessage);
	}

	/**
	 * Constructor with throwable exception as cause.
	 *
	 * @param cause
	 *            the cause exception
	 */
	public StorageException(Throwable cause) {
		super(cause);
	}

}
