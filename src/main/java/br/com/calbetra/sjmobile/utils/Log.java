/*
 * Wraps android.util.Log. Most methods use the fixed SJMobile tag, and i(classe, msg) uses the
 * caller's tag instead. Each method writes only when LOGGING_ENABLED is true.
 */
package br.com.calbetra.sjmobile.utils;

import android.graphics.Bitmap;

public class Log {
	/**
	 * This is a compile-time constant set to false, so every guarded body is skipped and each call
	 * returns without output.
	 */
	private static final boolean LOGGING_ENABLED = false;
	private static final String APP_NAME = "SJMobile";

	public static void e(final String msg) {
		if (Log.LOGGING_ENABLED) {
			android.util.Log.e(Log.APP_NAME, msg);
		}
	}

	public static void e(final String msg, Throwable e) {
		if (Log.LOGGING_ENABLED) {
			android.util.Log.e(Log.APP_NAME, msg, e);
		}
	}

	public static void d(final String msg) {
		if (Log.LOGGING_ENABLED) {
			android.util.Log.d(Log.APP_NAME, msg);
		}
	}
	
	public static void d(final Object object) {
		if (Log.LOGGING_ENABLED) {
			if(object instanceof Bitmap){
				Bitmap result = (Bitmap) object;
				// A bitmap is logged as "Result: success = height:width", for example "Result:
				// success = 480:640" for a 640-wide, 480-high image, or as "Result: fail" when its
				// height is 0.
				String msg = new StringBuilder(100).append((result != null && result.getHeight() > 0) ? new StringBuilder(100).append("Result: success = ").append(result.getHeight()).append(":").append(result.getWidth()).toString() : "Result: fail").toString();
				android.util.Log.d(Log.APP_NAME, msg);

			}else if(object instanceof Exception){
				Exception ex = (Exception) object;
				android.util.Log.d(Log.APP_NAME, ex.getMessage(),ex);

			} else if (object != null){ 
				android.util.Log.d(Log.APP_NAME, object.toString());
			}
		}
	}

	public static void i(final String msg) {
		if (Log.LOGGING_ENABLED) {
			android.util.Log.i(Log.APP_NAME, msg);
		}
	}

	public static void i(final String classe, final String msg) {
		if (Log.LOGGING_ENABLED) {
			android.util.Log.i(classe, msg);
		}
	}
}
