/*
 * Runs each select of MFFacade once against ReplacementServer and compares the ids, names and
 * counts it returns with the rows that server holds. Before each test the server is started and
 * reset, so every test sees the same rows. Each call takes the application context and its own
 * arguments. The inspection calls chain: the token returned by vistoriaAuthentication is what
 * selectImoveisVistoria and later calls need.
 */
package br.com.calbetra.sjmobile.mf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import br.com.calbetra.sjmobile.database.MinhaPesquisa;
import br.com.calbetra.sjmobile.mfclient.AutenticacaoVistoria;
import br.com.calbetra.sjmobile.mfclient.Imovel;
import br.com.calbetra.sjmobile.mfclient.ImovelVistoria;
import br.com.calbetra.sjmobile.mfclient.Vistoria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ReplacementServer;

/**
 * One select of each kind of row, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class MFFacadeTest {

	/**
	 * One facade serves all the tests, and nothing asserted here depends on an earlier call
	 * through it.
	 */
	private final MFFacade mf = new MFFacade();
	private Context c;

	@Before
	public void iniciar() throws Exception {
		ReplacementServer.start();
		// Restores the server's rows before every test, so writes made by one test do not reach
		// the next.
		ReplacementServer.reset();
		c = RuntimeEnvironment.getApplication();
	}

	/**
	 * Reduces a result to its ids in order, so the assertions check both which properties came
	 * back and in what order.
	 */
	private static List<Long> ids(List<Imovel> imoveis) {
		List<Long> ids = new ArrayList<Long>();
		for (Imovel i : imoveis) {
			ids.add(i.getId());
		}
		return ids;
	}

	@Test
	public void imoveisPorPesquisaESemelhantes() {
		MinhaPesquisa p = new MinhaPesquisa();
		p.setResidencial(true);
		p.setCidade("Fortaleza");
		p.setBairros("Aldeota");
		p.setTipoImovelId("1");
		// Page 1 with the last argument false gives the properties matching the search (101, 106).
		// True gives a different set (102, 103), and page 2 is empty, so both matches fit on the
		// first page.
		ArrayList<Imovel> imoveis = mf.selectImoveisPorPesquisa(c, p, 1, false);
		assertEquals(Arrays.asList(101L, 106L), ids(imoveis));
		assertEquals("R$ 1.800,00", imoveis.get(0).getAluguel());
		// The icon is filled in together with the row, not left null.
		assertNotNull(imoveis.get(0).getIcone());
		assertEquals(Arrays.asList(102L, 103L), ids(mf.selectImoveisPorPesquisa(c, p, 1, true)));
		assertTrue(mf.selectImoveisPorPesquisa(c, p, 2, false).isEmpty());
	}

	@Test
	public void imovelDetalhadoEProximos() {
		Imovel imovel = mf.selectImovelPorCodigoDetalhado(c, 102);
		// The title comes back capitalised word by word, with a trailing space.
		assertEquals("Apartamento Com Vista Para O Mar ", imovel.getTitulo());
		assertEquals(2, imovel.getImagens().length);
		assertEquals("Piscina", imovel.getCaracteristicas().get(0).getNome());
		// Properties near the given latitude and longitude within a distance of 1000, in the order
		// the server returns them.
		assertEquals(Arrays.asList(101L, 103L, 105L, 106L), ids(mf.selectImoveisNear(c, 1000, -3.7351, -38.4982)));
	}

	@Test
	public void listas() {
		assertEquals("Fortaleza", mf.selectAllCidades(c).get(0).getNome());
		// Counts come straight from the server's rows for the city given.
		assertEquals(4, mf.selectBairrosByCidade(c, "Fortaleza").size());
		assertEquals(4, mf.selectAllTiposImovel(c).size());
		assertEquals("Piscina", mf.selectAllOptCaracteristicas(c).get(0).getNome());
		assertEquals("8532240000", mf.selectAllLojas(c).get(0).getTelefoneComercial());
		assertEquals("Sala", mf.selectAllComodosVistoria(c).get(0).getNome());
		assertTrue(mf.selectLoginVistoriaTexto(c).startsWith("Informe"));
		assertTrue(mf.selectFinalizaVistoriaTexto(c).startsWith("Ao finalizar"));
	}

	@Test
	public void vistoria() {
		// A wrong password still yields an object, with isValido false rather than a null result.
		assertFalse(mf.vistoriaAuthentication(c, "12345678909", "errada").isValido());
		AutenticacaoVistoria auth = mf.vistoriaAuthentication(c, "12345678909", "1234");
		assertTrue(auth.isValido());
		ArrayList<ImovelVistoria> imoveis = mf.selectImoveisVistoria(c, auth.getToken());
		assertEquals(2, imoveis.size());
		// The server's images are 160x120 PNGs
		byte[] thumb = imoveis.get(0).getImagemThumb();
		Bitmap b = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
		assertEquals(160, b.getWidth());
		assertEquals(120, b.getHeight());
		// The element at index 1 is inspection 1, whose decimal reading arrives rounded to 10235.
		Vistoria primeira = imoveis.get(0).getVistorias().get(1);
		assertEquals(1, primeira.getCdVistoria());
		assertEquals(10235, primeira.getCoelce());
		assertEquals(2, primeira.getFotos().size());
		assertEquals("http://127.0.0.1:18080/fotos/1", primeira.getFotos().get(0).getFotoUrl());
	}
}
