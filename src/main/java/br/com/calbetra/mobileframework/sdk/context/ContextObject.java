/*
 * Exposes getters for device, application, service and server details, plus a mutable attribute
 * store whose values are set and read back by name.
 */
package br.com.calbetra.mobileframework.sdk.context;

public interface ContextObject {
	
	// Device information
	public String getDeviceID();
	public String getManufacturer();
	public String getModel();
	public String getOSName();
	public String getOSVersion();
	
	// Application information
	public String getAppID();
	public String getAppVersion();

	// Service information
	public String getServiceID();

	// Server information
	public String getBaseUrl();

	// Context attributes
	public void setAttribute(String attName, Object attValue);
	public Object getAttribute(String attName);
}
