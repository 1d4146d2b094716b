/*
 * Shows one property listing on a map and sorts nearby points of interest into categories that the
 * user can plot one at a time. onCreate reads the current listing from SJImovelContext, puts a red
 * marker on it and starts an AsyncTask. That task fetches nearby places over HTTP and merges them
 * with other listings from the last search that lie within 500 metres. The task's result reaches
 * updateUI on the UI thread, which writes a count for each category into the labels and stores the
 * map in source. Clicking a category row calls plotPOI, which redraws the map from source; while
 * source is null, a row click only collapses the panel.
 */
package br.com.calbetra.sjmobile.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import br.com.calbetra.sjmobile.mfclient.Imovel;
import br.com.calbetra.sjmobile.utils.Functions;
import br.com.calbetra.sjmobile.utils.Log;
import br.com.calbetra.sjmobile.utils.Marker;
import br.com.calbetra.sjmobile.utils.SJImovelContext;
import br.com.calbetra.sjmobile.utils.SJSearchContext;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocalizacaoImovel extends MapActivity {

	private MapView mapView = null;
	private MapController mc = null;
	private LinearLayout placesExpand = null;
	private LinearLayout placesCollapse = null;
	private TextView headerExpand = null;
	private TextView headerCollapse = null;
	private ViewFlipper flipper = null;
	private Typeface tf = null;
	private TableRow itemImoveis = null;
	private TableRow itemEscola = null;
	private TableRow itemVestuario = null;
	private TableRow itemCinema = null;
	private TableRow itemBanco = null;
	private TableRow itemSuperMercado = null;
	private TableRow itemShopping = null;
	private TableRow itemOutros = null;
	private TextView lbImoveis = null;
	private TextView lbEscola = null;
	private TextView lbVestuario = null;
	private TextView lbCinema = null;
	private TextView lbBanco = null;
	private TextView lbSuperMercado = null;
	private TextView lbShopping = null;
	private TextView lbOutros = null;
	/**
	 * Holds the last parsed places response; it is written on the background thread inside
	 * doInBackground.
	 */
	private JSONObject jObject = null;

	/**
	 * Category keys. Index i matches the i-th label in updateUI and the i-th row in plotPOI, so
	 * the three orders must stay in step. The first key holds nearby listings, and the last one
	 * takes places whose types match no other key.
	 */
	private String supportedPlaces[] = { "imovel", "school", "clothing_store",
			"movie_theater", "bank", "grocery_or_supermarket",
			"shopping_mall", "others" };

	/**
	 * Dialog shown while places load; it is null before the first call to startLoading.
	 */
	private ProgressDialog activeProgressDialog;

	/**
	 * Looks up every view before styling them, centres the map on the current listing and then
	 * starts the places request behind a progress dialog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localizacao_imovel);

		tf = Typeface.createFromAsset(getAssets(), "fonts/vagron.ttf");

		flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		placesExpand = (LinearLayout) findViewById(R.id.placesExpand);
		headerExpand = (TextView) findViewById(R.id.headerExpand);
		placesCollapse = (LinearLayout) findViewById(R.id.placesCollapse);
		headerCollapse = (TextView) findViewById(R.id.headerCollapse);

		itemImoveis = (TableRow) findViewById(R.id.itemImoveis);
		itemEscola = (TableRow) findViewById(R.id.itemEscola);
		itemVestuario = (TableRow) findViewById(R.id.itemVestuario);
		itemCinema = (TableRow) findViewById(R.id.itemCinema);
		itemBanco = (TableRow) findViewById(R.id.itemBanco);
		itemSuperMercado = (TableRow) findViewById(R.id.itemSuperMercado);
		itemShopping = (TableRow) findViewById(R.id.itemShopping);
		itemOutros = (TableRow) findViewById(R.id.itemOutros);

		lbImoveis = (TextView) findViewById(R.id.lbImoveis);
		lbEscola = (TextView) findViewById(R.id.lbEscola);
		lbVestuario = (TextView) findViewById(R.id.lbVestuario);
		lbCinema = (TextView) findViewById(R.id.lbCinema);
		lbBanco = (TextView) findViewById(R.id.lbBanco);
		lbSuperMercado = (TextView) findViewById(R.id.lbSuperMercado);
		lbShopping = (TextView) findViewById(R.id.lbShopping);
		lbOutros = (TextView) findViewById(R.id.lbOutros);

		mapView = (MapView) findViewById(R.id.mapView);

		headerExpand.setTypeface(tf, Typeface.BOLD);
		headerCollapse.setTypeface(tf, Typeface.BOLD);
		lbImoveis.setTypeface(tf);
		lbEscola.setTypeface(tf);
		lbVestuario.setTypeface(tf);
		lbCinema.setTypeface(tf);
		lbBanco.setTypeface(tf);
		lbSuperMercado.setTypeface(tf);
		lbShopping.setTypeface(tf);
		lbOutros.setTypeface(tf);

		mapView.setBuiltInZoomControls(true);
		mc = mapView.getController();
		Drawable d = getResources().getDrawable(R.drawable.red_marker);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		Imovel imovel = SJImovelContext.instance().getImovel();
		// GeoPoint takes whole microdegrees, so a latitude of -23.5 becomes -23500000; the cast
		// drops any digits past the sixth decimal.
		GeoPoint p = new GeoPoint((int) (imovel.getLatitude() * 1E6),
				(int) (imovel.getLongitude() * 1E6));
		Marker imovelMarker = new Marker(mapView, d, p, imovel.getTitulo(),
				imovel.getEndereco());
		mapView.getOverlays().add(imovelMarker);
		mc.animateTo(imovelMarker.getCenterPoint());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The zoom depends on exact screen density: 0.75 gives 15, 1.0 gives 16 and 1.5 gives 17.
		// Any other density, such as 2.0, leaves the map's current zoom unchanged.
		if (dm.density == 0.75) {
			mc.setZoom(15);
		} else if (dm.density == 1f) {
			mc.setZoom(16);
		} else if (dm.density == 1.5) {
			mc.setZoom(17);
		}
		mapView.invalidate();
		// The dialog is shown before the task starts, so onPostExecute always has a dialog to
		// dismiss.
		startLoading();
		AsyncRequestGooglePlacesTask req = new AsyncRequestGooglePlacesTask();
		req.execute((Void[]) null);
	}

	/**
	 * Dismisses any dialog that is still open first, so at most one is shown; the new dialog
	 * cannot be cancelled by the user.
	 */
	private void startLoading() {
		finishLoading();
		activeProgressDialog = ProgressDialog.show(this, null,
				"Obtendo localização e pontos de interesse...", false, false);
	}

	/**
	 * Safe to call repeatedly: onPostExecute and updateUI both call it, and the second call finds
	 * the dialog no longer showing.
	 */
	private void finishLoading() {
		if (activeProgressDialog != null && activeProgressDialog.isShowing())
			activeProgressDialog.dismiss();
	}

	/**
	 * Counts default to 0 for categories that have no key in result. Each count is appended to the
	 * label's current text, so a label reading X with three places becomes "X (3)".
	 */
	private void updateUI(HashMap<String, ArrayList<Place>> result) {
		finishLoading();
		if (result != null) {
			int length[] = new int[supportedPlaces.length];
			for (int i = 0; i < supportedPlaces.length; i++) {
				if (result.get(supportedPlaces[i]) != null) {
					length[i] = result.get(supportedPlaces[i]).size();
				}
			}

			// Adiciona o número de locais encontrados para cada categoria.
			lbImoveis.setText(lbImoveis.getText().toString() + " ("
					+ length[0] + ")");
			lbEscola.setText(lbEscola.getText().toString() + " (" + length[1]
					+ ")");
			lbVestuario.setText(lbVestuario.getText().toString() + " ("
					+ length[2] + ")");
			lbCinema.setText(lbCinema.getText().toString() + " (" + length[3]
					+ ")");
			lbBanco.setText(lbBanco.getText().toString() + " (" + length[4]
					+ ")");
			lbSuperMercado.setText(lbSuperMercado.getText().toString() + " ("
					+ length[5] + ")");
			lbShopping.setText(lbShopping.getText().toString() + " ("
					+ length[6] + ")");
			lbOutros.setText(lbOutros.getText().toString() + " (" + length[7]
					+ ")");

			// Variável que permite a plotagem das categorias de locais na tela.
			source = result;
		} else {
			source = null;
		}
	}

	/**
	 * Returns the listings from the last search that lie within 500 metres of the current listing,
	 * leaving out the current one by id. It returns null when the search result or the current
	 * listing is missing, and an empty list when nothing is close. distanceBetween writes metres
	 * into results[0], so a listing at 420 m is kept and one at 510 m is dropped.
	 */
	private ArrayList<Imovel> getOutrosImoveisProximos() {
		ArrayList<Imovel> list = SJSearchContext.instance().getResultado();
		Imovel imovel = SJImovelContext.instance().getImovel();

		if (list != null && imovel != null) {
			float[] results = new float[1];
			ArrayList<Imovel> pointList = new ArrayList<Imovel>();
			for (Imovel im : list) {
				if (im.getId() != imovel.getId()) {
					Location.distanceBetween(imovel.getLatitude(),
							imovel.getLongitude(), im.getLatitude(),
							im.getLongitude(), results);
					if (results[0] <= 500.0f) {
						pointList.add(im);
					}
				}
			}
			return pointList;
		}
		return null;
	}

	/**
	 * Callback de clique para o expandir/colapsar de listas de locais.
	 */
	public void loadPlacesList(View v) {
		// Gives a 30 ms vibration as feedback; any view other than placesExpand collapses the
		// panel.
		Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(30);
		if (v == placesExpand) {
			expand();
		} else {
			collapse();
		}
	}

	/**
	 * Flips to the next child with the expand animations and then swaps which header layout is
	 * visible.
	 */
	public void expand() {
		Animation animationFlipIn = AnimationUtils.loadAnimation(this,
				R.anim.flipin_expand);
		Animation animationFlipOut = AnimationUtils.loadAnimation(this,
				R.anim.flipout_expand);

		flipper.setInAnimation(animationFlipIn);
		flipper.setOutAnimation(animationFlipOut);
		flipper.showNext();

		/**
		 * Ajusta a visibilidade das camadas, para que uma não seja exibida na
		 * outra durante a animação!
		 */
		placesCollapse.setVisibility(View.VISIBLE);
		placesExpand.setVisibility(View.INVISIBLE);
	}

	/**
	 * Unlike expand, this swaps visibility before the flip animation starts.
	 */
	public void collapse() {
		/**
		 * Ajusta a visibilidade das camadas, para que uma não seja exibida na
		 * outra durante a animação!
		 */
		placesExpand.setVisibility(View.VISIBLE);
		placesCollapse.setVisibility(View.INVISIBLE);

		Animation animationFlipIn = AnimationUtils.loadAnimation(this,
				R.anim.flipin_collapse);
		Animation animationFlipOut = AnimationUtils.loadAnimation(this,
				R.anim.flipout_collapse);
		flipper.setInAnimation(animationFlipIn);
		flipper.setOutAnimation(animationFlipOut);
		flipper.showPrevious();
	}

	/**
	 * Maps each category key to its places. It stays null until a load succeeds and becomes null
	 * again after a failed load.
	 */
	HashMap<String, ArrayList<Place>> source;

	/**
	 * Finds the clicked row's position in viewOrder and uses the same index in supportedPlaces.
	 * For example, itemBanco at index 4 gives "bank".
	 */
	public void plotPOI(View v) {
		if (source != null) {
			View[] viewOrder = new View[] { itemImoveis, itemEscola,
					itemVestuario, itemCinema, itemBanco, itemSuperMercado,
					itemShopping, itemOutros };

			String category = null;
			for (int i = 0; i < viewOrder.length; i++) {
				if (v == viewOrder[i]) {
					category = supportedPlaces[i];
					break;
				}
			}

			// If the view is not a row, or the category has no list, the method returns without
			// collapsing the panel.
			if (category != null) {
				ArrayList<Place> places = source.get(category);
				if (places != null) {
					Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vib.vibrate(30);

					Drawable drawMarker = getResources().getDrawable(
							R.drawable.blue_marker);
					drawMarker.setBounds(0, 0,
							drawMarker.getIntrinsicWidth(),
							drawMarker.getIntrinsicHeight());

					Drawable d = getResources()
							.getDrawable(R.drawable.red_marker);
					d.setBounds(0, 0, d.getIntrinsicWidth(),
							d.getIntrinsicHeight());
					Imovel imovel = SJImovelContext.instance().getImovel();
					GeoPoint p = new GeoPoint((int) (imovel.getLatitude() * 1E6),
							(int) (imovel.getLongitude() * 1E6));
					Marker imovelMarker = new Marker(mapView, d, p,
							imovel.getTitulo(), imovel.getEndereco());
					// Clearing the overlays removes the marker added in onCreate and any category
					// shown earlier, so the listing marker is rebuilt and added back first.
					mapView.getOverlays().clear();
					mapView.getOverlays().add(imovelMarker);
					mc.animateTo(p);
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					if (dm.density == 0.75) {
						mc.setZoom(15);
					} else if (dm.density == 1f) {
						mc.setZoom(16);
					} else if (dm.density == 1.5) {
						mc.setZoom(17);
					}

					ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
					ArrayList<String> titles = new ArrayList<String>();
					ArrayList<String> contents = new ArrayList<String>();

					// Marker takes three parallel lists, so index k of points, titles and contents
					// always describes the same place.
					for (Place pl : places) {
						points.add(pl.point);
						titles.add(pl.title);
						contents.add(pl.content);
					}

					Marker marker = new Marker(mapView, drawMarker, points,
							titles, contents);
					// The two markers are linked to each other through setOtherGroup in both
					// directions.
					marker.setOtherGroup(imovelMarker);
					imovelMarker.setOtherGroup(marker);
					mapView.getOverlays().add(marker);
					mapView.invalidate();

					collapse();
					return;
				}
			}
			return;
		}
		collapse();
	}

	// Método que infla o menu na activity
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.navegacao, menu);
		return true;
	}

	// Método que seta as ações dos botões do menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retorno = true;
		// The current listing is cleared only by the items that close the details screen; the
		// others leave it open, and its star reads the listing when the user comes back.
		if (item.getItemId() == R.id.inicio || item.getItemId() == R.id.favImoveis)
			SJImovelContext.instance().clear();
		// Unknown items fall through to the superclass, and its return value is passed back.
		switch (item.getItemId()) {
		case R.id.inicio:
			Functions.redirect(this, Home.class);
			break;

		case R.id.institucional:
			Functions.redirect(this, Sobre.class);
			break;

		case R.id.favImoveis:
			this.finish();
			Functions.redirect(this, ListaMeusImoveis.class);
			break;

		case R.id.favPesquisas:
			Functions.redirect(this, ListaMinhasPesquisas.class);
			break;

		case R.id.realidadeAumentada:
			Functions.redirect(this, Redor.class);
			break;

		// Hands a plain-text ACTION_SEND intent with a fixed recipient and subject to whatever app
		// handles it.
		case R.id.contato:

			Intent emailIntent = new Intent(
					android.content.Intent.ACTION_SEND);

			emailIntent.setType("text/plain");
			String[] emails = { "contact@company.example" };
			emailIntent.putExtra(Intent.EXTRA_EMAIL, emails);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Título qualquer");
			startActivity(emailIntent);

			break;

		default:
			retorno = super.onOptionsItemSelected(item);
		}

		return retorno;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the current listing and finishes this screen; the key event is still passed
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SJImovelContext.instance().clear();
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * MapActivity requires this override; this screen never draws a route.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Runs the places request off the UI thread. A failure at any step, whether network, JSON or a
	 * missing field, ends in the catch block and yields null.
	 */
	private class AsyncRequestGooglePlacesTask extends
			AsyncTask<Void, Void, HashMap<String, ArrayList<Place>>> {
		@Override
		protected HashMap<String, ArrayList<Place>> doInBackground(
				Void... params) {
			try {
				Imovel imovel = SJImovelContext.instance().getImovel();
				// Locale.US makes the formatted coordinates use a dot as the decimal separator
				// whatever the device locale is; the URL template comes from a string resource.
				String url = String
						.format(Locale.US,
								getString(R.string.places_searchUrl),
								imovel.getLatitude(), imovel.getLongitude(), 500);
				HttpGet req = new HttpGet(url);
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(req);
				BufferedReader r = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				StringBuilder sb = new StringBuilder();
				String s = null;
				// readLine strips line breaks, so the lines are joined with no separator. This is
				// harmless for JSON text.
				while ((s = r.readLine()) != null) {
					sb.append(s);
				}
				jObject = new JSONObject(sb.toString());
				JSONArray results = jObject.getJSONArray("results");

				HashMap<String, ArrayList<Place>> result = new HashMap<String, ArrayList<Place>>();

				// Nearby listings are stored under the first key only when a search result and a
				// current listing exist; the id check here repeats the filter already applied in
				// getOutrosImoveisProximos.
				ArrayList<Imovel> imoveis = getOutrosImoveisProximos();
				if (imoveis != null) {
					ArrayList<Place> places = new ArrayList<Place>();
					for (int j = 0; j < imoveis.size(); j++) {
						if (imoveis.get(j).getId() != imovel.getId()) {
							double lng = imoveis.get(j).getLongitude();
							double lat = imoveis.get(j).getLatitude();
							Place place = new Place();
							place.title = imoveis.get(j).getTitulo();
							place.content = imoveis.get(j).getEndereco();
							place.point = new GeoPoint((int) (lat * 1e6),
									(int) (lng * 1e6));
							places.add(place);
						}
					}
					result.put(supportedPlaces[0], places);
				}

				for (int i = 0; i < results.length(); i++) {
					JSONObject p = results.getJSONObject(i);
					double lng = p.getJSONObject("geometry")
							.getJSONObject("location").getDouble("lng");
					double lat = p.getJSONObject("geometry")
							.getJSONObject("location").getDouble("lat");
					// The place's own types are scanned in order, and the first one found in
					// supportedPlaces wins. Types ["atm","bank","establishment"] give "bank",
					// while ["restaurant","food"] match nothing and fall back to "others".
					String category = null;
					JSONArray types = p.getJSONArray("types");
					if (types != null) {
						for (int j = 0; j < types.length() && category == null; j++) {
							for (int k = 0; k < supportedPlaces.length
									&& category == null; k++) {
								if (supportedPlaces[k].equals(types.getString(j))) {
									category = supportedPlaces[k];
								}
							}
						}
					}

					if (category == null)
						category = supportedPlaces[supportedPlaces.length - 1];

					// Lists are created on first use, so a category with no places has no key, and
					// updateUI counts it as 0.
					ArrayList<Place> places = result.get(category);
					if (places == null) {
						places = new ArrayList<Place>();
						result.put(category, places);
					}

					Place place = new Place();
					place.title = p.getString("name");
					place.content = p.getString("vicinity");
					place.point = new GeoPoint((int) (lat * 1e6),
							(int) (lng * 1e6));
					places.add(place);
				}

				return result;
			} catch (Exception e) {
				// Every failure returns null, which onPostExecute turns into a connection toast.
				Log.i("", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the UI thread and dismisses the dialog whether or not the load succeeded; only a
		 * non-null result reaches updateUI.
		 */
		@Override
		protected void onPostExecute(HashMap<String, ArrayList<Place>> result) {
			finishLoading();
			if (result != null) {
				updateUI(result);
			} else {
				Functions
						.showLongToast(
								LocalizacaoImovel.this,
								"Não foi possível se comunicar com o servidor. Verifique sua conexão com a internet.");
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Plain holder for one point to plot: its title, its address or vicinity text, and its
	 * position in microdegrees.
	 */
	private class Place {
		String content;
		String title;
		GeoPoint point;
	}
}
