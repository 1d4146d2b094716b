/*
 * Builds its rows from the result list held in SJSearchContext, giving each row view the
 * property's id as its view id. When a row is clicked, the handler finds the property again by
 * comparing that view id against the list. It then stores the property in SJImovelContext before
 * starting DetalhesImovel, which reads it from there. The options menu routes to the app's main
 * screens or opens an email intent.
 */
package br.com.calbetra.sjmobile.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.calbetra.sjmobile.mfclient.Imovel;
import br.com.calbetra.sjmobile.utils.Functions;
import br.com.calbetra.sjmobile.utils.SJImovelContext;
import br.com.calbetra.sjmobile.utils.SJSearchContext;

import java.util.ArrayList;

/**
 * Third tab of DetalhesImovel: lists related properties, one inflated row each. Tapping a row
 * vibrates and opens the details screen on that property.
 */
public class Relacionados extends Activity {
	private Typeface tf = null;
	private ScrollView root = null;
	private LinearLayout content  = null;	
	/**
	 * Shared with the click handlers, which search it by id when a row is tapped.
	 */
	private ArrayList<Imovel> listImoveis = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relacionados);
				
		root = (ScrollView)findViewById(R.id.root);
		content = (LinearLayout) findViewById(R.id.content);
		// Loaded once and applied to the three text fields of every row.
		tf = Typeface.createFromAsset(getAssets(), "fonts/vagron.ttf"); 
		// The related properties are the current search's results; none without a search.
		listImoveis = SJSearchContext.instance().getResultado();
		// An empty list yields no rows instead of a failure in the loop.
		if (listImoveis == null)
			listImoveis = new ArrayList<Imovel>();
		
		for(int i=0; i < listImoveis.size(); i++){
			View layout = View.inflate(this, R.layout.list_item, null);
			// The id is narrowed to int both here and in onClick, so the two match. When two
			// properties share an int id, tapping either row opens the first one in the list.
			layout.setId((int) listImoveis.get(i).getId());
			
			TextView imovelTitulo   = (TextView) layout.findViewById(R.id.imovelTitulo);
			TextView imovelEndereco = (TextView) layout.findViewById(R.id.imovelEndereco);
			TextView imovelPreco    = (TextView) layout.findViewById(R.id.imovelPreco);
			
			imovelTitulo.setText(listImoveis.get(i).getTitulo());
			imovelEndereco.setText(listImoveis.get(i).getEndereco());
			imovelPreco.setText(listImoveis.get(i).getAluguel());
			
			imovelTitulo.setTypeface(tf);
			imovelEndereco.setTypeface(tf);
			imovelPreco.setTypeface(tf);
			
			layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A 30 ms buzz as touch feedback before navigating.
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);				
				vibrator.vibrate(30);
				for (int i = 0; i < listImoveis.size(); i++){
					if (v.getId() == (int) listImoveis.get(i).getId()){												
						// Clearing first drops any property left from earlier, so DetalhesImovel
						// sees only this one.
						SJImovelContext.instance().clear();
						SJImovelContext.instance().setImovel(listImoveis.get(i));
						Intent navRule = new Intent (Relacionados.this, DetalhesImovel.class);
						startActivity(navRule);
						break;
		}}}});
			
			content.addView(layout);
		}
		//Atualiza a View exibida na tela 
		root.updateViewLayout(content,new ScrollView.LayoutParams(ScrollView.LayoutParams.FILL_PARENT,
	    		ScrollView.LayoutParams.WRAP_CONTENT));
	}
	
	protected void onResume(){		
		super.onResume();				
	}
		
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.navegacao, menu);

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as handled; only the default branch asks the superclass.
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.inicio:
			Functions.redirect(this, Home.class);						
			break;
		case R.id.institucional:
			Functions.redirect(this, Sobre.class);			
			break;
		case R.id.favImoveis:
			Functions.redirect(this, ListaMeusImoveis.class);			
			break;
		case R.id.favPesquisas:
			Functions.redirect(this, ListaMinhasPesquisas.class);
			break;
		case R.id.realidadeAumentada:
			Functions.redirect(this, Redor.class);
			break;
		case R.id.contato:
			// A plain-text send intent with the recipient and subject filled in, leaving the
			// choice of app to the user.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			// Configura o destinatário e o assunto do email
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "atendimento@imobiliaria.example" });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, ("Título qualquer"));
			startActivity(emailIntent);
			break;	
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    return super.onKeyDown(keyCode, event);
	}
}
