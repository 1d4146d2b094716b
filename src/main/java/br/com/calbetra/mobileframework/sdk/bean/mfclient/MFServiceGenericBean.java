/*
 * Wraps a payload bean of type B together with an entity kind, an action, an entity id string and
 * a key value of type V, describing one service operation. It is a plain holder: the no-argument
 * constructor leaves every field null, and the setters can fill them in any order.
 */
package br.com.calbetra.mobileframework.sdk.bean.mfclient;

public class MFServiceGenericBean<B, V> {
	
	private MFEntityType type;
	
	private MFServiceActionType action;
	
	private String entiyId;
	
	private V valueId;
	
	private B bean;

	public MFServiceGenericBean(){}
	
	public MFServiceGenericBean(MFEntityType type, MFServiceActionType action, String entiyId,
			V valueId, B bean){
		
		this.type = type;
		this.action = action;
		this.entiyId = entiyId;
		this.valueId = valueId;
		this.bean = bean;
	}
	
	public MFServiceActionType getAction() {
		return action;
	}

	public B getBean() {
		return bean;
	}

	public String getEntiyId() {
		return entiyId;
	}
	
	public MFEntityType getType() {
		return type;
	}

	public V getValueId() {
		return valueId;
	}

	public void setAction(MFServiceActionType action) {
		this.action = action;
	}

	public void setBean(B bean) {
		this.bean = bean;
	}

	public void setEntiyId(String entiyId) {
		this.entiyId = entiyId;
	}

	public void setType(MFEntityType type) {
		this.type = type;
	}

	public void setValueId(V valueId) {
		this.valueId = valueId;
	}
}
