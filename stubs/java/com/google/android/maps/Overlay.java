// Stand-in for the Google Maps v1 add-on (com.google.android.maps): not served by any registry; only the members the app calls.
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something drawn over the map that may answer taps.
 */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Called with the map point under a tap; true when the tap was handled. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
