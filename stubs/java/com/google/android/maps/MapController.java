// Stand-in for the Google Maps v1 add-on (com.google.android.maps): not served by any registry; only the members the app calls.
package com.google.android.maps;

/**
 * Moves and zooms its MapView. There is no animation: the map jumps.
 */
public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Centres the map on the point. */
	public void animateTo(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	public void setZoom(int zoomLevel) {
		// The level is stored as given; the add-on clamps it to the map's zoom range.
		mapView.zoom = zoomLevel;
		mapView.invalidate();
	}
}
