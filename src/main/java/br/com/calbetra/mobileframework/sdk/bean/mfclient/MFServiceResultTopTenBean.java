/*
 * Carries the outcome of a top-ten select: a status type, messages, and an insertion-ordered map
 * from feature names to integer values.
 */
package br.com.calbetra.mobileframework.sdk.bean.mfclient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 
 * This class manages data from topten actions
 * 
 * */
public class MFServiceResultTopTenBean {
	
	private MFServiceResultType type;
	
	// expects <Feature, value> from topten select
	private LinkedHashMap<String, Integer> result;
	
	private List<String> messages;	

	/**
	 * Only this constructor creates an empty message list; the typed constructors leave messages
	 * null, and no setter can supply one later.
	 */
	public MFServiceResultTopTenBean() {
		
		this(MFServiceResultType.OK);
		
		this.messages = new ArrayList<String>(0);
	}
	
	public MFServiceResultTopTenBean(MFServiceResultType type){
		
		this.type = type;
	}
	
	/**
	 * The map is stored as given, so its insertion order is the order getResult returns.
	 */
	public MFServiceResultTopTenBean(MFServiceResultType type, LinkedHashMap<String, Integer> result) {
		
		this(type);
		
		this.result = result;
	}

	public List<String> getMessages() {
		return messages;
	}
	
	public LinkedHashMap<String, Integer> getResult() {
		
		return result;
	}

	public MFServiceResultType getType() {
		
		return type;
	}
	
	public void setResult(LinkedHashMap<String, Integer> result) {
		
		this.result = result;
	}

	public void setType(MFServiceResultType type) {
		this.type = type;
	}
}
