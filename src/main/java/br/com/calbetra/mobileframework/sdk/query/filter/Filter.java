package br.com.calbetra.mobileframework.sdk.query.filter;

/**
 * Interface to composite filters.
 * 
 * @see CompositeFilter, FilterOperatorType
 **/
public interface Filter {

	/**
	 * Generate filter text
	 * @see CompositeFilter and FilterOperatorType
	 * @return the filter text
	 */
	public String generateFilter();
}
