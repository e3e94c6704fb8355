package com.dralelor.beehive.core.internal.pipeline;

/**
 * Checked and package-private, so it is thrown and handled only inside this package.
 */
class PipelineLoadException extends Exception {
	private static final long serialVersionUID = -1630282723912225244L;

	/** Constructs a PipelineLoadException with the specified detail message.
	 * A detail message is a String that describes this particular exception.
	 * @param message the detail message
	 */
	public PipelineLoadException (String message) {
		super(message);
	}

	/**
	 * Wraps the underlying failure as its cause.
	 */
	public PipelineLoadException(Throwable cause) {
		super(cause);
	}

}
