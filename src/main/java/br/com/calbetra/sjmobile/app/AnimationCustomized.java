/*
 * Fades an image in over 3000 ms with a decelerating curve, waits about 2000 ms on a background
 * thread, then shows the image and redirects the activity to Home. The redirect therefore comes
 * before the fade has finished.
 */
package br.com.calbetra.sjmobile.app;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import br.com.calbetra.sjmobile.utils.Functions;
import br.com.calbetra.sjmobile.utils.Log;

class AnimationCustomized extends AsyncTask<Void, Void, Void> {
	private ImageView image;
	Activity activity;

	AnimationCustomized(ImageView image, Activity activity) {
		this.image = image;
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setInterpolator(new DecelerateInterpolator());

		anim.setDuration(3000);
		image.startAnimation(anim);
	}

	@Override
	protected void onPostExecute(Void result) {
		image.setVisibility(ImageView.VISIBLE);
		Functions.redirect(activity, Home.class);
	}

	@Override
	protected Void doInBackground(Void... values) {
		synchronized (this) {
			// Pausa por um tempo
			try {
				// Nothing else notifies this monitor, so the wait just times out after 2000 ms. An
				// interrupt is only logged, and onPostExecute still runs the redirect.
				wait(2000);
			} catch (InterruptedException ie) {
				Log.e("AnimationCustomized", ie);
			}
		}
		return null;
	}
}
