/*
 * Outcome kinds carried by result beans; both default to OK.
 */
package br.com.calbetra.mobileframework.sdk.bean.mfclient;

public enum MFServiceResultType {

	OK,
	Error,
	Exception
}
