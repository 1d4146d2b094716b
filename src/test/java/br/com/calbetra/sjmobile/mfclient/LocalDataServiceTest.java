/*
 * Reads range lists from the XML files under assets/xml through LocalDataService. selectAll takes
 * an entity name, while select takes the entity id of a QueryRequestDef. Either way the service
 * feeds the rows to a PostProcessor, which builds objects of the class it was given. A name with
 * no matching file makes select return false.
 */
package br.com.calbetra.sjmobile.mfclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.calbetra.mobileframework.sdk.query.QueryRequestDef;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * LocalDataService over the range files of assets/xml.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDataServiceTest {

	private final LocalDataService servico = new LocalDataService(RuntimeEnvironment.getApplication());

	@Test
	public void selectAllLeCadaFaixa() {
		// The class given here is what the processor builds, and getResult returns an ArrayList of
		// it once the service has fed it.
		PostProcessor<Valor> valores = new PostProcessor<Valor>(Valor.class);
		assertTrue(servico.selectAll("faixavalor", valores, null));
		ArrayList<Valor> lista = (ArrayList<Valor>) valores.getResult();
		assertEquals(6, lista.size());
		assertEquals("Qualquer valor", lista.get(0).getNome());
		// Open-ended ranges leave a bound null: the first entry has no lower bound and the last
		// has no upper bound.
		assertNull(lista.get(0).getValorInicial());
		assertEquals("1000", lista.get(3).getValorInicial());
		assertEquals("2000", lista.get(3).getValorFinal());
		assertEquals("5000", lista.get(5).getValorInicial());
		assertNull(lista.get(5).getValorFinal());
	}

	@Test
	public void selectLeAEntidadeDoPedido() {
		QueryRequestDef pedido = new QueryRequestDef();
		pedido.setEntityId("faixaarea");
		PostProcessor<Area> areas = new PostProcessor<Area>(Area.class);
		// Only the request's entity id picks the file here, with null passed as the first
		// argument.
		assertTrue(servico.select(null, pedido, areas));
		ArrayList<Area> lista = (ArrayList<Area>) areas.getResult();
		assertEquals(6, lista.size());
		assertEquals("Até 50 m²", lista.get(1).getNome());
		assertEquals("50", lista.get(1).getValorFinal());

		pedido.setEntityId("faixanenhuma");
		// An unknown entity gives false rather than an exception.
		assertFalse(servico.select(null, pedido, new PostProcessor<Area>(Area.class)));
	}
}
