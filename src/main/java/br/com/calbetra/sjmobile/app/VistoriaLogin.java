/*
 * Drives the inspection login screen. On creation it shows a blocking progress dialog while a
 * background task fetches an HTML text into the WebView. The two fields show the placeholders
 * CPF\CNPJ and ***** while empty, and these are swapped out on focus. login() checks both fields
 * and runs the login task in the background. On success it routes by how many properties the
 * SJVistoriaModelContext singleton then holds: more than one opens the list, exactly one opens
 * that property's inspections, and none shows a toast and closes. startLoading and finishLoading
 * share activeProgressDialog so that at most one dialog is tracked at a time.
 */
package br.com.calbetra.sjmobile.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.calbetra.sjmobile.mf.MFFacade;
import br.com.calbetra.sjmobile.mf.SJVistoriaModelContext;
import br.com.calbetra.sjmobile.utils.Functions;
import br.com.calbetra.sjmobile.utils.Mask;
import br.com.calbetra.sjmobile.utils.NetworkUtils;

import org.apache.commons.lang3.StringUtils;

public class VistoriaLogin extends Activity {
	Typeface tf = null;

	private ProgressDialog activeProgressDialog;

	private EditText cpfcnpj, senha;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vistoria_login);

		ScrollView scrollContent = (ScrollView) findViewById(R.id.scroll);
		TextView lbHeader = (TextView) findViewById(R.id.header);
		cpfcnpj = (EditText) findViewById(R.id.cpfcnpj);
		senha = (EditText) findViewById(R.id.senha);
		final Button btnAcessar = (Button) findViewById(R.id.btnAcessar);
		final Button btnEsqueci = (Button) findViewById(R.id.btnEsqueci);

		// The dialog is opened before the text task starts and is closed in that task's
		// onPostExecute. Because it is not cancelable, the screen stays blocked until the fetch
		// ends.
		startLoading();
		AsyncLoginTextoVistoriaTask req = new AsyncLoginTextoVistoriaTask();
		req.execute();

		scrollContent.setScrollbarFadingEnabled(true);

		tf = Typeface.createFromAsset(getAssets(), "fonts/vagron.ttf");
		lbHeader.setTypeface(tf, Typeface.BOLD);
		cpfcnpj.setTypeface(tf, Typeface.BOLD);
		senha.setTypeface(tf, Typeface.BOLD);
		btnAcessar.setTypeface(tf, Typeface.BOLD);
		btnEsqueci.setTypeface(tf, Typeface.BOLD);

		cpfcnpj.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// In Java source the literal "CPF\\CNPJ" is the runtime text CPF\CNPJ, one
					// backslash, and the match ignores case. Gaining focus clears only this
					// placeholder, never real input.
					if (cpfcnpj.getText().toString().equalsIgnoreCase("CPF\\CNPJ")) {
						cpfcnpj.setText("");
					}
				} else {
					// The value is trimmed before the emptiness test, so a field holding only
					// spaces, for example "   ", gets the placeholder back when it loses focus.
					if (StringUtils.isEmpty(cpfcnpj.getText().toString().trim())) {
						cpfcnpj.setText("CPF\\CNPJ");
					}
				}
			}
		});

		senha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (senha.getText().toString().equalsIgnoreCase("*****")) {
						senha.setText("");
					}
				} else {
					if (StringUtils.isEmpty(senha.getText().toString().trim())) {
						senha.setText("*****");
					}
				}
			}
		});

		// The watcher returned by Mask.insert is attached to cpfcnpj, so it runs on every edit of
		// that field.
		cpfcnpj.addTextChangedListener(Mask.insert(cpfcnpj));
	}

	public void login(View v) {
		InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibe.vibrate(30);

		// Neither value is trimmed here, so a field is valid whenever it is neither empty nor its
		// placeholder. Spaces typed into a field that still has focus would pass, because the blur
		// listener has not yet replaced them.
		boolean isValidCpfcnpj = (!StringUtils.isEmpty(cpfcnpj.getText().toString()) && !cpfcnpj.getText().toString().equalsIgnoreCase("CPF\\CNPJ"));
		boolean isValidSenha = (!StringUtils.isEmpty(senha.getText().toString()) && !senha.getText().toString().equalsIgnoreCase("*****"));

		if (isValidCpfcnpj && isValidSenha) {
			startLoading();
			AsyncLoginVistoriaTask req = new AsyncLoginVistoriaTask();
			// The order matters: doInBackground reads params[0] as the CPF/CNPJ and params[1] as
			// the password.
			req.execute(cpfcnpj.getText().toString(), senha.getText().toString());
		} else
			Functions.showLongToast(this, "Preencha os campos \"CPF/CNPJ\" e \"Senha\" para que o login seja efetuado.");
	}

	public void recover(View v) {
		InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibe.vibrate(30);

		Functions.redirect(this, VistoriaEsqueciSenha.class);
	}

	private void startLoading() {
		finishLoading();
		// The arguments mean no title, a non-indeterminate dialog, and no way for the user to
		// cancel it.
		activeProgressDialog = ProgressDialog.show(this, null, "Aguarde...", false, false);
	}

	private void finishLoading() {
		// The null test covers the first call, made from startLoading before any dialog exists.
		// The isShowing test skips a dialog that is already gone.
		if (activeProgressDialog != null && activeProgressDialog.isShowing())
			activeProgressDialog.dismiss();
	}

	/**
	 * A dialog still showing goes with the screen, so its window does not outlive it.
	 */
	@Override
	protected void onDestroy() {
		finishLoading();
		super.onDestroy();
	}

	private class AsyncLoginVistoriaTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			// Without a network the task returns false without attempting login, so onPostExecute
			// shows the same failure toast as for bad credentials.
			if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
				return SJVistoriaModelContext.getInstance().login(getApplicationContext(), params[0], params[1]);
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			finishLoading();

			if (result) {
				// Both fields go back to their placeholders before navigating, so the credentials
				// are not left on screen if the user comes back.
				cpfcnpj.setText("CPF\\CNPJ");
				senha.setText("*****");

				// Example: with 3 properties the list opens; with 1 the inspections screen opens
				// directly for it; with null or 0 the toast appears and this screen finishes.
				if (SJVistoriaModelContext.getInstance().getImoveis() != null && SJVistoriaModelContext.getInstance().getImoveis().size() > 0) {
					if (SJVistoriaModelContext.getInstance().getImoveis().size() > 1)
						Functions.redirect(VistoriaLogin.this, VistoriaListaImoveis.class);
					else {
						Intent intent = new Intent(VistoriaLogin.this, VistoriaImovelVistorias.class);
						// With CLEAR_TOP and SINGLE_TOP together, an instance of
						// VistoriaImovelVistorias already in the task is reused, and the
						// activities above it are removed.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("imovelId", SJVistoriaModelContext.getInstance().getImoveis().get(0).getId());
						startActivity(intent);
					}
				} else {
					Functions.showLongToast(VistoriaLogin.this, "Este usuário não possui imóveis a vistoriar.");
					VistoriaLogin.this.finish();
				}
			} else {
				Functions.showLongToast(VistoriaLogin.this, "Não foi possível efetuar o login. Verifique seus dados e/ou a conexão com a internet.");
				// Only the password is cleared, so the CPF/CNPJ stays for a retry. The field
				// remains empty, not the placeholder, until it loses focus.
				senha.setText("");
			}

			super.onPostExecute(result);
		}
	}

	private class AsyncLoginTextoVistoriaTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Filled in doInBackground and read in onPostExecute, because the Boolean result carries
		 * only whether the network was available.
		 */
		private String customHtml;

		@Override
		protected Boolean doInBackground(String... params) {
			if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
				MFFacade mf = new MFFacade();
				customHtml = mf.selectLoginVistoriaTexto(getApplicationContext());

				// True means only that the network was available and a fetch was made; customHtml
				// may still be null.
				return true;
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Closes the dialog that onCreate opened before starting this task.
			finishLoading();
			// The WebView is loaded here, on the main thread, which is the only one it accepts.
			if (result) {
				WebView webView = (WebView) findViewById(R.id.txtConfirmacao);
				if (customHtml != null) {
					webView.loadDataWithBaseURL(null, customHtml, "text/html", "utf-8", null);
				} else {
					webView.loadDataWithBaseURL(null, customHtml, "text/html", "utf-8", null);
				}
			}
		}
	}
}
