/*
 * Checks the Sobre screen against the replacement server's stores. The screen fills R.id.content
 * after it starts, so lojas polls the main looper until rows appear. Then one row's call icon is
 * tapped with and without telephony, and its como chegar link is tapped with and without a last
 * known location. Each outcome is read from the activity's queue of started intents, the latest
 * toast or the latest alert dialog. The checks run in order on one row and one activity, so each
 * one depends on the system feature and location state set just before it.
 */
package br.com.calbetra.sjmobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;


import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ReplacementServer;

/**
 * Sobre: the stores of the replacement server, the call icon and the "como chegar" link.
 */
@RunWith(RobolectricTestRunner.class)
public class SobreTest {

	@Before
	public void iniciar() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		// Loads Functions on the main thread, as the splash does, with its toast throttle free.
		Telas.prepararFunctions();
	}

	/** Runs the main looper until Sobre has shown its stores, for at most ten seconds. */
	private static LinearLayout lojas(Sobre sobre) throws Exception {
		// Right after setup the content may still be empty, so the poll below returns once a first
		// row exists and fails its assertion after ten seconds.
		final LinearLayout content = (LinearLayout) sobre.findViewById(R.id.content);
		Telas.ate(new Callable<Boolean>() {
			public Boolean call() {
				return content.getChildCount() > 0;
			}
		});
		return content;
	}

	@Test
	public void lojasLigarEComoChegar() throws Exception {
		Sobre sobre = Robolectric.buildActivity(Sobre.class).setup().get();
		LinearLayout content = lojas(sobre);
		// One row per store. In each row, child 0 is the name, 1 the call icon, 2 the address and
		// 3 the como chegar link, as read below.
		assertEquals(3, content.getChildCount());
		ViewGroup linha = (ViewGroup) content.getChildAt(0);
		TextView nome = (TextView) linha.getChildAt(0);
		TextView endereco = (TextView) linha.getChildAt(2);
		assertEquals("Loja Aldeota", nome.getText().toString());
		assertEquals("Av. Santos Dumont, 1500 - Aldeota, Fortaleza", endereco.getText().toString());
		// The colour of the text, not the id of the colour resource.
		assertEquals(sobre.getResources().getColor(R.color.app_font_color), nome.getCurrentTextColor());
		// getColor resolves the resource to an ARGB value, which is what getCurrentTextColor
		// returns.
		assertEquals(sobre.getResources().getColor(R.color.app_font_color), endereco.getCurrentTextColor());

		PackageManager pm = sobre.getPackageManager();
		// With telephony reported, the tap must start a dial intent with the store's number.
		// getNextStartedActivity removes the intent it returns, so later checks see only newer
		// starts.
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		linha.getChildAt(1).performClick();
		Intent discar = shadowOf(sobre).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, discar.getAction());
		assertEquals("tel:8532240000", discar.getDataString());
		// Without telephony the same tap starts nothing and shows a toast instead.
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		linha.getChildAt(1).performClick();
		assertEquals("Seu dispositivo não tem suporte para efetuar ligações.", ShadowToast.getTextOfLatestToast());

		TextView comoChegar = (TextView) linha.getChildAt(3);
		comoChegar.performClick();
		// There is no last known location yet, so the link opens an alert instead of the map.
		AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alerta);
		assertTrue(shadowOf(alerta).getMessage().toString().startsWith("Não foi possível encontrar sua localização"));
		Location aqui = new Location(LocationManager.NETWORK_PROVIDER);
		aqui.setLatitude(-3.7351);
		aqui.setLongitude(-38.4982);
		// Once the network provider has a fix, the tap builds a maps URL. daddr is the address
		// percent-encoded (space as %20, comma as %2C) and saddr is -3.7351,-38.4982, as set here.
		shadowOf((LocationManager) sobre.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, aqui);
		comoChegar.performClick();
		Intent mapa = shadowOf(sobre).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mapa.getAction());
		assertEquals("http://maps.google.com/maps?daddr=Av.%20Santos%20Dumont%2C%201500%20-%20Aldeota%2C%20Fortaleza&saddr=-3.7351,-38.4982",
				mapa.getDataString());
	}
}
