/*
 * Shows the closing text from SJVistoriaModelContext in a WebView, with a back button and a
 * confirm button, for the property whose id arrives in the "imovelId" extra. The id is matched
 * against the context's property list. Confirm opens VistoriaDetalheVistoria with "tipo" set to
 * "adicionar" and the property id. Cancel and the back key both return to VistoriaLogin.
 */
package br.com.calbetra.sjmobile.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import br.com.calbetra.sjmobile.mf.SJVistoriaModelContext;
import br.com.calbetra.sjmobile.mfclient.ImovelVistoria;

public class VistoriaTermos extends Activity {
	private Typeface tf = null;
	private ImovelVistoria imovel;

	private TextView header;
	private Button voltar, confirmar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirma_vistoria);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Bundle.getLong returns 0 when the key is absent, so a missing extra searches for id
			// 0.
			long imovelId = extras.getLong("imovelId");

			// A linear search keeps the first property with a matching id. If nothing matches,
			// imovel stays null.
			for (ImovelVistoria iv : SJVistoriaModelContext.getInstance().getImoveis())
				if (iv.getId() == imovelId) {
					this.imovel = iv;
					break;
				}
		}

		tf = Typeface.createFromAsset(getAssets(), "fonts/vagron.ttf");

		WebView webView = (WebView) findViewById(R.id.txtConfirmacao);
		String customHTML = SJVistoriaModelContext.getInstance().getFinalizaTexto();
		// A null text is replaced by an empty string, so the WebView loads a blank page instead of
		// receiving null.
		if (customHTML != null)
			webView.loadDataWithBaseURL(null, customHTML, "text/html", "utf-8", null);
		else
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);

		webView.loadDataWithBaseURL(null, SJVistoriaModelContext.getInstance().getFinalizaTexto(), "text/html", "utf-8", null);

		header = (TextView) findViewById(R.id.header);
		header.setTypeface(tf, Typeface.BOLD);

		voltar = (Button) findViewById(R.id.cancelar);
		confirmar = (Button) findViewById(R.id.btnConfirmar);
		// Both buttons are made visible here, whatever visibility the layout gives them.
		confirmar.setVisibility(View.VISIBLE);
		voltar.setVisibility(View.VISIBLE);

		/* CLICK CANCEL VISTORIA */
		voltar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cancelOperation();
			}
		});

		/* CLICK CONTINUA VISTORIA */
		confirmar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(VistoriaTermos.this, VistoriaDetalheVistoria.class);
				intent.putExtra("tipo", "adicionar");
				// The id is taken from the property resolved in onCreate, not re-read from the
				// incoming extras.
				intent.putExtra("imovelId", imovel.getId());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity first, and cancelOperation then still starts
		// the login screen.
		super.onBackPressed();
		cancelOperation();
	}

	private void cancelOperation() {
		Intent intent = new Intent(VistoriaTermos.this, VistoriaLogin.class);
		// With CLEAR_TOP and SINGLE_TOP, an existing VistoriaLogin in the task is reused, and
		// every screen above it, this one included, is removed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("imovelId", imovel.getId());
		startActivity(intent);
	}
}
