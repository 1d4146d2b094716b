/*
 * Exercises Redor with ReplacementServer and the static ARData marker store. Setup clears the
 * markers and the current location and sets the radius, so every test starts empty. Locations come
 * from simulated GPS fixes, and markers arrive asynchronously, so esperarMarcadores idles until
 * the sorted names change. Opening the screen shows a help prompt whose answer decides whether
 * help is shown and whether the prompt returns. abrirSemAjuda answers "Nunca", so the other tests
 * go straight to the location step.
 */
package br.com.calbetra.sjmobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import br.com.calbetra.sjmobile.utils.SJImovelContext;

import com.jwetherell.augmented_reality.data.ARData;
import com.jwetherell.augmented_reality.ui.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ReplacementServer;

/**
 * Redor (Ao Redor) on the augmented-reality stand-in, with the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class RedorTest {

	/**
	 * The application's LocationManager, whose shadow feeds fixes, turns the provider off and
	 * lists the registered listeners.
	 */
	private LocationManager lm;

	@Before
	public void iniciar() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		Telas.prepararFunctions();
		ARData.clearAllMarkers();
		ARData.setCurrentLocation(null);
		// ARData is static, so the radius is set back to 2 in case an earlier test moved it with
		// the zoom bar.
		ARData.setRadius(2f);
		lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** A GPS fix at lat, lng, as the device reports it. */
	private void localizar(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		// The fix goes through the manager's shadow, so Redor receives it through its own location
		// listener.
		shadowOf(lm).simulateLocation(l);
	}

	/** Names of the markers shown, sorted. */
	private static List<String> nomes() {
		List<String> nomes = new ArrayList<String>();
		for (Marker m : ARData.getMarkers()) {
			// Names are trimmed, since titles can end in a space.
			nomes.add(m.getName().trim());
		}
		// Sorting makes the comparison independent of the order in which markers arrive.
		Collections.sort(nomes);
		return nomes;
	}

	/** Idles the main looper until the markers shown change from antes, for at most ten seconds. */
	private static List<String> esperarMarcadores(final List<String> antes) throws Exception {
		Telas.ate(new Callable<Boolean>() {
			public Boolean call() {
				return !nomes().equals(antes);
			}
		});
		return nomes();
	}

	private Redor abrir() {
		Redor redor = Robolectric.buildActivity(Redor.class).setup().get();
		// Idling lets the help prompt posted during startup appear.
		shadowOf(Looper.getMainLooper()).idle();
		return redor;
	}

	/** Answers the help prompt with "Nunca", so later visits skip it. */
	private Redor abrirSemAjuda() {
		Redor redor = abrir();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return redor;
	}

	@Test
	public void ajudaETresRespostas() throws Exception {
		// On the first visit, "yes" opens the help dialog and no toast appears before it closes;
		// closing it starts the location search with a toast.
		abrir();
		AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ajuda Sobre a Função Ao Redor", shadowOf(pergunta).getTitle().toString());
		pergunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog ajuda = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ajuda", shadowOf(ajuda).getTitle().toString());
		assertNull(ShadowToast.getLatestToast());
		ajuda.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Obtendo sua localização...", ShadowToast.getTextOfLatestToast());
		Telas.proximoToast();

		// On the second visit, the negative answer skips help and goes straight to the location
		// toast, the second so far.
		abrir();
		pergunta = ShadowAlertDialog.getLatestAlertDialog();
		pergunta.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ShadowToast.shownToastCount());
		Telas.proximoToast();

		// The third visit answers "Nunca" and shows the third toast; the dialogs are then reset so
		// any prompt on the next visit would show up.
		abrirSemAjuda();
		assertEquals(3, ShadowToast.shownToastCount());
		Telas.proximoToast();
		ShadowAlertDialog.reset();
		abrir();
		// "Nunca" was remembered: no prompt, the location is sought at once.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(4, ShadowToast.shownToastCount());
	}

	@Test
	public void marcadoresPlacesERaio() throws Exception {
		Redor redor = abrirSemAjuda();
		// A point in Aldeota, which gives five property markers.
		localizar(-3.7351, -38.4995);
		List<String> imoveis = esperarMarcadores(Collections.<String>emptyList());
		assertEquals("[Apartamento Amplo Na Aldeota, Apartamento Com Vista Para O Mar, Apartamento Compacto Na Aldeota, "
				+ "Casa Duplex Na Aldeota, Loja Na Aldeota]", imoveis.toString());

		RoboMenu menu = new RoboMenu(redor);
		redor.onCreateOptionsMenu(menu);
		MenuItem places = menu.findItem(R.id.places);
		// The places item is handled, and its title flips to the disable label.
		assertTrue(redor.onOptionsItemSelected(places));
		assertEquals("Desabilitar Places", places.getTitle().toString());
		List<String> todos = esperarMarcadores(imoveis);
		// Ten markers: the five properties plus five places, among them the shopping centre.
		assertEquals(10, todos.size());
		assertTrue(todos.containsAll(imoveis));
		assertTrue(todos.contains("Shopping Beira Mar"));
		redor.onOptionsItemSelected(places);
		assertEquals("Habilitar Places", places.getTitle().toString());
		// Turning places off brings back exactly the five properties.
		assertEquals(imoveis, esperarMarcadores(todos));

		// The radar item shows the zoom bar.
		redor.onOptionsItemSelected(menu.findItem(R.id.radar));
		// The stand-in's layout: the augmented view, then the zoom bar in its layout.
		ViewGroup zoomLayout = (ViewGroup) ((ViewGroup) ((ViewGroup) redor.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		assertEquals(View.VISIBLE, zoomLayout.getVisibility());
		// A tenth of the bar is 1 km: the flat on the sea front, 1.2 km away, goes.
		((SeekBar) zoomLayout.getChildAt(0)).setProgress(10);
		// After the radius change only four properties remain, and the bar hides itself.
		List<String> perto = esperarMarcadores(imoveis);
		assertEquals(4, perto.size());
		assertFalse(perto.contains("Apartamento Com Vista Para O Mar"));
		assertEquals(View.INVISIBLE, zoomLayout.getVisibility());

		// The help item opens the same "Ajuda" dialog as the startup prompt.
		redor.onOptionsItemSelected(menu.findItem(R.id.ajuda));
		assertEquals("Ajuda", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void toqueNosMarcadores() throws Exception {
		Redor redor = abrirSemAjuda();
		localizar(-3.7351, -38.4995);
		esperarMarcadores(Collections.<String>emptyList());
		// The property marker is picked by its title prefix, since the marker order is not fixed.
		Marker imovel = null;
		for (Marker m : ARData.getMarkers()) {
			if (m.getName().startsWith("Casa Duplex")) {
				imovel = m;
			}
		}
		// Touching a property marker opens DetalhesImovel with that property, 103, stored in
		// SJImovelContext.
		redor.markerTouched(imovel);
		Intent detalhes = shadowOf(redor).getNextStartedActivity();
		assertEquals(DetalhesImovel.class.getName(), detalhes.getComponent().getClassName());
		assertEquals(103L, SJImovelContext.instance().getImovel().getId());

		Telas.proximoToast();
		// A marker with no matching property starts no screen and shows its name and distance.
		// 0.0009° of latitude is about 100 m and 0.0005° of longitude about 55 m, which gives
		// √(100² + 55²) ≈ 114 m, shown as "110 m".
		redor.markerTouched(new Marker("Colégio Aldeota", -3.736, -38.499, 0, 0));
		assertNull(shadowOf(redor).getNextStartedActivity());
		assertEquals("Colégio Aldeota (110 m)", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void semRedeVoltaParaHome() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		Redor redor = abrirSemAjuda();
		Telas.proximoToast();
		// The fix triggers the server request, which fails: a toast, Home is started and the
		// screen finishes.
		localizar(-3.7351, -38.4995);
		Intent home = Telas.proximaTela(redor);
		assertNotNull(home);
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		assertTrue(redor.isFinishing());
		assertEquals("Não foi possível se comunicar com o servidor. Verifique sua conexão com a internet.", ShadowToast.getTextOfLatestToast());
	}

	/** With places on and the location turned off no list comes back: Home, as with no network; gone, the screen gets no fixes. */
	@Test
	public void semLocalizacaoVoltaParaHomeESemAtualizacoes() throws Exception {
		// Built through the controller so the test can later drive the screen to destroy.
		ActivityController<Redor> tela = Robolectric.buildActivity(Redor.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Redor redor = tela.get();
		localizar(-3.7351, -38.4995);
		esperarMarcadores(Collections.<String>emptyList());
		// With the location off the device keeps no last fix.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Without a last known fix, the places request has no location to use.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		RoboMenu menu = new RoboMenu(redor);
		redor.onCreateOptionsMenu(menu);
		// Turning places on with no location sends the user to Home, as when the network is
		// missing.
		redor.onOptionsItemSelected(menu.findItem(R.id.places));
		Intent home = Telas.proximaTela(redor);
		assertNotNull(home);
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		assertTrue(redor.isFinishing());
		// After destroy, no location listeners may remain registered with the manager.
		tela.pause().stop().destroy();
		assertTrue(shadowOf(lm).getRequestLocationUpdateListeners().isEmpty());
	}

	/** Below 1 km in metres, from 1 km on in km, with two significant digits. */
	@Test
	public void textoDaDistancia() throws Exception {
		Redor redor = abrirSemAjuda();
		localizar(-3.7351, -38.4995);
		esperarMarcadores(Collections.<String>emptyList());
		// 456 m rounds to "460 m", 1500 m becomes "1.5 km" and 12345 m becomes "12 km", each with
		// two significant digits.
		double[] distancias = { 456, 1500, 12345 };
		String[] textos = { "Lugar (460 m)", "Lugar (1.5 km)", "Lugar (12 km)" };
		for (int i = 0; i < distancias.length; i++) {
			final double d = distancias[i];
			Telas.proximoToast();
			// Overriding getDistance fixes the distance whatever the current location.
			redor.markerTouched(new Marker("Lugar", 0, 0, 0, 0) {
				@Override
				public double getDistance() {
					return d;
				}
			});
			assertEquals(textos[i], ShadowToast.getTextOfLatestToast());
		}
	}

	/** RedorHelp, which nothing starts, is declared and opens. */
	@Test
	public void redorHelpAbre() {
		Context app = RuntimeEnvironment.getApplication();
		// A non-null resolve means the activity is declared in the manifest.
		assertNotNull(app.getPackageManager().resolveActivity(new Intent(app, RedorHelp.class), 0));
		RedorHelp help = Robolectric.buildActivity(RedorHelp.class).setup().get();
		assertNotNull(help.findViewById(R.id.btPesquisar));
	}
}
