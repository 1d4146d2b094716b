/*
 * Shows the user's favorite properties, loaded once from MeuImovelDAO when the activity is
 * created, in an expandable list with one group per bairro. Tapping a property writes its id,
 * title and a favorite flag into the shared SJImovelContext singleton and opens DetalhesImovel. A
 * long press asks whether to unfavorite it, deletes it through the DAO and then restarts this
 * activity so the groups are rebuilt from the database. Expanding a group collapses all others.
 * With no favorites, the list area is replaced by a centered message.
 */
package br.com.calbetra.sjmobile.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.calbetra.sjmobile.database.MeuImovel;
import br.com.calbetra.sjmobile.database.MeuImovelDAO;
import br.com.calbetra.sjmobile.utils.ExpandableListAdapter;
import br.com.calbetra.sjmobile.utils.Functions;
import br.com.calbetra.sjmobile.utils.Log;
import br.com.calbetra.sjmobile.utils.SJImovelContext;
import br.com.calbetra.sjmobile.utils.SJSearchContext;

import java.util.ArrayList;

public class ListaMeusImoveis extends Activity {
	
	/**
	 * Loaded once in onCreate; the inner adapter also reads it for every row it builds.
	 */
	Typeface tf = null;
	ExpandableListView list = null;
	TextView lbHeader = null;
	TextView lbSubHeader = null;
	MeuImovelDAO imovelDAO = null;
	/**
	 * Holds the DAO result for the life of this instance; the long-press handler searches it by id
	 * and the unfavorite action removes from it.
	 */
	private ArrayList<MeuImovel> imoveis;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_meus_imoveis);
        
        tf = Typeface.createFromAsset(getAssets(), "fonts/vagron.ttf");
		
		list = (ExpandableListView)findViewById(R.id.expLista);
	    lbHeader = (TextView)findViewById(R.id.headerTitle);
	    lbSubHeader = (TextView)findViewById(R.id.subHeader);

	    lbHeader.setTypeface(tf, Typeface.BOLD);
		lbSubHeader.setTypeface(tf, Typeface.BOLD);
		
		imovelDAO = new MeuImovelDAO(this);
		// Read only here, so later database changes show up only when a new instance runs
		// onCreate, which is why unfavoriting restarts the activity.
		imoveis = imovelDAO.listarMeusImoveis();
		
		if(! imoveis.isEmpty()){
			ArrayList<String> bairros = new ArrayList<String>();
			final ArrayList<ArrayList<?>> items = new ArrayList<ArrayList<?>>();
			// Groups in first-seen order. For bairros [Centro, Jardim, Centro] on entries a, b, c,
			// the loop yields bairros [Centro, Jardim] and items [[a, c], [b]], so the index of a
			// bairro in bairros is also the index of its group in items.
			for(int i = 0, groupIndex; i < imoveis.size(); i++){
				MeuImovel mi = imoveis.get(i);
				// indexOf compares with equals, so entries whose bairros are both null also share
				// one group.
				groupIndex = bairros.indexOf(imoveis.get(i).getBairro());
				if(groupIndex == -1){
					bairros.add(mi.getBairro());
					ArrayList<MeuImovel> list = new ArrayList<MeuImovel>();
					list.add(mi);
					items.add(list);
				}else{
					// Every group in items was created as an ArrayList<MeuImovel> in the branch
					// above, so this unchecked cast holds.
					ArrayList<MeuImovel> list = (ArrayList<MeuImovel>) items.get(groupIndex);
					list.add(mi);
				}
			}
			
			final ExpandableListAdapter expListAdapter = new MeusImoveisExpandableListAdapter(
					this, 
					bairros, 
					R.layout.list_header, 
					items,
					R.layout.list_item 
				);
			list.setAdapter(expListAdapter);

			list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		        	Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(30);
					
					// Positions index items directly because the adapter was built from this same
					// items list, in bairros order.
					MeuImovel mi = (MeuImovel) items.get(groupPosition).get(childPosition);
					
					SJImovelContext.instance().setImovelId(mi.getId());
			        SJImovelContext.instance().setTitulo(mi.getTitulo());
			        // Every entry on this screen comes from the favorites list, so the flag is set
			        // to true without any check.
			        SJImovelContext.instance().setFavorito(true);
			        
			        Log.d("ListaImoveis onChildClick: " + childPosition);
					Functions.redirect(ListaMeusImoveis.this, DetalhesImovel.class);
					return true;
				}
			});
			
			list.setOnItemLongClickListener(new ExpandableListView.OnItemLongClickListener() {
				
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long id) {
					// The list hands the adapter's combined child id, which packs like a packed
					// position: its child part is the entry's id, and -1 for a group row.
					id = ExpandableListView.getPackedPositionChild(id);
					// Returning false for a group row leaves the long press unconsumed, so the
					// dialog opens only for properties.
					if(id == -1L) {
						return false;
					}
					
	                MeuImovel mi = null;
	                // Linear search by id; if no loaded entry has that id, the press is ignored
	                // below.
	                for(MeuImovel m : imoveis){
	                	if(m.getId() == id){
	                		mi = m;
	                		break;
	                	}
	                }
                	if(mi == null){
	            		return false;
	            	}
                	final MeuImovel sel = mi;
					
					final AlertDialog alertDialog = new AlertDialog.Builder(ListaMeusImoveis.this).create();
					alertDialog.setTitle("Imóveis Favoritos");
					LayoutInflater factory = LayoutInflater.from(ListaMeusImoveis.this);
					View body = factory.inflate(R.layout.custom_dialog, null);
					TextView txDialog = (TextView)body.findViewById(R.id.lbTextDialog);
					txDialog.setText("Deseja remover este imóvel da sua lista de favoritos?");
					alertDialog.setView(body);
					alertDialog.setButton("Desfavoritar", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The database row is removed first; the in-memory removal below only
							// updates the lists that this instance still holds before it finishes.
							imovelDAO.desfavoritarImovel(sel.getId());
							
			                if(imoveis.contains(sel)){
			                	imoveis.remove(sel);
			                	for(ArrayList<?> l : items){
			                		l.remove(sel);
			                	}
			                }
	                        
							// Finishing and starting a fresh instance runs onCreate again, so both
							// the groups and the count header reflect the deletion.
							Intent navRule = new Intent(ListaMeusImoveis.this, ListaMeusImoveis.class);
							finish();
							startActivity(navRule);
						}
					});
					alertDialog.setButton2("Cancelar", new DialogInterface.OnClickListener() {
						// Left empty: the dialog closes itself when its button is pressed and
						// nothing is changed.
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
					Log.d("ListaMeusImoveis onGroupExpand: " + groupPosition + " size: " + groupCount);
				}
			});
			// Group 0 always exists here because imoveis is non-empty.
			list.expandGroup(0);
			// Counts all favorites across every bairro, not only those in the open group.
			lbSubHeader.setText(imoveis.size() + " Imóveis");
		}else{
			LinearLayout expRoot = (LinearLayout)findViewById(R.id.expRoot);
			
			TextView notFoundMessage = new TextView(this);
			notFoundMessage.setText("No momento você não possui imóveis favoritos.");
			notFoundMessage.setTextColor(getResources().getColor(R.color.app_font_color));
			notFoundMessage.setTextSize(18);
			notFoundMessage.setTypeface(tf, Typeface.BOLD);
			notFoundMessage.setGravity(Gravity.CENTER);
			
			// This also drops the list view; it never needs to come back, because this branch runs
			// only in onCreate.
			expRoot.removeAllViews();
			expRoot.addView(notFoundMessage, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {        
        getMenuInflater().inflate(R.menu.navegacao, menu);        
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	// Both shared contexts are cleared before any menu item is handled, including the item
    	// that just stays on this screen.
    	SJSearchContext.instance().clear();
    	SJImovelContext.instance().clear();
    	
        switch (item.getItemId()) {
	        case R.id.inicio:
	        	Functions.redirect(this, Home.class);
	        	return true;
	        case R.id.institucional:
	        	Functions.redirect(this, Sobre.class);
	        	return true;
	        case R.id.favImoveis:
	        	// Already on the favorite properties screen, so the item is consumed without
	        	// navigating.
	        	return true;
	        case R.id.favPesquisas:
	        	Functions.redirect(this, ListaMinhasPesquisas.class);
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
	 * Supplies the row view and stable id for each MeuImovel; grouping and inflation come from the
	 * base adapter.
	 */
	private class MeusImoveisExpandableListAdapter extends br.com.calbetra.sjmobile.utils.ExpandableListAdapter{

		public MeusImoveisExpandableListAdapter(Context ctx, ArrayList<String> groups, int layoutGroup, ArrayList<ArrayList<?>> items, int layoutItem) {
			super(ctx, groups, layoutGroup, items, layoutItem);
		}

		@Override
		protected void buildItemRowView(View inflatedView, Object item) {
			MeuImovel mi = (MeuImovel) item;
			
			// The image is optional; without stored bytes the ImageView is left as it is.
			if(mi.getImagem() != null){
				ImageView imovelImg = (ImageView)inflatedView.findViewById(R.id.imovelImg);
				// Decodes the stored image bytes into a bitmap to show as the property thumbnail.
				Bitmap icone = BitmapFactory.decodeByteArray(mi.getImagem(),0,mi.getImagem().length);
				Drawable drawable = new BitmapDrawable(icone);
				imovelImg.setImageDrawable(drawable);
			}
			
			TextView imovelTitulo = (TextView)inflatedView.findViewById(R.id.imovelTitulo);
			imovelTitulo.setTypeface(tf);
			imovelTitulo.setText(mi.getTitulo());
			
			TextView imovelEndereco = (TextView)inflatedView.findViewById(R.id.imovelEndereco);
			imovelEndereco.setTypeface(tf);
			imovelEndereco.setText(mi.getEndereco());
			
			TextView imovelPreco = (TextView)inflatedView.findViewById(R.id.imovelPreco);
			imovelPreco.setTypeface(tf);
			// The price column shows the rent value.
			imovelPreco.setText(mi.getAluguel());
			
		}

		@Override
		protected long getObjectId(Object o){
			// This id is the child part that the long-press handler reads from the packed id and
			// then matches against getId.
			return ((MeuImovel)o).getId();
		}

	}
}
