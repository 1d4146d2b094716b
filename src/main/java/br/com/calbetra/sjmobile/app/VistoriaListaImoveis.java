/*
 * Shows the inspection properties held by the shared SJVistoriaModelContext in a list, through
 * VistoriaListarImoveisAdapter, under a header set in the bundled bold font. Its options menu
 * clears SJImovelContext first and then routes each item either to another screen through
 * Functions.redirect or to an email send intent.
 */
package br.com.calbetra.sjmobile.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import br.com.calbetra.sjmobile.mf.SJVistoriaModelContext;
import br.com.calbetra.sjmobile.mfclient.ImovelVistoria;
import br.com.calbetra.sjmobile.utils.Functions;
import br.com.calbetra.sjmobile.utils.SJImovelContext;
import br.com.calbetra.sjmobile.utils.VistoriaListarImoveisAdapter;

import java.util.ArrayList;

public class VistoriaListaImoveis extends Activity {
	Typeface tf = null;
	VistoriaListarImoveisAdapter adapter;
	ListView listaImoveis;
	TextView header;
	ArrayList<ImovelVistoria> imoveis;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vistoria_listar_imoveis);
		
		tf = Typeface.createFromAsset(getAssets(), "fonts/vagron.ttf");

		listaImoveis = (ListView) findViewById(R.id.listarImoveisVistoria);
		header = (TextView) findViewById(R.id.header);
		header.setTypeface(tf, Typeface.BOLD);
		
		imoveis = SJVistoriaModelContext.getInstance().getImoveis();
		// The adapter gets this activity as its context and the list as read once during onCreate.
		adapter = new VistoriaListarImoveisAdapter(VistoriaListaImoveis.this, imoveis);
		listaImoveis.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.navegacao, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The clear runs before the switch, so it happens for every selected item, including ids
		// that fall to the default branch and go to the superclass.
		SJImovelContext.instance().clear();
		switch (item.getItemId()) {
			case R.id.inicio:
				Functions.redirect(this, Home.class);
				break;
			case R.id.institucional:
				Functions.redirect(this, Sobre.class);
				break;
			case R.id.favImoveis:
				// Only this branch finishes the list before redirecting, so back from
				// ListaMeusImoveis does not return here; the other branches leave this screen on
				// the back stack.
				VistoriaListaImoveis.this.finish();
				Functions.redirect(this, ListaMeusImoveis.class);
				break;
			case R.id.favPesquisas:
				Functions.redirect(this, ListaMinhasPesquisas.class);
				break;
			case R.id.realidadeAumentada:
				Functions.redirect(this, Redor.class);
				break;
			case R.id.contato:
				// An ACTION_SEND intent typed text/plain is started directly with no chooser, so
				// Android resolves which app handles it.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "atendimento@imobiliaria.example" });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Título qualquer");
				startActivity(emailIntent);
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		// Returning true marks the menu item as handled, so no other handler receives it.
		return true;
	}
}
