/*
 * Provides a service for one entity type by delegating each GenericServiceDAO call to the DAO that
 * a subclass returns from getGenericDAO, and running that call inside an ORMLite transaction. Each
 * method gets the DAO's connection source and hands TransactionManager.callInTransaction a
 * Callable that calls the matching DAO method. It then returns the DAO's result. An SQLException
 * from the transaction becomes an AndroidFrameworkException with a fixed message, so the methods
 * declare no checked exceptions.
 */
package br.com.calbetra.framework.android.service;

import br.com.calbetra.framework.android.dao.AndroidGenericDAO;
import br.com.calbetra.framework.android.exception.AndroidFrameworkException;
import br.com.calbetra.framework.common.utils.Fetch;
import br.com.calbetra.framework.service.GenericServiceDAO;

import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public abstract class GenericServiceAbstractDAOImpl<E, P extends Serializable> implements GenericServiceDAO<E, P> {

	/**
	 * Called twice per operation, once for the connection source and once inside the callable, so
	 * it must return a DAO on the same connection source each time for the work to run in the
	 * transaction.
	 */
	protected abstract AndroidGenericDAO<E, P> getGenericDAO();

	/**
	 * Parameters are final so the anonymous Callable can capture them; the other methods follow
	 * the same pattern.
	 */
	public E find(final P pk) {
		try {
			// callInTransaction commits when the callable returns and rolls back when it throws,
			// so all rows touched by one call share one outcome.
			final ConnectionSource connectionSource = getGenericDAO().getCurrentConnectionSource();
			return TransactionManager.callInTransaction(connectionSource, new Callable<E>() {

				@Override
				public E call() throws Exception {
					return GenericServiceAbstractDAOImpl.this.getGenericDAO().find(pk);
				}
			});
		} catch (SQLException e) {
			// The caught exception is not attached as the cause; only the fixed message reaches
			// the caller.
			throw new AndroidFrameworkException("The transaction request could not be persisted.");
		}
	}

	public E find(final P pk, final Fetch fetch) {
		try {
			final ConnectionSource connectionSource = getGenericDAO().getCurrentConnectionSource();
			return TransactionManager.callInTransaction(connectionSource, new Callable<E>() {

				@Override
				public E call() throws Exception {
					// Fetch properties are loaded inside the same transaction as the row itself.
					return GenericServiceAbstractDAOImpl.this.getGenericDAO().find(pk, fetch);
				}
			});
		} catch (SQLException e) {
			throw new AndroidFrameworkException("The transaction request could not be persisted.");
		}
	}

	public List<E> find(@SuppressWarnings("unchecked") final P... pk) {
		try {
			final ConnectionSource connectionSource = getGenericDAO().getCurrentConnectionSource();
			return TransactionManager.callInTransaction(connectionSource, new Callable<List<E>>() {

				@Override
				public List<E> call() throws Exception {
					// The DAO returns a null for each id with no row, in the order of pk.
					return GenericServiceAbstractDAOImpl.this.getGenericDAO().find(pk);
				}
			});
		} catch (SQLException e) {
			throw new AndroidFrameworkException("The transaction request could not be persisted.");
		}
	}

	@SuppressWarnings("unchecked")
	public List<E> find(final Fetch fetch, final P... pk) {
		try {
			final ConnectionSource connectionSource = getGenericDAO().getCurrentConnectionSource();
			return TransactionManager.callInTransaction(connectionSource, new Callable<List<E>>() {

				@Override
				public List<E> call() throws Exception {
					// A null or empty pk yields an empty list from the DAO without any query.
					return GenericServiceAbstractDAOImpl.this.getGenericDAO().find(fetch, pk);
				}
			});
		} catch (SQLException e) {
			throw new AndroidFrameworkException("The transaction request could not be persisted.");
		}
	}

	public List<E> findAll() {
		try {
			final ConnectionSource connectionSource = getGenericDAO().getCurrentConnectionSource();
			return TransactionManager.callInTransaction(connectionSource, new Callable<List<E>>() {

				@Override
				public List<E> call() throws Exception {
					return GenericServiceAbstractDAOImpl.this.getGenericDAO().findAll();
				}
			});
		} catch (SQLException e) {
			throw new AndroidFrameworkException("The transaction request could not be persisted.");
		}
	}

	public List<E> findAll(final Fetch fetch) {
		try {
			final ConnectionSource connectionSource = getGenericDAO().getCurrentConnectionSource();
			return TransactionManager.callInTransaction(connectionSource, new Callable<List<E>>() {

				@Override
				public List<E> call() throws Exception {
					// Every row's fetch properties are loaded before the transaction ends.
					return GenericServiceAbstractDAOImpl.this.getGenericDAO().findAll(fetch);
				}
			});
		} catch (SQLException e) {
			throw new AndroidFrameworkException("The transaction request could not be persisted.");
		}
	}

	public List<E> findByExample(final E entity) {
		try {
			final ConnectionSource connectionSource = getGenericDAO().getCurrentConnectionSource();
			return TransactionManager.callInTransaction(connectionSource, new Callable<List<E>>() {

				@Override
				public List<E> call() throws Exception {
					// Query by example also runs in a transaction, though it only reads.
					return GenericServiceAbstractDAOImpl.this.getGenericDAO().findByExample(entity);
				}
			});
		} catch (SQLException e) {
			throw new AndroidFrameworkException("The transaction request could not be persisted.");
		}
	}

	public void remove(@SuppressWarnings("unchecked") final E... entity) {
		try {
			final ConnectionSource connectionSource = getGenericDAO().getCurrentConnectionSource();
			TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					// The DAO drops null entities and deletes the rest in one call; the Void
					// callable returns null only to satisfy Callable.
					GenericServiceAbstractDAOImpl.this.getGenericDAO().remove(entity);
					return null;
				}
			});
		} catch (SQLException e) {
			throw new AndroidFrameworkException("The transaction request could not be persisted.");
		}
	}

	public void remove(@SuppressWarnings("unchecked") final P... ids) {
		try {
			final ConnectionSource connectionSource = getGenericDAO().getCurrentConnectionSource();
			TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					// The ids are deleted by key in a single deleteIds call.
					GenericServiceAbstractDAOImpl.this.getGenericDAO().remove(ids);
					return null;
				}
			});
		} catch (SQLException e) {
			throw new AndroidFrameworkException("The transaction request could not be persisted.");
		}
	}

	public P save(final E entity) {
		try {
			final ConnectionSource connectionSource = getGenericDAO().getCurrentConnectionSource();
			return TransactionManager.callInTransaction(connectionSource, new Callable<P>() {

				@Override
				public P call() throws Exception {
					// The returned key is read from the entity after the insert, so a key
					// generated by the database is included.
					return GenericServiceAbstractDAOImpl.this.getGenericDAO().save(entity);
				}
			});
		} catch (SQLException e) {
			throw new AndroidFrameworkException("The transaction request could not be persisted.");
		}
	}

	public List<P> save(@SuppressWarnings("unchecked") final E... entity) {
		try {
			final ConnectionSource connectionSource = getGenericDAO().getCurrentConnectionSource();
			return TransactionManager.callInTransaction(connectionSource, new Callable<List<P>>() {

				@Override
				public List<P> call() throws Exception {
					// The returned key list skips null entities and is null when the array itself
					// is null.
					return GenericServiceAbstractDAOImpl.this.getGenericDAO().save(entity);
				}
			});
		} catch (SQLException e) {
			throw new AndroidFrameworkException("The transaction request could not be persisted.");
		}
	}

	public void saveOrUpdate(@SuppressWarnings("unchecked") final E... entity) {
		try {
			final ConnectionSource connectionSource = getGenericDAO().getCurrentConnectionSource();
			TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					// Each entity is looked up and then inserted or updated within one
					// transaction, so a failure partway through rolls back the earlier writes in
					// the batch.
					GenericServiceAbstractDAOImpl.this.getGenericDAO().saveOrUpdate(entity);
					return null;
				}
			});
		} catch (SQLException e) {
			throw new AndroidFrameworkException("The transaction request could not be persisted.");
		}
	}

	public void update(@SuppressWarnings("unchecked") final E... entity) {
		try {
			final ConnectionSource connectionSource = getGenericDAO().getCurrentConnectionSource();
			TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					// All updates in the array commit together, or none do.
					GenericServiceAbstractDAOImpl.this.getGenericDAO().update(entity);
					return null;
				}

			});
		} catch (SQLException e) {
			throw new AndroidFrameworkException("The transaction request could not be persisted.");
		}
	}

}
