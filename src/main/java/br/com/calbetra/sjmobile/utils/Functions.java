package br.com.calbetra.sjmobile.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.Toast;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

/**
 * Static UI helpers. The toast throttle, its Handler and the confirm answer are static, so every
 * screen shares them.
 */
public class Functions {
	
	private static boolean response = false;
	
	private static boolean isShowing = false;
	
	/**
	 * new Handler() binds to the Looper of the thread that first loads this class, and the toast
	 * reset runnables run on that thread.
	 */
	private static Handler handler = new Handler();
	
	/**
	 * Alerta com botão OK.
	 * @param context Contexto da aplicação
	 * @param message Object to descripting.
	 */
	public static void alert(Context context, Object message) {
		final AlertDialog alertFrame = new AlertDialog.Builder(context).create();
		alertFrame.setMessage(message.toString());
		alertFrame.setButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		alertFrame.show();
	}
	
	public static void alert(Context context, Object title, Object message) {
		final AlertDialog alertFrame = new AlertDialog.Builder(context).create();
		alertFrame.setTitle(title.toString());
		alertFrame.setMessage(message.toString());
		alertFrame.setButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		alertFrame.show();
	}
	
	/**
	 * Confirmação OK/Cancelar. A resposta do usuário é gravada na variável response quando um botão é tocado
	 * e passada a listener.
	 * @param context Contexto da aplicação
	 * @param title Title of the page.
	 * @param question Description of the page.
	 * @param listener called on the tap, with BUTTON_POSITIVE for OK or BUTTON_NEGATIVE for Cancelar.
	 */
	public static void confirm(Context context, Object title, Object question, final DialogInterface.OnClickListener listener) {
		final AlertDialog alertFrame = new AlertDialog.Builder(context).create();
		alertFrame.setTitle(title.toString());
		alertFrame.setMessage(question.toString());
		alertFrame.setButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Functions.response = true;
				listener.onClick(dialog, which);
			}
		});
		alertFrame.setButton2("Cancelar", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Functions.response = false;
				listener.onClick(dialog, which);
			}
		});
		// show() returns without waiting for a tap, so the answer reaches the caller through
		// listener.
		alertFrame.show();
	}
	
	/**
	 * Mostra um toast curto; chamadas feitas nos 2 segundos seguintes são ignoradas.
	 * @param context Contexto da aplicação
	 * @param message Object to description
	 */
	public static void showToast(Context context, Object message) {
		// isShowing is shared with showLongToast, so a toast of either length blocks both kinds
		// for 2000 ms after it starts.
		if (!Functions.isShowing) {
			Toast.makeText(context, message.toString(), Toast.LENGTH_SHORT).show();
			Functions.isShowing = true;
			Functions.handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Functions.isShowing = false;
				}
			}, 2000);
		}
	}
	
	/**
	 * Mostra um toast longo; chamadas feitas nos 2 segundos seguintes são ignoradas.
	 * @param context Contexto da aplicação
	 * @param message Object to description
	 */
	public static void showLongToast(Context context, Object message) {
		if (!Functions.isShowing) {
			Toast.makeText(context, message.toString(), Toast.LENGTH_LONG).show();
			Functions.isShowing = true;
			Functions.handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Functions.isShowing = false;
				}
			}, 2000);
		}
		
	}
	
	/**
	 * Carregar uma imagem [Bitmap] da web.
	 * @param url endereço da imagem
	 * @return Bitmap object with the image
	 * @throws IOException
	 */
	public static Bitmap loadBitmap(String url) throws IOException {
	    URL image_url = new URL(url);
	    return BitmapFactory.decodeStream(image_url.openConnection().getInputStream());
	}
	
	public static void closeCurrentActivity(Activity actualPage, String alert) {
		showLongToast(actualPage, alert);
		actualPage.finish();
	}
	
	public static void redirect(Activity actualPage, Object newPage) {
		redirect(actualPage, newPage, false);
	}
	
	public static void redirect(Activity actualPage, Object newPage, boolean noHistory) {
		// An empty toString() means no navigation. A null newPage throws here.
		if (!newPage.toString().equals("")) {
			Intent navRule = null;
			if (newPage instanceof String) {
				try {
					// The string is a class name relative to the app package, e.g. "Home" becomes
					// packageName + ".Home". The class is instantiated only to get its Class. Any
					// failure is logged and no activity starts.
					Class<?> newPageClass = Class.forName(new StringBuilder(String.valueOf(actualPage.getPackageName())).append(".").append(newPage.toString()).toString());
					Object nPage = newPageClass.newInstance();
					navRule = new Intent(actualPage, nPage.getClass());
				} catch (IllegalAccessException se) {
					Log.e("Functions", se);
				} catch (InstantiationException se) {
					Log.e("Functions", se);
				} catch (ClassNotFoundException se) {
					Log.e("Functions", se);
				}
			} else if (newPage instanceof Activity)
				navRule = new Intent(actualPage, newPage.getClass());
			else if (newPage instanceof Class) {
				navRule = new Intent(actualPage, (Class<?>) newPage);
				// Flags apply only when a Class is passed. The String and Activity forms start a
				// plain Intent and ignore noHistory.
				int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
				if (noHistory) flags |= Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
				navRule.setFlags(flags);
			}
			if (navRule != null) actualPage.startActivity(navRule);
		}
	}
	
	public static String capitalizeSentence(String args){
		String out = StringUtils.capitalize(args);
		
		// Words are split on single spaces, so "ana  maria" gives "Ana  Maria " with the double
		// space kept. The result always ends with a space. Null input throws at trim.
		String [] words = StringUtils.lowerCase(out).trim().split(" ");
		out = "";
		for(int i = 0; i < words.length; i++){
			words[i] = StringUtils.capitalize(words[i]);
			out = out + words[i] + " ";
		}
		
		return out;
	}
	
	/** 
	 * Método que compara uma string pra ver se é vazia.
	 * @param numero é a string que deve ser testada para nulo.
	 * @return True, se existe. False se o valor é nulo ou vazio.
	 * */
	public static boolean testIfDoubleExist(String numero){
		// Only checks for non-blank text and does not parse a number. Null, "" and "   " all
		// return false.
		if(numero == null){
			return false;
		}else if (numero.trim().equals("")){
			return false;
		}
		return true;
	}
}
