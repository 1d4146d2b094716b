/*
 * Implements the framework's generic DAO on top of ORMLite's BaseDaoImpl by turning each
 * GenericDAO call into ORMLite queries. Checked exceptions are wrapped in RuntimeException, while
 * unchecked ones are rethrown unchanged. Every constructor lets the superclass build the table
 * mapping and then runs init, which uses reflection to find the entity's id getter. save and
 * saveOrUpdate later invoke that getter to read the key after ORMLite has written the row. The
 * Fetch-aware finds load rows first, then pass each requested property name to initializeProperty,
 * which loads foreign objects or foreign collections one entity at a time.
 */
package br.com.calbetra.framework.android.dao;

import br.com.calbetra.framework.android.exception.AndroidFrameworkException;
import br.com.calbetra.framework.common.utils.Fetch;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.EagerForeignCollection;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.EmbeddedId;
import javax.persistence.Id;

public class SQLiteGenericDAO<E, P extends Serializable> extends BaseDaoImpl<E, P> implements AndroidGenericDAO<E, P> {

	/**
	 * Prefix for the JavaBean getter names built in init; a field "code" maps to "getCode".
	 */
	private static final String METHOD_PREFIX = "get";
	private Method methodId;
	private List<Method> methodsEmbeddedId;

	public void init(Class<?> clazz) {
		try {
			// The id may be declared in a superclass, so every class up the hierarchy is read.
			List<Field> fields = new ArrayList<Field>();
			// The walk ends when getSuperclass returns null, which happens after Object.
			for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
				fields.addAll(Arrays.asList(c.getDeclaredFields()));
			}
			for (Field field : fields) {
				if (field.isAnnotationPresent(Id.class)) {
					String fieldName = field.getName();
					String currentMethodName = METHOD_PREFIX+fieldName.substring(0, 1).toUpperCase()+fieldName.substring(1);
					// getMethod is called on the entity class rather than the declaring class, so
					// public getters inherited from a superclass are also found.
					this.methodId = clazz.getMethod(currentMethodName);
					break;
				} else if (field.isAnnotationPresent(EmbeddedId.class)) {
					String currentMethodName = METHOD_PREFIX
							+ field.getName().substring(0, 1).toUpperCase()
							+ field.getName().substring(1);
					this.methodId = clazz.getMethod(currentMethodName);

					// The id class is taken from the getter's return type, and its own getters are
					// resolved on that class.
					Class<?> classEmbeddedId = this.methodId.getReturnType();
					Field[] fieldsEmbedded = classEmbeddedId
							.getDeclaredFields();
					this.methodsEmbeddedId = new ArrayList<Method>();

					for (Field fieldEmbedded : fieldsEmbedded) {
						// Static fields are not key components, so they are skipped before a
						// getter is looked up.
						if (Modifier.isStatic(fieldEmbedded.getModifiers())) {
							continue;
						}
						currentMethodName = METHOD_PREFIX
								+ fieldEmbedded.getName().substring(0, 1)
										.toUpperCase()
								+ fieldEmbedded.getName().substring(1);
						this.methodsEmbeddedId.add(classEmbeddedId
								.getMethod(currentMethodName));
					}

					break;
				}
			}
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ConnectionSource getCurrentConnectionSource() {
		// Returns the source held by BaseDaoImpl, which the service layer passes to
		// TransactionManager.
		return connectionSource;
	}

	public SQLiteGenericDAO(Class<E> clazz) throws SQLException {
		super(clazz);
		// init runs right after super in every constructor, so methodId is resolved before any
		// method that reads it.
		this.init(clazz);
	}

	public SQLiteGenericDAO(ConnectionSource connectionSource, Class<E> clazz) throws SQLException {
		super(connectionSource, clazz);
		this.init(clazz);
	}

	public SQLiteGenericDAO(ConnectionSource connectionSource, DatabaseTableConfig<E> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
		// With a table config, the entity class comes from the config rather than from a
		// parameter.
		this.init(tableConfig.getDataClass());
	}

	public void clear() {
	}

	public void flush() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public E find(P pk) {
		try {
			// Returns null when no row has this id. SQLException and other checked exceptions are
			// wrapped, while unchecked ones pass through as they are.
			return this.queryForId(pk);
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public E find(P pk, Fetch fetch) {
		E entity;
		try {
			entity = this.queryForId(pk);
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
		// Properties are loaded only for a found entity; with a null fetch, the row is returned as
		// ORMLite loaded it.
		if (entity != null && fetch != null) {
			for (String property : fetch.getProperties()) {
				this.initializeProperty(entity, property);
			}
		}
		return entity;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<E> find(P... pk) {
		List<E> entitiesEncontrados = new ArrayList<E>();
		// Runs one query per id, in the order given; an id with no row adds a null, so the result
		// lines up index by index with pk.
		for (P id : pk) {
			try {
				entitiesEncontrados.add(this.queryForId(id));
			} catch (RuntimeException e) {
				throw e;
			} catch (Throwable e) {
				throw new RuntimeException(e);
			}
		}
		return entitiesEncontrados;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<E> find(Fetch fetch, P... pk) {
		List<E> entities = new ArrayList<E>();
		// A null or empty id array returns an empty list without touching the database. Otherwise
		// the fetch is applied after every row is read, and initializeList skips the null entries
		// left by missing ids.
		if (pk != null && pk.length != 0) {
			for (P id : pk) {
				try {
					entities.add(this.queryForId(id));
				} catch (RuntimeException e) {
					throw e;
				} catch (Throwable e) {
					throw new RuntimeException(e);
				}
			}
			this.initializeList(entities, fetch);
		}
		return entities;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<E> findAll() {
		try {
			return this.queryForAll();
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<E> findAll(Fetch fetch) {
		List<E> entities = new ArrayList<E>();
		try {
			entities = this.queryForAll();
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
		// Each requested property is loaded for every row; for example, two properties over 50
		// rows make 100 initializeProperty calls, each with its own queries.
		this.initializeList(entities, fetch);
		return entities;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<E> findByExample(E entity) {
		try {
			// ORMLite's queryForMatching builds an AND of the example's fields that are not at
			// their default value.
			return this.queryForMatching(entity);
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void remove(E... entity) {
		// A null array does nothing; null elements are dropped, and the rest are deleted in one
		// delete(Collection) call.
		if (entity != null) {
			List<E> list = new ArrayList<E>();
			for (E entity2 : entity) {
				if (entity2 != null) {
					list.add(entity2);
				}
			}
			try {
				this.delete(list);
			} catch (RuntimeException e) {
				throw e;
			} catch (Throwable e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void remove(P... ids) {
		if (ids != null) {
			try {
				// Deletes by primary key without loading the entities first.
				this.deleteIds(Arrays.asList(ids));
			} catch (RuntimeException e) {
				throw e;
			} catch (Throwable e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public P save(E entity) {
		// A null entity is not written and yields null.
		if (entity == null) {
			return null;
		}
		try {
			this.create(entity);
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
		try {
			P id = null;
			// The getter is read after create, so when the database generates the key, the value
			// ORMLite has set on the entity is what is returned.
			id = (P) this.methodId.invoke(entity);
			return id;
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<P> save(E... entity) {
		List<P> ids = null;
		if (entity == null) {
			return null;
		}
		ids = new ArrayList<P>();
		// Null elements are skipped, so the returned list can be shorter than the input and its
		// positions need not match it; a null array returns null.
		for (E obj : entity) {
			if (obj != null) {
				try {
					this.create(obj);
				} catch (RuntimeException e) {
					throw e;
				} catch (Throwable e) {
					throw new RuntimeException(e);
				}
				P id;
				try {
					id = (P) this.methodId.invoke(obj);
				} catch (RuntimeException e) {
					throw e;
				} catch (Throwable e) {
					throw new RuntimeException(e);
				}
				ids.add(id);
			}
		}
		return ids;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void saveOrUpdate(E... entities) {
		if (entities != null) {
			for (E entity : entities) {
				try {
					// The entity's current key decides the path: a null key, or a key with no row,
					// is inserted, and otherwise the row is updated, which costs one lookup per
					// entity before the write.
					P id = (P) this.methodId.invoke(entity);
					if (id == null || this.queryForId(id) == null) {
						this.create(entity);
					} else {
						this.update(entity);
					}
				} catch (RuntimeException e) {
					throw e;
				} catch (Throwable e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void update(E... entity) {
		if (entity != null) {
			for (E entity2 : entity) {
				try {
					// This resolves to BaseDaoImpl.update(E), because Java tries non-varargs
					// overloads first, so it does not recurse into update(E...).
					this.update(entity2);
				} catch (RuntimeException e) {
					throw e;
				} catch (Throwable e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/**
	 * Loads a property that ORMLite left unloaded: a foreign object is refreshed from its table and
	 * a foreign collection is replaced by one holding all its rows.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initializeProperty(Object entity, String property) {
		// Matches by Java field name, not column name, and acts only on the first match.
		for (FieldType fieldType : this.getTableInfo().getFieldTypes()) {
			if (!fieldType.getFieldName().equals(property)) {
				continue;
			}
			try {
				if (fieldType.isForeignCollection()) {
					// The collection field must be declared with a type argument, such as
					// ForeignCollection<Child>, whose first argument names the child entity; a raw
					// declaration fails the ParameterizedType cast.
					Class<?> childClass = (Class<?>) ((ParameterizedType) fieldType.getField().getGenericType()).getActualTypeArguments()[0];
					BaseDaoImpl childDao = (BaseDaoImpl) DaoManager.createDao(connectionSource, childClass);
					Object id = this.getTableInfo().getIdField().extractJavaFieldValue(entity);
					// findForeignFieldType locates the child's field that refers to this DAO's
					// data class; the collection is built with no order column and ascending
					// order, and assigned straight into the entity's field.
					fieldType.assignField(connectionSource, entity, new EagerForeignCollection(childDao, entity, id,
							childDao.findForeignFieldType(this.getDataClass()), null, true), false, null);
				} else if (fieldType.isForeign()) {
					// The raw value is the foreign object ORMLite built, normally carrying only
					// its id, which refresh fills in from the foreign table; a null reference is
					// left alone.
					Object foreign = fieldType.extractRawJavaFieldValue(entity);
					if (foreign != null) {
						((Dao) DaoManager.createDao(connectionSource, fieldType.getType())).refresh(foreign);
					}
				}
				// A matched field that is neither foreign nor a foreign collection is left as it
				// is.
				return;
			} catch (RuntimeException e) {
				throw e;
			} catch (Throwable e) {
				throw new RuntimeException(e);
			}
		}
		// Reached only when no mapped field has this name, for example a misspelled Fetch
		// property.
		throw new AndroidFrameworkException("The property " + property + " is not mapped.");
	}

	private void initializeList(List<E> entities, Fetch fetch) {
		// Loops property by property over all entities and skips null entries, so a missing row
		// from find(Fetch, P...) does not cause a failure here.
		if (entities != null && fetch != null && !entities.isEmpty()) {
			for (String property : fetch.getProperties()) {
				for (E entity : entities) {
					if (entity != null) {
						this.initializeProperty(entity, property);
					}
				}
			}
		}
	}

}
