/*
 * Activity whose three entries each give a 30 ms vibration and then open another screen through
 * Functions.redirect. It keeps no state apart from the typeface.
 */
package br.com.calbetra.sjmobile.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import br.com.calbetra.sjmobile.utils.Functions;

/**
 * Start screen opened by the splash, and the screen every menu's "inicio" returns to. Its three
 * entries open the search, the augmented-reality view and the inspection login.
 */
public class Home extends Activity {

	/**
	 * Package-private; it is null until onCreate loads it from the assets.
	 */
	Typeface tf = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		TextView lbBuscador = (TextView) findViewById(R.id.lbBuscador);
		TextView lbRedor = (TextView) findViewById(R.id.lbRedor);
		TextView lbVistoria = (TextView) findViewById(R.id.lbVistoria);
		TextView descBuscador = (TextView) findViewById(R.id.descBuscador);
		TextView descRedor = (TextView) findViewById(R.id.descRedor);
		TextView descVistoria = (TextView) findViewById(R.id.descVistoria);

		// Titles get the bold style of the font and descriptions the plain one.
		tf = Typeface.createFromAsset(getAssets(), "fonts/vagron.ttf");
		lbBuscador.setTypeface(tf, Typeface.BOLD);
		lbRedor.setTypeface(tf, Typeface.BOLD);
		lbVistoria.setTypeface(tf, Typeface.BOLD);
		descBuscador.setTypeface(tf);
		descRedor.setTypeface(tf);
		descVistoria.setTypeface(tf);
	}

	/**
	 * Each open method takes a View, the signature a click handler set in a layout uses; the View
	 * itself is never read.
	 */
	public void openBusca(View v) {
		vibrate();
		Functions.redirect(this, Busca.class);
	}

	public void openRedor(View v) {
		vibrate();
		Functions.redirect(this, Redor.class);
	}

	public void openVistoria(View v) {
		vibrate();
		Functions.redirect(this, VistoriaLogin.class);
	}

	/**
	 * Shared by the three entries, so each gives the same 30 ms pulse.
	 */
	private void vibrate() {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(30);
	}
}
