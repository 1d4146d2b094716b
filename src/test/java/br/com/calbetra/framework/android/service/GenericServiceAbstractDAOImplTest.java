/*
 * Checks that the service's varargs save is all or nothing, with an anonymous subclass whose
 * getGenericDAO returns a SQLiteGenericDAO over an in-memory Pai table.
 */
package br.com.calbetra.framework.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import br.com.calbetra.framework.android.dao.AndroidGenericDAO;
import br.com.calbetra.framework.android.dao.Pai;
import br.com.calbetra.framework.android.dao.SQLiteGenericDAO;
import br.com.calbetra.framework.android.exception.AndroidFrameworkException;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GenericServiceAbstractDAOImplTest {

	@Test
	public void saveQueFalhaNoTerceiroNaoGuardaNenhum() throws Exception {
		ConnectionSource cs = new AndroidConnectionSource(SQLiteDatabase.create(null));
		TableUtils.createTable(cs, Pai.class);
		final SQLiteGenericDAO<Pai, Integer> dao = new SQLiteGenericDAO<Pai, Integer>(cs, Pai.class);
		GenericServiceAbstractDAOImpl<Pai, Integer> service = new GenericServiceAbstractDAOImpl<Pai, Integer>() {
			@Override
			protected AndroidGenericDAO<Pai, Integer> getGenericDAO() {
				return dao;
			}
		};
		try {
			// The third Pai repeats id 1, so its insert fails after two have gone in; the call
			// must throw AndroidFrameworkException, and fail() catches a normal return.
			service.save(new Pai(1, "a"), new Pai(2, "b"), new Pai(1, "c"));
			fail();
		} catch (AndroidFrameworkException e) {
			// An empty table shows the first two inserts were undone.
			assertEquals(0, dao.findAll().size());
		}
	}

}
