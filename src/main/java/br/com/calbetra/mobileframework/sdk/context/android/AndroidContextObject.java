package br.com.calbetra.mobileframework.sdk.context.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import br.com.calbetra.mobileframework.sdk.context.ContextObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Every field except the attribute map is set once in the constructor and never changes
 * afterwards.
 */
public class AndroidContextObject implements ContextObject {
	
	private String deviceId;
	private String manufacturer;
	private String model;
	private String osName;
	private String osVersion;
	
	private String appId;
	private String appVersion;
	
	private String serviceId;

	private String baseUrl;
	
	private Map<String, Object> params;
	
	/**
	 * Reads everything eagerly from the given context. A NameNotFoundException only prints a stack
	 * trace and leaves that field null, as a missing meta-data key does.
	 */
	public AndroidContextObject(Context pAppContext) {
		
		params = new HashMap<String, Object>();
		
		// Getting Android device ID
		deviceId = Settings.Secure.getString(
				pAppContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
		
		manufacturer = Build.MANUFACTURER;
		model = Build.MODEL;
		
		osName = "Android";
		osVersion = "Above version 2.1";
		
		// SDK levels 1 to 7 map to release names. Any other level keeps the fallback set above, so
		// level 8 gives "Above version 2.1".
		int version = Build.VERSION.SDK_INT;
		
		switch (version) {
		case 1:
			osVersion = "1.0";
			break;
		case 2:
			osVersion = "1.1";
			break;
		case 3:
			osVersion = "1.5";
			break;
		case 4:
			osVersion = "1.6";
			break;
		case 5:
			osVersion = "2.0";
			break;
		case 6:
			osVersion = "2.0.1";
			break;
		case 7:
			osVersion = "2.1";
			break;
		}
		
		PackageManager pm = pAppContext.getPackageManager();
		
		//Getting application ID
		try {
			// App ID, service ID and base URL come from manifest meta-data keys. toString turns
			// non-string values, such as numbers, into text; a missing key leaves the field null.
			ApplicationInfo ai = pm.getApplicationInfo(
					pAppContext.getPackageName(),
					PackageManager.GET_META_DATA);
			appId = ai.metaData == null ? null : Objects.toString(
					ai.metaData.get("br.com.calbetra.mobileframework.sdk.appID"), null);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		//Getting application version
		try {
			// Flags 0 is enough because only versionName is read.
			PackageInfo packInfo = pm.getPackageInfo(
					pAppContext.getPackageName(),
					0);
			appVersion = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		//Getting service ID
		try {
			ApplicationInfo ai = pm.getApplicationInfo(
					pAppContext.getPackageName(),
					PackageManager.GET_META_DATA);
			serviceId = ai.metaData == null ? null : Objects.toString(
					ai.metaData.get("br.com.calbetra.mobileframework.sdk.serviceID"), null);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		//Getting server information
		try {
			ApplicationInfo ai = pm.getApplicationInfo(
					pAppContext.getPackageName(),
					PackageManager.GET_META_DATA);
			baseUrl = ai.metaData == null ? null : Objects.toString(
					ai.metaData.get("br.com.calbetra.mobileframework.sdk.baseUrl"), null);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
	}

	/* (non-Javadoc)
	 * @see br.com.calbetra.mobileframework.sdk.context.ContextObject#getDeviceID()
	 */
	@Override
	public String getDeviceID() {
		return deviceId;
	}

	/* (non-Javadoc)
	 * @see br.com.calbetra.mobileframework.sdk.context.ContextObject#getManufacturer()
	 */
	@Override
	public String getManufacturer() {
		return manufacturer;
	}

	/* (non-Javadoc)
	 * @see br.com.calbetra.mobileframework.sdk.context.ContextObject#getModel()
	 */
	@Override
	public String getModel() {
		return model;
	}

	/* (non-Javadoc)
	 * @see br.com.calbetra.mobileframework.sdk.context.ContextObject#getOSName()
	 */
	@Override
	public String getOSName() {
		return osName;
	}

	/* (non-Javadoc)
	 * @see br.com.calbetra.mobileframework.sdk.context.ContextObject#getOSVersion()
	 */
	@Override
	public String getOSVersion() {
		return osVersion;
	}
	
	/* (non-Javadoc)
	 * @see br.com.calbetra.mobileframework.sdk.context.ContextObject#getAppID()
	 */
	@Override
	public String getAppID() {
		return appId;
	}
	
	/* (non-Javadoc)
	 * @see br.com.calbetra.mobileframework.sdk.context.ContextObject#getAppVersion()
	 */
	@Override
	public String getAppVersion() {
		return appVersion;
	}

	/* (non-Javadoc)
	 * @see br.com.calbetra.mobileframework.sdk.context.ContextObject#getServiceID()
	 */
	@Override
	public String getServiceID() {
		return serviceId;
	}
	
	/* (non-Javadoc)
	 * @see br.com.calbetra.mobileframework.sdk.context.ContextObject#getBaseUrl()
	 */
	@Override
	public String getBaseUrl() {
		return baseUrl;
	}

	@Override
	public void setAttribute(String attName, Object attValue) {
		// Backed by a HashMap, so null names and values are accepted and a repeated name replaces
		// the earlier value.
		this.params.put(attName, attValue);
	}

	@Override
	public Object getAttribute(String attName) {
		// Returns null both for an unknown name and for a name stored with a null value.
		return this.params.get(attName);
	}

}
