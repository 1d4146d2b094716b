/*
 * Each sort direction holds its text suffix, ".asc" or ".desc", which getOperator returns.
 */
package br.com.calbetra.mobileframework.sdk.query.order;

/**
 * Enumerate type of order by parameters
 *
 */
public enum OrderByOperatorType {

	ASC(".asc"),
	DESC(".desc");
	
	
	private String operator;
	
	private OrderByOperatorType(String operator){
		this.operator = operator;
	}
	
	public String getOperator(){
		return operator;
	}
}
