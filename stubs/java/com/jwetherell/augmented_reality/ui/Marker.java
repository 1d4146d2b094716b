// Stand-in for the augmented-reality framework (com.jwetherell.augmented_reality): not served by any registry; only the members the app calls.
package com.jwetherell.augmented_reality.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;

import com.jwetherell.augmented_reality.data.ARData;

/**
 * A named place shown in the augmented-reality view. The view sets its screen position before
 * drawing it or testing a touch on it. The altitude is not used.
 */
public class Marker implements Comparable<Marker> {

	/** Distance in pixels from the screen position within which a touch hits the marker. */
	private static final float TOUCH_RADIUS = 32f;

	private final String name;
	private final double latitude;
	private final double longitude;
	private final int color;
	private float screenX = 0;
	private float screenY = 0;

	public Marker(String name, double latitude, double longitude, double altitude, int color) {
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.color = color;
	}

	public String getName() {
		return name;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Distance in meters from ARData's current location; 0 while there is none. */
	public double getDistance() {
		Location here = ARData.getCurrentLocation();
		if (here == null)
			return 0;
		float[] results = new float[1];
		Location.distanceBetween(here.getLatitude(), here.getLongitude(), latitude, longitude, results);
		return results[0];
	}

	public void setScreenPosition(float x, float y) {
		screenX = x;
		screenY = y;
	}

	public float getScreenX() {
		return screenX;
	}

	public float getScreenY() {
		return screenY;
	}

	/** Whether a touch at (x, y) hits this marker. */
	public boolean isTouched(float x, float y) {
		return Math.hypot(x - screenX, y - screenY) <= TOUCH_RADIUS;
	}

	/** A dot of the marker's colour with its name under it. */
	public void draw(Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(16f);
		canvas.drawCircle(screenX, screenY, 8f, paint);
		canvas.drawText(name, screenX, screenY + 24f, paint);
	}

	/** By name, then latitude, then longitude: 0 means the same place. */
	@Override
	public int compareTo(Marker another) {
		int c = name.compareTo(another.name);
		if (c == 0)
			c = Double.compare(latitude, another.latitude);
		if (c == 0)
			c = Double.compare(longitude, another.longitude);
		return c;
	}
}
