/*
 * Finishes the given activity when the dialog it listens to is cancelled, such as by the back key.
 */
package br.com.calbetra.sjmobile.utils;

import android.app.Activity;
import android.content.DialogInterface;

public class OnCancelListenerLoading implements DialogInterface.OnCancelListener {
	
	private Activity c;
	
	public OnCancelListenerLoading(final Activity c) {
		this.c = c;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		c.finish();
	}
	
}
