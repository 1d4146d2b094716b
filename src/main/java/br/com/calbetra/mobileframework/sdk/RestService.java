/*
 * Fetches rows from a REST select endpoint. A select call builds a GET URL from the context and,
 * optionally, a query request. It downloads the body as text and pull-parses the XML, so each
 * element that has attributes becomes one attribute map in the shared static collection. It then
 * hands that list to the post processor. The steps must run in this order because the parser
 * clears and refills the same static list that the post processor reads. Failures while fetching,
 * parsing or post-processing are printed and reported as a false return instead of being thrown.
 */
package br.com.calbetra.mobileframework.sdk;

import br.com.calbetra.mobileframework.sdk.context.ContextObject;
import br.com.calbetra.mobileframework.sdk.parser.PostProcessor;
import br.com.calbetra.mobileframework.sdk.query.QueryRequestDef;
import br.com.calbetra.mobileframework.sdk.query.filter.Filter;
import br.com.calbetra.mobileframework.sdk.query.order.OrderByOperatorType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RestService {

	private static RestService instance;
	/**
	 * Shared by every call and caller: parserProcessResult empties and refills this same list, so
	 * a list a PostProcessor keeps a reference to changes on the next select.
	 */
	public static ArrayList<Map<String, String>> collection = new ArrayList<Map<String,String>>();
	
	/**
	 * Creates the single instance lazily on the first call.
	 */
	public static RestService getInstance(){
		
		if(instance == null){
			instance = new RestService();
		}
		
		return instance;
	}
	
	/**
	 * Uses the request-specific URL, so entity, fields, filter and order come from the request,
	 * and the service id comes from the request rather than the context. Returns true only if
	 * fetch, parse and pp.parser all finish without throwing; URL building runs before the try, so
	 * its exceptions propagate.
	 */
	public boolean select(ContextObject context, QueryRequestDef request, PostProcessor<?> pp) {
		
		boolean success = false;
		
		String url = this.generateUrl(request, context);
		
		try {
			
			String xml = this.processeService(url);
			
			this.parserProcessResult(xml);
			
			pp.parser(RestService.collection);
			
			success = true;
			
		} catch (Throwable e) {
			 
			e.printStackTrace();
			success = false;
		}
		
		return success;
	}
	
	/**
	 * Same flow as the request overload, but with the bare URL: the context's service id and no
	 * query parameters beyond application and device.
	 */
	public boolean select(ContextObject context, PostProcessor<?> pp) {
		
		boolean success = false;
		
		String url = this.generateUrl(context);
		
		try {
			
			String xml = this.processeService(url);
			
			this.parserProcessResult(xml);
			
			pp.parser(RestService.collection);
			
			success = true;
			
		} catch (Throwable e) {
			 
			e.printStackTrace();
			success = false;
		}
		
		return success;
	}
	
	protected String generateUrl(ContextObject context) {
		
		StringBuilder sb = new StringBuilder(1);
		
		sb.append(context.getBaseUrl()).append("/");
		sb.append(context.getServiceID()).append("/");
		sb.append(FeatureType.CRUD.getFeatureID()).append("/");
		sb.append(ActionType.SELECT.getActionID());
			
		sb.append("?");
		
		String mobileId = context.getDeviceID().toString() + "|" 
		+ context.getOSName().toString() + "|" 
		+ context.getOSVersion().toString() + "|" 
		+ context.getManufacturer().toString() + "|" 
		+ context.getModel().toString(); 
		
		sb.append("applicationId=").append(context.getAppID()).append("&");
		sb.append("deviceId=").append(mobileId);
		
		return sb.toString();
	}

	protected String generateUrl(QueryRequestDef request, ContextObject context) {
		
		String entityId = request.getEntityId();
		String serviceId = request.getServiceId();
		List<String> returnFields = request.getReturnFields();
		Filter filter = request.getFilter();
		Map<String, OrderByOperatorType> orderby = request.getOrderBy();
		
		StringBuilder sb = new StringBuilder(1);
		
		sb.append(context.getBaseUrl()).append("/");
		sb.append(serviceId).append("/");
		sb.append(FeatureType.CRUD.getFeatureID()).append("/");
		sb.append(ActionType.SELECT.getActionID());
		
		// A non-empty entity id becomes an extra path segment after select, before the query
		// string.
		if(entityId != null && !entityId.equals("")){
			
			sb.append("/").append(entityId);
		}
			
		sb.append("?");
		
		String mobileId = context.getDeviceID().toString() + "|" 
		+ context.getOSName().toString() + "|" 
		+ context.getOSVersion().toString() + "|" 
		+ context.getManufacturer().toString() + "|" 
		+ context.getModel().toString(); 
		
		sb.append("applicationId=").append(context.getAppID()).append("&");
		sb.append("deviceId=").append(mobileId);
		
		
		
		// Non-null field names are joined with '|'; for example, [id, null, name] gives
		// &fields=id|name. If every entry is null, the parameter stays empty, and the trailing-bar
		// check sees '=' and removes nothing.
		if(returnFields != null && !returnFields.isEmpty()){
			
			sb.append("&fields=");
			
			for(String str : returnFields){
				
				if(str != null){
					sb.append(str+"|");
				}
			}
			
			if(sb.charAt(sb.length()-1) == '|'){
				sb.deleteCharAt(sb.length()-1);
			}
		}
		
		// The filter text is wrapped in braces and added only when generateFilter returns a
		// non-empty string; a null return would throw here.
		if(filter != null){
			
			String filterString = filter.generateFilter();
			
			if(!filterString.equals("")){
				sb.append("&filter={"+ filterString +"}");
			}
		}
		
		// Each usable entry adds its key immediately followed by its operator text, with entries
		// separated by '|' in the map's iteration order and wrapped in braces. If every entry is
		// skipped, &order={} is still written.
		if(orderby != null && !orderby.isEmpty()){
			
			sb.append("&order={");
			
			for(Map.Entry<String, OrderByOperatorType> entries : orderby.entrySet()){
				
				if(entries.getKey() != null && !entries.getKey().equals("") 
						&& entries.getValue() != null && !entries.getValue().equals("")){
					
					sb.append(entries.getKey()).append(entries.getValue().getOperator()+"|");	
				}
			}
			
			if(sb.charAt(sb.length()-1) == '|'){
				sb.deleteCharAt(sb.length()-1);
			}
			sb.append("}");
		}
		
		return sb.toString();
	}
	
	protected String processeService(String url) throws Throwable{
		
		BufferedReader in = null;
		
		try{
		
			URL parsedUrl = new URL(url);
			// Rebuilding through the five-argument URI constructor percent-encodes characters that
			// are illegal in each component, such as the '|', '{' and '}' that generateUrl puts in
			// the query, which the single-string URI parser would reject.
			URI uri = new URI(parsedUrl.getProtocol(), parsedUrl.getAuthority(), parsedUrl.getPath(), parsedUrl.getQuery(), parsedUrl.getRef());
			
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet();
		    request.setURI(uri);
		    
		    HttpResponse response = client.execute(request);
		    in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		    
		    StringBuilder sb = new StringBuilder();  
		    String line;  
		    String NL = System.getProperty("line.separator");  
		    
		    // Each line gets the platform line separator appended, so the returned text ends with
		    // one even if the body did not.
		    while((line = in.readLine()) != null) {  
		        sb.append(line + NL);  
		    }  
		    
		    in.close();  
		    
		    return sb.toString();
		}
		
	    finally{
	        
	        // Also closes the reader when reading throws; on success it was already closed above,
	        // and closing a BufferedReader again has no effect.
	        if (in != null){
	        	in.close();
	        }
	    }
	}
	
	/**
	 * Produces one map per element that carries attributes, in document order; for example, <row
	 * id="1" name="a"/> yields {id=1, name=a}. Text content and attribute-less elements, such as a
	 * wrapping root, add nothing.
	 */
	protected void parserProcessResult(String serviceResponse) throws Throwable {    
        
        //Cleans Arraylist from last collection
		RestService.collection.clear();
		
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // With namespace processing on, attribute names come back without their prefix.
        factory.setNamespaceAware(true);

        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(serviceResponse));
        int eventType = xpp.getEventType();
        
        while (eventType != XmlPullParser.END_DOCUMENT) {
        	
            if (eventType == XmlPullParser.START_TAG) {
            	
                HashMap<String, String> map = new HashMap<String, String>();                   
                
                for ( int i = 0; i < xpp.getAttributeCount(); i++){
                	
                	map.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
					
                }
                if (!map.isEmpty()){
                	
                	RestService.collection.add(map);
                }
            }
            
            eventType = xpp.next();
        }    
        
    } //end of parserProcessResult method 
	
}
