/*
 * Network helpers. downloadFile fetches a URL with Apache HttpClient and returns the body bytes,
 * or null on any failure. getImagensPelaQuantidade uses it to fetch a series of images named by
 * letter. isNetworkAvailable checks the active connection. Errors are only passed to Log.
 */
package br.com.calbetra.sjmobile.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import br.com.calbetra.sjmobile.app.R;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NetworkUtils {
	
	public byte[][] getImagensPelaQuantidade(final Context c, final int qtd, long codigo) {
		
		// A slot whose download fails stays null, so callers must check each entry. A qtd of 0
		// gives an empty array.
		final byte[][] imagens = new byte[qtd][];
        final String baseImageUrl = c.getString(R.string.sj_baseImageUrl);
        char letra = 'a';
        for (int i = 0; i < qtd; i++) {
        	// The URL is the base image URL, then codigo, then a letter starting at 'a'. For
        	// codigo 42 and qtd 3, it requests 42a, 42b and 42c.
        	byte[] imagemBlob= NetworkUtils.downloadFile(new StringBuilder(String.valueOf(baseImageUrl)).append(codigo).append(letra).toString());
			if (imagemBlob != null) {
				imagens[i] = imagemBlob;
			}
			letra++;
		}
        return imagens;
    }
	
	/**
	 * Método utilitário para o download de uma imagem 
	 * @param path local onde está a imagem
	 * @return blob da imagem
	 */
	public static byte[] downloadFile(String path) {
		
		// A null or empty path returns null without making any request.
		if (!(path != null && !"".equals(path))){
			return null;
		}else{
			Log.d("download File at url:"+ path);
			
			DefaultHttpClient mHttpClient = new DefaultHttpClient();
			try {
				// CDATA markers are stripped and spaces are encoded, so "<![CDATA[a b.jpg]]>"
				// becomes "a%20b.jpg".
				HttpGet mHttpGet = new HttpGet(path.replace("<![CDATA[", "").replace("]]>", "").replace(" ", "%20"));
				HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
				
				// Only status 200 with an entity returns bytes. Any other status falls through to
				// the final null.
				if (mHttpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
					HttpEntity Entity = mHttpResponse.getEntity();
					
					if (Entity != null) {
						return EntityUtils.toByteArray(Entity);
					}
				}
				
			} catch (ClientProtocolException e) {
				Log.e("Erro download File at url:"+ path, e);
			} catch (IOException e) {
				Log.e("Erro download File at url:"+ path, e);
			}catch (Exception e) {
				Log.e("Erro download File at url:"+ path, e);
			}
		}
		return null;
	}

	/**
	 * Pegar a realimentacao do funcionamento da rede.
	 * @param c contexto
	 * @return true if internet is working.
	 */
	public static boolean isNetworkAvailable(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false when there is no ConnectivityManager or no active network.
		return (cm != null && cm.getActiveNetworkInfo() != null) ? cm.getActiveNetworkInfo().isAvailable() : false;
	}
}
