/*
 * Names the service actions as plain constants, unlike ActionType, which carries ids.
 */
package br.com.calbetra.mobileframework.sdk.bean.mfclient;

public enum MFServiceActionType {

	Select,
	SelectTopN,
	Insert,
	Update,
	Delete,
	Reply
	
}
