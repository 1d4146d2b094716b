/*
 * Runs the Busca search screen under Robolectric against ReplacementServer: each test starts the
 * server, builds the activity and waits through Telas.ate until the city spinner has an adapter,
 * then clicks views and reads spinners, dialogs, toasts and the next started activity. The
 * searches are checked through what Busca leaves in SJSearchContext and SJImovelContext.
 */
package br.com.calbetra.sjmobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.calbetra.sjmobile.database.MinhaPesquisa;
import br.com.calbetra.sjmobile.utils.SJImovelContext;
import br.com.calbetra.sjmobile.utils.SJSearchContext;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class BuscaTest {

	private Busca busca;

	@Before
	public void iniciar() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		Telas.prepararFunctions();
		busca = Robolectric.buildActivity(Busca.class).setup().get();
		// Until this condition holds the city spinner has no entries, so every count and selection
		// below depends on the wait.
		Telas.ate(new Callable<Boolean>() {
			public Boolean call() {
				return ((Spinner) busca.findViewById(R.id.cbCidade)).getAdapter() != null;
			}
		});
	}

	private int itens(int spinner) {
		return ((Spinner) busca.findViewById(spinner)).getAdapter().getCount();
	}

	/**
	 * Tipo, bairro and search by code open dialogs rather than lists of their own, so the dialog
	 * is taken as the latest one shown after the click.
	 */
	private AlertDialog abrir(int campo) {
		busca.findViewById(campo).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void combosEBairrosPorCidade() throws Exception {
		assertEquals(3, itens(R.id.cbCidade));
		assertEquals(6, itens(R.id.cbValorImovel));
		assertEquals(6, itens(R.id.cbAreaImovel));
		assertEquals(4, abrir(R.id.cbTipo).getListView().getAdapter().getCount());
		((Spinner) busca.findViewById(R.id.cbCidade)).setSelection(2);
		// Idling the main looper runs the work queued by the selection, so the bairro dialog shows
		// the two entries for the city at position 2.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, abrir(R.id.cbBairro).getListView().getAdapter().getCount());
	}

	@Test
	public void pesquisaSemCidadeECom() throws Exception {
		busca.findViewById(R.id.btPesquisar).performClick();
		assertEquals("É necessário selecionar uma cidade", ShadowToast.getTextOfLatestToast());
		// Without a city the search stops at a toast and starts nothing.
		assertNull(shadowOf(busca).getNextStartedActivity());

		busca.findViewById(R.id.residencial).performClick();
		assertEquals(R.drawable.icomercial, shadowOf(((ImageView) busca.findViewById(R.id.imgComercial)).getDrawable()).getCreatedFromResId());
		((Spinner) busca.findViewById(R.id.cbCidade)).setSelection(1);
		((Spinner) busca.findViewById(R.id.cbValorImovel)).setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog tipos = abrir(R.id.cbTipo);
		// Checking items 0 and 1 and pressing OK sets the label to "2 tipos selecionados"; the
		// search later stores their names and ids comma-joined.
		tipos.getListView().performItemClick(null, 0, 0);
		tipos.getListView().performItemClick(null, 1, 1);
		Telas.clicar(tipos, AlertDialog.BUTTON_POSITIVE);
		assertEquals("2 tipos selecionados", ((TextView) busca.findViewById(R.id.cbTipo)).getText().toString());
		AlertDialog bairros = abrir(R.id.cbBairro);
		bairros.getListView().performItemClick(null, 0, 0);
		Telas.clicar(bairros, AlertDialog.BUTTON_POSITIVE);
		busca.findViewById(R.id.btPesquisar).performClick();

		Intent next = shadowOf(busca).getNextStartedActivity();
		assertEquals(ListaImoveis.class.getName(), next.getComponent().getClassName());
		MinhaPesquisa p = SJSearchContext.instance().getPesquisa();
		assertTrue(p.isResidencial());
		assertEquals("Fortaleza", p.getCidade());
		assertEquals("Apartamento,Casa", p.getTipoImovel());
		assertEquals("1,2", p.getTipoImovelId());
		assertEquals("Aldeota", p.getBairros());
		// Value option 3 gives the range 1000 to 2000; no area was chosen, so the area start stays
		// null.
		assertEquals("1000", p.getAluguelIni());
		assertEquals("2000", p.getAluguelFim());
		assertNull(p.getAreaIni());
	}

	private void porCodigo(String codigo) {
		// The dialog's own view is the EditText that takes the code.
		AlertDialog d = abrir(R.id.btPesquisarPorId);
		((EditText) shadowOf(d).getView()).setText(codigo);
		Telas.clicar(d, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void pesquisaPorCodigo() throws Exception {
		// A non-numeric code and an unknown one each end in a toast and start nothing; 103 opens
		// DetalhesImovel with its id and title, trailing space included, stored in
		// SJImovelContext.
		porCodigo("abc");
		assertEquals("Código inválido. Informe um numero inteiro válido.", ShadowToast.getTextOfLatestToast());
		Telas.proximoToast();
		porCodigo("999");
		assertEquals("Nenhum imóvel com o código 999 foi encontrado.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(busca).getNextStartedActivity());
		porCodigo("103");
		assertEquals(DetalhesImovel.class.getName(), shadowOf(busca).getNextStartedActivity().getComponent().getClassName());
		assertEquals(103, SJImovelContext.instance().getImovelId());
		assertEquals("Casa Duplex Na Aldeota ", SJImovelContext.instance().getTitulo());
	}
}
