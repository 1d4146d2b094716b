package br.com.calbetra.sjmobile.mfclient;

import android.content.Context;

import br.com.calbetra.mobileframework.sdk.context.ContextObject;
import br.com.calbetra.mobileframework.sdk.parser.PostProcessor;
import br.com.calbetra.mobileframework.sdk.query.QueryRequestDef;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Classe com interface de busca em arquivos XML locais (assets)
 */
public class LocalDataService {

	private Context ctx;
	/**
	 * Shared by every instance and refilled on each load, so a later selectAll or select replaces
	 * earlier results, also for a post-processor that kept this list.
	 */
	public static ArrayList<Map<String, String>> collection;
	static {
		collection = new ArrayList<Map<String, String>>();
	}

	/**
	 * LocalDataService construtor
	 * @param ctx
	 */
	public LocalDataService(Context ctx) {
		this.ctx = ctx;
	}
	
	/**
	 * Faz a seleção de todos dados de determinada entidade
	 * @param entity
	 * @param pp
	 * @param oCtx
	 */
	public boolean selectAll(String entity, PostProcessor<?> pp, ContextObject oCtx) {

		try {
			// Reads the asset "xml/<entity>.xml" whole with the platform default charset; every
			// line break becomes "\n".
			InputStream is = ctx.getAssets().open("xml/" + entity + ".xml");
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String text;
			while ((text = reader.readLine()) != null) {
				sb.append(text + "\n");
			}
			text = sb.toString();
			is.close();
			parserProcessResult(text);
			// The shared list itself is passed, not a copy.
			pp.parser(collection);
			
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// Any failure, such as a missing asset or malformed XML, prints the stack trace and
		// returns false; the list may then be empty or partly filled.
		return false;
	}
	
	/**
	 * Faz a seleção de determinada entidade a partir de uma requisição de consulta
	 * @param oCtx
	 * @param request
	 * @param pp
	 */
	public boolean select(ContextObject oCtx, QueryRequestDef request,
			PostProcessor<?> pp) {
		try {
			InputStream is = ctx.getAssets().open("xml/" + request.getEntityId() + ".xml");
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String text;
			while ((text = reader.readLine()) != null) {
				sb.append(text + "\n");
			}
			text = sb.toString();
			
			is.close();
						
			parserProcessResult(text);			
			pp.parser(collection);
			
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Instancia o parser para transformar o conteúdo XML em uma estrutura de dados
	 * @param serviceResponse
	 */
	private void parserProcessResult(String serviceResponse) throws Throwable {
		
		// Cleared first so maps from an earlier file never mix with this one.
		collection.clear();		
	
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		// With namespaces on, prefixed attributes are keyed by their local name.
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		
		xpp.setInput(new StringReader(serviceResponse));
		int eventType = xpp.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			// Each start tag with at least one attribute becomes one map in document order;
			// nesting is flattened and tags without attributes are skipped.
			if (eventType == XmlPullParser.START_TAG) {
				Map<String, String> map = new HashMap<String, String>();
									
				for (int i = 0; i < xpp.getAttributeCount(); i++) {
					map.put(xpp.getAttributeName(i),
							xpp.getAttributeValue(i));
				}
				if (!map.isEmpty())
					collection.add(map);
			}
			eventType = xpp.next();
		}
	}

}
