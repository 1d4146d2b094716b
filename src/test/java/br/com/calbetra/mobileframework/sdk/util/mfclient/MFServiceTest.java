/*
 * Drives MFService's favourite, comment, ranking and top-ten calls against ReplacementServer,
 * started once per class and reset before each test. Each test inserts, reads back, changes and
 * deletes, checking the type, result, messages and result list of the MFServiceResultBean that
 * every call returns.
 */
package br.com.calbetra.mobileframework.sdk.util.mfclient;

import static org.junit.Assert.assertEquals;

import br.com.calbetra.mobileframework.sdk.bean.mfclient.MFServiceResultBean;
import br.com.calbetra.mobileframework.sdk.bean.mfclient.MFServiceResultTopTenBean;
import br.com.calbetra.mobileframework.sdk.bean.mfclient.MFServiceResultType;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.server.ReplacementServer;

/**
 * MFService against the replacement server (the features of stubs/server-data/mf.csv).
 */
public class MFServiceTest {

	/**
	 * The service passed to every select and delete call, matching the Estabelecimento inserts.
	 */
	private static final String SERVICO = MFConstants.MF_SERVICE_ESTABELECIMENTO;

	@BeforeClass
	public static void iniciar() throws Exception {
		ReplacementServer.start();
	}

	@Before
	public void limpar() throws Exception {
		ReplacementServer.reset();
	}

	@Test
	public void favorito() {
		// The insert returns the new favourite's id; selecting by it gives back 5, the id passed
		// in, and after deletion the select reports Error.
		MFServiceResultBean r = MFService.insertFavoriteEstabelecimento("5");
		assertEquals(MFServiceResultType.OK, r.getType());
		String id = String.valueOf(r.getResult());
		assertEquals(Long.valueOf(5), MFService.selectFavorite(id, null, SERVICO).getResult());
		assertEquals(MFServiceResultType.OK, MFService.deleteFavorite(id, null, SERVICO).getType());
		assertEquals(MFServiceResultType.Error, MFService.selectFavorite(id, null, SERVICO).getType());
	}

	@Test
	public void comentario() {
		// The text with an ampersand and accents must come back exactly as sent.
		long id = MFService.insertCommentEstabelecimento("7", "Café & preço bons").getResult();
		assertEquals(Arrays.asList("Café & preço bons"), MFService.selectComment(String.valueOf(id), null, SERVICO).getMessages());
		assertEquals(MFServiceResultType.OK, MFService.updateCommentEstabelecimento(id, "Bom café").getType());
		MFServiceResultBean resposta = MFService.replyCommentEstabelecimento(id, 7, "Obrigado!");
		assertEquals(MFServiceResultType.OK, resposta.getType());
		MFServiceResultBean r = MFService.selectComment(String.valueOf(id), null, SERVICO);
		// After the reply, the select's result is 7, its messages hold the updated text then the
		// reply, and its result list holds the reply's id.
		assertEquals(Long.valueOf(7), r.getResult());
		assertEquals(Arrays.asList("Bom café", "Obrigado!"), r.getMessages());
		assertEquals(Arrays.asList(resposta.getResult()), r.getResultList());
		assertEquals(MFServiceResultType.OK, MFService.deleteComment(String.valueOf(id), null, SERVICO).getType());
		assertEquals(MFServiceResultType.Error, MFService.selectComment(String.valueOf(id), null, SERVICO).getType());
	}

	@Test
	public void ranking() throws Throwable {
		// Score 4 is saved, then updated to 2f, which select reports as the message "2.0" along
		// with result 7.
		long id = MFService.insertRankingEstabelecimento(7, MFConstants.MF_RANKING_ASPECT_ATENDIMENTO, 4).getResult();
		assertEquals(MFServiceResultType.OK, MFService.updateRankingEstabelecimento(7, id, 2f).getType());
		MFServiceResultBean r = MFService.selectRanking(String.valueOf(id), null, SERVICO);
		assertEquals(Long.valueOf(7), r.getResult());
		assertEquals(Arrays.asList("2.0"), r.getMessages());
		assertEquals(Arrays.asList(1L), r.getResultList());
		assertEquals(MFServiceResultType.OK, MFService.deleteRanking(2f, 7).getType());
		assertEquals(MFServiceResultType.Error, MFService.selectRanking(String.valueOf(id), null, SERVICO).getType());
	}

	@Test
	public void topTen() {
		MFService.insertFavoriteEstabelecimento("1");
		MFService.insertFavoriteEstabelecimento("9");
		// The first argument caps the entries: with 2 only ids "2" and "1" come back, in that
		// order, each with count 2; the other calls vary the second argument, which changes the
		// entries and counts returned.
		MFServiceResultTopTenBean favoritos = MFService.getTopTen(2, 0);
		assertEquals(MFServiceResultType.OK, favoritos.getType());
		assertEquals(Arrays.asList("2", "1"), new ArrayList<String>(favoritos.getResult().keySet()));
		assertEquals(Arrays.asList(2, 2), new ArrayList<Integer>(favoritos.getResult().values()));
		assertEquals(Arrays.asList("1", "2"), new ArrayList<String>(MFService.getTopTen(10, 1).getResult().keySet()));
		assertEquals(Arrays.asList(4), new ArrayList<Integer>(MFService.getTopTen(10, 3).getResult().values()));
		assertEquals(Arrays.asList("3"), new ArrayList<String>(MFService.getTopTen(10, 2).getResult().keySet()));
	}

	@Test
	public void falhas() {
		// An unknown id gives Error with exactly one message, and a non-numeric establishment id
		// gives Exception.
		MFServiceResultBean erro = MFService.deleteFavorite("999", null, SERVICO);
		assertEquals(MFServiceResultType.Error, erro.getType());
		assertEquals(1, erro.getMessages().size());
		assertEquals(MFServiceResultType.Exception, MFService.insertCommentEstabelecimento("abc", "x").getType());
		// The type comes from the answer's type, not from letters anywhere in it ("broken" holds "ok").
		assertEquals(MFServiceResultType.Exception, MFService.selectComment("broken", null, SERVICO).getType());
	}
}
