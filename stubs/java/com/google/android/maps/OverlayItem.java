// Stand-in for the Google Maps v1 add-on (com.google.android.maps): not served by any registry; only the members the app calls.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * One point of an ItemizedOverlay, with a title, a text and optionally its own marker.
 */
public class OverlayItem {

	private final GeoPoint point;
	private final String title;
	private final String snippet;
	/** null draws the overlay's default marker. */
	Drawable marker = null;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}
}
