// Stand-in for the augmented-reality framework (com.jwetherell.augmented_reality): not served by any registry; only the members the app calls.
package com.jwetherell.augmented_reality.activity;

import android.graphics.Canvas;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;

import com.jwetherell.augmented_reality.data.ARData;
import com.jwetherell.augmented_reality.ui.Marker;

import java.util.List;

/**
 * Shows ARData's markers without a camera: a plan seen from above, north up, with the current
 * location at the centre and ARData's radius reaching half the smaller side. A touch on a marker
 * goes to the activity's markerTouched.
 */
public class AugmentedView extends View {

	private final AugmentedReality activity;

	public AugmentedView(AugmentedReality activity) {
		super(activity);
		this.activity = activity;
	}

	/** Sets each marker's screen position; returns the markers, or null while there is no location. */
	private List<Marker> placeMarkers() {
		Location here = ARData.getCurrentLocation();
		if (here == null)
			return null;
		float pixelsPerMeter = Math.min(getWidth(), getHeight()) / 2f / (ARData.getRadius() * 1000f);
		float[] results = new float[2];
		List<Marker> markers = ARData.getMarkers();
		for (Marker m : markers) {
			// results[0] is the distance in meters, results[1] the bearing in degrees from north.
			Location.distanceBetween(here.getLatitude(), here.getLongitude(), m.getLatitude(), m.getLongitude(), results);
			double bearing = Math.toRadians(results[1]);
			m.setScreenPosition(
					(float) (getWidth() / 2f + results[0] * pixelsPerMeter * Math.sin(bearing)),
					(float) (getHeight() / 2f - results[0] * pixelsPerMeter * Math.cos(bearing)));
		}
		return markers;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		List<Marker> markers = placeMarkers();
		if (markers == null)
			return;
		for (Marker m : markers) {
			m.draw(canvas);
		}
	}

	/** The topmost (last drawn) marker under the touch is the one touched. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			List<Marker> markers = placeMarkers();
			if (markers != null) {
				for (int i = markers.size() - 1; i >= 0; i--) {
					if (markers.get(i).isTouched(event.getX(), event.getY())) {
						activity.markerTouched(markers.get(i));
						break;
					}
				}
			}
		}
		return true;
	}
}
