/*
 * Shows a list of stores: onCreate styles the fixed header views, shows a blocking progress dialog
 * and starts a background thread. That thread loads the stores through MFFacade and builds one
 * RelativeLayout row per Loja, each with a name, a phone icon, an address and a route link. The
 * rows go to updateUI, which posts to the main-thread Handler to dismiss the dialog and append
 * them to the content layout. Tapping a phone icon leads to callLoja and tapping the route link
 * leads to tracaRota. The options menu clears the shared search context before redirecting.
 */
package br.com.calbetra.sjmobile.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.calbetra.sjmobile.mf.MFFacade;
import br.com.calbetra.sjmobile.mfclient.Loja;
import br.com.calbetra.sjmobile.utils.Functions;
import br.com.calbetra.sjmobile.utils.Log;
import br.com.calbetra.sjmobile.utils.SJSearchContext;

import java.util.ArrayList;

public class Sobre extends Activity  {
	
	/**
	 * Shown in onCreate and dismissed only inside updateUI, so each return path of the loader
	 * thread calls updateUI to take it down.
	 */
	ProgressDialog pd;
	/**
	 * Built during field initialization on the main thread, so runnables posted to it from the
	 * loader thread run on the UI thread.
	 */
	Handler handler = new Handler();
	
	
	Typeface tf = null;
	TextView header = null; 
	TextView title = null;
	TextView par1 = null;
	ScrollView scroll = null;
	TextView lojasTitle = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sobre);
		
		// Loaded once here and reused for the header views and for every row built by the loader
		// thread.
		tf = Typeface.createFromAsset(getAssets(), "fonts/vagron.ttf");
		
		title = (TextView) findViewById(R.id.title); 
		par1 = (TextView) findViewById(R.id.par1); 
		header = (TextView) findViewById(R.id.header);
		scroll = (ScrollView) findViewById(R.id.scroll);
		lojasTitle = (TextView) findViewById(R.id.lojasTitle);
		
		header.setTypeface(tf, Typeface.BOLD);
		title.setTypeface(tf, Typeface.BOLD);
		lojasTitle.setTypeface(tf, Typeface.BOLD);
		
		par1.setTypeface(tf);
		
        // Passes cancelable as false, so the user cannot dismiss the dialog with back while the
        // stores load.
        pd = ProgressDialog.show(Sobre.this, null, "Aguarde...", false, false);
		
        new Thread() {
            public void run() {

            	MFFacade facade = new MFFacade();
            	// Runs off the main thread; a null or empty result still ends in updateUI with an
            	// empty list, which only dismisses the dialog.
            	final ArrayList<Loja> lojas = facade.selectAllLojas(getApplicationContext());
            	
            	if(lojas == null || lojas.isEmpty()) {
            		// nothing to show, but the progress dialog still has to go
            		updateUI(new ArrayList<RelativeLayout>());
            		return;
            	}
            	
            	final ArrayList<RelativeLayout> lojaList = new ArrayList<RelativeLayout>();
            	
            	for (int i = 0; i < lojas.size(); i++) {

					// Rows are built with the activity as context but stay detached until updateUI
					// adds them.
					RelativeLayout rLayout = new RelativeLayout(Sobre.this);

					TextView tvNome = new TextView(Sobre.this);
					// Relative rules below look up views by id, so the three ids in a row must
					// differ: row 0 uses 1 for the name, 1000 for the icon and 2000 for the
					// address.
					tvNome.setId(i+1);
					tvNome.setText(lojas.get(i).getNome());
					tvNome.setTextColor(getResources().getColor(R.color.app_font_color));
					tvNome.setTypeface(tf,Typeface.BOLD);
					tvNome.setTextSize(16);
					tvNome.setPadding(0, 10, 0, 0);
					LayoutParams txtParams = new LayoutParams (LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					txtParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					txtParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					txtParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rLayout.addView(tvNome, txtParams);

					// Captured per iteration, so each icon's listener dials its own store's
					// number.
					final String number = lojas.get(i).getTelefoneComercial();

					ImageView imgCall = new ImageView(Sobre.this);
					imgCall.setId(i+1000);
					imgCall.setImageResource(R.drawable.i_call);
					imgCall.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							PackageManager packageManager = getApplicationContext().getPackageManager();
							// Tries to dial only when the device reports the telephony feature;
							// otherwise it shows a toast.
							if(packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
								callLoja(number);
							else
								Functions.showLongToast(getApplicationContext(), "Seu dispositivo não tem suporte para efetuar ligações.");
						}
					});
					LayoutParams calLayParams = new LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					// Places the icon under the name, against the right edge.
					calLayParams.addRule(RelativeLayout.BELOW, tvNome.getId());
					calLayParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rLayout.addView(imgCall, calLayParams);

					TextView tvEndereco = new TextView(Sobre.this);
					tvEndereco.setId(i+2000);
					tvEndereco.setText(lojas.get(i).getEndereco());
					tvEndereco.setTextColor(getResources().getColor(R.color.app_font_color));
					tvEndereco.setTypeface(tf);
					tvEndereco.setTextSize(16);

					LayoutParams txtEndParams = new LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					// Aligns the address with the icon's top and keeps it left of the icon, so a
					// long address wraps before it reaches the icon.
					txtEndParams.addRule(RelativeLayout.ALIGN_TOP, imgCall.getId());
					txtEndParams.addRule(RelativeLayout.LEFT_OF, imgCall.getId());
					txtEndParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					rLayout.addView(tvEndereco, txtEndParams);

					TextView tvLinkRota = new TextView(Sobre.this);
					tvLinkRota.setText("como chegar");
					tvLinkRota.setPadding(0, 5, 0, 5);
					tvLinkRota.setTypeface(tf);
					tvLinkRota.setTextColor(Color.parseColor("#006598"));
					tvLinkRota.setTextSize(16);
					
					// Captured per iteration, like the number above, so each route link opens
					// directions to its own address.
					final String enderecoLoja = lojas.get(i).getEndereco();
					
					tvLinkRota.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							tracaRota(enderecoLoja);
						}
					});
					
					LayoutParams txtRotaParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					// Places the route link under the address, against the left edge.
					txtRotaParams.addRule(RelativeLayout.BELOW, tvEndereco.getId());
					txtRotaParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					rLayout.addView(tvLinkRota, txtRotaParams);
					
					lojaList.add(rLayout);

				}
            	
            	updateUI(lojaList);
            }				
        }.start();
	}
	
	public void callLoja(String number){
		
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); 
		// Gives a 30 ms haptic pulse before the dialer opens.
		v.vibrate(30);
		
		try {
		    // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		    Intent callIntent = new Intent(Intent.ACTION_DIAL);
		    callIntent.setData(Uri.parse("tel:"+number));
		    startActivity(callIntent);
		    } catch (ActivityNotFoundException e) {
		        // Logged only when no app handles the dial intent; the user sees no message.
		        Log.e("Call failed", e);
		    }
	}
	
	public void tracaRota(String endereco){
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); 
		v.vibrate(30);
		
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Reads only cached fixes, which are null when a provider has none; no new fix is
		// requested.
		Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); //gps
		Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); //net
		
		// Prefers GPS over network. The address is URL-encoded as the destination and the start is
		// "lat,lng", so a fix at -23.5, -46.6 gives saddr=-23.5,-46.6.
		if(gpsLocation != null) {
			Intent callMaps = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode(endereco) +
							  "&saddr=" + gpsLocation.getLatitude() + "," + gpsLocation.getLongitude())
			);
			startActivity(callMaps);
		}
		else if (networkLocation != null) {
			Intent callMaps = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode(endereco) +
							  "&saddr=" + networkLocation.getLatitude() + "," + networkLocation.getLongitude())
			);
			startActivity(callMaps);
		}
		else {
			// Reached when neither provider has a cached fix, so no directions are opened.
			Functions.alert(Sobre.this, "Não foi possível encontrar sua localização, favor tente inicializar o aplicativo novamente");
		}
	}
	
	/**
	 * Called from the loader thread, so the dismiss and the addView calls are posted to run on the
	 * UI thread.
	 */
	private void updateUI(final ArrayList<RelativeLayout> lojaList) {
		handler.post(new Runnable() {
			public void run() {
				pd.dismiss();
				
				LinearLayout content = (LinearLayout) findViewById(R.id.content);
				
				for (int i = 0; i < lojaList.size(); i++) {
					// Rows are added in the order selectAllLojas returned the stores.
					content.addView(lojaList.get(i));
				}
				
				
			}
		});
	}
	
	

	@Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		
		   MenuInflater inflater = getMenuInflater();
		   inflater.inflate(R.menu.navegacao, menu);
		   return true;
		  
	 }
	 
	 @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	   boolean status = true;
	   
	   // Runs before the switch, so the search context is cleared for every item, including ones
	   // passed to the superclass.
	   SJSearchContext.instance().clear();
	   
	   switch (item.getItemId()) {
	   
	    case R.id.inicio:       
	    	Functions.redirect(this, Home.class);
	     break;
	     
	    case R.id.favImoveis:       
	    	Functions.redirect(this, ListaMeusImoveis.class);
	     break; 
	     
	    case R.id.favPesquisas:       
	    	Functions.redirect(this, ListaMinhasPesquisas.class);
	     break; 
	     
	    // Only the clearing above happens for this item, and the method returns true.
	    case R.id.institucional:     	 
	     break;
	     
	    case R.id.realidadeAumentada: 
	    	Functions.redirect(this, Redor.class);
	     break; 
	     
	    case R.id.contato:       
	     
	    	// ACTION_SEND with text/plain lets the user pick a sending app, with the recipient and
	    	// subject filled in.
	    	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	        emailIntent.setType("text/plain");
	        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"atendimento@imobiliaria.example"});
	        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Título qualquer");
	 
	        startActivity(emailIntent);
	     
	     
	     break; 
	     
	    default:
	     // Items not matched here go to the superclass, and its result is returned.
	     status = super.onOptionsItemSelected(item);
	     break;
	   
	   }
	   
	   return status;
	 }


}
