package br.com.calbetra.mobileframework.sdk.query.filter;

import java.util.List;

/**
 * Generates a composite filter.
 *
 */
public class CompositeFilter implements Filter {

	/**
	 * Composite filter list.
	 */
	private List<Filter> filters;
	/**
	 * Composite filter operator to join the filter elements.
	 */
	private FilterOperatorType operator;

	/**
	 * Default constructor
	 */
	public CompositeFilter() {
		super();
	}

	/**
	 * Generic constructor
	 * @param filters
	 * @param operator
	 */
	public CompositeFilter(List<Filter> filters, FilterOperatorType operator) {
		super();
		this.filters = filters;
		this.operator = operator;
	}

	/**
	 * Generates a composite filter.
	 * 
	 */
	public String generateFilter() {
		StringBuilder filterText = new StringBuilder(1);
		// A null or empty list, or a null operator, yields an empty string.
		if (filters != null && !filters.isEmpty()) {
			if (operator != null) {
				for (int i = 0; i < filters.size(); i++) {
					
					// Null children and children producing empty text are skipped, so no doubled
					// operator appears.
					if(filters.get(i) != null && !filters.get(i).generateFilter().equals("")){
						filterText.append(filters.get(i).generateFilter()).append(
								operator.getOperator());	
					}	
				}
				
				// No filter produced any text
				if (filterText.length() == 0) {
					return "";
				}
				
				// Each kept part is followed by the operator, so the last one is cut:
				// "a.eq.(1).and.b.eq.(2).and." becomes "a.eq.(1).and.b.eq.(2)".
				return filterText.substring(0, filterText.length()- operator.getOperator().length());
			} else {
				return "";
			}
		} else {
			return "";
		}
	}

	public List<Filter> getFilters() {
		return filters;
	}

	public void setFilters(List<Filter> filters) {
		this.filters = filters;
	}

	public FilterOperatorType getOperator() {
		return operator;
	}
}
