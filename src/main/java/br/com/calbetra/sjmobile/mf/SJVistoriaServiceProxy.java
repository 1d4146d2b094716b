/*
 * Turns each inspection operation into a small XML body and posts it to an endpoint whose address
 * is the base URL, then the operation name, then ".ashx", with a single query parameter that holds
 * either the CPF/CNPJ or the auth token. requestService returns the response body as one string,
 * or null on IOException, on a status other than 200 or when there is no entity. The boolean
 * methods treat only a body equal to "1" (ignoring case) as success. addVistoria splits the body
 * on ";", and addFotoVistoria returns the body as the new photo id.
 */
package br.com.calbetra.sjmobile.mf;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class SJVistoriaServiceProxy {

	/**
	 * This prefix is joined directly to the operation name, so it must end with whatever separator
	 * the service expects.
	 */
	private String vistoriaServiceUrl;
	
	protected SJVistoriaServiceProxy(String serviceUrl) {
		vistoriaServiceUrl = serviceUrl;
	}
	
	protected boolean recoverPassword(String cpfcnpj) {
		// Password recovery sends no body, and the CPF/CNPJ goes only in the query string.
		String result = requestService("VistoriaRecuperarSenha", null, "cpfcnpj", cpfcnpj);
		return (result != null ? result.equalsIgnoreCase("1") : false);
	}
	
	protected ArrayList<String> addVistoria(long codImovel, String tpVistoria, int coelce, int cagece, int qtdChaves, String authToken, String realizadoPor) {
		// Numbers are written with %d. The free-text fields are escaped first, and a null text
		// field is written as the literal text null.
		String dados = String.format("<Vistoria><imovel>%d</imovel><tipo>%s</tipo><coelce>%d</coelce><cagece>%d</cagece>" +
				"<chaves>%d</chaves><realizadoPor>%s</realizadoPor></Vistoria>", codImovel, escapeXml(tpVistoria), coelce, cagece, qtdChaves, escapeXml(realizadoPor));
		String result = requestService("VistoriaAdicionarVistoria", dados, "token", authToken);
		
		// String.split drops trailing empty parts: "42;x" gives two items but "42;" gives one,
		// which the caller then rejects.
		return (result != null ? new ArrayList<String>(Arrays.asList(result.split(";"))) : null);
	}
	
	protected boolean updateVistoria(long codVistoria, long codImovel, String tpVistoria, int coelce, int cagece, int qtdChaves, String authToken, String realizadoPor) {
		String dados = String.format("<Vistoria><codigo>%d</codigo><imovel>%d</imovel><tipo>%s</tipo><coelce>%d</coelce><cagece>%d</cagece>" +
				"<chaves>%d</chaves><realizadoPor>%s</realizadoPor></Vistoria>",codVistoria , codImovel, escapeXml(tpVistoria), coelce, cagece, qtdChaves, escapeXml(realizadoPor));
		String result = requestService("VistoriaAlterarVistoria", dados, "token", authToken);
		
		return (result != null ? result.equalsIgnoreCase("1") : false);
	}
	
	protected boolean finalizeVistoria(long codVistoria, String authToken) {
		String dados = String.format("<Vistoria><codigo>%d</codigo></Vistoria>", codVistoria);
		String result = requestService("VistoriaAlterarStatusVistoria", dados, "token", authToken);
		
		return (result != null ? result.equalsIgnoreCase("1") : false);
	}
	
	protected String addFotoVistoria(long codVistoria, long codImovel, String comodo, String tpComodo, 
			String comentarios, byte[] imagem, String authToken) {
		// Base64 output contains only letters, digits, '+', '/', '=' and line breaks, so it can go
		// into the XML without escaping.
		final String imgEncoded = Base64.encodeToString(imagem, Base64.DEFAULT);
		String dados = String.format("<FotoVistoria><vistoria>%d</vistoria>" +
				"<imovel>%d</imovel><comodo>%s</comodo><tipocomodo>%s</tipocomodo>" +
				"<comentarios>%s</comentarios><image>%s</image></FotoVistoria>", 
				codVistoria, codImovel, escapeXml(comodo), escapeXml(tpComodo), escapeXml(comentarios), imgEncoded);
		String result = requestService("VistoriaAdicionarFoto", dados, "token", authToken);
		
		return (result != null ? result : null);
	}
	
	protected boolean delFotoVistoria(long codVistoria, String codFoto, String authToken) {
		// The photo id is a string, unlike the numeric inspection id, so it is escaped before it
		// goes into the element.
		String dados = String.format("<FotoVistoria><vistoria>%d</vistoria><foto>%s</foto></FotoVistoria>", codVistoria, escapeXml(codFoto));
		String result = requestService("VistoriaRemoverFoto", dados, "token", authToken);
		
		return (result != null ? result.equalsIgnoreCase("1") : false);
	}
	
	// Escapes XML special characters; null stays null
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// & must be replaced first. Otherwise the entities added by the later replacements would
		// be escaped again, e.g. < would end up as &amp;lt;.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	// URL-encodes a query parameter value; null stays null
	private static String encodeParam(String value) throws UnsupportedEncodingException {
		if (value == null) {
			return null;
		}
		// UTF-8 form encoding turns a space into "+" and reserved characters into %XX sequences,
		// so tokens with '+' or '&' arrive intact.
		return URLEncoder.encode(value, "UTF-8");
	}
	
	private String requestService(final String serviceName, String dados, String paramName, String paramValue) {
	    HttpURLConnection connection = null;
	
	    try {
	    	// The base URL becomes part of the format pattern, so it must not contain '%'. A null
	    	// parameter value becomes the text null in the query.
	    	String uri = String.format(vistoriaServiceUrl+"%s.ashx?%s=%s", serviceName, paramName, encodeParam(paramValue));
	    	
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost(uri);
	        httppost.setHeader( "Content-Type", "application/xml");
	        
	        if (dados != null) {
	            httppost.setEntity(new StringEntity(dados,"UTF-8"));
	        }
	
	        HttpResponse response;
	        response = httpclient.execute(httppost);
	        
	        // Get hold of the response entity
	        HttpEntity entity = response.getEntity();
	
	        // If the response does not enclose an entity, there is no need
	        // to worry about connection release
	
	        if (entity != null && response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
	
	            // Read the whole response body as plain text
	            InputStream instream = entity.getContent();
	            try {
	            	// The reader uses the platform default charset, not UTF-8 explicitly.
	            	BufferedReader r = new BufferedReader(new InputStreamReader(instream));
	            	StringBuilder total = new StringBuilder();
	            	String line;
	            	while ((line = r.readLine()) != null) {
	            	    // readLine removes line breaks, so a body such as "1" followed by a
	            	    // newline comes back as "1", and multi-line bodies are joined with no
	            	    // separator.
	            	    total.append(line);
	            	}
	            	return total.toString();
	            }
	            finally {
	                // Closing the input stream will trigger connection release
	                instream.close();
	            }
	            
	        }
	    } catch (IOException e) {
	        // Only IOException is caught here; any other exception reaches the caller.
	        e.printStackTrace();
	        return null;
	    } finally {
	    	if (connection != null) {
	    		connection.disconnect();
	    	}
	    }
	
	    return null;
	}

}
