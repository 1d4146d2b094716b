/*
 * Renders one condition as property, operator token and a parenthesised value, for example
 * name.eq.(x). A collection value becomes a comma list: IN keeps every non-null, non-empty
 * element, while any other operator keeps only the first such element. A null or empty property, a
 * null value or operator, an empty string value, or an empty or all-blank collection gives an
 * empty string, which CompositeFilter leaves out when joining.
 */
package br.com.calbetra.mobileframework.sdk.query.filter;

import java.util.Collection;
import java.util.Iterator;

/**
 * Generates a simple filter
 *
 * @param <E>
 */
public class SimpleFilter<E> implements Filter{

	/**
	 * Simple filter property.
	 */
	private String property;
	/**
	 * Simple filter value.
	 */
	private E value;
	/**
	 * Simple filter operator.
	 */
	private FilterOperatorType operator;

	/**
	 * Default Constructor
	 */
	public SimpleFilter() {
		super();
	}
	/**
	 * Generic constructor
	 * @param property
	 * @param value
	 * @param operator
	 */
	public SimpleFilter(String property, E value, FilterOperatorType operator) {
		super();
		this.property = property;
		this.value = value;
		this.operator = operator;
	}

	public String generateFilter() {
		StringBuilder filterText = new StringBuilder(1);
		if (property != null && !property.equals("")) {
			if (value != null) {
				if (operator != null) {
					if (value instanceof Collection) {

						if (((Collection) value).isEmpty()){
							return "";
						}
						filterText.append(property).append(operator.getOperator())
						.append("(");
						
						Iterator iterator = ((Collection) value).iterator();
						while(iterator.hasNext()) {
							Object attribute =  iterator.next();
							if (!(attribute == null || attribute.toString().equals(""))) {
								filterText.append(attribute.toString()).append(",");
								// Example: IN with [a, null, b] yields p.in.(a,b), while EQUALS
								// with [a, b] stops after a and yields p.eq.(a).
								if(!operator.getOperator().equals(FilterOperatorType.IN.getOperator())){
									break;
								}
							}
						}
						// Every element was null or empty
						if (filterText.charAt(filterText.length()-1) != ',') {
							return "";
						}
						// Removes the trailing comma before closing the parenthesis.
						filterText.deleteCharAt(filterText.length()-1).append(")");

					} else {
						// Only a String value can equal the empty string, so other types always
						// reach the append below.
						if (value.equals(""))
							return "";
						filterText.append(property).append(operator.getOperator())
								.append("(").append(value.toString()).append(")");
					}
					return filterText.toString();
				} else {
					return "";
				}
			} else {
				return "";
			}
		} else {
			return "";
		}
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public E getValue() {
		return value;
	}

	public void setValue(E value) {
		this.value = value;
	}

	public FilterOperatorType getOperator() {
		return operator;
	}
}
