/*
 * Carries a service outcome: a status type, one numeric result, an optional list of results, and
 * messages.
 */
package br.com.calbetra.mobileframework.sdk.bean.mfclient;

import java.util.ArrayList;
import java.util.List;

public class MFServiceResultBean {
	
	private MFServiceResultType type;
	
	/**
	 * Primitive, so it defaults to 0 and any Long passed in is unboxed; a null Long passed to a
	 * constructor or setter throws NullPointerException.
	 */
	private long result;
	
	private List<String> messages;	
	
	private List<Long> resultList;

	/**
	 * Only this constructor creates the messages list; the typed constructors leave both messages
	 * and resultList null.
	 */
	public MFServiceResultBean() {
		
		this(MFServiceResultType.OK);
		this.messages = new ArrayList<String>(0);
	}
	
	public MFServiceResultBean(MFServiceResultType type){
		
		this.type = type;
	}
	
	public MFServiceResultBean(MFServiceResultType type, Long result) {
		
		this(type);
		this.result = result;
	}

	public List<String> getMessages() {
		return messages;
	}

	public Long getResult() {
		
		return result;
	}
	
	public List<Long> getResultList(){
		
		return this.resultList;
	}

	public MFServiceResultType getType() {
		
		return type;
	}
	
	public void setMessages(List<String> messages) {
		this.messages = messages;
	}
		
	public void setResult(long result) {
		this.result = result;
	}
	
	public void setResult(Long result) {
		this.result = result;
	}
	
	public void setResultList(List<Long> resultList){
		
		this.resultList = resultList;
	}

	public void setType(MFServiceResultType type) {
		this.type = type;
	}
}
