package com.syrazo.router.service.webdav;

/**
 * 授权信息不匹配
 */
public class AccessConfigurationException extends Exception {

	/** serialVersionUID */
	private static final long serialVersionUID = -6717093131060858787L;

	/**
	 * Constructs a new AccessConfigurationException.
	 */
	public AccessConfigurationException() {
		super();
	}

	/**
	 * Constructs a new AccessConfigurationException.
	 * 
	 * @param message
	 *            the message
	 * @param cause
	 *            the cause
	 */
	public AccessConfigurationException(String message, Throwable cause) {
		// Keeps the underlying failure as the cause so its stack trace is reported with the
		// message.
		super(message, cause);
	}

	/**
	 * Constructs a new AccessConfigurationException.
	 * 
	 * @param message
	 *            the message
	 */
	public AccessConfigurationException(String message) {
		super(message);
	}

	/**
	 * Constructs a new AccessConfigurationException.
	 * 
	 * @param cause
	 *            the cause
	 */
	public AccessConfigurationException(Throwable cause) {
		// With a non-null cause, the message becomes cause.toString().
		super(cause);
	}

}
