/*
 * Names the entity kinds that a generic service bean can refer to.
 */
package br.com.calbetra.mobileframework.sdk.bean.mfclient;

public enum MFEntityType {

	Estabelecimento,
	Receita,
	Materia
}
