/*
 * A LinearLayout that slides up into view or down out of it on each toggle() call. The slide lasts
 * as long as the layout's speed attribute gives.
 */
package br.com.calbetra.sjmobile.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import br.com.calbetra.sjmobile.app.R;

public class SlidingPanel extends LinearLayout {

	/**
	 * Duration in milliseconds; it is 300 unless the layout sets speed.
	 */
	private int speed;
	private boolean isOpen = false;

	/**
	 * Attached only to closing animations, so the panel stays visible while it slides away and is
	 * hidden at the end.
	 */
	Animation.AnimationListener collapseListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};

	public SlidingPanel(Context ctxt, AttributeSet attrs) {
		super(ctxt, attrs);
		this.speed = 300;
		TypedArray attributes = ctxt.obtainStyledAttributes(attrs,
				R.styleable.SlidingPanel, 0, 0);
		speed = attributes.getInt(R.styleable.SlidingPanel_speed, 300);
		attributes.recycle();
	}

	public void toggle(){

		this.isOpen = !this.isOpen;
		TranslateAnimation anim;
		if (this.isOpen) {
			this.setVisibility(View.VISIBLE);
			// Starts shifted down by the panel's current height in pixels and moves up into place;
			// for example, a 200 px panel travels from 200 to 0.
			anim = new TranslateAnimation(0.0f, 0.0f, this.getHeight(), 0.0f);
		} else {
			anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, this.getHeight());
			anim.setAnimationListener(collapseListener);
		}
		anim.setDuration(speed);
		anim.setInterpolator(new AccelerateInterpolator(1.0f));
		this.startAnimation(anim);

	}
}
