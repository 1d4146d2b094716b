/*
 * Checks that favourite properties kept by MeuImovelDAO and saved searches kept by
 * MinhaPesquisaDAO come back field for field from the app's SQLite database. It also checks that
 * an upgrade of that database empties the favourites. Every DAO here opens the same Robolectric
 * application context, so all of them share one database, and the first test relies on it holding
 * no favourite properties at the start.
 */
package br.com.calbetra.sjmobile.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Round trips of MeuImovelDAO and MinhaPesquisaDAO through the app's SQLite database.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritosDAOTest {

	/**
	 * The Robolectric application, whose database every DAO below opens.
	 */
	private final Context c = RuntimeEnvironment.getApplication();

	@Test
	public void meuImovelIdaEVolta() {
		MeuImovelDAO dao = new MeuImovelDAO(c);
		// The list starts empty, so the count of 1 checked further down comes only from the insert
		// in this test.
		assertTrue(dao.listarMeusImoveis().isEmpty());
		MeuImovel mi = new MeuImovel();
		mi.setId(102);
		mi.setCidade("Fortaleza");
		mi.setBairro("Meireles");
		mi.setTitulo("Apartamento");
		mi.setEndereco("Av. Beira Mar, 3000");
		mi.setAluguel("R$ 3.500,00");
		mi.setImagem(new byte[] { 1, 2, 3 });
		// favoritarImovel returns the id set on the object (102) on the first insert and -1 once
		// that id is stored, so a duplicate is refused rather than overwritten.
		assertEquals(102, dao.favoritarImovel(mi));
		assertEquals(-1, dao.favoritarImovel(mi));

		MeuImovel lido = dao.consultarImovel(102);
		assertEquals("Meireles", lido.getBairro());
		assertEquals("Av. Beira Mar, 3000", lido.getEndereco());
		assertEquals("R$ 3.500,00", lido.getAluguel());
		// The image bytes come back unchanged, compared element by element.
		assertArrayEquals(new byte[] { 1, 2, 3 }, lido.getImagem());
		assertEquals(1, dao.listarMeusImoveis().size());
		// desfavoritarImovel returns the rows removed: 1 the first time, 0 once the row is gone,
		// after which consultarImovel gives null.
		assertEquals(1, dao.desfavoritarImovel(102));
		assertEquals(0, dao.desfavoritarImovel(102));
		assertNull(dao.consultarImovel(102));
	}

	@Test
	public void minhaPesquisaIdaEVolta() {
		MinhaPesquisaDAO dao = new MinhaPesquisaDAO(c);
		MinhaPesquisa p = new MinhaPesquisa();
		p.setComercial(true);
		p.setCidade("Fortaleza");
		p.setBairros("Aldeota,Meireles");
		p.setTipoImovel("Sala comercial");
		p.setTipoImovelId("3");
		p.setAluguel("R$ 500 a R$ 1.000");
		p.setAluguelIni("500");
		p.setAluguelFim("1000");
		p.setArea("Até 50 m²");
		p.setAreaIni("0");
		p.setAreaFim("50");
		// The save date read back below must equal today's date in this dd/MM/yy form.
		String hoje = new SimpleDateFormat("dd/MM/yy").format(new Date());
		long id = dao.salvarPesquisa(p);
		// salvarPesquisa returns the new row id and also writes it into the object passed in.
		assertEquals(id, p.getId());

		MinhaPesquisa lida = dao.consultarPesquisa(id);
		assertEquals(hoje, lida.getSaveDate());
		assertTrue(lida.isComercial());
		// Only comercial was set, so residencial reads back false.
		assertFalse(lida.isResidencial());
		assertEquals("Aldeota,Meireles", lida.getBairros());
		assertEquals("3", lida.getTipoImovelId());
		assertEquals("1000", lida.getAluguelFim());
		assertEquals("Até 50 m²", lida.getArea());
		assertEquals("50", lida.getAreaFim());
		assertEquals(id, dao.listarMinhasPesquisas().get(0).getId());

		// A search with none of the fields above set is refused with -1 instead of being saved.
		assertEquals(-1, dao.salvarPesquisa(new MinhaPesquisa()));
		assertEquals(1, dao.desfavoritarPesquisa(id));
		// The list is empty after one delete, so the search saved above was the only one.
		assertTrue(dao.listarMinhasPesquisas().isEmpty());
	}

	@Test
	public void atualizacaoDoBancoRecriaAsTabelas() {
		MeuImovelDAO dao = new MeuImovelDAO(c);
		MeuImovel mi = new MeuImovel();
		mi.setId(103);
		dao.favoritarImovel(mi);
		// What SQLiteOpenHelper calls when DATABASE_VERSION rises over an installed database
		SQLiteHelper h = new SQLiteHelper(c);
		SQLiteDatabase db = h.getWritableDatabase();
		// The upgrade is run on an open writable handle, and both the handle and the helper are
		// closed afterwards so the DAO opens the database again on its next call.
		h.onUpgrade(db, 1, 2);
		db.close();
		h.close();
		// After the upgrade the favourite saved above is gone, and the same id inserts again with
		// 103 returned rather than -1.
		assertTrue(dao.listarMeusImoveis().isEmpty());
		assertEquals(103, dao.favoritarImovel(mi));
	}
}
