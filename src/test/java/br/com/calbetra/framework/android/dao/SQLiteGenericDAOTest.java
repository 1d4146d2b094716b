/*
 * Exercises SQLiteGenericDAO over an in-memory SQLite database rebuilt for each test, with setUp
 * creating the Pai and Filho tables and a DAO for each. The assertions pin its contract: save
 * returns ids, multi-id finds keep argument order with null for a missing id, null entities in
 * varargs are skipped, and a Fetch loads a named relation at read time.
 */
package br.com.calbetra.framework.android.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import br.com.calbetra.framework.android.exception.AndroidFrameworkException;
import br.com.calbetra.framework.common.utils.Fetch;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.List;

import javax.persistence.Id;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SQLiteGenericDAOTest {

	private SQLiteGenericDAO<Pai, Integer> paiDao;
	private SQLiteGenericDAO<Filho, Integer> filhoDao;

	@Before
	public void setUp() throws Exception {
		ConnectionSource cs = new AndroidConnectionSource(SQLiteDatabase.create(null));
		TableUtils.createTable(cs, Pai.class);
		TableUtils.createTable(cs, Filho.class);
		paiDao = new SQLiteGenericDAO<Pai, Integer>(cs, Pai.class);
		filhoDao = new SQLiteGenericDAO<Filho, Integer>(cs, Filho.class);
	}

	@Test
	public void saveDevolveOIdGeradoEFindLeCadaId() {
		Integer id = filhoDao.save(new Filho("a", null));
		assertEquals("a", filhoDao.find(id).nome);
		// The null argument is skipped: three arguments give two ids, and with "a" saved before,
		// findAll sees three rows.
		List<Integer> ids = filhoDao.save(new Filho("b", null), null, new Filho("c", null));
		assertEquals(2, ids.size());
		assertEquals(3, filhoDao.findAll().size());
		List<Filho> achados = filhoDao.find(ids.get(1), 999);
		assertEquals("c", achados.get(0).nome);
		assertNull(achados.get(1));
	}

	@Test
	public void saveLeOIdDeclaradoNaSuperclasse() throws Exception {
		// A separate database because Neto is not among the setUp tables; saveOrUpdate must find
		// the id on Base to update the row saved before rather than insert a second.
		ConnectionSource cs = new AndroidConnectionSource(SQLiteDatabase.create(null));
		TableUtils.createTable(cs, Neto.class);
		SQLiteGenericDAO<Neto, Integer> netoDao = new SQLiteGenericDAO<Neto, Integer>(cs, Neto.class);
		Neto neto = new Neto();
		neto.nome = "n";
		Integer id = netoDao.save(neto);
		neto.nome = "m";
		netoDao.saveOrUpdate(neto);
		assertEquals("m", netoDao.find(id).nome);
	}

	/** An entity whose id stands in its superclass. */
	public static class Base {
		@Id
		@DatabaseField(generatedId = true)
		public Integer id;

		public Integer getId() {
			return id;
		}
	}

	public static class Neto extends Base {
		@DatabaseField
		public String nome;
	}

	@Test
	public void findByExampleCasaOsCamposPreenchidos() {
		paiDao.save(new Pai(1, "x"), new Pai(2, "y"), new Pai(3, "x"));
		// The example's null id is left out of the match, so only names are compared and ids 1 and
		// 3 come back in that order.
		List<Pai> achados = paiDao.findByExample(new Pai(null, "x"));
		assertEquals(2, achados.size());
		assertEquals(Integer.valueOf(3), achados.get(1).id);
	}

	@Test
	public void updateESaveOrUpdateGravamOuInserem() {
		Pai um = new Pai(1, "a");
		Pai dois = new Pai(2, "b");
		paiDao.save(um, dois);
		um.nome = "c";
		dois.nome = "d";
		paiDao.update(um, dois);
		assertEquals("d", paiDao.find(2).nome);
		// Id 1 exists and is updated to "e"; id 3 does not and is inserted.
		paiDao.saveOrUpdate(new Pai(1, "e"), new Pai(3, "f"));
		assertEquals("e", paiDao.find(1).nome);
		assertEquals("f", paiDao.find(3).nome);
	}

	@Test
	public void saveOrUpdateInsereONovoSemIdGerado() {
		Filho filho = new Filho("a", null);
		// The first call inserts because the id is null and must set the generated id on the
		// object, or the second call would insert a second row.
		filhoDao.saveOrUpdate(filho);
		filho.nome = "b";
		filhoDao.saveOrUpdate(filho);
		assertEquals(1, filhoDao.findAll().size());
		assertEquals("b", filhoDao.find(filho.id).nome);
	}

	@Test
	public void removePorEntidadesEPorIds() {
		Pai um = new Pai(1, "a");
		paiDao.save(um, new Pai(2, "b"), new Pai(3, "c"));
		paiDao.remove(um, null);
		paiDao.remove(2);
		List<Pai> restantes = paiDao.findAll();
		assertEquals(1, restantes.size());
		assertEquals(Integer.valueOf(3), restantes.get(0).id);
	}

	@Test
	public void fetchCarregaAColecaoNaHoraDaBusca() {
		Pai pai = new Pai(1, "p");
		paiDao.save(pai);
		filhoDao.save(new Filho("a", pai), new Filho("b", pai));
		// Both reads fetch filhos while the two children still exist.
		Pai achado = paiDao.find(1, new Fetch("filhos"));
		Pai deTodos = paiDao.findAll(new Fetch("filhos")).get(0);
		// Once the rows are gone, only a collection loaded by the fetch still holds them.
		filhoDao.remove(filhoDao.findAll().toArray(new Filho[0]));
		assertEquals(2, achado.filhos.size());
		assertEquals(2, deTodos.filhos.size());
	}

	@Test
	public void fetchPreencheOObjetoEstrangeiro() {
		Pai pai = new Pai(1, "p");
		paiDao.save(pai);
		Integer id = filhoDao.save(new Filho("a", pai));
		// Without the fetch, pai would carry only its id and nome would be null.
		assertEquals("p", filhoDao.find(id, new Fetch("pai")).pai.nome);
	}

	@Test
	public void fetchDeVariosIdsDeixaNuloOQueNaoAcha() {
		paiDao.save(new Pai(1, "p"));
		List<Pai> achados = paiDao.find(new Fetch("filhos"), 1, 99);
		assertEquals("p", achados.get(0).nome);
		assertNull(achados.get(1));
	}

	@Test(expected = AndroidFrameworkException.class)
	public void fetchDePropriedadeDesconhecidaFalha() {
		paiDao.save(new Pai(1, "p"));
		paiDao.find(1, new Fetch("naoExiste"));
	}

}
