/*
 * Search screen for properties. onCreate binds and styles the views, shows a blocking progress
 * dialog and starts AsyncInitializeContextTask, which checks the network and initializes the
 * shared SJSearchContext. On success updateUI fills the spinners and builds the dialogs; on
 * failure the user goes back to Home. The tipo and bairro multi-choice dialogs write into the
 * tiposSelected and bairrosSelected flag arrays, which line up by index with the context's type
 * list and with the chosen city's bairro list. search turns these flags and the spinner positions
 * into a MinhaPesquisa, stores it in SJSearchContext and opens ListaImoveis. searchById instead
 * looks up one property by its code and opens DetalhesImovel.
 */
package br.com.calbetra.sjmobile.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.calbetra.sjmobile.database.MinhaPesquisa;
import br.com.calbetra.sjmobile.mf.MFFacade;
import br.com.calbetra.sjmobile.mfclient.Area;
import br.com.calbetra.sjmobile.mfclient.Bairro;
import br.com.calbetra.sjmobile.mfclient.Cidade;
import br.com.calbetra.sjmobile.mfclient.Imovel;
import br.com.calbetra.sjmobile.mfclient.TipoImovel;
import br.com.calbetra.sjmobile.mfclient.Valor;
import br.com.calbetra.sjmobile.utils.Functions;
import br.com.calbetra.sjmobile.utils.Log;
import br.com.calbetra.sjmobile.utils.NetworkUtils;
import br.com.calbetra.sjmobile.utils.SJImovelContext;
import br.com.calbetra.sjmobile.utils.SJSearchContext;
import br.com.calbetra.sjmobile.utils.SpinnerArrayAdapter;

import java.util.ArrayList;

public class Busca extends Activity {
	private ScrollView scrollContent = null;
	private LinearLayout residencial = null; 
	private LinearLayout comercial = null;
	private ImageView imgResidencial = null;
	private ImageView imgComercial = null;
	private TextView lbResidencial = null;
	private TextView lbComercial = null;
	private TextView cbTipo = null; // o select deste campo eh customizado
	private Spinner cbValorImovel = null;
	private Spinner cbAreaImovel = null;
	private Spinner cbCidade = null;
	private TextView cbBairro = null;
	private Button btPesquisar = null;
	Typeface tf;
	/**
	 * These flags are flipped by openDetailForm and copied into the search. The toggle decision
	 * itself is read from the label color, not from these flags.
	 */
	boolean residencialChecked = false;
	boolean comercialChecked = false;

	/**
	 * Holds one flag per entry of SJSearchContext's type list, at the same index. It is allocated
	 * only on the first dialog build, so choices survive rebuilding the dialog. It stays null
	 * until updateUI runs.
	 */
	private boolean[] tiposSelected;
	/**
	 * Holds one flag per bairro of the selected city. It is set back to null on a city change, so
	 * the next createBairroDialog allocates an array of the new city's size.
	 */
	private boolean[] bairrosSelected;
	private AlertDialog tipoDialog;
	private AlertDialog bairroDialog;
	/**
	 * Kept so that startLoading and finishLoading can dismiss the dialog that is shown while the
	 * context loads.
	 */
	private ProgressDialog activeProgressDialog;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.busca);

		scrollContent = (ScrollView) findViewById(R.id.scrollContent); 
		residencial = (LinearLayout) findViewById(R.id.residencial); 
		comercial = (LinearLayout) findViewById(R.id.comercial);
		imgResidencial = (ImageView) findViewById(R.id.imgResidencial);
		imgComercial = (ImageView) findViewById(R.id.imgComercial);
		lbResidencial = (TextView) findViewById(R.id.lbResidencial);
		lbComercial = (TextView) findViewById(R.id.lbComercial);
		cbTipo = (TextView) findViewById(R.id.cbTipo);
		cbValorImovel = (Spinner) findViewById(R.id.cbValorImovel);
		cbAreaImovel = (Spinner) findViewById(R.id.cbAreaImovel);
		cbCidade = (Spinner) findViewById(R.id.cbCidade);
		cbBairro = (TextView) findViewById(R.id.cbBairro);
		btPesquisar = (Button) findViewById(R.id.btPesquisar);

		scrollContent.setScrollbarFadingEnabled(true);
		
		tf = Typeface.createFromAsset(getAssets(), "fonts/vagron.ttf");	
		lbResidencial.setTypeface(tf, Typeface.BOLD);
		lbComercial.setTypeface(tf, Typeface.BOLD);
		btPesquisar.setTypeface(tf, Typeface.BOLD);
		scrollContent.setScrollbarFadingEnabled(true);
		lbResidencial.setTypeface(tf, Typeface.BOLD);
		lbComercial.setTypeface(tf, Typeface.BOLD);
		btPesquisar.setTypeface(tf, Typeface.BOLD);
		cbTipo.setTypeface(tf, Typeface.BOLD);
		cbTipo.setTextColor(getResources().getColor(R.color.app_font_color));
		cbTipo.setTextSize(18);
		cbBairro.setTypeface(tf, Typeface.BOLD);
		cbBairro.setTextColor(getResources().getColor(R.color.app_font_color));
		cbBairro.setTextSize(18);
		cbBairro.setText("Todos os bairros");
		
		// The progress dialog goes up before the task starts. The task's onPostExecute, which runs
		// on the UI thread, dismisses it.
		startLoading();
		AsyncInitializeContextTask init = new AsyncInitializeContextTask();
		init.execute((Void[])null);
	}
	
	private void startLoading(){
		// Dismisses any dialog still showing, so that a repeated call doesn't leave an earlier one
		// on screen.
		finishLoading();
		// The last argument makes the dialog non-cancelable, so the user can't close it while
		// loading.
		activeProgressDialog = ProgressDialog.show(this, null, "Aguarde...",false,false);
	}
	
	private void finishLoading(){
		if(activeProgressDialog != null && activeProgressDialog.isShowing()){
			activeProgressDialog.dismiss();
		}
	}
	
	/**
	 * Must run only after SJSearchContext is initialized, because every step reads its lists.
	 * createBairroDialog(0) builds a dialog with no items, since position 0 is never used as a
	 * city.
	 */
	private void updateUI() {
		loadCombosContent();
		createTipoDialog();
		createBairroDialog(0);
		cbTipo.setText("Qualquer tipo de imóvel");
		// After a city change the old bairro flags no longer match the new city's list. They are
		// dropped and the label is reset before the dialog is rebuilt.
		cbCidade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				bairrosSelected = null;
				cbBairro.setText("Todos os bairros");
				createBairroDialog(position);  
		    }
		    public void onNothingSelected(AdapterView<?> parent) {
		       	
		    }
		});
	}
	
	private void createTipoDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.cbTiposTitle);
		// Kept final so the OK listener can map a checked index back to its type name.
		final ArrayList<TipoImovel> tipos = SJSearchContext.instance().getTiposImoveis();
		// Reused on later calls, so earlier choices stay checked when the dialog is rebuilt.
		if(tiposSelected == null){
			tiposSelected = new boolean[tipos.size()];
		}
		
		//titulos para mostrar no popup de tipos
		String[] items = new String[tipos.size()];
		for(int i = 0; i < items.length; i++){
			items[i] = tipos.get(i).getNome();
		}
		// The dialog gets the same array the listener writes to. Its initial checks show prior
		// choices, and each toggle is stored straight into tiposSelected.
		builder.setMultiChoiceItems(items,tiposSelected, 
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						if (isChecked) {
			                // Seleciona o tipo
							tiposSelected[which] = true; 
			            } else {
			               // Tira a selecao do tipo
			            	tiposSelected[which] = false;
			            }
					}
				});
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Label rule: no flag set shows the any-type text, one flag shows that type's
				// name, and more show a count. For example, flags [true,false,true] give a count
				// of 2 and the text "2 tipos selecionados".
				int tipoCheckedSize = 0;
				for(boolean b : tiposSelected){
					tipoCheckedSize += b ? 1 : 0;
				}
				if(tipoCheckedSize == 0){
					cbTipo.setText("Qualquer tipo de imóvel");
				} else if(tipoCheckedSize == 1){
					for(int i = 0; i < tiposSelected.length; i++){
						if(tiposSelected[i]){
							cbTipo.setText(tipos.get(i).getNome());
							break;
						}
					}
				} else {
					cbTipo.setText(tipoCheckedSize + " tipos selecionados");
				}
			}
		});
		// Clears every flag. search treats zero checked types as no type filter.
		builder.setNeutralButton("Todos", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				for(int i = 0; i < tiposSelected.length; i++){
					tiposSelected[i] = false;
				}
				cbTipo.setText("Qualquer tipo de imóvel");
			}
		});
		tipoDialog = builder.create();
	}
	
	private void createBairroDialog(int cidadeIndex){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.cbBairroTitle);
		final ArrayList<Bairro> bairros;
		String[] items = null;
		if(cidadeIndex > 0 && cidadeIndex < SJSearchContext.instance().getCidades().size()){
			//Ignora o 1o elemento da lista de cidades
			Cidade cidade = SJSearchContext.instance().getCidades().get(cidadeIndex);
			// The bairro map is looked up with the Cidade object taken from getCidades at this
			// index.
			bairros = SJSearchContext.instance().getBairros().get(cidade);
			// Allocated only when null. The city listener nulls it on every change, so an existing
			// array belongs to this same city and keeps its choices.
			if(bairrosSelected == null){
				bairrosSelected = new boolean[bairros.size()];
			}
			items = new String[bairros.size()];
			for(int i = 0; i < items.length; i++){
				items[i] = bairros.get(i).getNome();
			}
		} else {
			bairros = null;
		}
		builder.setMultiChoiceItems(items,bairrosSelected, 
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						if (isChecked) {
			                // Seleciona o bairro
							bairrosSelected[which] = true; 
			            } else {
			               // Tira a selecao do bairro
			            	bairrosSelected[which] = false;
			            }
					}
				});
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With no city chosen there is nothing to count or label.
				if(bairros == null || bairrosSelected == null){
					return;
				}
				int bairroCheckedSize = 0;
				for(boolean b : bairrosSelected){
					bairroCheckedSize += b ? 1 : 0;
				}
				// Same label rule as the type dialog, using bairro names and "bairros
				// selecionados".
				if(bairroCheckedSize == 0){
					cbBairro.setText("Todos os bairros");
				} else if(bairroCheckedSize == 1){
					for(int i = 0; i < bairrosSelected.length; i++){
						if(bairrosSelected[i]){
							cbBairro.setText(bairros.get(i).getNome());
							break;
						}
					}
				} else {
					cbBairro.setText(bairroCheckedSize + " bairros selecionados");
				}
			}
		});
		builder.setNeutralButton("Todos", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With no city there are no flags to clear. The label is reset in either case.
				if(bairros != null){
					for(int i = 0; i < bairros.size(); i++){
						bairrosSelected[i] = false;
					}
				}
				cbBairro.setText("Todos os bairros");
			}
		});
		bairroDialog = builder.create();
	}
	
	/**
	 * Fills each spinner with the names from its context list, in the same order. A spinner
	 * position is therefore also an index into that list, which search relies on. A null or empty
	 * list leaves that spinner without an adapter.
	 */
	private void loadCombosContent(){
		ArrayList<Cidade> listCidades = SJSearchContext.instance().getCidades();
		ArrayList<Valor> listValores = SJSearchContext.instance().getValores();
		ArrayList<Area> listAreas = SJSearchContext.instance().getAreas();
		
		if ( (listCidades != null) && (! listCidades.isEmpty()) ){
			String[] cidades = new String[listCidades.size()];
			for(int i = 0; i < listCidades.size(); i++){
				cidades[i] = listCidades.get(i).getNome();
			}
			SpinnerArrayAdapter adapter = new SpinnerArrayAdapter(this, cidades);
			cbCidade.setAdapter(adapter);
		}		
	
		if ( (listValores != null) && (! listValores.isEmpty()) ){
			String[] valores = new String[listValores.size()];
			for(int i = 0; i < listValores.size(); i++){
				valores[i] = listValores.get(i).getNome();
			}
			SpinnerArrayAdapter adapter = new SpinnerArrayAdapter(this, valores);
			cbValorImovel.setAdapter(adapter);
		}		
	
		if ( (listAreas != null) && (! listAreas.isEmpty()) ){
			String[] areas = new String[listAreas.size()];
			for(int i = 0; i < listAreas.size(); i++){
				areas[i] = listAreas.get(i).getNome();
			}
			SpinnerArrayAdapter adapter = new SpinnerArrayAdapter(this, areas);
			cbAreaImovel.setAdapter(adapter);
		}		
	}
	
	/**
	 * Click handler for the residencial and comercial tiles. The current state comes from the
	 * label color: if it equals the highlight color the tile is switched off, otherwise it is
	 * switched on. The flag, the label color and the icon change together.
	 */
	public void openDetailForm(View v){
		final Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(30);
		if (v == residencial) {
			if ( lbResidencial.getTextColors().getDefaultColor() == Color.parseColor("#E3BD09") ) {
				residencialChecked = false;
				lbResidencial.setTextColor(getResources().getColor(R.color.app_font_color));
				imgResidencial.setImageResource(R.drawable.iresidencial);
			} else {
				residencialChecked = true;
				lbResidencial.setTextColor(Color.parseColor("#E3BD09"));
				imgResidencial.setImageResource(R.drawable.iresidencial_on);
			}
		} else if(v == comercial){
			if ( lbComercial.getTextColors().getDefaultColor() == Color.parseColor("#E3BD09") ) {
				comercialChecked = false;
				lbComercial.setTextColor(getResources().getColor(R.color.app_font_color));
				imgComercial.setImageResource(R.drawable.icomercial);
			} else {
				comercialChecked = true;
				lbComercial.setTextColor(Color.parseColor("#E3BD09"));
				imgComercial.setImageResource(R.drawable.icomercial_on);
			}
		}
	}

	/**
	 * Rebuilt on each open so the dialog matches the current tiposSelected.
	 */
	public void openTipoDialog(View v){
		createTipoDialog();
		tipoDialog.show();
	}
	
	/**
	 * Uses the spinner's current position. With no city chosen, the dialog has no items.
	 */
	public void openBairroDialog(View v){
		createBairroDialog(cbCidade.getSelectedItemPosition());
		bairroDialog.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.navegacao, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res;
		// Navigation entries redirect to their screens. contato opens a plain-text ACTION_SEND
		// intent with a fixed recipient and subject. Unknown ids fall through to the default
		// handling.
		switch (item.getItemId()){
			case R.id.inicio:
				Functions.redirect(this, Home.class);
				res = true;
				break;
			case R.id.institucional:
				Functions.redirect(this, Sobre.class);
				res = true;
				break;
			case R.id.favImoveis:
				Functions.redirect(this, ListaMeusImoveis.class);
				res = true;
				break;
			case R.id.favPesquisas:
				Functions.redirect(this, ListaMinhasPesquisas.class);
				res = true;
				break;			
			case R.id.realidadeAumentada:
				Functions.redirect(this, Redor.class);
				res = true;
				break;
			case R.id.contato:
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);                  
				emailIntent.setType("text/plain");                
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[]{"contato@empresa.example"});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Título qualquer");  
				startActivity(emailIntent);
				res = true;
				break;	
			default:
				res = super.onOptionsItemSelected(item);
		}
		return res; 	
	}
	
	/**
	 * Builds a MinhaPesquisa from the current choices. Spinner positions index the context lists
	 * directly. A city at position 0 stops the search with a toast, and position 0 for value or
	 * area leaves that filter unset.
	 */
	public void search(View v) {
		final Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(30);
		
		//Valida se foi selecionado o campo cidade
		int indexCidade = cbCidade.getSelectedItemPosition();
		if(indexCidade == 0){
			Functions.showLongToast(getApplicationContext(), "É necessário selecionar uma cidade");
			return;
		}
		ArrayList<Cidade> listCidades = SJSearchContext.instance().getCidades();
		Cidade cidade = listCidades.get(indexCidade);
		ArrayList<TipoImovel> listTipos = SJSearchContext.instance().getTiposImoveis();
		ArrayList<Valor> listValores = SJSearchContext.instance().getValores();
		ArrayList<Area> listAreas = SJSearchContext.instance().getAreas();
		MinhaPesquisa busca = new MinhaPesquisa();
		busca.setResidencial(residencialChecked);
		busca.setComercial(comercialChecked);
		busca.setCidade(cidade.getNome());
		// tiposSelected is null if the type dialog was never built. A zero count leaves the type
		// fields unset.
		int tipoCheckedSize = 0;
		if(tiposSelected != null){
			for(boolean b : tiposSelected){
				tipoCheckedSize += b ? 1 : 0;
			}
		}
		if(tipoCheckedSize > 0){
			StringBuilder tipos = new StringBuilder();
			StringBuilder ids = new StringBuilder();
			// Joins the checked names and ids with commas, then drops the trailing comma. For
			// example, types A (id 3) and C (id 7) checked give "A,C" and "3,7". The positive
			// count guarantees there is a comma to delete.
			for(int i = 0; i < listTipos.size(); i++){
				if(tiposSelected[i]){
					tipos.append(listTipos.get(i).getNome()).append(",");
					ids.append(listTipos.get(i).getId()).append(",");
				}
			}
			tipos.deleteCharAt(tipos.length() - 1);
			ids.deleteCharAt(ids.length() - 1);
			busca.setTipoImovel(tipos.toString());
			busca.setTipoImovelId(ids.toString());
		}
		// The bairro list is looked up with the same Cidade object used above, so it matches what
		// the dialog showed.
		ArrayList<Bairro> listBairros = SJSearchContext.instance().getBairros().get(cidade);
		int bairroCheckedSize = 0;
		if(bairrosSelected != null){
			for(boolean b : bairrosSelected){
				bairroCheckedSize += b ? 1 : 0;
			}
		}
		if(bairroCheckedSize > 0){
			StringBuilder bairros = new StringBuilder();
			// Same join as for types, but only bairro names are stored.
			for(int i = 0; i < listBairros.size(); i++){
				if(bairrosSelected[i]){
					bairros.append(listBairros.get(i).getNome()).append(",");
				}
			}
			bairros.deleteCharAt(bairros.length() - 1);
			busca.setBairros(bairros.toString());
		}
		
		//Valor
		int indexValor = cbValorImovel.getSelectedItemPosition();
		// Stores the range's label together with its start and end bounds.
		if (indexValor > 0) {
			Valor valor = listValores.get(indexValor);
			busca.setAluguel(valor.getNome());
			busca.setAluguelIni(valor.getValorInicial());
			busca.setAluguelFim(valor.getValorFinal());
		}
		
		// Area
		int indexArea = cbAreaImovel.getSelectedItemPosition();
		if(indexArea > 0){
			Area area = listAreas.get(indexArea);
			busca.setArea(area.getNome());
			busca.setAreaIni(area.getValorInicial());
			busca.setAreaFim(area.getValorFinal());
		}
		
		// The search reaches ListaImoveis through the shared context, not through the intent.
		SJSearchContext.instance().setPesquisa(busca);
		Functions.redirect(this, ListaImoveis.class);
	}
	
	public void searchById(View v){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Localizar imóvel pelo código");  
		alert.setMessage("Digite o código do imóvel desejado.");
		final EditText input = new EditText(this);  
		alert.setView(input);
		alert.setPositiveButton("Localizar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {  
					String value = input.getText().toString();
					// A value of 0 means no lookup. It stays 0 when parsing fails, after the
					// invalid-code toast, and an entered 0 also does nothing.
					int imovelId = 0;
					try{
						imovelId = Integer.parseInt(value);
					} catch(Throwable e){
						Functions.showToast(getApplicationContext(), "Código inválido. Informe um numero inteiro válido.");
					}
					if(imovelId != 0){
						MFFacade mf = new MFFacade();
						final Imovel imovel = mf.selectImovelPorCodigo(getApplicationContext(), imovelId); 
						if(imovel != null){
							// The context is cleared before the found property is set, and then
							// the details screen opens.
							SJImovelContext.instance().clear();
							SJImovelContext.instance().setImovel(imovel);
							Functions.redirect(Busca.this, DetalhesImovel.class);
						} else {
							// For example, a missing code 42 shows "Nenhum imóvel com o código 42
							// foi encontrado."
							String msg = String.format("Nenhum imóvel com o código %d foi encontrado.", imovelId);
							Functions.showToast(getApplicationContext(), msg);
						}
					}
				}
		});

		alert.setNegativeButton("Cancelar", null);

		alert.show();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back from this screen ends the whole app process instead of
    	// returning to the previous activity.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishes the activity, then kills its own process. A throw from finalize is only
			// logged and does not stop the kill.
			super.finish();
			try {
				this.finalize();
			} catch (Throwable e) {				
				Log.e("Erro ao finalizar activity.", e);
			}
			android.os.Process.killProcess(android.os.Process.myPid());   
    	}
    	return super.onKeyDown(keyCode, event);
    }	
	
	/**
	 * Loads the search data off the UI thread. A false result means either no network or a failed
	 * initialize.
	 */
	private class AsyncInitializeContextTask extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected Boolean doInBackground(Void... params) {
			// Skips the server call entirely when no network is available.
			if(!NetworkUtils.isNetworkAvailable(getApplicationContext())){
				return false;
			}
			return SJSearchContext.instance().initialize(getApplicationContext());
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread, and the loading dialog is dismissed in both outcomes.
			finishLoading();
			if(result){
				updateUI();
			} else {
				// On failure the user is told, sent to Home, and this screen is finished.
				Functions.showLongToast(Busca.this, "Não foi possível se comunicar com o servidor. Verifique sua conexão com a internet.");
				Functions.redirect(Busca.this, Home.class);
				finish();
			}
			super.onPostExecute(result);
		}
	}
}
