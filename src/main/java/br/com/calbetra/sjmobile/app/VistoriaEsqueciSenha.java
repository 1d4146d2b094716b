/*
 * A password-recovery screen where the user types a CPF or CNPJ. onCreate applies a bundled font,
 * fills the field with a placeholder and attaches a mask watcher. reenviar checks the field, shows
 * a modal "Aguarde..." dialog and runs a background task that checks connectivity before calling
 * the model's recoverPassword. When the task finishes, the dialog is dismissed and the screen
 * either redirects to the login screen or closes after an error toast.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.calbetra.sjmobile.mf.SJVistoriaModelContext;
import br.com.calbetra.sjmobile.utils.Functions;
import br.com.calbetra.sjmobile.utils.Mask;
import br.com.calbetra.sjmobile.utils.NetworkUtils;

import org.apache.commons.lang3.StringUtils;

public class VistoriaEsqueciSenha extends Activity {
	
	private EditText cpfcnpj;

	Typeface tf  = null;
	
	/** 
	 * To show/hide modal activity indicator
	 */
	private ProgressDialog activeProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vistoria_esqueci_senha);
		
		ScrollView scrollContent  = (ScrollView)findViewById(R.id.scroll);
		TextView lbHeader  = (TextView)findViewById(R.id.header);
		TextView lbEsqueci  = (TextView)findViewById(R.id.lbEsqueci);
		cpfcnpj  = (EditText)findViewById(R.id.cpfcnpj);
		Button btnReenviar = (Button)findViewById(R.id.btnConfirmar);
		
		scrollContent.setScrollbarFadingEnabled(true);
		
		//carregando e setando fonte
		tf = Typeface.createFromAsset(getAssets(), "fonts/vagron.ttf");
		lbHeader.setTypeface(tf, Typeface.BOLD);
		lbEsqueci.setTypeface(tf, Typeface.BOLD);
		
		cpfcnpj.setTypeface(tf, Typeface.BOLD);
		btnReenviar.setTypeface(tf, Typeface.BOLD);
		
		// The literal "CPF\\CNPJ" acts as an in-field placeholder. It is cleared on focus only
		// when the text equals it (ignoring case) and restored on blur only when the field is
		// empty, so reenviar must reject it as well as empty text.
		cpfcnpj.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (cpfcnpj.getText().toString().equalsIgnoreCase("CPF\\CNPJ")){
						cpfcnpj.setText("");
					}
				} else {
					if (StringUtils.isEmpty(cpfcnpj.getText().toString())){
						cpfcnpj.setText("CPF\\CNPJ");
					}
				}
			}
		});

		// The watcher from Mask.insert rewrites the text as it changes, and reenviar sends
		// whatever text the watcher leaves in the field.
		cpfcnpj.addTextChangedListener(Mask.insert(cpfcnpj));
	}
	
	public void reenviar(View v){
		((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		((Vibrator) VistoriaEsqueciSenha.this.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
		
		// Both an empty field and the untouched placeholder count as unfilled; only other text
		// starts the task.
		if (!StringUtils.isEmpty(cpfcnpj.getText().toString()) && !cpfcnpj.getText().toString().equalsIgnoreCase("CPF\\CNPJ")){
			startLoading();
			AsyncRecuperarSenhaVistoriaTask req = new AsyncRecuperarSenhaVistoriaTask();
			req.execute(cpfcnpj.getText().toString());
		} else {
			Functions.showLongToast(this, "Preencha o campo \"CPF/CNPJ\" para que seja enviada uma nova senha ao seu email de cadastro.");
		}
	}
	
	/** 
	 * Start the modal indicator
	 */
	private void startLoading() {
		// Dismissing the current dialog before showing a new one means repeated calls never leave
		// an earlier dialog on screen after its reference is overwritten.
		this.finishLoading();
		// Passing false as the cancelable flag keeps the user from dismissing the dialog, so it
		// stays until onPostExecute or onDestroy calls finishLoading.
		activeProgressDialog = ProgressDialog.show(this, null, "Aguarde...", false, false);
	}

	/** 
	 * Stop the modal indicator
	 */
	private void finishLoading() {
		if (activeProgressDialog != null && activeProgressDialog.isShowing()) {
			activeProgressDialog.dismiss();
		}
	}

	/**
	 * A dialog still showing goes with the screen, so its window does not outlive it.
	 */
	@Override
	protected void onDestroy() {
		finishLoading();
		super.onDestroy();
	}

	
	private class AsyncRecuperarSenhaVistoriaTask extends AsyncTask<String, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(String... params) {
			// With no network, the server is never called and false is returned, which leads to
			// the connection-error path.
			if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
				return SJVistoriaModelContext.getInstance().recoverPassword(getApplicationContext(), params[0]);
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			//finaliza activity indicator
			finishLoading();
			// False covers both a missing network and a failed recoverPassword call, and both show
			// the same message and close this screen.
			if (result) {
				((Vibrator) VistoriaEsqueciSenha.this.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
				Functions.showLongToast(VistoriaEsqueciSenha.this, "Será enviado ao seu email uma nova senha. Caso não possua email cadastrado, favor atualizar sua conta.");
				Functions.redirect(VistoriaEsqueciSenha.this, VistoriaLogin.class);
			} else {
				Functions.showLongToast(VistoriaEsqueciSenha.this, "Não foi possível se comunicar com o servidor. Verifique sua conexão com a internet.");
				VistoriaEsqueciSenha.this.finish();
			}
			super.onPostExecute(result);
		}
	}

}
