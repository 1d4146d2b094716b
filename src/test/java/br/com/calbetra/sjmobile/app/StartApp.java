/*
 * Boots the app and records the first screen after the splash. That screen is built from the very
 * Intent the splash started. Its visible texts are printed depth-first and its decor view is drawn
 * into a PNG under target. Native graphics mode is what makes the draw produce real pixels rather
 * than an empty bitmap.
 */
package br.com.calbetra.sjmobile.app;


import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.ReplacementServer;

/**
 * Not a test: the start command of the README. It starts the replacement server, launches the
 * launcher activity, SplashAnimation, follows it to the screen it opens, prints that screen's visible
 * texts and writes a PNG of it to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ReplacementServer.start();
		Activity splash = Robolectric.buildActivity(SplashAnimation.class).setup().get();
		// This is null if the splash starts nothing within ten seconds, and then
		// next.getComponent() throws a NullPointerException.
		Intent next = Telas.proximaTela(splash);
		// The class is loaded by the component's name, and asSubclass throws ClassCastException
		// for anything that is not an Activity.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		View root = screen.getWindow().getDecorView();
		printTexts(root);
		// The size comes from the decor view as laid out by setup. A zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		OutputStream out = new FileOutputStream("target/home.png");
		// PNG is lossless, so the quality argument of 100 has no effect here.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/home.png");
	}

	private static void printTexts(View view) {
		// An invisible or gone view is skipped together with its whole subtree, so hidden texts
		// never print.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText and Button extend TextView, so their texts print too; empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
