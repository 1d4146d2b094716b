package br.com.calbetra.sjmobile.app;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

public class SplashAnimation extends Activity {

	// This value is static to survive an orientation change.
	static boolean firstTime = true;
	private ImageView image;
	private AnimationCustomized customAnimation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_animation);

		image = (ImageView) findViewById(R.id.image_splash);
		
		// Starts the splash animation.
		customAnimation = new AnimationCustomized(image, SplashAnimation.this);
		customAnimation.execute();
		
	}

	/**
	 * The flag alternates, so the first resume keeps the splash and the second closes it.
	 */
	@Override
	protected void onResume() {
		// The first resume just shows the splash; the next one finishes it.
		if (firstTime) {
			firstTime = false;
		} else {
			// Reset here so that the next launch shows the splash again.
			firstTime = true;
			finish();
		}
		super.onResume();
	}

	/**
	 * A splash destroyed before its animation opened Home (rotated or closed) stops that animation,
	 * and the splash made next starts over on its first resume.
	 */
	@Override
	protected void onDestroy() {
		if (customAnimation.getStatus() != AsyncTask.Status.FINISHED) {
			customAnimation.cancel(false);
			firstTime = true;
		}
		super.onDestroy();
	}
}
