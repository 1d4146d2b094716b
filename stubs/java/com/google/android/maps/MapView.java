// Stand-in for the Google Maps v1 add-on (com.google.android.maps): not served by any registry; only the members the app calls.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A map without tiles: it draws its overlays only. The projection is plain: the centre set by the
 * controller sits at the view centre, and a zoom level z shows 256 * 2^z pixels per 360 degrees
 * both ways. A tap is passed to the overlays, topmost first, until one handles it.
 */
public class MapView extends View {

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** No zoom controls are shown here. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** Pixels per microdegree at the current zoom. */
	private double scale() {
		return 256.0 * Math.pow(2, zoom) / 360E6;
	}

	Point toPixels(GeoPoint p) {
		return new Point(
				(int) Math.round(getWidth() / 2 + (p.getLongitudeE6() - center.getLongitudeE6()) * scale()),
				(int) Math.round(getHeight() / 2 - (p.getLatitudeE6() - center.getLatitudeE6()) * scale()));
	}

	GeoPoint fromPixels(float x, float y) {
		return new GeoPoint(
				(int) Math.round(center.getLatitudeE6() - (y - getHeight() / 2) / scale()),
				(int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2) / scale()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay o : new ArrayList<Overlay>(overlays)) {
			// Only the non-shadow pass is made; the add-on calls each overlay's draw twice, with
			// shadow true first.
			o.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = fromPixels(event.getX(), event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(p, this))
					break;
			}
		}
		// Every touch is consumed and the map never pans on a drag, unlike the add-on's MapView.
		return true;
	}
}
