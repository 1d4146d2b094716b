/*
 * Builds augmented-reality markers for the Imovel records near the device. getMarkers reads the
 * last known location, preferring GPS over the network provider, asks MFFacade for records within
 * the radius set by setRadiusSearch, and turns each record into a yellow CustomIconMarker that
 * shares one icon bitmap. The same cachedMarkers list is cleared and refilled on every call and is
 * itself the object returned, so callers holding an earlier result see it change.
 */
package br.com.calbetra.sjmobile.ra;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;

import br.com.calbetra.sjmobile.app.R;
import br.com.calbetra.sjmobile.mf.MFFacade;
import br.com.calbetra.sjmobile.mfclient.Imovel;

import com.jwetherell.augmented_reality.data.DataSource;
import com.jwetherell.augmented_reality.ui.Marker;

import java.util.ArrayList;
import java.util.List;

public class ImovelDataSource extends DataSource {

	protected List<Marker> cachedMarkers = new ArrayList<Marker>();
	private List<Imovel> listImoveis;
	/**
	 * Stays 0 until setRadiusSearch is called, and that 0 is what the search then receives.
	 */
	private int radius;
	private Bitmap icon = null;
	private Context context = null;

	public ImovelDataSource(Context context) {
		if (context == null)
			throw new IllegalArgumentException("context cannot be null.");

		this.context = context;
		// The icon is decoded once here and reused for every marker built later.
		createIcon(context.getResources());
	}

	/**
	 * Create our icon for our reality markers.
	 */
	protected void createIcon(Resources res) {
		if (res == null)
			throw new NullPointerException();

		icon = BitmapFactory.decodeResource(res, R.drawable.sj_marker);
	}

	public List<Marker> getCachedMarkers() {
		return cachedMarkers;
	}

	public List<Imovel> getListImoveis() {
		return listImoveis;
	}

	@Override
	public List<Marker> getMarkers() {

		double lng, lat=0;
		String title = "";
		cachedMarkers.clear();

		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location gpsLocation = manager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location networkLocation = manager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		double latitude = 0.0D, longitude = 0.0D;

		/*
		 * Condicao para definir a melhor forma de recuperar os dados de
		 * localizacao do dispositivo
		 */
		if (gpsLocation != null) {
			latitude = gpsLocation.getLatitude();
			longitude = gpsLocation.getLongitude();
		} else if (networkLocation != null) {
			latitude = networkLocation.getLatitude();
			longitude = networkLocation.getLongitude();
		} else {
			// When neither provider has a fix, the method returns null rather than the
			// just-cleared list, and listImoveis keeps the result of the previous search.
			return null;
		}

		listImoveis = new MFFacade().selectImoveisNear(context, radius,
				latitude, longitude);

		if (listImoveis != null) {
			for (int i = 0; i < listImoveis.size(); i++) {
				lng = listImoveis.get(i).getLongitude();
				lat = listImoveis.get(i).getLatitude();
				title = listImoveis.get(i).getTitulo();
				cachedMarkers.add(new CustomIconMarker(title, lat, lng, 0,
						Color.YELLOW, icon));
			}

		}
		return cachedMarkers;

	}

	public void setRadiusSearch(float radius){
		// Multiplies by 1000 and truncates toward zero, so 1.25f becomes 1250.
		this.radius = (int)(radius * 1000);
	}
	
}
