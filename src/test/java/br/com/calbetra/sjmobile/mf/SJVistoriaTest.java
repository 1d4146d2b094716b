/*
 * Drives SJVistoriaModelContext, the inspection session, through its rules for adding inspections,
 * adding and removing photos, and finalising. Each change is checked both in the session's own
 * lists and on the server, through a fresh MFFacade query. Before each test the server is reset
 * and the session logs in again, which supplies the token and property list the tests read. The
 * tests then address properties by position, with position 0 being property 101. The last test
 * calls SJVistoriaServiceProxy directly to check what each request sends and what it answers,
 * including text with &, < and >.
 */
package br.com.calbetra.sjmobile.mf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.calbetra.sjmobile.app.R;
import br.com.calbetra.sjmobile.mfclient.FotoVistoria;
import br.com.calbetra.sjmobile.mfclient.ImovelVistoria;
import br.com.calbetra.sjmobile.mfclient.Vistoria;
import br.com.calbetra.sjmobile.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ReplacementServer;

/**
 * The rules of the inspection session (SJVistoriaModelContext) and the calls of SJVistoriaServiceProxy,
 * against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class SJVistoriaTest {

	/**
	 * The session is held for the whole class, and the login in iniciar sets its user and
	 * properties again before each test.
	 */
	private final SJVistoriaModelContext modelo = SJVistoriaModelContext.getInstance();
	private Context c;

	@Before
	public void iniciar() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		c = RuntimeEnvironment.getApplication();
		// The login takes the number with its punctuation and must succeed, or every test stops
		// here.
		assertTrue(modelo.login(c, "123.456.789-09", "1234"));
	}

	/**
	 * Reads the inspection list straight from the server instead of the session's lists, so a
	 * change kept only in the session can be told from one the server stored. The ImovelVistoria
	 * carries only the id.
	 */
	private List<Vistoria> noServidor(long imovel) {
		return new MFFacade().selectVistoriasPorImovel(c, new ImovelVistoria((int) imovel, null, null, true), modelo.getUserAuth().getToken());
	}

	private ImovelVistoria imovel(int posicao) {
		return modelo.getImoveis().get(posicao);
	}

	/**
	 * Code 0 until addVistoria writes in the code the server gives; the empty photo list is what
	 * addFotoVistoria appends to.
	 */
	private Vistoria nova(long imovel) {
		Vistoria v = new Vistoria(0, imovel, "01/03/2014", "E", "Maria", 1500, 300, 2, true, "Maria", false);
		v.setFotos(new ArrayList<FotoVistoria>());
		return v;
	}

	private FotoVistoria foto(Vistoria v) {
		FotoVistoria f = new FotoVistoria(v.getCdImovel(), v.getCdVistoria(), null, "Sala", "Sala", "Parede");
		f.setFoto(new byte[] { 1, 2, 3 });
		return f;
	}

	@Test
	public void adicionarVistoria() {
		// Refused while the property may not take new inspections, then refused for property 999,
		// which is not among the session's properties. Neither reached the server, which still
		// holds 2 inspections for 101, and no inspection became open.
		imovel(0).setPodeAdicionar(false);
		assertFalse(modelo.addVistoria(nova(101)));
		imovel(0).setPodeAdicionar(true);
		assertFalse(modelo.addVistoria(nova(999)));
		assertEquals(2, noServidor(101).size());
		assertNull(modelo.getVistoriaAberta());

		Vistoria v = nova(101);
		// On success the server's code (4) is written into v, the session records it as the open
		// inspection, and v goes first in the property's list, making 3.
		assertTrue(modelo.addVistoria(v));
		assertEquals(4, v.getCdVistoria());
		assertEquals(Long.valueOf(4), modelo.getVistoriaAberta());
		assertEquals(v, imovel(0).getVistorias().get(0));
		// The date the replacement gave, as the lists read it
		assertTrue(v.getDtVistoria().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d+"));
		assertEquals(3, imovel(0).getVistorias().size());
	}

	@Test
	public void fotosSoNaVistoriaAberta() {
		// Index 1 of property 101 is a closed inspection, so photos can be neither added to it nor
		// removed from it, and its 2 photos on the server stay.
		Vistoria fechada = imovel(0).getVistorias().get(1);
		assertFalse(modelo.addFotoVistoria(foto(fechada)));
		assertFalse(modelo.delFotoVistoria(fechada.getFotos().get(0)));
		assertEquals(2, noServidor(101).get(1).getFotos().size());

		// A property whose inspections did not load keeps a null list
		imovel(0).setVistorias(null);
		Vistoria v = nova(106);
		// Adding still works with that null list in place.
		assertTrue(modelo.addVistoria(v));
		FotoVistoria f = foto(v);
		assertTrue(modelo.addFotoVistoria(f));
		// The server's code for the new photo is set on it as a string, and the photo joins the
		// open inspection's list.
		assertEquals("5", f.getCdFoto());
		assertEquals(f, v.getFotos().get(0));
		assertEquals(1, noServidor(106).get(0).getFotos().size());
		// Removal empties both the session's list and the server's.
		assertTrue(modelo.delFotoVistoria(f));
		assertTrue(v.getFotos().isEmpty());
		assertTrue(noServidor(106).get(0).getFotos().isEmpty());
	}

	@Test
	public void finalizarVistoria() {
		// Open here, closed on the replacement: it stays open
		Vistoria fechada = imovel(0).getVistorias().get(0);
		fechada.setVistoriaAberta(true);
		// The server refuses to finalise, so the call returns false and the local flag is left set
		// rather than cleared.
		assertFalse(modelo.finalizeVistoria(fechada));
		assertTrue(fechada.isVistoriaAberta());

		Vistoria v = nova(101);
		assertTrue(modelo.addVistoria(v));
		// A successful finalise closes the inspection locally, clears the session's open
		// inspection and is stored on the server.
		assertTrue(modelo.finalizeVistoria(v));
		assertFalse(v.isVistoriaAberta());
		assertNull(modelo.getVistoriaAberta());
		assertFalse(noServidor(101).get(0).isVistoriaAberta());
	}

	@Test
	public void pedidosERespostasDoServico() {
		// Built on the same service URL the app reads from its string resources.
		SJVistoriaServiceProxy proxy = new SJVistoriaServiceProxy(c.getString(R.string.sj_vistoriaServiceUrl));
		String token = modelo.getUserAuth().getToken();
		// The first entry of the answer is the new code as text. realizadoPor comes back
		// capitalised per word with a trailing space: "ana & <bia>" reads "Ana & <bia> ", where
		// the '<' word keeps its case, so &, < and > survive the request.
		ArrayList<String> resposta = proxy.addVistoria(106, "L", 1501, 302, 3, token, "ana & <bia>");
		assertEquals("4", resposta.get(0));
		assertEquals(2, resposta.size());
		Vistoria v = noServidor(106).get(0);
		assertEquals("L", v.getTpVistoria());
		assertEquals(1501, v.getCoelce());
		assertEquals(302, v.getCagece());
		assertEquals(3, v.getQtdChaves());
		assertEquals("Ana & <bia> ", v.getRealizadoPor());

		// The inspection code comes first and the property second; the type and the three numbers
		// are rewritten.
		assertTrue(proxy.updateVistoria(4, 106, "E", 1600, 310, 1, token, "ana"));
		v = noServidor(106).get(0);
		assertEquals("E", v.getTpVistoria());
		assertEquals(1600, v.getCoelce());
		assertEquals(310, v.getCagece());

		// 300 bytes, all zero but the last, so the download comparison below catches a cut or
		// altered body.
		byte[] imagem = new byte[300];
		imagem[299] = 7;
		// The room type and comments keep their text and case, unlike realizadoPor, and the answer
		// is the photo code as text.
		assertEquals("5", proxy.addFotoVistoria(4, 106, "Sala", "sala & copa", "<riscos>", imagem, token));
		FotoVistoria f = noServidor(106).get(0).getFotos().get(0);
		assertEquals("sala & copa", f.getTpComodo());
		assertEquals("<riscos>", f.getComentarios());
		assertArrayEquals(imagem, NetworkUtils.downloadFile(f.getFotoUrl()));
		assertTrue(proxy.delFotoVistoria(4, "5", token));

		// An unknown token gives null instead of a code.
		assertNull(proxy.addFotoVistoria(4, 106, "Sala", "", "x", imagem, "desconhecido"));
		assertTrue(proxy.finalizeVistoria(4, token));

		// The server's verdict comes back as a boolean: true for the first number, false for the
		// second.
		assertTrue(proxy.recoverPassword("11.222.333/0001-81"));
		assertFalse(proxy.recoverPassword("111.111.111-11"));
	}
}
