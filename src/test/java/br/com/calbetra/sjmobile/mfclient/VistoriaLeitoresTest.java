/*
 * Feeds the readPropertyValues method of each inspection entity a map from column name to raw
 * string, as the service's rows arrive. It checks the conversion rules: numbers and codes are
 * trimmed, decimals are rounded, "1" and "0" read as true and false, and names and titles are
 * capitalised per word with one trailing space. A second read with fewer keys changes only those
 * keys and keeps the rest.
 */
package br.com.calbetra.sjmobile.mfclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The readers of the inspection entities, on rows as the service sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class VistoriaLeitoresTest {

	/**
	 * Builds a row from alternating name and value arguments, so the count must be even.
	 */
	private static Map<String, String> linha(String... pares) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < pares.length; i += 2) {
			m.put(pares[i], pares[i + 1]);
		}
		return m;
	}

	@Test
	public void vistoria() {
		Vistoria v = new Vistoria();
		v.readPropertyValues(linha("id_vistoria", " 7 ", "codigo_imovel", "101", "data_vistoria", " 2013-03-10 09:30:00.0 ",
				"tipo_vistoria", "E", "nome_vistoriador", "carlos pereira", "leitura_coelce", "10234.5", "leitura_cagece", "532.4",
				"qtde_chaves", " 3 ", "vistoria_aberta", "1", "realizado_por", "MARIA DA SILVA"));
		assertEquals(7, v.getCdVistoria());
		assertEquals(101, v.getCdImovel());
		// Only trimmed; the date text is kept as sent.
		assertEquals("2013-03-10 09:30:00.0", v.getDtVistoria());
		assertEquals("Carlos Pereira ", v.getVistoriador());
		// "10234.5" gives 10235 and "532.4" gives 532, so the readings are rounded, not truncated.
		assertEquals(10235, v.getCoelce());
		assertEquals(532, v.getCagece());
		assertEquals(3, v.getQtdChaves());
		assertTrue(v.isVistoriaAberta());
		assertEquals("Maria Da Silva ", v.getRealizadoPor());
		// Absent keys keep what was read
		v.readPropertyValues(linha("vistoria_aberta", "0"));
		assertFalse(v.isVistoriaAberta());
		assertEquals(10235, v.getCoelce());
	}

	@Test
	public void autenticacaoImovelFotoEComodo() {
		AutenticacaoVistoria a = new AutenticacaoVistoria();
		// Spaces around the flag and the token are trimmed.
		a.readPropertyValues(linha("valido", " 1 ", "nome_usuario", "joao souza", "token", " abc "));
		assertTrue(a.isValido());
		assertEquals("Joao Souza ", a.getNomeUsuario());
		assertEquals("abc", a.getToken());
		a.readPropertyValues(linha("valido", "0"));
		assertFalse(a.isValido());

		ImovelVistoria i = new ImovelVistoria();
		i.readPropertyValues(linha("codigo", " 106 ", "titulo", "casa no papicu", "endereco", " Rua A, 1 ", "pode_adicionar", "0"));
		assertEquals(106, i.getId());
		assertEquals("Casa No Papicu ", i.getTitulo());
		// The address is only trimmed and not capitalised, unlike the title.
		assertEquals("Rua A, 1", i.getEndereco());
		assertFalse(i.isPodeAdicionar());

		FotoVistoria f = new FotoVistoria();
		f.readPropertyValues(linha("codigo_foto", "12", "id_vistoria", " 3 ", "codigo_imovel", "106", "comodo", "Banheiro",
				"tipo_comodo", "Suíte", "comentarios", "Box trincado"));
		// The photo code stays a string, while id_vistoria is trimmed and read as a number.
		assertEquals("12", f.getCdFoto());
		assertEquals(3, f.getCdVistoria());
		assertEquals(106, f.getCdImovel());
		// The room type and comments keep their case and accents.
		assertEquals("Suíte", f.getTpComodo());
		assertEquals("Box trincado", f.getComentarios());

		ComodoVistoria c = new ComodoVistoria();
		c.readPropertyValues(linha("nome", " Sala "));
		assertEquals("Sala", c.getNome());
	}
}
