// Stand-in for the augmented-reality framework (com.jwetherell.augmented_reality): not served by any registry; only the members the app calls.
package com.jwetherell.augmented_reality.data;

import android.location.Location;

import com.jwetherell.augmented_reality.ui.Marker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Shared state of the augmented-reality view: the markers shown, the device's current location and
 * the radius in km.
 */
public abstract class ARData {

	private static final List<Marker> markers = new ArrayList<Marker>();
	private static Location currentLocation = null;
	private static float radius = 2f;

	public static synchronized float getRadius() {
		return radius;
	}

	public static synchronized void setRadius(float radius) {
		ARData.radius = radius;
	}

	/** null until a location comes. */
	public static synchronized Location getCurrentLocation() {
		return currentLocation;
	}

	public static synchronized void setCurrentLocation(Location location) {
		currentLocation = location;
	}

	/** A marker equal (compareTo) to one already held replaces it. */
	public static synchronized void addMarkers(Collection<Marker> toAdd) {
		for (Marker m : toAdd) {
			for (int i = markers.size() - 1; i >= 0; i--) {
				if (markers.get(i).compareTo(m) == 0)
					markers.remove(i);
			}
			markers.add(m);
		}
	}

	public static synchronized void clearAllMarkers() {
		markers.clear();
	}

	/** A copy, in the order added. */
	public static synchronized List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}
}
