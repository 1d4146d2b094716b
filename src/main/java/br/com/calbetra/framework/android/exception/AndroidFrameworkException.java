/*
 * Unchecked exception of the Android framework layer, thrown here for an unmapped fetch property
 * and for failed service transactions.
 */
package br.com.calbetra.framework.android.exception;

public class AndroidFrameworkException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AndroidFrameworkException(String msg) {
		super(msg);
	}

	public AndroidFrameworkException(String message, Throwable cause) {
		super(message, cause);
	}

	public AndroidFrameworkException(Throwable cause) {
		super(cause);
	}

}
