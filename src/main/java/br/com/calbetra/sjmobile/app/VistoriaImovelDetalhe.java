/*
 * Builds a two-tab screen for one property. It reads the property id from the launching intent and
 * picks one inspection code of that property from the shared SJVistoriaModelContext list. It then
 * creates the Imóvel and Fotos tabs, each an intent to its own activity carrying both values. Both
 * values must be settled before createTab runs, because each tab's intent copies them when it is
 * built. The options menu clears SJImovelContext on every selection and then navigates, or starts
 * a plain-text send.
 */
package br.com.calbetra.sjmobile.app;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import br.com.calbetra.sjmobile.mf.SJVistoriaModelContext;
import br.com.calbetra.sjmobile.mfclient.ImovelVistoria;
import br.com.calbetra.sjmobile.mfclient.Vistoria;
import br.com.calbetra.sjmobile.utils.Functions;
import br.com.calbetra.sjmobile.utils.SJImovelContext;

/**
 * Tab host for one property. Each tab starts its own activity, and both get the same "imovelId"
 * and "vistoriaID" extras.
 */
public class VistoriaImovelDetalhe extends TabActivity {
	
	private TabHost mTabHost;
	private Long imovelId;
	/** The inspection the Fotos tab shows. */
	private long vistoriaId;
	
	private Typeface tf = null;
	
	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.vistoria_imovel_detalhe);
			
			Bundle extras = this.getIntent().getExtras();
			if(extras != null){
				// getLong yields 0 when the bundle exists but has no "imovelId" key.
				imovelId = extras.getLong("imovelId");
			}
			
			// The open inspection, else the newest (the list is newest first)
			for (ImovelVistoria iv : SJVistoriaModelContext.getInstance().getImoveis()) {
				if (iv.getId() == imovelId) {
					for (Vistoria v : iv.getVistorias()) {
						// vistoriaId starts at 0, so the first inspection in list order sets it,
						// and any later open one replaces it, so the last open one wins. For
						// example, codes 12, 9 (open), 7 give 9, and with none open they give 12.
						// A property with no inspections leaves 0.
						if (v.isVistoriaAberta() || vistoriaId == 0) {
							vistoriaId = v.getCdVistoria();
						}
					}
				}
			}
			
			mTabHost = this.getTabHost();
			
			tf = Typeface.createFromAsset(getAssets(), "fonts/vagron.ttf");
			
			TextView lbTitulo = (TextView) findViewById(R.id.titulo);
			lbTitulo.setTypeface(tf, Typeface.BOLD);

			createTab(VistoriaImovelVistorias.class, "Imóvel", R.drawable.tab_selector, R.drawable.i_imovel);
			createTab(VistoriaImovelFotos.class, "Fotos", R.drawable.tab_selector, R.drawable.camglow);
	}
	
	/**
	 * Adds one tab whose indicator is the inflated tabs_bg layout with the given background, title
	 * and icon. Its content is an activity of clazz started with the imovelId and vistoriaID
	 * extras. The title also serves as the tab's tag.
	 */
	private void createTab(Class clazz, String title, int backgroundId, int imageId){
		TabHost.TabSpec spec;
		Intent intent;
		
		spec = mTabHost.newTabSpec(title);
		
		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tabs_bg,
				getTabWidget(), false);
			tabIndicator.setBackgroundResource(backgroundId);
				
		intent = new Intent(this, clazz);
		intent.putExtra("imovelId", imovelId.longValue());
		intent.putExtra("vistoriaID", vistoriaId);
		
		TextView t = (TextView) tabIndicator.findViewById(R.id.title);
		t.setText(title);
		
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(imageId);
		
		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		
		mTabHost.addTab(spec);
	}
	
	@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Perceba que existe uma chamada ao inflate para "pegar"
			// a definição das opções do menu no XML "navegacao.xml"
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.navegacao, menu);
		
			return true;
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item){
			boolean retorno = true;	
			
			// Runs before the switch, so the context is cleared for every item, including items
			// that fall to the default case.
			SJImovelContext.instance().clear();
			
			switch (item.getItemId()) {
				case R.id.inicio:
					Functions.redirect(this, Home.class);
					break;
				case R.id.institucional:
					Functions.redirect(this, Sobre.class);
					break;
				case R.id.favImoveis:
					// finish only marks this activity to close, so the redirect below still runs
					// from it.
					this.finish();
					Functions.redirect(this, ListaMeusImoveis.class);
					
					break;
				case R.id.favPesquisas:
					Functions.redirect(this, ListaMinhasPesquisas.class);
					
					break;
				case R.id.realidadeAumentada:
					Functions.redirect(this, Redor.class);
					
					break;
				case R.id.contato:
					// A send intent with a fixed recipient and subject, handled by whatever app
					// the user has for text/plain.
					Intent it = new Intent(Intent.ACTION_SEND); 
		            //define o tipo de email que sera enviado...   
		            it.setType("text/plain");
		            //define o email do destinatario deste email  
		            it.putExtra(Intent.EXTRA_EMAIL, new String[] {"atendimento@imobiliaria.example"});
		            //define o titulo do assunto desse email  
		            it.putExtra(Intent.EXTRA_SUBJECT, "Título qualquer"); 
		            startActivity(it);
					
					break;
				default:
					retorno = super.onOptionsItemSelected(item);
			}
			
			return retorno;
	}
}
