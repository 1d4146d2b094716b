/*
 * Lists the service actions, each carrying the lowercase id that RestService places in the URL
 * path.
 */
package br.com.calbetra.mobileframework.sdk;

public enum ActionType {
	SELECT("select"),
	SELECT_TOP_N("selecttopn"),
	INSERT("insert"),
	UPDATE("update"),
	DELETE("delete"),
	REPLY("reply");

	private String actionID;

	private ActionType(String actionID) {

		this.actionID = actionID;
	}
	
	public String getActionID(){
		
		return this.actionID;
	}
}
