package br.com.calbetra.framework.service;

import br.com.calbetra.framework.dao.GenericDAO;

import java.io.Serializable;

/**
 * Service contract for an entity E with primary key P: the calls of a GenericDAO, each run as one
 * unit of work by its implementation.
 */
public interface GenericServiceDAO<E, P extends Serializable> extends GenericDAO<E, P> {

}
