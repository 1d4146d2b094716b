/*
 * Covers the launch path, from SplashAnimation through Telas.proximaTela to Home, and checks that
 * each of the three Home entries starts its own screen.
 */
package br.com.calbetra.sjmobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void aberturaLevaAHome() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashAnimation.class).setup().get();
		Intent next = Telas.proximaTela(splash);
		assertNotNull(next);
		assertEquals(Home.class.getName(), next.getComponent().getClassName());
	}

	/** Turned while it shows, the splash shows again and opens Home, as on a first launch. */
	@Test
	public void aberturaGiradaLevaAHome() throws Exception {
		// firstTime is static and outlives single tests, so it is set to true to force the
		// first-launch path whatever earlier tests did.
		ReflectionHelpers.setStaticField(SplashAnimation.class, "firstTime", true);
		ActivityController<SplashAnimation> splash = Robolectric.buildActivity(SplashAnimation.class).setup();
		// recreate destroys and rebuilds the activity as a rotation does; the rebuilt splash must
		// stay open and still lead to Home.
		splash.recreate();
		assertFalse(splash.get().isFinishing());
		Intent next = Telas.proximaTela(splash.get());
		assertNotNull(next);
		assertEquals(Home.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void cadaEntradaAbreSuaTela() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// entries and screens are parallel arrays: the button at index i must start the screen at
		// index i.
		int[] entries = { R.id.buscador, R.id.redor, R.id.vistoria };
		Class<?>[] screens = { Busca.class, Redor.class, VistoriaLogin.class };
		for (int i = 0; i < entries.length; i++) {
			home.findViewById(entries[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// screen that its own click started.
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
