/*
 * Each operator carries the dotted token that filters place in their text, such as ".and." between
 * parts a CompositeFilter joins.
 */
package br.com.calbetra.mobileframework.sdk.query.filter;

/**
 * Enumerate type of operators
 *  
 * @see Filter
 *
 */
public enum FilterOperatorType {

	EQUALS(".eq."),
	AND(".and."),
	IN(".in.");

	private String operator;
	
	FilterOperatorType(String operator){
		this.operator = operator;
	}
	
	public String getOperator(){
		return operator;
	}
	
}
