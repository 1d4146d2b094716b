/*
 * Lists the user's saved searches from MinhaPesquisaDAO, grouped by save date in an expandable
 * list, and reloads them on every resume so that changes made on other screens appear. The field
 * source is cleared and refilled by each load and is shared by the adapter and the click handler.
 * Tapping a search puts it into the SJSearchContext singleton and opens ListaImoveis. A long press
 * offers to unfavorite it and then restarts the activity. When no searches remain, the list is
 * swapped for a message, and a later non-empty load puts the list back.
 */
package br.com.calbetra.sjmobile.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.calbetra.sjmobile.database.MinhaPesquisa;
import br.com.calbetra.sjmobile.database.MinhaPesquisaDAO;
import br.com.calbetra.sjmobile.utils.ExpandableListAdapter;
import br.com.calbetra.sjmobile.utils.Functions;
import br.com.calbetra.sjmobile.utils.Log;
import br.com.calbetra.sjmobile.utils.SJSearchContext;

import java.util.ArrayList;

public class ListaMinhasPesquisas extends Activity {
	
	Typeface tf = null;
	ExpandableListView list = null;
	TextView lbHeader = null;
	TextView lbSubHeader = null;
	/**
	 * Reused across resumes: loadSearchList clears it first, and the child-click handler reads it
	 * at click time.
	 */
	ArrayList<ArrayList<?>> source = new ArrayList<ArrayList<?>>();
	/**
	 * Replaced on each load; the long-press handler searches it by id, and unfavoriting removes
	 * from it.
	 */
	private ArrayList<MinhaPesquisa> pesquisas;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Only the views are set up here; the data is loaded in onResume so it is refreshed every
		// time the screen returns.
		setContentView(R.layout.lista_minhas_pesquisas);
		
		tf = Typeface.createFromAsset(getAssets(), "fonts/vagron.ttf");
		
		list = (ExpandableListView)findViewById(R.id.expLista);
		lbHeader = (TextView)findViewById(R.id.headerTitle);
		lbSubHeader = (TextView)findViewById(R.id.subHeader);

		lbHeader.setTypeface(tf, Typeface.BOLD);
		lbSubHeader.setTypeface(tf, Typeface.BOLD);
	}
	
	@Override
	protected void onResume() {
		// Runs on first display and on every return, rebuilding the adapter and listeners from the
		// database.
		loadSearchList();
		super.onResume();
	}
	
	private void loadSearchList(){
		// Without this, each resume would append a second copy of every group.
		source.clear();
		MinhaPesquisaDAO dao = new MinhaPesquisaDAO(this);
		pesquisas = dao.listarMinhasPesquisas();
		
		if(! pesquisas.isEmpty()){
			// An earlier resume with no searches left only its message in expRoot; the list goes back.
			if (list.getParent() == null) {
				LinearLayout expRoot = (LinearLayout)findViewById(R.id.expRoot);
				expRoot.removeAllViews();
				expRoot.addView(list);
			}
			// datas and source are parallel lists. Save dates [d1, d2, d1] on searches p, q, r
			// give datas [d1, d2] and source [[p, r], [q]]. Dates are matched as exact strings.
			ArrayList<String> datas = new ArrayList<String>();
			for(int i = 0; i < pesquisas.size(); i++){
				String d = pesquisas.get(i).getSaveDate();
				if (!datas.contains(d)) {
					datas.add(d);
					ArrayList<MinhaPesquisa> tempPesquisa = new ArrayList<MinhaPesquisa>();
					tempPesquisa.add(pesquisas.get(i));
					source.add(tempPesquisa);
				}else{
					// The position of the date in datas is the position of its group in source;
					// each group was created as an ArrayList<MinhaPesquisa>, so the cast holds.
					ArrayList<MinhaPesquisa> tempPesquisa = (ArrayList<MinhaPesquisa>) source.get(datas.indexOf(d));
					tempPesquisa.add(pesquisas.get(i));
				}
			}
			
			final ExpandableListAdapter expListAdapter = new PesquisasExpandableListAdapter(
					this, 
					datas, 
					R.layout.list_header,
					source,
					R.layout.list_search_item 
				);
			
			// Each load sets a new adapter, replacing the one from the previous resume.
			list.setAdapter(expListAdapter);

			// Listeners
			list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(30);
					
					// Reads the same source list that the adapter displays, so group and child
					// positions map straight onto it.
					MinhaPesquisa mp = (MinhaPesquisa) source.get(groupPosition).get(childPosition);
					
					// The whole search object is shared, for the next screen to read back from the
					// context.
					SJSearchContext.instance().setPesquisa(mp);
					
					Log.d("onChildClick: " + childPosition);
					Functions.redirect(ListaMinhasPesquisas.this, ListaImoveis.class);
					return true;
				}
			});
			
			list.setOnItemLongClickListener(new ExpandableListView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long id) {
					// The list hands the adapter's combined child id, which packs like a packed
					// position: its child part is the entry's id, and -1 for a group row.
					id = ExpandableListView.getPackedPositionChild(id);

					// A group row has -1 as its child part; returning false leaves that press
					// unconsumed.
					if(id == -1L) {
						return false;
					}
					
					MinhaPesquisa mp = null;
	                // Linear search by id over the loaded searches; an id with no match ignores
	                // the press.
	                for(MinhaPesquisa p : pesquisas){
	                	if(p.getId() == id){
	                		mp = p;
	                		break;
	                	}
	                }
                	if(mp == null){
	            		return false;
	            	}

					final MinhaPesquisa sel = mp;
					
					final AlertDialog alertDialog = new AlertDialog.Builder(ListaMinhasPesquisas.this).create();
					alertDialog.setTitle("Pesquisas Favoritas");
					LayoutInflater factory = LayoutInflater.from(ListaMinhasPesquisas.this);
					View body = factory.inflate(R.layout.custom_dialog, null);
					TextView txDialog = (TextView)body.findViewById(R.id.lbTextDialog);
					txDialog.setText("Deseja remover esta pesquisa da lista de favoritos?");
					alertDialog.setView(body);
					
					alertDialog.setButton("Desfavoritar", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							MinhaPesquisaDAO pesquisaDAO = new MinhaPesquisaDAO(ListaMinhasPesquisas.this);
							// Deletes from the database first; the list updates that follow only
							// affect this instance, which is about to finish.
							pesquisaDAO.desfavoritarPesquisa(sel.getId());
	                        pesquisas.remove(sel);
	                        for(ArrayList<?> l : source){
	                        	l.remove(sel);
	                        }
							// Finishing and starting a fresh instance reruns onCreate and onResume
							// against the updated database.
							Intent navRule = new Intent(ListaMinhasPesquisas.this, ListaMinhasPesquisas.class);
							finish();
							startActivity(navRule);
						}
					});
					alertDialog.setButton2("Cancelar", new DialogInterface.OnClickListener() {
						// Left empty: pressing the button only closes the dialog.
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					alertDialog.show();
					
					return true;
				}
			});
			
			// Keeps only the expanded group open and scrolls it to the top.
			list.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				public void onGroupExpand(int groupPosition) {
					int groupCount = list.getExpandableListAdapter().getGroupCount();
					for (int i = 0; i < groupCount; i++){
						if (i != groupPosition){
							list.collapseGroup(i);
						}
					}
					// Scrolls so that the row at the group's index is shown at the top of the
					// list.
					list.setSelectionFromTop(groupPosition, 0);
					Log.d("onGroupExpand: " + groupPosition + " size: " + groupCount);
				}
			});
			// Group 0 exists because pesquisas is non-empty in this branch.
			list.expandGroup(0);
			lbSubHeader.setText(pesquisas.size() + " Pesquisas");
		}else{
			LinearLayout expRoot = (LinearLayout)findViewById(R.id.expRoot);
			
			TextView notFoundMessage = new TextView(this);
			notFoundMessage.setText("No momento você não possui pesquisas salvas.");
			notFoundMessage.setTextColor(getResources().getColor(R.color.app_font_color));
			notFoundMessage.setTextSize(18);
			notFoundMessage.setTypeface(tf, Typeface.BOLD);
			notFoundMessage.setGravity(Gravity.CENTER);
			
			// Removing every child also detaches the list, which the check at the top of the
			// non-empty branch uses to reattach it.
			expRoot.removeAllViews();
			expRoot.addView(notFoundMessage, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			// In this branch the list is empty, so the header always reads "0 Pesquisas".
			lbSubHeader.setText(pesquisas.size() + " Pesquisas");
		}
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {        
        getMenuInflater().inflate(R.menu.navegacao, menu);        
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	// Only the search context is cleared here, before any item is handled.
    	SJSearchContext.instance().clear();
    	
        switch (item.getItemId()) {
	        case R.id.inicio:
	        	Functions.redirect(this, Home.class);
	        	return true;
	        case R.id.institucional:
	        	Functions.redirect(this, Sobre.class);
	        	return true;
	        case R.id.favImoveis:
	        	Functions.redirect(this, ListaMeusImoveis.class);
	        	return true;
	        case R.id.favPesquisas:
	        	// Already on the saved-searches screen, so the item is consumed without
	        	// navigating.
	        	return true;
	        case R.id.realidadeAumentada:
	        	Functions.redirect(this, Redor.class);
	        	return true;
	        case R.id.contato:
	        {
	        	// Hands a plain-text message with a fixed recipient and subject to whichever app
	        	// handles ACTION_SEND.
	        	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	        	emailIntent.setType("text/plain");
	        	String emailTo[] = {"atendimento@imobiliaria.example"};
	        	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailTo);
	        	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Título qualquer");
	        	startActivity(emailIntent);
	        }
	        return true;
	        default:
	            return super.onOptionsItemSelected(item);
        }
    }
	
	/**
	 * Supplies the row view and stable id for each MinhaPesquisa; grouping and inflation come from
	 * the base adapter.
	 */
	private class PesquisasExpandableListAdapter extends br.com.calbetra.sjmobile.utils.ExpandableListAdapter{

		public PesquisasExpandableListAdapter(Context ctx, ArrayList<String> groups, int layoutGroup, ArrayList<ArrayList<?>> items, int layoutItem) {
			super(ctx, groups, layoutGroup, items, layoutItem);
		}

		@Override
		protected void buildItemRowView(View inflatedView, Object item) {
			MinhaPesquisa pesquisa = (MinhaPesquisa) item;
			
			TextView searchCidadeBairro = (TextView)inflatedView.findViewById(R.id.searchCidadeBairro);
			searchCidadeBairro.setTypeface(tf, Typeface.BOLD);
			searchCidadeBairro.setText(pesquisa.getCidade() + " - " + (pesquisa.getBairros() != null ? pesquisa.getBairros() : "Todos os bairros"));
			
			TextView searchFinalidade = (TextView)inflatedView.findViewById(R.id.searchFinalidade);
			searchFinalidade.setTypeface(tf);
			// The text is set only when exactly one purpose is true: comercial true with
			// residencial false gives "Comercial". When both or neither are true, the view is left
			// as it is.
			if(pesquisa.isComercial() ^ pesquisa.isResidencial()){
				searchFinalidade.setText(pesquisa.isResidencial() ? "Residencial" : "Comercial");
			}
			
			TextView searchTipo = (TextView)inflatedView.findViewById(R.id.searchTipo);
			searchTipo.setTypeface(tf);
			searchTipo.setText(pesquisa.getTipoImovel());
			
			TextView searchValor = (TextView)inflatedView.findViewById(R.id.searchValor);
			searchValor.setTypeface(tf);
			searchValor.setText(pesquisa.getAluguel());
			
			TextView searchArea = (TextView)inflatedView.findViewById(R.id.searchArea);
			searchArea.setTypeface(tf);
			searchArea.setText(pesquisa.getArea());
			
		}

		@Override
		protected long getObjectId(Object o){
			// This id is the child part that the long-press handler reads from the packed id and
			// matches against getId.
			return ((MinhaPesquisa)o).getId();
		}

	}
}
