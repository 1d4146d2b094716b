/*
 * Activity that shows the finishing text held by SJVistoriaModelContext and, on confirmation,
 * finishes the open inspection on a background thread. onCreate finds that inspection and its
 * property id once. confirmar covers the screen with a progress dialog and starts
 * AsyncFinalizaVistoriaTask, whose onPostExecute closes the dialog and then either leaves through
 * voltar or keeps the screen open for another try. Both buttons give a 30 ms vibration before
 * acting.
 */
package br.com.calbetra.sjmobile.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.calbetra.sjmobile.mf.SJVistoriaModelContext;
import br.com.calbetra.sjmobile.mfclient.ImovelVistoria;
import br.com.calbetra.sjmobile.mfclient.Vistoria;
import br.com.calbetra.sjmobile.utils.Functions;
import br.com.calbetra.sjmobile.utils.NetworkUtils;

/**
 * Shows the finishing text loaded at login and finishes the open inspection when the user confirms.
 * Confirming with success and cancelling both go back to the inspections of its property.
 */
public class ConfirmaVistoria extends Activity {

	private Typeface tf = null;

	private ProgressDialog activeProgressDialog;

	/** The open inspection, found by the code the model context holds. */
	private Vistoria vistoria;
	/**
	 * Id of the property that owns the open inspection; it keeps its default of 0 when no
	 * inspection matches.
	 */
	private long imovelId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finaliza_vistoria);

		TextView txtConfirmacao = (TextView) findViewById(R.id.txtConfirmacao);
		Button btnConfirmar = (Button) findViewById(R.id.btnConfirmar);
		Button cancelar = (Button) findViewById(R.id.cancelar);

		// Loaded from the app's assets on each creation and applied to the text and both buttons.
		tf = Typeface.createFromAsset(getAssets(), "fonts/vagron.ttf");
		txtConfirmacao.setTypeface(tf);
		btnConfirmar.setTypeface(tf, Typeface.BOLD);
		cancelar.setTypeface(tf, Typeface.BOLD);

		txtConfirmacao.setText(SJVistoriaModelContext.getInstance().getFinalizaTexto());

		// Looked up here because finalizeVistoria clears the open code in the model context. A
		// property whose inspections were not loaded has a null list.
		Long aberta = SJVistoriaModelContext.getInstance().getVistoriaAberta();
		for (ImovelVistoria imovel : SJVistoriaModelContext.getInstance().getImoveis()) {
			if (imovel.getVistorias() == null) {
				continue;
			}
			for (Vistoria vist : imovel.getVistorias()) {
				// The loop does not stop at the first match, so if several inspections carry the
				// code, the last one seen is kept.
				if (aberta != null && vist.getCdVistoria() == aberta) {
					vistoria = vist;
					imovelId = imovel.getId();
				}
			}
		}
	}

	public void confirmar(View v) {
		((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);

		// The dialog is created not cancelable, so it stays up and covers the screen until the
		// task closes it.
		startLoading();
		AsyncFinalizaVistoriaTask task = new AsyncFinalizaVistoriaTask();
		// The null array is accepted because doInBackground never reads its parameters.
		task.execute((Void[]) null);
	}

	public void cancelar(View v) {
		((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);

		voltar();
	}

	/**
	 * Opens the inspections of the property with its id, as the login does, and closes this screen.
	 */
	private void voltar() {
		VistoriaImovelVistorias.abrir(this, imovelId);
		// Closing this screen keeps it out of the back stack, so going back does not return to the
		// confirmation.
		finish();
	}

	private void startLoading() {
		// Dismisses a dialog still showing, so a new call never stacks a second one.
		finishLoading();
		activeProgressDialog = ProgressDialog.show(this, null, "Aguarde...", false, false);
	}

	private void finishLoading() {
		if (activeProgressDialog != null && activeProgressDialog.isShowing())
			activeProgressDialog.dismiss();
	}

	/**
	 * Without a network nothing is sent and the task reports a failure.
	 */
	private class AsyncFinalizaVistoriaTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
				// Runs off the main thread; the value finalizeVistoria returns becomes the task's
				// result.
				return SJVistoriaModelContext.getInstance().finalizeVistoria(vistoria);
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			finishLoading();

			if (result) {
				Functions.showLongToast(ConfirmaVistoria.this, "Vistoria finalizada com sucesso.");
				voltar();
			} else {
				// The inspection stays open, so the user may try again or cancel.
				Functions.showLongToast(ConfirmaVistoria.this, "Não foi possível finalizar a vistoria. Verifique sua conexão com a internet.");
			}

			// Called after the UI work; at that point the dialog is already closed.
			super.onPostExecute(result);
		}
	}
}
