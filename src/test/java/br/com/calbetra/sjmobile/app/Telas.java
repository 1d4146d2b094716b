/*
 * Helpers the screen tests share for screens that work asynchronously. They poll a condition while
 * idling the main looper, catch the next activity that an activity starts, advance the looper
 * clock past a toast throttle and click dialog buttons. All of them act on the single main looper
 * of the Robolectric run, so they must be called from the test thread.
 */
package br.com.calbetra.sjmobile.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import br.com.calbetra.sjmobile.utils.Functions;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.util.ReflectionHelpers;

/**
 * What the screen tests share: they drive the screens as the app joins them, through the main
 * looper and the AsyncTasks' threads.
 */
public class Telas {

	/**
	 * Loads Functions on the main thread, as the splash does, and clears its toast throttle: the
	 * looper that would clear it is reset between tests.
	 */
	public static void prepararFunctions() {
		// Only the static flag is written, by reflection. Writing a static field also initializes
		// the Functions class if it has not been initialized yet.
		ReflectionHelpers.setStaticField(Functions.class, "isShowing", false);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void ate(Callable<Boolean> condicao) throws Exception {
		// 200 rounds of an idle plus a 50 ms sleep give the ten seconds. The sleep lets work on
		// other threads post its results to the looper.
		for (int i = 0; i < 200 && !condicao.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// The condition is checked once more after the loop, so one that turns true on the last
		// round still passes; otherwise an AssertionError is thrown.
		assertTrue(condicao.call());
	}

	/** Runs the main looper until the activity starts another one; null after ten seconds. */
	public static Intent proximaTela(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		try {
			ate(new Callable<Boolean>() {
				public Boolean call() {
					// getNextStartedActivity removes what it returns, so a found intent is kept.
					// The final check in ate calls this again and would otherwise get null.
					next[0] = next[0] != null ? next[0] : shadowOf(activity).getNextStartedActivity();
					return next[0] != null;
				}
			});
		} catch (AssertionError e) {
			// The timeout assertion of ate becomes a null result here instead of a test failure.
			return null;
		}
		return next[0];
	}

	/** Lets the toast throttle of Functions pass. */
	public static void proximoToast() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** A dialog's button answers through the main looper. */
	public static void clicar(AlertDialog dialog, int botao) {
		dialog.getButton(botao).performClick();
		// A button click reaches its listener through a message on the main looper, so the looper
		// is idled to run it.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
