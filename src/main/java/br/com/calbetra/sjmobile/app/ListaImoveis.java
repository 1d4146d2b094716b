/*
 * Shows paginated property search results grouped by neighbourhood in an expandable list, with a
 * sliding panel to refine the search and a toggle to save it as a favourite. Each page is fetched
 * by an AsyncTask: requestImoveisNextPage snapshots the search, page and mode and shows a progress
 * dialog, then onPostExecute appends the page to imoveis and rebuilds the whole adapter through
 * updateUI. The page counter and mode are shared state: an empty page moves the mode from Fetching
 * to Alike, restarting at page 1, and then to Finished. The first successful task also initializes
 * the shared search context, and only then are the refine controls built. A null result closes the
 * screen and returns to Home.
 */
package br.com.calbetra.sjmobile.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import br.com.calbetra.sjmobile.database.MinhaPesquisa;
import br.com.calbetra.sjmobile.database.MinhaPesquisaDAO;
import br.com.calbetra.sjmobile.mf.MFFacade;
import br.com.calbetra.sjmobile.mfclient.Caracteristica;
import br.com.calbetra.sjmobile.mfclient.Imovel;
import br.com.calbetra.sjmobile.utils.ExpandableListAdapter;
import br.com.calbetra.sjmobile.utils.Functions;
import br.com.calbetra.sjmobile.utils.NetworkUtils;
import br.com.calbetra.sjmobile.utils.SJImovelContext;
import br.com.calbetra.sjmobile.utils.SJSearchContext;
import br.com.calbetra.sjmobile.utils.SpinnerArrayAdapter;

import java.util.ArrayList;

public class ListaImoveis extends Activity implements View.OnClickListener {
	private Typeface tf = null;
	private ExpandableListView list = null;
	private TextView lbHeader = null;
	private TextView lbSubHeader = null;
	private TextView lbRefine = null;
	private TextView lbAdvanced = null;
	private LinearLayout advancedBox = null;
	private LinearLayout advancedForm = null;
	private RelativeLayout formFilter = null;
	private ViewFlipper flipper = null;
	private Spinner cbNumQuartos = null;
	private Spinner cbNumVagas = null;
	private ImageView icFiltro = null;
	private ImageView icSalvar = null;
	/**
	 * Tracks which flipper child is showing; navFilter flips it, and starts a new search when the
	 * panel closes.
	 */
	private boolean isFilterExpand = false;
	private MinhaPesquisa pesquisa;
	private ProgressDialog activeProgressDialog;
	/**
	 * Holds every page received since the last requestImoveisFirstPage; the adapter is rebuilt
	 * from this whole list on each page, not from the new page alone.
	 */
	private ArrayList<Imovel> imoveis = new ArrayList<Imovel>();
	/**
	 * One-based page that the next request will ask for; it is incremented as soon as a request is
	 * built, so it is already one ahead while a task runs.
	 */
	private int proximaPagina = 1;
	private ExpandableListAdapter.ExpandableListAdapterMode mode = ExpandableListAdapter.ExpandableListAdapterMode.Fetching;
	
	ExpandableListAdapter adapter;
	
	/**
	 * Set only by a background task whose SJSearchContext.initialize call returns true; after a
	 * failure it stays false, so the next request tries again.
	 */
	private boolean initialized = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_imoveis);

		lbHeader = (TextView) this.findViewById(R.id.headerTitle);
		lbSubHeader = (TextView) this.findViewById(R.id.subHeader);
		icFiltro = (ImageView) findViewById(R.id.icFiltro);
		icSalvar = (ImageView) findViewById(R.id.icSalvar);
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		lbRefine = (TextView) findViewById(R.id.lbRefine);
		cbNumQuartos = (Spinner) findViewById(R.id.cbNumQuartos);
		cbNumVagas = (Spinner) findViewById(R.id.cbNumVagas);
		lbAdvanced = (TextView) findViewById(R.id.lbAdvanced);
		advancedForm = (LinearLayout) findViewById(R.id.advancedForm);
		advancedBox = (LinearLayout) findViewById(R.id.advancedBox);
		formFilter = (RelativeLayout) findViewById(R.id.formFilter);
		tf = Typeface.createFromAsset(getAssets(), "fonts/vagron.ttf");
		list = (ExpandableListView) this.findViewById(R.id.expLista);

		lbHeader.setTypeface(tf, Typeface.BOLD);
		lbSubHeader.setTypeface(tf, Typeface.BOLD);
		lbRefine.setTypeface(tf, Typeface.BOLD);
		lbAdvanced.setTypeface(tf, Typeface.BOLD);
		pesquisa = SJSearchContext.instance().getPesquisa();

		// A positive id means this search was stored before, so the save icon starts out selected.
		icSalvar.setSelected(pesquisa.getId() > 0);

		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Taps on children of the last group do nothing; any other child is put into the
				// cleared shared property context before the details screen opens.
				if (adapter == null || groupPosition != adapter.getGroupCount() - 1) {
					Imovel selected = (Imovel) adapter.getChild(groupPosition, childPosition);
					SJImovelContext.instance().clear();
					SJImovelContext.instance().setImovel(selected);
					Functions.redirect(ListaImoveis.this, DetalhesImovel.class);
				}

				// Every child click is reported as handled, including ignored ones.
				return true;
			}
		});
		
		list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				boolean handled = false;
				// The last group is the "load more" button
				if (adapter != null && groupPosition == adapter.getGroupCount() - 1) {
					handled = true;
					
					// In Finished mode the last group still consumes the click but requests
					// nothing.
					if(mode != ExpandableListAdapter.ExpandableListAdapterMode.Finished)
						onButtonClicked();
				}
				
				return handled;
			}
		});

		// The first page is requested here; the task it starts also initializes the search context
		// and builds the refine controls.
		requestImoveisFirstPage();
	}
	
	private void startLoading() {
		// Any dialog still showing is dismissed before a new, non-cancelable one opens, so
		// overlapping requests leave only the latest dialog referenced.
		finishLoading();
		activeProgressDialog = ProgressDialog.show(this, null, "Aguarde...", false, false);
	}
	
	private void finishLoading() {
		if (activeProgressDialog != null && activeProgressDialog.isShowing())
			activeProgressDialog.dismiss();
	}
	
	private void requestImoveisFirstPage() {
		// Resets results, page and mode; used at start and when the refine panel closes, so the
		// edited filters produce a fresh result set.
		imoveis.clear();
		proximaPagina = 1;
		mode = ExpandableListAdapter.ExpandableListAdapterMode.Fetching;
		requestImoveisNextPage();
	}
	
	private void requestImoveisNextPage() {
		// The params capture the values at call time, so later changes to proximaPagina or mode
		// don't affect the running task.
		RequestImoveisParams params = new RequestImoveisParams();
		params.pesquisa = pesquisa;
		params.proximaPagina = proximaPagina;
		params.mode = mode;
		
		// E.g. on the first call the params ask for page 1 and proximaPagina becomes 2 before the
		// task starts.
		proximaPagina++;

		startLoading();
		
		AsyncRequestImoveisTask req = new AsyncRequestImoveisTask();
		req.execute(new RequestImoveisParams[] { params });
	}
	
	private void updateUI(ArrayList<Imovel> items) {
		recreateListAdapter(items);
		list.invalidate();
		
		// The count covers all accumulated properties, not only the page just received.
		lbSubHeader.setText(imoveis.size() + " imóveis encontrados");
		
		// Gives advancedForm the same collapsed 5-pixel layout below advancedBox that
		// advancedSearch uses when hiding it; visibility is left unchanged.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 5);
		params.setMargins(10, 10, 10, 10);
		params.addRule(RelativeLayout.BELOW, R.id.advancedBox);

		formFilter.updateViewLayout(advancedForm, params);
	}
	
	private void recreateListAdapter(ArrayList<Imovel> items) {
		// An empty page switches from the regular results to similar ones, and then to finished
		if (items == null || items.size() == 0) {
			if (mode == ExpandableListAdapter.ExpandableListAdapterMode.Alike)
				mode = ExpandableListAdapter.ExpandableListAdapterMode.Finished;
			else {
				mode = ExpandableListAdapter.ExpandableListAdapterMode.Alike;
				// E.g. Fetching mode gets an empty page 3: the mode becomes Alike and the next
				// request asks for page 1 of similar results, while the regular results stay in
				// imoveis until onButtonClicked clears them.
				proximaPagina = 1;
			}
		}
		else
			imoveis.addAll(items);
		
		// Groups in first-seen order: bairrosLista[i] names group i and source[i] holds its
		// properties in arrival order. E.g. properties in neighbourhoods A, B, A give groups [A,
		// B] with [[p1, p3], [p2]].
		ArrayList<String> bairrosLista = new ArrayList<String>();
		ArrayList<ArrayList<?>> source = new ArrayList<ArrayList<?>>();
		
		for (int i = 0; i < imoveis.size(); i++) {
			Imovel imovel = imoveis.get(i);
			int groupIndex = bairrosLista.indexOf(imovel.getBairro());
			
			if (groupIndex == -1) {
				bairrosLista.add(imovel.getBairro());
				ArrayList<Imovel> l = new ArrayList<Imovel>();
				l.add(imovel);
				source.add(l);
			} else {
				@SuppressWarnings("unchecked")
				ArrayList<Imovel> l = (ArrayList<Imovel>) source.get(groupIndex);
				l.add(imovel);
			}
		}
		
		// The adapter is rebuilt with the current mode; the loop expands every group except the
		// last, which the click listeners treat specially.
		adapter = new ImoveisExpandableListAdapter(this, bairrosLista, R.layout.list_header, source, R.layout.list_item, mode);
		list.setAdapter(adapter);
		for (int i = 0; i < adapter.getGroupCount() - 1; i++) {
			list.expandGroup(i);
		}
	}
	
	private void initializedViewControls() {
		// Fills the spinners with option names in the same order as the context lists, so a
		// spinner position maps back to its entry. It needs an initialized search context and runs
		// only from the task that initialized it, so the checkboxes are added once.
		String quartos[] = new String[SJSearchContext.instance().getQuartos().size()];
		
		for(int i=0; i<SJSearchContext.instance().getQuartos().size(); i++){
			quartos[i] = SJSearchContext.instance().getQuartos().get(i).getNome();
		}
		
		String vagas[] = new String[SJSearchContext.instance().getVagas().size()];
		
		for(int i=0; i<SJSearchContext.instance().getVagas().size(); i++){
			vagas[i] = SJSearchContext.instance().getVagas().get(i).getNome();
		}
		
		cbNumQuartos.setAdapter(new SpinnerArrayAdapter(this, quartos));
		cbNumQuartos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The chosen entry's initial value becomes the bedroom filter on the shared
				// search.
				SJSearchContext.instance().getPesquisa().setQuartos(SJSearchContext.instance().getQuartos().get(position).getValorInicial());				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// Null clears the bedroom filter.
				SJSearchContext.instance().getPesquisa().setQuartos(null);					
			}
			
		});
		
		cbNumVagas.setAdapter(new SpinnerArrayAdapter(this, vagas));
		cbNumVagas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Same mapping as the bedroom spinner, applied to the parking filter.
				SJSearchContext.instance().getPesquisa().setVagas(SJSearchContext.instance().getVagas().get(position).getValorInicial());				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				SJSearchContext.instance().getPesquisa().setVagas(null);	
			}
			
		});
		
		// One checkbox per characteristic; the tag holds the Caracteristica so onClick can read
		// its id.
		for(Caracteristica carac : SJSearchContext.instance().getCaracteristicas()){
			CheckBox checkBox = (CheckBox) View.inflate(getApplicationContext(), R.layout.caracteristica_checkbox, null);
			checkBox.setTag(carac);
			checkBox.setText(carac.getNome());
			checkBox.setTypeface(tf);
			checkBox.setPadding(45, 10, 0, 10);
			checkBox.setOnClickListener(this);
			this.advancedForm.addView(checkBox);
		}
	}
	
	/**
	 * A null view always hides the form (collapsed to 5 pixels, normal background); a real view
	 * toggles between that state and a visible, wrap-content form with the hover background.
	 */
	public void advancedSearch(View v){
		if(v==null){
			advancedForm.setVisibility(View.INVISIBLE);
			advancedBox.setBackgroundResource(R.drawable.bg_info);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 5);
			params.setMargins(10, 10, 10, 10);
			params.addRule(RelativeLayout.BELOW, R.id.advancedBox);

			formFilter.updateViewLayout(advancedForm,params);
		}
		else{
			Vibrator vibrator =(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(30);
			
			
			if(advancedForm.getVisibility() == View.VISIBLE){
				advancedForm.setVisibility(View.INVISIBLE);
				advancedBox.setBackgroundResource(R.drawable.bg_info);
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 5);
				params.setMargins(10, 10, 10, 10);
				params.addRule(RelativeLayout.BELOW, R.id.advancedBox);

				formFilter.updateViewLayout(advancedForm,params);
			}
			else{
				advancedForm.setVisibility(View.VISIBLE);
				advancedBox.setBackgroundResource(R.drawable.bg_info_hover);
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(10, 10, 10, 10);
				params.addRule(RelativeLayout.BELOW, R.id.advancedBox);

				formFilter.updateViewLayout(advancedForm,params);
			}
		}
	}
	/**
	 * Controla a exibição (slide) das opções de refinar a pesquisa.
	 * @param v
	 */
	public void navFilter(View v) {
		Vibrator vibrator =(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(30);

		// Closing the panel flips back and starts a fresh first-page search with the filters
		// edited meanwhile; opening it only flips and changes icons.
		if (isFilterExpand) {
			Animation animationFlipIn = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
			Animation animationFlipOut = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
			flipper.setInAnimation(animationFlipIn);
			flipper.setOutAnimation(animationFlipOut);
			flipper.showNext();
			icFiltro.setImageResource(R.drawable.i_filtro);
			isFilterExpand = false;
			
			((RelativeLayout) findViewById(R.id.filtro)).setBackgroundResource(R.drawable.bg_filtros);
			
			requestImoveisFirstPage();
				
		} else {
			Animation animationFlipIn = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
			Animation animationFlipOut = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
			flipper.setInAnimation(animationFlipIn);
			flipper.setOutAnimation(animationFlipOut);
			flipper.showPrevious();
			icFiltro.setImageResource(R.drawable.i_filtro_on);
			isFilterExpand = true;
			
			((RelativeLayout) findViewById(R.id.filtro)).setBackgroundResource(R.drawable.bg_filtros_reverse);
		}
	}
	
	/**
	 * The icon's selected state stands for favourite status: unselecting removes the search by its
	 * id, selecting saves the whole search object.
	 */
	public void favSearch(View v) {
		Vibrator vibrator =(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(30);
		
		MinhaPesquisaDAO pesquisaDAO = new MinhaPesquisaDAO(this);
		
		if(icSalvar.isSelected()){
			icSalvar.setSelected(false);
			pesquisaDAO.desfavoritarPesquisa(pesquisa.getId());
			Functions.showToast(this, "Pesquisa removida da sua lista de favoritos.");
		}
		else{
			icSalvar.setSelected(true);
			pesquisaDAO.salvarPesquisa(pesquisa);
			Functions.showToast(this, "Esta pesquisa foi adicionado à sua lista de favoritos.");
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.navegacao, menu);

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;
		
		// Every menu choice clears the shared search context, including items that fall to the
		// default branch.
		SJSearchContext.instance().clear();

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
			// This screen is finished before the saved-searches screen opens, so it is not left on
			// the back stack.
			finish();
			Functions.redirect(this, ListaMinhasPesquisas.class);
			break;
		case R.id.realidadeAumentada:
			Functions.redirect(this, Redor.class);
			break;
		case R.id.contato:
			// Sends a plain-text message intent with a fixed recipient and subject, started
			// directly without a chooser.
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "atendimento@imobiliaria.example" });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Título qualquer");
			startActivity(emailIntent);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
	
	private class ImoveisExpandableListAdapter extends ExpandableListAdapter {

		public ImoveisExpandableListAdapter(Context ctx, ArrayList<String> groups, int layoutGroup,
                ArrayList<ArrayList<?>> items, int layoutItem, ExpandableListAdapter.ExpandableListAdapterMode mode) {
			super(ctx, groups, layoutGroup, items, layoutItem, mode);
		}

		@Override
		protected void buildItemRowView(View inflatedView, Object item) {
			Imovel imovel = (Imovel) item;
			
			// Icon bytes are decoded only when present; otherwise the row keeps the image its
			// layout provides.
			if (imovel.getIcone() != null) {
				ImageView imovelImg = (ImageView) inflatedView.findViewById(R.id.imovelImg);
				Bitmap icone = BitmapFactory.decodeByteArray(imovel.getIcone(), 0, imovel.getIcone().length);
				Drawable drawable = new BitmapDrawable(icone);
				imovelImg.setImageDrawable(drawable);
			}

			TextView imovelTitulo = (TextView) inflatedView.findViewById(R.id.imovelTitulo);
			imovelTitulo.setTypeface(tf);
			imovelTitulo.setText(imovel.getTitulo());

			TextView imovelEndereco = (TextView) inflatedView.findViewById(R.id.imovelEndereco);
			imovelEndereco.setTypeface(tf);
			imovelEndereco.setText(imovel.getEndereco());

			TextView imovelPreco = (TextView) inflatedView.findViewById(R.id.imovelPreco);
			imovelPreco.setTypeface(tf);
			imovelPreco.setText(imovel.getAluguel());
		}

		@Override
		protected long getObjectId(Object o) {
			// The property's own id serves as the adapter's object id.
			return ((Imovel) o).getId();
		}
	}
	
	private class AsyncRequestImoveisTask extends AsyncTask<RequestImoveisParams, Void, ArrayList<Imovel>> {
		/** Set when this task initialized the context, so onPostExecute builds the refine controls. */
		private boolean criarControles = false;

		@Override
		protected ArrayList<Imovel> doInBackground(RequestImoveisParams... params) {
			// Initialization runs on the background thread; a failure returns null, which
			// onPostExecute handles like a network error.
			if (!initialized) {
				initialized = SJSearchContext.instance().initialize(getApplicationContext());
				if (!initialized)
					return null;
				else
					criarControles = true;
			}
			
			RequestImoveisParams p = params[0];
			ArrayList<Imovel> list = null;
			
			// Without a network the list stays null, which also sends the user back to Home.
			if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
				MFFacade mf = new MFFacade();
				// The last argument is true only in Alike mode, asking the server for similar
				// properties instead of exact matches.
				list = mf.selectImoveisPorPesquisa(getApplicationContext(), p.pesquisa, p.proximaPagina, p.mode == ExpandableListAdapter.ExpandableListAdapterMode.Alike);
			}

			return list;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Imovel> result) {
			// The dialog is dismissed before either branch, so it never stays open after a result.
			finishLoading();
			
			if (result != null) {
				// Controls are built only by the task that initialized the context, and only when
				// a result arrived.
				if (criarControles)
					initializedViewControls();
				SJSearchContext.instance().setResultado(result);

				updateUI(result);
			} else{
				Functions.showLongToast(ListaImoveis.this, "Não foi possível se comunicar com o servidor. Verifique sua conexão com a internet.");
				Functions.redirect(ListaImoveis.this, Home.class);
				ListaImoveis.this.finish();
			}
			
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Per-request snapshot of the search, page and mode, handed to the background task.
	 */
	private class RequestImoveisParams {
		public MinhaPesquisa pesquisa;
		public int proximaPagina;
		public ExpandableListAdapter.ExpandableListAdapterMode mode;
	}

	@Override
	public void onClick(View v) {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(30);

		// A checked box adds the characteristic id as a decimal string to the shared search's
		// list.
		ArrayList<String> caracteristicas = SJSearchContext.instance().getPesquisa().getCaracteristicas();
		Caracteristica clicked = (Caracteristica) v.getTag();
		if (((CheckBox) v).isChecked())
			caracteristicas.add(new Integer(clicked.getId()).toString());
		else if (caracteristicas.contains(clicked.getId()))
			caracteristicas.remove(clicked.getId());
	}
	
	private void onButtonClicked() {
		
		// Page 1 in Alike mode means the mode has just switched, so the regular results are
		// cleared and only similar properties accumulate; later Alike pages append as usual.
		if (proximaPagina == 1 && mode == ExpandableListAdapter.ExpandableListAdapterMode.Alike)
			imoveis.clear();
		
		requestImoveisNextPage();
	}
}
