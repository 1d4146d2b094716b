/*
 * Combines ORMLite's Dao with the framework's GenericDAO for one entity type E keyed by P, and
 * exposes the ConnectionSource so callers can open transactions on it.
 */
package br.com.calbetra.framework.android.dao;

import br.com.calbetra.framework.dao.GenericDAO;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.io.Serializable;

public interface AndroidGenericDAO<E, P extends Serializable> extends Dao<E, P>, GenericDAO<E, P> {

	/**
	 * Implement this method to return the currentConnectionSource.
	 */
	public ConnectionSource getCurrentConnectionSource();

}
