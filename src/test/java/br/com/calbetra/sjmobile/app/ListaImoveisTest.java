/*
 * Checks ListaImoveis on a Caucaia house search stored in SJSearchContext before the activity is
 * built. Results load asynchronously, so setup and each step wait, through esperar, for the
 * subheader count while the activity stays open. Results are grouped by bairro, and the last group
 * is an action row. Clicking it through maisImoveis first loads more pages, then offers similar
 * properties, and then shows an end message.
 */
package br.com.calbetra.sjmobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.calbetra.sjmobile.database.MinhaPesquisa;
import br.com.calbetra.sjmobile.database.MinhaPesquisaDAO;
import br.com.calbetra.sjmobile.mfclient.Imovel;
import br.com.calbetra.sjmobile.utils.SJImovelContext;
import br.com.calbetra.sjmobile.utils.SJSearchContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ReplacementServer;

/**
 * ListaImoveis on a search of houses in Caucaia: 11 matches (10 a page) and 2 similar apartments.
 */
@RunWith(RobolectricTestRunner.class)
public class ListaImoveisTest {

	private ListaImoveis lista;
	/**
	 * The results list, looked up once in setup; every helper reads groups and positions from it.
	 */
	private ExpandableListView list;

	@Before
	public void iniciar() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		Telas.prepararFunctions();
		MinhaPesquisa p = new MinhaPesquisa();
		p.setCidade("Caucaia");
		p.setTipoImovel("Casa");
		p.setTipoImovelId("2");
		SJSearchContext.instance().setPesquisa(p);
		lista = Robolectric.buildActivity(ListaImoveis.class).setup().get();
		list = (ExpandableListView) lista.findViewById(R.id.expLista);
		// Every test starts after the first page of 10 results has arrived.
		esperar("10 imóveis encontrados");
	}

	private void esperar(final String subHeader) throws Exception {
		Telas.ate(new Callable<Boolean>() {
			public Boolean call() {
				// Also requires the activity to be open, so a screen that closed after an error
				// does not pass on a stale header.
				return subHeader.equals(texto(R.id.subHeader)) && !lista.isFinishing();
			}
		});
	}

	private String texto(int id) {
		return ((TextView) lista.findViewById(id)).getText().toString();
	}

	/** The group headers, the last one being the paging row. */
	private List<String> grupos() {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		List<String> grupos = new ArrayList<String>();
		for (int i = 0; i < a.getGroupCount(); i++) {
			// A null convertView makes the adapter build a fresh header, so the text reflects the
			// current data.
			View v = a.getGroupView(i, false, null, list);
			grupos.add(((TextView) v.findViewById(R.id.groupHeader)).getText().toString());
		}
		return grupos;
	}

	private void clicar(long packed) {
		int pos = list.getFlatListPosition(packed);
		list.performItemClick(null, pos, list.getItemIdAtPosition(pos));
		// Idling runs the work the click posts to the main looper before the caller checks
		// anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void maisImoveis() {
		// The last group, at index groupCount − 1, is always the paging row.
		clicar(ExpandableListView.getPackedPositionForGroup(list.getExpandableListAdapter().getGroupCount() - 1));
	}

	@Test
	public void paginasSemelhantesEFim() throws Exception {
		// The first page has 10 results, 4 in Icarai and 6 in Cumbuco.
		assertEquals(Arrays.asList("Icarai (4)", "Cumbuco (6)", "Mostrar mais imóveis"), grupos());
		maisImoveis();
		// The second page adds one more in Icarai, for 11 in all.
		esperar("11 imóveis encontrados");
		assertEquals(Arrays.asList("Icarai (5)", "Cumbuco (6)", "Mostrar mais imóveis"), grupos());
		maisImoveis();
		// With no more matches the row turns into the similar-properties offer, and the count
		// stays at 11.
		Telas.ate(new Callable<Boolean>() {
			public Boolean call() {
				return grupos().contains("Buscar imoveis semelhantes");
			}
		});
		assertEquals("11 imóveis encontrados", texto(R.id.subHeader));
		// Accepting replaces the results with the 2 similar apartments, grouped Cumbuco first.
		maisImoveis();
		esperar("2 imóveis encontrados");
		assertEquals(Arrays.asList("Cumbuco (1)", "Icarai (1)", "Buscar imoveis semelhantes"), grupos());
		// After the similar results, the row shows the end message and the count stays at 2.
		maisImoveis();
		Telas.ate(new Callable<Boolean>() {
			public Boolean call() {
				return grupos().contains("Não há mais imóveis para esta consulta.");
			}
		});
		assertEquals("2 imóveis encontrados", texto(R.id.subHeader));
	}

	@Test
	public void refinarPorQuartosVagasECaracteristica() throws Exception {
		// The first click on filtro opens the form and the second, after the choices, applies it.
		lista.findViewById(R.id.filtro).performClick();
		((Spinner) lista.findViewById(R.id.cbNumQuartos)).setSelection(4);
		((Spinner) lista.findViewById(R.id.cbNumVagas)).setSelection(2);
		// Idling before advancedForm is read lets the work posted by the spinner changes run.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup caracteristicas = (ViewGroup) lista.findViewById(R.id.advancedForm);
		for (int i = 0; i < caracteristicas.getChildCount(); i++) {
			// The box is found by its label, so the order of the check boxes does not matter.
			if (((CheckBox) caracteristicas.getChildAt(i)).getText().equals("Piscina")) {
				caracteristicas.getChildAt(i).performClick();
			}
		}
		lista.findViewById(R.id.filtro).performClick();
		// The refined search leaves only property 109, first in group 0.
		esperar("1 imóveis encontrados");
		Imovel unico = (Imovel) list.getExpandableListAdapter().getChild(0, 0);
		assertEquals(109, unico.getId());
	}

	@Test
	public void salvarEDesfazerAPesquisa() throws Exception {
		MinhaPesquisaDAO dao = new MinhaPesquisaDAO(lista);
		// The save icon toggles: the first click stores the search and selects the icon, and the
		// second deletes it and clears the selection.
		lista.findViewById(R.id.icSalvar).performClick();
		assertTrue(lista.findViewById(R.id.icSalvar).isSelected());
		assertEquals("Caucaia", dao.listarMinhasPesquisas().get(0).getCidade());
		lista.findViewById(R.id.icSalvar).performClick();
		assertFalse(lista.findViewById(R.id.icSalvar).isSelected());
		assertTrue(dao.listarMinhasPesquisas().isEmpty());
	}

	@Test
	public void umResultadoAbreODetalhe() throws Exception {
		assertNull(shadowOf(lista).getNextStartedActivity());
		// Child 0 of group 1 is the first Cumbuco result, 109, whose id is written to
		// SJImovelContext as the detail screen starts.
		clicar(ExpandableListView.getPackedPositionForChild(1, 0));
		assertEquals(DetalhesImovel.class.getName(), shadowOf(lista).getNextStartedActivity().getComponent().getClassName());
		assertEquals(109, SJImovelContext.instance().getImovelId());
	}
}
