/*
 * Checked exception that carries a transfer status code, such as
 * TransferInfo.STATUS_UNKNOWN_ERROR, in mErrorCode beside its message.
 */
package com.syrazo.router.ui.filetransfer.service;

public class TransferException extends Exception {
	private static final long serialVersionUID = 1L;
	public int mErrorCode;

	public TransferException(int errorCode, String msg) {
		super(msg);
		this.mErrorCode = errorCode;
	}

	public TransferException(int errorCode, String msg, Throwable th) {
		super(msg, th);
		this.mErrorCode = errorCode;
	}

}
