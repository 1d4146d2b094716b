// Stand-in for the augmented-reality framework (com.jwetherell.augmented_reality): not served by any registry; only the members the app calls.
package com.jwetherell.augmented_reality.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.jwetherell.augmented_reality.data.ARData;
import com.jwetherell.augmented_reality.ui.Marker;

/**
 * Host of the augmented-reality view, without camera or sensors. Its layout, made in code, holds
 * augmentedView with zoomLayout (the zoom bar) at the bottom. The location the device reports is
 * kept in ARData. The zoom bar sets ARData's radius: full bar is MAX_RADIUS km.
 */
public class AugmentedReality extends Activity implements LocationListener {

	/** Radius in km at the full zoom bar. */
	private static final float MAX_RADIUS = 10f;

	protected AugmentedView augmentedView = null;
	protected LinearLayout zoomLayout = null;
	protected SeekBar myZoomBar = null;
	private LocationManager locationManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		augmentedView = new AugmentedView(this);
		root.addView(augmentedView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		myZoomBar = new SeekBar(this);
		myZoomBar.setMax(100);
		myZoomBar.setProgress(Math.round(ARData.getRadius() / MAX_RADIUS * 100));
		// A drag by the user counts once, when it ends; a change made in code counts at once.
		myZoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (!fromUser)
					updateDataOnZoom();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				updateDataOnZoom();
			}
		});
		zoomLayout = new LinearLayout(this);
		zoomLayout.addView(myZoomBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		root.addView(zoomLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		setContentView(root);
	}

	/** Follows the location on GPS when enabled, otherwise on the network provider. */
	@Override
	protected void onStart() {
		super.onStart();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
				: LocationManager.NETWORK_PROVIDER;
		locationManager.requestLocationUpdates(provider, 30 * 1000, 0f, this);
		Location last = locationManager.getLastKnownLocation(provider);
		if (last != null)
			onLocationChanged(last);
	}

	@Override
	protected void onStop() {
		locationManager.removeUpdates(this);
		super.onStop();
	}

	@Override
	public void onLocationChanged(Location location) {
		ARData.setCurrentLocation(location);
		augmentedView.postInvalidate();
	}

	/** Called when a marker in augmentedView is touched. */
	protected void markerTouched(Marker marker) {
	}

	/** Called when the zoom bar changes: sets ARData's radius from it (at least one step). */
	protected void updateDataOnZoom() {
		ARData.setRadius(MAX_RADIUS * Math.max(myZoomBar.getProgress(), 1) / myZoomBar.getMax());
		augmentedView.postInvalidate();
	}
}
