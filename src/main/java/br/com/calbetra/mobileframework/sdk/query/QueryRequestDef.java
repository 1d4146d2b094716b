/*
 * Mutable bean that carries a select request in one object. Every field starts null and is filled
 * through its setter, and nothing here checks that the fields agree with each other.
 */
package br.com.calbetra.mobileframework.sdk.query;

import br.com.calbetra.mobileframework.sdk.query.filter.Filter;
import br.com.calbetra.mobileframework.sdk.query.order.OrderByOperatorType;

import java.util.List;
import java.util.Map;

/**
 * Definition of a CRUD select: the service and entity it goes to, the fields to return, the
 * filter and the order.
 */
public class QueryRequestDef {

	private String serviceId;
	private String entityId;
	/**
	 * Names of the entity's fields to come back in each row.
	 */
	private List<String> returnFields;
	private Filter filter;
	/**
	 * Keyed by field name, so a field can carry at most one sort direction.
	 */
	private Map<String, OrderByOperatorType> orderBy;

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public List<String> getReturnFields() {
		return returnFields;
	}

	public void setReturnFields(List<String> returnFields) {
		this.returnFields = returnFields;
	}

	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public Map<String, OrderByOperatorType> getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(Map<String, OrderByOperatorType> orderBy) {
		this.orderBy = orderBy;
	}

}
