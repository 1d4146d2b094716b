/*
 * Checks ImovelDataSource and PlacesDataSource, which turn points near the device into augmented
 * reality markers. They use the last known location, GPS first and the network fix otherwise, and
 * return null markers when neither provider has one. Only points within the search radius, in
 * kilometres, are kept. Fixes are set through Robolectric's shadow LocationManager, and the rows
 * come from ReplacementServer, which is reset before each test.
 */
package br.com.calbetra.sjmobile.ra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import br.com.calbetra.sjmobile.app.Telas;

import com.jwetherell.augmented_reality.ui.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import stubs.server.ReplacementServer;

/**
 * The markers of ImovelDataSource and PlacesDataSource: from the last known fix (GPS first), within
 * the radius in km.
 */
@RunWith(RobolectricTestRunner.class)
public class RealidadeAumentadaTest {

	private Context c;
	private ShadowLocationManager lm;

	@Before
	public void iniciar() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		Telas.prepararFunctions();
		c = RuntimeEnvironment.getApplication();
		// The shadow lets each test set a last known location per provider.
		lm = shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE));
	}

	private void fixo(String provider, double lat, double lng) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lng);
		lm.setLastKnownLocation(provider, l);
	}

	private static List<String> nomes(List<Marker> markers) {
		List<String> nomes = new ArrayList<String>();
		for (Marker m : markers) {
			// Names are trimmed because the titles read from the server end with a space.
			nomes.add(m.getName().trim());
		}
		return nomes;
	}

	@Test
	public void imoveisNoRaioDoFixoGps() {
		ImovelDataSource imoveis = new ImovelDataSource(c);
		imoveis.setRadiusSearch(0.3f);
		// With no fix from any provider, the result is null rather than an empty list.
		assertNull(imoveis.getMarkers());

		// The network fix is in Caucaia; the GPS fix in Aldeota wins.
		fixo(LocationManager.NETWORK_PROVIDER, -3.6895, -38.6122);
		fixo(LocationManager.GPS_PROVIDER, -3.7351, -38.4995);
		// Only the two Aldeota properties lie within 0.3 km of the GPS fix.
		List<Marker> markers = imoveis.getMarkers();
		assertEquals("[Apartamento Amplo Na Aldeota, Loja Na Aldeota]", nomes(markers).toString());
		// Each marker has one entry in the list of properties.
		assertEquals(markers.size(), imoveis.getListImoveis().size());
		assertEquals(-3.7375, markers.get(1).getLatitude(), 1e-9);
		assertEquals(-38.5001, markers.get(1).getLongitude(), 1e-9);

		// With GPS cleared, the source falls back to the network fix, and the 0.01 km radius keeps
		// only the property at that spot.
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		imoveis.setRadiusSearch(0.01f);
		assertEquals("[Casa De Praia No Icarai]", nomes(imoveis.getMarkers()).toString());
	}

	@Test
	public void lugaresNoRaio() {
		PlacesDataSource lugares = new PlacesDataSource(c);
		lugares.setRadiusSearch(0.3f);
		// With no fix, the result is null here too.
		assertNull(lugares.getMarkers());

		// Only the network fix is set, and it is used because GPS has none.
		fixo(LocationManager.NETWORK_PROVIDER, -3.7351, -38.4995);
		List<Marker> markers = lugares.getMarkers();
		assertEquals("[Colégio Aldeota, Banco Central Aldeota]", nomes(markers).toString());
		assertEquals(-3.737, markers.get(1).getLatitude(), 1e-9);
		assertEquals(-38.501, markers.get(1).getLongitude(), 1e-9);
	}
}
