/*
 * Fetches nearby places over HTTP and turns them into red augmented-reality markers. getMarkers
 * fills the search URL template from a string resource with the last known GPS or network position
 * and the radius from setRadiusSearch. It then downloads the response, reads the results array of
 * the JSON body and adds one CustomIconMarker per entry. The request runs on the thread that calls
 * getMarkers and blocks it until the whole body is read.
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

import com.jwetherell.augmented_reality.data.DataSource;
import com.jwetherell.augmented_reality.ui.Marker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacesDataSource extends DataSource {

	protected List<Marker> cachedMarkers = new ArrayList<Marker>();
	private int radius;

	private Bitmap icon = null;
	private Context context = null;

	public PlacesDataSource(Context context) {
		if (context == null)
			throw new NullPointerException();

		this.context = context;
		createIcon(context.getResources());
	}

	/**
	 * Create our icon for our reality markers.
	 */
	protected void createIcon(Resources res) {
		if (res == null)
			throw new NullPointerException();

		icon = BitmapFactory.decodeResource(res, R.drawable.places_marker);
	}

	@Override
	public List<Marker> getMarkers() {
		cachedMarkers.clear();

		try {
			// The resource is used as a String.format pattern and must take latitude, longitude
			// and an integer radius, in that order.
			String googlePlaces = context.getString(R.string.places_searchUrl);

			LocationManager manager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			Location gpsLocation = manager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Location networkLocation = manager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			if (gpsLocation != null) {
				// Locale.US keeps a dot as the decimal separator, so a latitude like -23.5 is not
				// written as -23,5 on devices set to a comma locale.
				googlePlaces = String.format(Locale.US, googlePlaces, gpsLocation.getLatitude(),
						gpsLocation.getLongitude(), radius);
			} else if (networkLocation != null) {
				googlePlaces = String.format(Locale.US, googlePlaces, networkLocation.getLatitude(),
						networkLocation.getLongitude(), radius);
			} else {
				return null;
			}

			HttpGet httpGet = new HttpGet(googlePlaces);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response;
			StringBuilder stringBuilder = new StringBuilder();

			response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();
			InputStream stream = entity.getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(stream));
			String line = null;
			// Lines are appended without their line breaks, which JSON parsing does not need.
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
			}
			JSONObject jsonObject = new JSONObject(stringBuilder.toString());

			JSONArray array = jsonObject.getJSONArray("results");
			for (int i = 0; i < array.length(); i++) {

				JSONObject place = array.getJSONObject(i);

				// Each result must carry geometry.location with numeric lat and lng, plus a name;
				// a missing key throws JSONException and ends the loop.
				double lon = place.getJSONObject("geometry")
						.getJSONObject("location").getDouble("lng");

				double lat = place.getJSONObject("geometry")
						.getJSONObject("location").getDouble("lat");
				String name = place.getString("name");
				cachedMarkers.add(new CustomIconMarker(name, lat, lon, 0,
						Color.RED, icon));

			}
		} catch (IOException e) {
			// After an I/O or JSON failure the method still returns cachedMarkers, holding any
			// markers added before the failure.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return cachedMarkers;
	}

	public void setRadiusSearch(float radius) {
		this.radius = (int) (radius * 1000);
	}

}
