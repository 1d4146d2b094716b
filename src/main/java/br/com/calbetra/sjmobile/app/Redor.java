/*
 * Shows nearby properties, and optionally places, as augmented-reality markers around the device's
 * location. At startup a stored preference decides whether to ask about help first or go straight
 * to initRA, and every button of that help dialog ends by calling initRA. initRA subscribes to
 * location updates. Each significant move, zoom change or places toggle starts an AsyncRefreshData
 * task, which fetches markers off the UI thread through updateData and then hands them to ARData
 * in updateUI. Touching a marker opens the details screen when it matches a property, and
 * otherwise shows a short toast with its name and distance.
 */
package br.com.calbetra.sjmobile.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.icu.text.DecimalFormat;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calbetra.sjmobile.ra.ImovelDataSource;
import br.com.calbetra.sjmobile.ra.PlacesDataSource;
import br.com.calbetra.sjmobile.utils.Functions;
import br.com.calbetra.sjmobile.utils.NetworkUtils;
import br.com.calbetra.sjmobile.utils.SJImovelContext;
import br.com.calbetra.sjmobile.utils.SJSearchContext;

import com.jwetherell.augmented_reality.activity.AugmentedReality;
import com.jwetherell.augmented_reality.data.ARData;
import com.jwetherell.augmented_reality.ui.Marker;

import java.util.List;

public class Redor extends AugmentedReality {

	/**
	 * Ids for the managed dialogs built in onCreateDialog; showDialog creates each dialog once and
	 * reuses it afterwards.
	 */
	static final int ALERT_DIALOG_ID = 0;
	static final int PROGRESS_DIALOG_ID = 1;

	Handler handler = new Handler();

	private LocationManager locationManager = null;
	private LocationListener locationListener = null;
	/**
	 * Position that last triggered a refresh; null until the first fix, and later fixes are
	 * measured against it.
	 */
	private Location lastLocation = null;
	private PlacesDataSource placesData = null;
	private ImovelDataSource imovelData = null;
	/**
	 * Result of the latest updateData, filled on the background thread and read by updateUI on the
	 * UI thread.
	 */
	private List<Marker> markers = null;
	/**
	 * Toggled from the places menu item; when true, places markers are fetched and the property
	 * markers are appended to them.
	 */
	private boolean placesEnabled = false;
	/**
	 * Distance, in metres as Location.distanceTo measures it, that the device must move from
	 * lastLocation before another refresh runs.
	 */
	private final float minimumUpdateLocationDistance = 100f;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Bloqueia o sistema para exibição apenas na vertical quando o aparelho for Android Honeycomb ou superior 
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Starting search radius; updateData passes ARData.getRadius() to both data sources, so a
		// changed radius takes effect on the next fetch.
		ARData.setRadius(2f);

		// The zoom bar stays hidden until the radar menu item shows it.
		zoomLayout.setVisibility(View.INVISIBLE);
		
		//Verifica se o modo de ajuda está desabilitado e inicia a realidade aumentada
		if(!isHelpDisabled()) showDialog(ALERT_DIALOG_ID);
		else initRA();
	}
	
	private void initRA(){
		Functions.showLongToast(this, "Obtendo sua localização...");
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationListener = new LocationListener() {
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
			@Override
			public void onProviderEnabled(String provider) {
				Functions.showLongToast(Redor.this, "A localização do dispositivo está habilitada.");
			}
			@Override
			public void onProviderDisabled(String provider) {
				Functions.showLongToast(Redor.this, "Não foi possível obter sua localização. Verifique se o GPS está ligado.");
			}
			@Override
			public void onLocationChanged(Location location) {
				// Refreshes on the first fix or after a move of more than 100 m. For example, a
				// fix 60 m from lastLocation is ignored and lastLocation stays put, so slow drift
				// adds up until it crosses the threshold.
				if (lastLocation == null || (lastLocation.distanceTo(location) > minimumUpdateLocationDistance)) {
					lastLocation = location;
					// Run execute method in background thread.
					new AsyncRefreshData().execute((Void[]) null);
				}
			}
		};

		// GPS is used when it is enabled; otherwise the network provider is used.
		String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
				: LocationManager.NETWORK_PROVIDER;
		// Updates are requested every 30 seconds with no distance filter; the 100 m filter is
		// applied in onLocationChanged instead.
		locationManager.requestLocationUpdates(provider, 30 * 1000, 0f, locationListener);

		// Passing a cached fix through the listener lets the first refresh start without waiting
		// for a new update.
		Location location = locationManager.getLastKnownLocation(provider);
		if (location != null)
			locationListener.onLocationChanged(location);
		
	}
	
	/** The location updates that initRA asked for end with the screen. */
	@Override
	protected void onDestroy() {
		// The listener is null when initRA never ran, for example when the help dialog was never
		// answered.
		if (locationListener != null)
			locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	//Verifica a flag que indica se o modo de ajuda foi desabilitado
	private boolean isHelpDisabled(){
		// The help flag lives in its own private preferences file, and a missing key reads as
		// false, so help is offered by default.
		SharedPreferences pref = getApplicationContext().getSharedPreferences("help_ra", Context.MODE_PRIVATE);
		return pref.getBoolean("flag_disable", false);
	}
	//Desabilita a ajuda
	private void disableHelp(boolean disable){
		SharedPreferences.Editor edit = getApplicationContext().getSharedPreferences("help_ra", Context.MODE_PRIVATE).edit();
		edit.putBoolean("flag_disable", disable);
		// commit writes synchronously, so the flag is stored before the caller goes on to initRA.
		edit.commit();
	}
	
	@Override 
	protected void markerTouched(Marker marker) {		
		
		// The lookup relies on the cached markers lining up index for index with getListImoveis,
		// so a match at index i selects property i. A marker with no match leaves the context
		// empty, which leads to the toast branch.
		List<Marker> allImoveis = imovelData.getCachedMarkers();
		
		SJImovelContext.instance().clear();
		for(int i=0; i< allImoveis.size(); i++){			
			if (allImoveis.get(i).compareTo(marker) == 0){
				//Encontra o imóvel pelo índice do marcador
				SJImovelContext.instance().setImovel(imovelData.getListImoveis().get(i));
				break;
			}
		}			
		
		//Caso clique em um imóvel, vai para a página dos detalhes do imóvel
		if(SJImovelContext.instance().getImovel() != null) Functions.redirect(this, DetalhesImovel.class);
		else{ //Caso contrário, exibe uma breve descrição
			// The @# pattern keeps one or two significant digits. 347 m shows as 350 m, and 1234 m
			// becomes 1.234 km, shown as 1.2 km using the locale's decimal separator.
			DecimalFormat DECIMAL_FORMAT = new DecimalFormat("@#"); 
			double distance = marker.getDistance();
	        String dist = "";
	        String unidade =" m";
			if(distance < 1000) dist = DECIMAL_FORMAT.format(distance) + unidade;
	        else {
	        	double kilometroDistance = distance/1000;
	        	unidade = " km";
	        	dist = DECIMAL_FORMAT.format(kilometroDistance) + unidade;
			}
			
			Toast t = Toast.makeText(getApplicationContext(), 
					marker.getName() + " (" + dist + ")",
					Toast.LENGTH_SHORT);
			t.setGravity(Gravity.BOTTOM, 0, 0);
			t.show();			
		}

	}

	@Override
	protected void updateDataOnZoom() {
		// With no location there is nothing to search around, so the bar is simply hidden;
		// otherwise updateUI hides it after the refresh.
		super.updateDataOnZoom();
		// Run execute method in background thread.
		if (lastLocation != null) 
			new AsyncRefreshData().execute((Void[]) null);
		else 
			zoomLayout.setVisibility(View.INVISIBLE);
	}

	private boolean updateData() {
		
		// Runs on the background thread, and the old list is emptied before the new markers are
		// fetched.
		if (markers != null) 
			markers.clear();
		
		if (placesData == null) 
			placesData = new PlacesDataSource(this);

		if (imovelData == null) 
			imovelData = new ImovelDataSource(this);

		placesData.setRadiusSearch(ARData.getRadius());
		imovelData.setRadiusSearch(ARData.getRadius());

		// If the places source returns null, the property markers are skipped and the method
		// reports failure, which sends the user back to Home.
		if (placesEnabled) {
			markers = placesData.getMarkers();
			if (markers != null) for (Marker m : imovelData.getMarkers()) markers.add(m);
		} else {
			markers = imovelData.getMarkers();
		}

		// False when no list came back, which onPostExecute treats the same way as a missing
		// network.
		return (markers != null);
	}

	private void updateUI() {
		// With places enabled, the markers are added on top of those already in ARData; otherwise
		// ARData is cleared first, so only this fetch's properties show.
		if (placesEnabled)
			ARData.addMarkers(markers);
		else{
			ARData.clearAllMarkers();
			ARData.addMarkers(markers);
		}
		// postInvalidate requests a redraw from any thread, and hiding the zoom bar ends a radius
		// change started from the menu.
		augmentedView.postInvalidate();
		zoomLayout.setVisibility(View.INVISIBLE);
	}
	
	//Menu com opções de configuração
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.ra_menu, menu);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item){
		boolean handled = false;		
		// Both contexts are cleared on every menu selection, including the ones passed on to the
		// superclass.
		SJSearchContext.instance().clear();
		SJImovelContext.instance().clear();
		//Trata o evento click nos itens do menu
		switch (item.getItemId()) {	
			case R.id.radar:
				// The bar's range is 0 to 100; updateDataOnZoom or updateUI hides it again.
				myZoomBar.setMax(100);
			zoomLayout.setVisibility(View.VISIBLE);
				handled = true;
				break;
			case R.id.places:
				// The state is read from the item's own title: a title containing Habilitar turns
				// places on and relabels the item, and any other title turns them off.
				if (item.getTitle().toString().contains("Habilitar")) {
					placesEnabled = true;					
					item.setTitle("Desabilitar Places");
				} else {
					placesEnabled = false;
					item.setTitle("Habilitar Places");
				}
				// Without a fix, the new setting only takes effect on the next location refresh.
				if (lastLocation != null) {
					// Run execute method in background thread.
					new AsyncRefreshData().execute((Void[]) null);
				}
				handled = true;
				break;
			case R.id.ajuda:
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setTitle("Ajuda");
				Spanned message = Html.fromHtml("<p>Com função \"Ao Redor\" você pode encontrar os imóveis SJ " +
				"mais próximos no seu celular Android em realidade aumentada. A pesquisa está integrada com " +
				"as funções de localização do aparelho e com o Google Maps, trazendo para aplicação, também, " +
				"os estabelecimentos ao redor.</p>" +
				"<p>O radar que está localizado no canto superior esquerdo da sua câmera orienta você nessa " +
				"pesquisa, mostrando a posição dos imóveis e outros locais. Os pontos amarelos representam imóveis " +
				"SJ e os pontos vermelhos representam os locais obtidos dos serviços do Google. " +
				"Para visualizá-los na realidade aumentada, basta mover o seu aparelho para a direção indicada no " +
				"radar." +			
				"<p><b>Logo da SJ:</b> representa um imóvel disponível. " +
				"Ao clicar na logo, você terá detalhes do imóvel, como valor e endereço e fotos.</p>" +				
				"<p><b>Marcador vermelho:</b> representa um estabelecimento do Google Places. Toque sobre o " +
				"ponto para que sejam exibidos mais detalhes. A pesquisa por estes pontos pode ser desativada no " +
				"menu da aplicação.</p>" +
				"O menu de configuração do seu dispositivo Android permite mudar o raio de busca, desativar a " +
				"integração com o Google Places e acessar esta ajuda.");
				dialog.setMessage(message);
				// OK only closes the dialog; unlike the startup help, it does not call initRA.
				dialog.setButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
				dialog.show();							
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Unknown ids return null.
		switch(id) {
		case ALERT_DIALOG_ID:
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Ajuda Sobre a Função Ao Redor");
			LayoutInflater factory = LayoutInflater.from(this);
     	    final View view = factory.inflate(R.layout.custom_dialog, null);
     	    ((TextView)view.findViewById(R.id.lbTextDialog)).setText("Deseja ajuda sobre esta função?");
    		alertDialog.setView(view);
    		// Sim shows the full help text and starts the AR view only when its OK is pressed.
    		alertDialog.setButton("Sim", new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				
    				AlertDialog helpDialog = new AlertDialog.Builder(Redor.this).create();
    				helpDialog.setTitle("Ajuda");
    				Spanned message = Html.fromHtml("<p>Com função \"Ao Redor\" você pode encontrar os imóveis SJ " +
    				"mais próximos no seu celular Android em realidade aumentada. A pesquisa está integrada com " +
    				"as funções de localização do aparelho e com o Google Maps, trazendo para aplicação, também, " +
    				"os estabelecimentos ao redor.</p>" +
    				"<p>O radar que está localizado no canto superior esquerdo da sua câmera orienta você nessa " +
    				"pesquisa, mostrando a posição dos imóveis e outros locais. Os pontos amarelos representam imóveis " +
    				"SJ e os pontos vermelhos representam os locais obtidos dos serviços do Google. " +
    				"Para visualizá-los na realidade aumentada, basta mover o seu aparelho para a direção indicada no " +
    				"radar." +			
    				"<p><b>Logo da SJ:</b> representa um imóvel disponível. " +
    				"Ao clicar na logo, você terá detalhes do imóvel, como valor e endereço e fotos.</p>" +				
    				"<p><b>Marcador vermelho:</b> representa um estabelecimento do Google Places. Toque sobre o " +
    				"ponto para que sejam exibidos mais detalhes. A pesquisa por estes pontos pode ser desativada no " +
    				"menu da aplicação.</p>" +
    				"O menu de configuração do seu dispositivo Android permite mudar o raio de busca, desativar a " +
    				"integração com o Google Places e acessar esta ajuda.");
    				helpDialog.setMessage(message);
    				helpDialog.setButton("OK", new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						initRA();
    					}
    				});
    				helpDialog.show();							    				
    				
    			}
    		});
    		alertDialog.setButton2("Agora não", new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				initRA();
    			}
    		});
    		// Nunca stores the flag, so later launches go straight to initRA.
    		alertDialog.setButton3("Nunca", new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				disableHelp(true);
    				initRA();
    			}
    		});
    		dialog = alertDialog;
			break;
		case PROGRESS_DIALOG_ID:
			// Indeterminate and cancelable; ProgressDialog.show also displays the dialog at once.
			dialog = ProgressDialog.show(this, null, "Aguarde...", false, true);
			break;
		}
		return dialog;
	}
	
	/**
	 * A new instance is made for each refresh, because an AsyncTask can run only once.
	 */
	private class AsyncRefreshData extends AsyncTask<Void, Void, Boolean> {

		/**
		 * The constructor runs on the caller's thread, the UI thread here, so the progress dialog
		 * is up before the background work starts.
		 */
		public AsyncRefreshData() {
			showDialog(PROGRESS_DIALOG_ID);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// With no network, updateData is not called and false takes the failure path.
			return NetworkUtils.isNetworkAvailable(getApplicationContext()) ? updateData() : Boolean.valueOf(false);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// The dismissal is wrapped because the dialog may no longer be showing, for example
			// after the user cancelled it.
			try{ dismissDialog(PROGRESS_DIALOG_ID); }catch(Exception e){}
			if (result) updateUI();
			else {
				// Any failure, whether no network or no markers, closes this screen and returns to
				// Home.
				Functions.showLongToast(Redor.this, "Não foi possível se comunicar com o servidor. Verifique sua conexão com a internet.");
				Functions.redirect(Redor.this, Home.class);
				Redor.this.finish();				
			}			
			super.onPostExecute(result);
		}
	}
}
