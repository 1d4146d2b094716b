// Stand-in for the Google Maps v1 add-on (com.google.android.maps): not served by any registry; only the members the app calls.
package com.google.android.maps;

import android.app.Activity;

/**
 * Activity that holds a MapView.
 */
public abstract class MapActivity extends Activity {

	/** Whether the map shows a route; the subclass says. */
	protected abstract boolean isRouteDisplayed();
}
