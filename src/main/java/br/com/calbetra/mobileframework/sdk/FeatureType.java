/*
 * Lists service features, each carrying the id that RestService places in the request URL path.
 */
package br.com.calbetra.mobileframework.sdk;

public enum FeatureType {
	
	CRUD("crud"),
	FAVORITE("favorite"),
	COMMENT("comment"),
	RATING("rating");
	
	private String featureID;
	
	private FeatureType(String featureID){
		this.featureID = featureID;
	}
	
	public String getFeatureID(){
		return this.featureID;
	}
}
