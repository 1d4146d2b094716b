/*
 * Checks the two saved-list screens against rows written straight into the database: favourites
 * through MeuImovelDAO and searches through SQLiteHelper.insert. Both screens group entries in an
 * ExpandableListView, and grupos reads every group but the last. An item click writes
 * SJImovelContext or SJSearchContext and starts the next screen. Removal is a long press on the
 * row, answered through an AlertDialog, after which the test builds a new activity to read the
 * list again.
 */
package br.com.calbetra.sjmobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import br.com.calbetra.sjmobile.database.MeuImovel;
import br.com.calbetra.sjmobile.database.MeuImovelDAO;
import br.com.calbetra.sjmobile.database.MinhaPesquisa;
import br.com.calbetra.sjmobile.database.MinhaPesquisaDAO;
import br.com.calbetra.sjmobile.database.SQLiteHelper;
import br.com.calbetra.sjmobile.utils.SJImovelContext;
import br.com.calbetra.sjmobile.utils.SJSearchContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * ListaMeusImoveis and ListaMinhasPesquisas over the app's database.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritosTest {

	/**
	 * The application context, shared by every DAO and insert in these tests.
	 */
	private Context c;

	@Before
	public void iniciar() throws Exception {
		Telas.prepararFunctions();
		c = RuntimeEnvironment.getApplication();
	}

	/**
	 * Stores a minimal favourite: the id, the bairro the screen groups by, and a title built from
	 * the id, such as "Imovel 101".
	 */
	private void favorito(long id, String bairro) {
		MeuImovel mi = new MeuImovel();
		mi.setId(id);
		mi.setBairro(bairro);
		mi.setTitulo("Imovel " + id);
		new MeuImovelDAO(c).favoritarImovel(mi);
	}

	/** A saved search with the save date given, as the pesquisa table holds it. */
	private void pesquisa(String data, String cidade) {
		// The keys are the pesquisa table's column names; the date is stored as plain text, and
		// the screen groups searches by that text.
		ContentValues cv = new ContentValues();
		cv.put("saveDate", data);
		cv.put("comercial", 0);
		cv.put("residencial", 1);
		cv.put("cidade", cidade);
		SQLiteHelper.insert(c, cv, MinhaPesquisaDAO.TABLE_NAME);
	}

	private static List<String> grupos(ExpandableListView list) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		List<String> grupos = new ArrayList<String>();
		// Stops one group short, so the final group never appears in the result.
		for (int i = 0; i < a.getGroupCount() - 1; i++) {
			grupos.add(a.getGroup(i).toString());
		}
		return grupos;
	}

	/** Long-presses the row of the entry as the user would, and answers the dialog with the button. */
	private static void removerPorToqueLongo(ExpandableListView list, int grupo, int filho) {
		// The group is expanded first so the child has a flat list position.
		list.expandGroup(grupo);
		// Idling lets the list lay out the expanded rows before the position is read.
		shadowOf(Looper.getMainLooper()).idle();
		int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(grupo, filho));
		// Selecting the position scrolls the row into view; getChildAt counts only visible rows,
		// so the index is taken relative to the first visible one.
		list.setSelection(pos);
		shadowOf(Looper.getMainLooper()).idle();
		View linha = list.getChildAt(pos - list.getFirstVisiblePosition());
		// performLongClick returns true only when a handler took the long press, so a row with no
		// handler fails here.
		assertTrue(linha.performLongClick());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		Telas.clicar(d, AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * With no entries, the screen puts a message TextView as the first child of expRoot, and this
	 * returns its text.
	 */
	private static String vazio(Activity a) {
		return ((TextView) ((ViewGroup) a.findViewById(R.id.expRoot)).getChildAt(0)).getText().toString();
	}

	@Test
	public void meusImoveisPorBairroAbrirERemover() throws Exception {
		favorito(101, "Aldeota");
		favorito(102, "Meireles");
		favorito(103, "Aldeota");
		ListaMeusImoveis tela = Robolectric.buildActivity(ListaMeusImoveis.class).setup().get();
		ExpandableListView list = (ExpandableListView) tela.findViewById(R.id.expLista);
		// Aldeota holds 101 and 103 and Meireles holds 102; each header carries its count, and the
		// "3 Imóveis" subheader counts all of them.
		assertEquals(Arrays.asList("Aldeota (2)", "Meireles (1)"), grupos(list));
		assertEquals("3 Imóveis", ((TextView) tela.findViewById(R.id.subHeader)).getText().toString());

		// Child 1 of group 0 is the second Aldeota favourite, 103; opening it flags the context as
		// a favourite.
		int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
		list.performItemClick(null, pos, list.getItemIdAtPosition(pos));
		assertEquals(DetalhesImovel.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
		assertEquals(103, SJImovelContext.instance().getImovelId());
		assertTrue(SJImovelContext.instance().isFavorito());

		// Group 1, child 0 is 102 in Meireles; once it is deleted, the screen starts
		// ListaMeusImoveis again to redraw.
		removerPorToqueLongo(list, 1, 0);
		assertNull(new MeuImovelDAO(c).consultarImovel(102));
		assertEquals(ListaMeusImoveis.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
		tela = Robolectric.buildActivity(ListaMeusImoveis.class).setup().get();
		assertEquals(Arrays.asList("Aldeota (2)"), grupos((ExpandableListView) tela.findViewById(R.id.expLista)));
	}

	@Test
	public void minhasPesquisasPorDataAbrirERemover() throws Exception {
		// The rows get ids 1, 2 and 3 in insertion order, so the 01/02/24 group holds id 1
		// (Fortaleza) and id 3 (Caucaia).
		pesquisa("01/02/24", "Fortaleza");
		pesquisa("05/03/24", "Caucaia");
		pesquisa("01/02/24", "Caucaia");
		ListaMinhasPesquisas tela = Robolectric.buildActivity(ListaMinhasPesquisas.class).setup().get();
		ExpandableListView list = (ExpandableListView) tela.findViewById(R.id.expLista);
		assertEquals(Arrays.asList("01/02/24 (2)", "05/03/24 (1)"), grupos(list));

		// Child 1 of that group is search 3, which is stored in SJSearchContext and opened in
		// ListaImoveis.
		int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
		list.performItemClick(null, pos, list.getItemIdAtPosition(pos));
		assertEquals(ListaImoveis.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
		MinhaPesquisa aberta = SJSearchContext.instance().getPesquisa();
		assertEquals(3, aberta.getId());
		assertEquals("Caucaia", aberta.getCidade());

		// Child 0 of the first group is search 1, so after the confirmation it is gone and two
		// searches remain.
		removerPorToqueLongo(list, 0, 0);
		assertNull(new MinhaPesquisaDAO(c).consultarPesquisa(1));
		tela = Robolectric.buildActivity(ListaMinhasPesquisas.class).setup().get();
		assertEquals("2 Pesquisas", ((TextView) tela.findViewById(R.id.subHeader)).getText().toString());
	}

	@Test
	public void listasVazias() {
		assertEquals("No momento você não possui imóveis favoritos.", vazio(Robolectric.buildActivity(ListaMeusImoveis.class).setup().get()));
		ActivityController<ListaMinhasPesquisas> pesquisas = Robolectric.buildActivity(ListaMinhasPesquisas.class).setup();
		assertEquals("No momento você não possui pesquisas salvas.", vazio(pesquisas.get()));
		// A search saved elsewhere shows when the user comes back to the same screen.
		pesquisas.pause();
		pesquisa("01/02/24", "Fortaleza");
		pesquisas.resume();
		ExpandableListView list = (ExpandableListView) pesquisas.get().findViewById(R.id.expLista);
		assertEquals(Arrays.asList("01/02/24 (1)"), grupos(list));
	}
}
