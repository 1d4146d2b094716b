/*
 * Drives DetalhesImovel and the three activities its tabs start, over data served by
 * ReplacementServer. Setup fills the shared SJSearchContext and SJImovelContext singletons from
 * MFFacade calls and builds the detail activity only after both are filled. The helper aba
 * switches the TabHost and builds the tab's screen from the intent stored in that tab, so each tab
 * screen runs as a separate activity next to the host. Screens that load asynchronously are polled
 * with Telas.ate before anything is asserted on them.
 */
package br.com.calbetra.sjmobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import br.com.calbetra.sjmobile.database.MeuImovelDAO;
import br.com.calbetra.sjmobile.database.MinhaPesquisa;
import br.com.calbetra.sjmobile.mf.MFFacade;
import br.com.calbetra.sjmobile.utils.SJImovelContext;
import br.com.calbetra.sjmobile.utils.SJSearchContext;

import com.google.android.maps.MapView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ReplacementServer;

/**
 * DetalhesImovel and its tabs on property 101 (Aldeota), opened from a search of Fortaleza.
 */
@RunWith(RobolectricTestRunner.class)
public class DetalhesImovelTest {

	/**
	 * Built in every setup; favoritoAbertoSoPeloCodigo replaces it after rewriting
	 * SJImovelContext, so the other tests always see property 101.
	 */
	private DetalhesImovel detalhes;

	@Before
	public void iniciar() throws Exception {
		// The server is started and then reset on every setup, so each test starts from the same
		// server state.
		ReplacementServer.start();
		ReplacementServer.reset();
		Telas.prepararFunctions();
		MFFacade mf = new MFFacade();
		Context c = RuntimeEnvironment.getApplication();
		MinhaPesquisa p = new MinhaPesquisa();
		p.setCidade("Fortaleza");
		SJSearchContext.instance().setPesquisa(p);
		// Page 1 of the Fortaleza search becomes the stored result; the Relacionados tab later
		// draws one row per entry of this list.
		SJSearchContext.instance().setResultado(mf.selectImoveisPorPesquisa(c, p, 1, false));
		// Cleared before the property is set, so an id, title or favourite flag left by an earlier
		// test does not reach the new screen.
		SJImovelContext.instance().clear();
		SJImovelContext.instance().setImovel(mf.selectImovelPorCodigo(c, 101));
		// setup() runs the lifecycle through resume, so the tabs and the favourite star exist when
		// the tests start.
		detalhes = Robolectric.buildActivity(DetalhesImovel.class).setup().get();
	}

	/** A tab's screen, started with the intent its tab holds. */
	private <T extends Activity> T aba(int i, Class<T> tela) {
		TabHost host = detalhes.getTabHost();
		host.setCurrentTab(i);
		// The tab's content is an intent, not a view; the shadow of the current TabSpec exposes
		// it, and the class check fails at once if the tab order changes.
		Intent intent = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(tela.getName(), intent.getComponent().getClassName());
		// The screen is built with the tab's own intent, so any extras the tab carries reach it as
		// they would on a device.
		return Robolectric.buildActivity(tela, intent).setup().get();
	}

	/**
	 * The star toggles: the first click selects the icon and stores property 101 with its bairro
	 * in MeuImovelDAO; the second deletes the row and shows the removal toast.
	 */
	@Test
	public void tresAbasEFavorito() throws Exception {
		// Only the Relacionados tab is checked, through the drawable resource its indicator icon
		// was created from.
		TabHost.TabSpec relacionados = shadowOf(detalhes.getTabHost()).getSpecByTag("Relacionados");
		ImageView icone = (ImageView) shadowOf(relacionados).getIndicatorAsView().findViewById(R.id.icon);
		assertEquals(R.drawable.i_relacionados, shadowOf(icone.getDrawable()).getCreatedFromResId());
		// The DAO on the activity's context reads the same database the screen writes to.
		MeuImovelDAO dao = new MeuImovelDAO(detalhes);
		detalhes.findViewById(R.id.favImovel).performClick();
		assertTrue(detalhes.findViewById(R.id.favIcon).isSelected());
		assertEquals("Aldeota", dao.consultarImovel(101).getBairro());
		Telas.proximoToast();
		detalhes.findViewById(R.id.favImovel).performClick();
		assertEquals("Imóvel removido sua lista de imóveis.", ShadowToast.getTextOfLatestToast());
		assertNull(dao.consultarImovel(101));
	}

	/** Contato, and Sobre from the Localização tab, leave the screen open: back on it, the star still works. */
	@Test
	public void favoritoDepoisDoMenu() throws Exception {
		// Building the Localização tab makes a second live activity; Sobre is chosen through its
		// menu handler, while Contato goes through the detail screen.
		LocalizacaoImovel local = aba(1, LocalizacaoImovel.class);
		Menu menu = new RoboMenu(detalhes);
		detalhes.onCreateOptionsMenu(menu);
		detalhes.onOptionsItemSelected(menu.findItem(R.id.contato));
		local.onOptionsItemSelected(menu.findItem(R.id.institucional));
		// The click after both menu actions must still store the property, so neither action may
		// finish or reset the detail screen.
		detalhes.findViewById(R.id.favImovel).performClick();
		assertEquals("Aldeota", new MeuImovelDAO(detalhes).consultarImovel(101).getBairro());
	}

	@Test
	public void divulgacaoImagensGaleriaECaracteristicas() throws Exception {
		final DivulgacaoImovel divulgacao = aba(0, DivulgacaoImovel.class);
		// The rent field fills in after an asynchronous load; polling until it is non-empty keeps
		// the later reads from seeing blank fields.
		Telas.ate(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) divulgacao.findViewById(R.id.imovelAluguel)).getText().length() > 0;
			}
		});
		assertEquals("R$ 1.800,00", ((TextView) divulgacao.findViewById(R.id.imovelAluguel)).getText().toString());
		assertEquals("95 m²", ((TextView) divulgacao.findViewById(R.id.imovelAreaAproximada)).getText().toString());
		assertNotNull(((ImageView) divulgacao.findViewById(R.id.imovelImg)).getDrawable());
		ExpandableListView info = (ExpandableListView) divulgacao.findViewById(R.id.infoList);
		// Group 0 of the info list holds three entries for property 101.
		assertEquals(3, info.getExpandableListAdapter().getChildrenCount(0));
		// Tapping the main image opens the gallery dialog; its adapter holds one item per image,
		// three for this property.
		divulgacao.findViewById(R.id.imovelImg).performClick();
		Dialog galeria = ShadowDialog.getLatestDialog();
		assertTrue(galeria.isShowing());
		assertEquals(3, ((Gallery) galeria.findViewById(R.id.gallery)).getAdapter().getCount());
	}

	@Test
	public void favoritoAbertoSoPeloCodigo() throws Exception {
		// Only an id, a title and the favourite flag are set, with no Imovel object, so the screen
		// has to fetch property 102 itself.
		SJImovelContext.instance().clear();
		SJImovelContext.instance().setImovelId(102);
		SJImovelContext.instance().setTitulo("Apartamento Com Vista Para O Mar ");
		SJImovelContext.instance().setFavorito(true);
		detalhes = Robolectric.buildActivity(DetalhesImovel.class).setup().get();
		// The star is selected straight from the flag, before any load finishes.
		assertTrue(detalhes.findViewById(R.id.favIcon).isSelected());
		final DivulgacaoImovel divulgacao = aba(0, DivulgacaoImovel.class);
		Telas.ate(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) divulgacao.findViewById(R.id.imovelAluguel)).getText().length() > 0;
			}
		});
		assertEquals("Meireles", ((TextView) divulgacao.findViewById(R.id.bairro)).getText().toString());
		// Once loaded, the fetched Imovel is stored back into SJImovelContext, with its two
		// images.
		assertEquals(102, SJImovelContext.instance().getImovel().getId());
		assertEquals(2, SJImovelContext.instance().getImovel().getImagens().length);
	}

	@Test
	public void localizacaoContagensCategoriaEToque() throws Exception {
		final LocalizacaoImovel local = aba(1, LocalizacaoImovel.class);
		final TextView escolas = (TextView) local.findViewById(R.id.lbEscola);
		// Counts are appended to the labels only when the nearby places arrive, so the test waits
		// for the school label to close its parenthesis.
		Telas.ate(new Callable<Boolean>() {
			public Boolean call() {
				return escolas.getText().toString().endsWith(")");
			}
		});
		// Each category label ends with its count: one nearby property, one school, one bank and
		// no shopping centre.
		assertTrue(((TextView) local.findViewById(R.id.lbImoveis)).getText().toString().endsWith(" (1)"));
		assertTrue(escolas.getText().toString().endsWith(" (1)"));
		assertTrue(((TextView) local.findViewById(R.id.lbBanco)).getText().toString().endsWith(" (1)"));
		assertTrue(((TextView) local.findViewById(R.id.lbShopping)).getText().toString().endsWith(" (0)"));
		MapView mapa = (MapView) local.findViewById(R.id.mapView);
		// Before a category is picked, the map holds one overlay.
		assertEquals(1, mapa.getOverlays().size());
		// Collapsed, the bar alone sits under the map.
		assertEquals(mapa.getBottom() + local.findViewById(R.id.placesExpand).getHeight(), ((View) mapa.getParent()).getHeight());

		// Picking schools adds a second overlay holding the school marker.
		local.findViewById(R.id.itemEscola).performClick();
		assertEquals(2, mapa.getOverlays().size());
		// The school lies 0.0008 degrees west and 0.0009 south of the property; zoom 16 at density 1.
		double px = 256.0 * Math.pow(2, 16) / 360;
		float x = mapa.getWidth() / 2f - (float) (0.0008 * px);
		// The tap lands 5 px above the computed point of the school.
		float y = mapa.getHeight() / 2f + (float) (0.0009 * px) - 5;
		// A frame is drawn before the user taps: it anchors the markers at their points.
		mapa.draw(new Canvas(Bitmap.createBitmap(mapa.getWidth(), mapa.getHeight(), Bitmap.Config.ARGB_8888)));
		// Only an ACTION_UP is sent, with the same time for down and event.
		long t = SystemClock.uptimeMillis();
		mapa.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		// The toast shows the school's name and address on two lines.
		assertEquals("Colégio Aldeota\nRua Silva Jatahy, 700 - Aldeota", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void relacionadosAbreOImovelTocado() throws Exception {
		// The screen shows one row per property in the stored search result.
		Relacionados relacionados = aba(2, Relacionados.class);
		LinearLayout linhas = (LinearLayout) relacionados.findViewById(R.id.content);
		assertEquals(SJSearchContext.instance().getResultado().size(), linhas.getChildCount());
		// Row 2 holds property 103: tapping it starts a new DetalhesImovel and writes that id into
		// SJImovelContext.
		linhas.getChildAt(2).performClick();
		assertEquals(DetalhesImovel.class.getName(), shadowOf(relacionados).getNextStartedActivity().getComponent().getClassName());
		assertEquals(103, SJImovelContext.instance().getImovelId());

		// With the search context cleared, the screen shows no rows and stays open rather than
		// finishing.
		SJSearchContext.instance().clear();
		relacionados = Robolectric.buildActivity(Relacionados.class).setup().get();
		assertEquals(0, ((LinearLayout) relacionados.findViewById(R.id.content)).getChildCount());
		assertFalse(relacionados.isFinishing());
	}
}
