/*
 * Scrolls as a ScrollView until setScrollingEnabled(false); then both touch hooks return false
 * before ScrollView's code runs, and true restores the inherited handling.
 */
package br.com.calbetra.sjmobile.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView cuja rolagem pelo toque pode ser desligada, para que uma view filha role sozinha.
 */
public class LockableScrollView extends ScrollView {

	/**
	 * While false, touches neither scroll this view nor are taken from its children.
	 */
	private boolean scrollingEnabled = true;

	public LockableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Liga ou desliga a rolagem pelo toque
	 * @param enabled
	 */
	public void setScrollingEnabled(boolean enabled) {
		scrollingEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!scrollingEnabled) {
			// False marks the event as unhandled, so it is not consumed and no scroll starts.
			return false;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!scrollingEnabled) {
			// Not intercepting leaves the whole gesture with the child under the finger.
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
