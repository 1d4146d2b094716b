/*
 * Declares the lookup, removal and storage operations for one entity type. Most single-item
 * operations have a varargs form that works on many at once, and the find operations, including
 * findAll, also come in a form that takes a Fetch.
 */
package br.com.calbetra.framework.dao;

import br.com.calbetra.framework.common.utils.Fetch;

import java.io.Serializable;
import java.util.List;

/**
 * Generic persistence contract for an entity E with primary key P. A fetch names the properties
 * to load with the entities found.
 */
public interface GenericDAO<E, P extends Serializable> {

	public E find(P pk);

	public E find(P pk, Fetch fetch);

	/**
	 * Returns a list for all the keys given, where the single-key form returns one entity.
	 */
	public List<E> find(@SuppressWarnings("unchecked") P... pk);

	public List<E> find(Fetch fetch, @SuppressWarnings("unchecked") P... pk);

	public List<E> findAll();

	public List<E> findAll(Fetch fetch);

	public List<E> findByExample(E entity);

	public void remove(@SuppressWarnings("unchecked") E... entity);

	public void remove(@SuppressWarnings("unchecked") P... ids);

	public P save(E entity);

	public List<P> save(@SuppressWarnings("unchecked") E... entity);

	public void saveOrUpdate(@SuppressWarnings("unchecked") E... entities);

	public void update(@SuppressWarnings("unchecked") E... entity);

}
