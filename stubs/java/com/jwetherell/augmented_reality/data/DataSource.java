// Stand-in for the augmented-reality framework (com.jwetherell.augmented_reality): not served by any registry; only the members the app calls.
package com.jwetherell.augmented_reality.data;

import com.jwetherell.augmented_reality.ui.Marker;

import java.util.List;

/**
 * A source of markers.
 */
public abstract class DataSource {

	public abstract List<Marker> getMarkers();
}
