/*
 * Serves HTTP endpoints that read and change proxy settings, through one lazily created instance.
 * getSettings returns the stored settings with two internal keys removed. updateSettings parses
 * the PROXY_SETTINGS request parameter, validates and normalizes it, and tests the connection when
 * the proxy is enabled. It then saves the settings and pushes the change to database-sync
 * subscribers on a background thread. Each outcome is written to the response as JSON, and
 * failures are turned into short error codes by the shared error handler.
 */
package com.calvodex.ads.fw.api;

import com.calvodex.ads.fw.dbsync.DBSyncModulesContainer;
import com.calvodex.ads.fw.dbsync.DBSynchronizer;
import com.calvodex.ads.fw.proxy.ProxyHandler;
import com.calvodex.ads.fw.proxy.ProxySettingsAPI;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ADSProxyAPI {
	
	private static ADSProxyAPIErrorHandler errorHandler = new ADSProxyAPIErrorHandler();
	private static Logger logger = Logger.getLogger(ADSProxyAPI.class.getName());
	
	/**
	 * Declared volatile so that the double-checked locking in getInstance hands other threads a
	 * fully constructed object.
	 */
	private static volatile ADSProxyAPI instance = null;

	public static ADSProxyAPI getInstance() {
		if (instance == null) {
			synchronized (ADSProxyAPI.class) {
				if (instance == null) {
					instance = new ADSProxyAPI();
				}
			}
		}
		return instance;
	}
	
	public void getSettings(HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject proxySettings =  ProxySettingsAPI.getSettings();
		// These two keys are removed from the object returned by ProxySettingsAPI before it is
		// sent to the client.
		proxySettings.remove("UNIQUE_ID");
		proxySettings.remove("USE_IN_RESTAPI");
		CommonUtil.setResponseJSON(response, proxySettings.toString());
	}
	
	public void updateSettings(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// parseDetails returns an empty object when the parameter is absent, and validation then
		// rejects it with CE001 because ENABLE_PROXY is missing.
		JSONObject params = parseDetails(request);
		try {
			validateUpdateParams(params);
		} 
		catch (Exception ex) {
			logger.log(Level.INFO, " ", ex);
			// The exception message is the error code itself, for example CE001 from
			// validateUpdateParams.
			CommonUtil.setResponseJSON(response, errorHandler.getErrorResponse(ex.getMessage()).toString());
			return;
		}
		
		// Validation has already limited the value to true or false in any case, so only "true" in
		// any case runs the connection test.
		if(Boolean.valueOf(params.optString("ENABLE_PROXY", "false"))) {
			try {
				ProxyHandler.testConnection(params);
			}
			catch(Exception e) {
				logger.log(Level.INFO, " ", e);
				// An IllegalArgumentException with a null message counts as isAuthRequired and
				// maps to PS001; one with any message maps to CE003; every other failure maps to
				// PS002.
				if(e instanceof IllegalArgumentException) {
					boolean isAuthRequired = e.getMessage() == null;
					CommonUtil.setResponseJSON(response, isAuthRequired ? errorHandler.getErrorResponse("PS001").toString() : errorHandler.getErrorResponse("CE003").toString());
				}
				else {
					CommonUtil.setResponseJSON(response, errorHandler.getErrorResponse("PS002").toString());
				}
				return;
			}
		}
		try {
			ProxyHandler.setProxySettings(params);
			JSONObject result = new JSONObject();
			result.put("STATUS", "SUCCESS");
			// The sync runs on its own thread so the response is not held up; its failures are
			// only logged and do not undo the SUCCESS already sent.
			Thread dbSyncThread = new Thread() {
				public void run() {
					try {
						String moduleName = "ADSProxySettings";
						DBSyncModulesContainer.publishExistingData(moduleName);
						DBSynchronizer.syncWithSubscribers();
					}
					catch (Exception ex) {
						logger.log(Level.INFO, "Unable to perform DBSync ", ex);
					}
				}
			};

			dbSyncThread.start();
			CommonUtil.setResponseJSON(response, result.toString());
			return;
		}
		catch(Exception e) {
			logger.log(Level.INFO, " ", e);
			CommonUtil.setResponseJSON(response, errorHandler.getErrorResponse("PS003").toString());
			return;
		}
	}
	
	/**
	 * Mutates the object in place: ENABLE_PROXY must be "true" or "false" ignoring case, and when
	 * true SERVER_NAME and PORT must be non-empty, else CE001 is thrown; when false both are
	 * blanked so stale values are not saved; missing USER_NAME and PASSWORD default to empty
	 * strings.
	 */
	private static void validateUpdateParams(JSONObject proxySettings)
			throws Exception {

		String enable = proxySettings.optString("ENABLE_PROXY", "");
		// Any other value, such as "yes" or "1", becomes empty and fails the check below.
		enable = (enable.equalsIgnoreCase("true") || enable.equalsIgnoreCase("false")) ? enable : "";
		
		String port = proxySettings.optString("PORT", "");
		String serverName = proxySettings.optString("SERVER_NAME", "");
		if(enable.isEmpty() || (enable.equalsIgnoreCase("true") && (serverName.isEmpty() || port.isEmpty()))) {
			throw new Exception("CE001");
		}
		else if(enable.equalsIgnoreCase("false")) {
			proxySettings.put("SERVER_NAME", "");
			proxySettings.put("PORT", "");
		}
		if(!proxySettings.has("USER_NAME")) {
			proxySettings.put("USER_NAME", "");
		}
		if(!proxySettings.has("PASSWORD")) {
			proxySettings.put("PASSWORD", "");
		}
	}
	
	/**
	 * A malformed PROXY_SETTINGS value throws JSONException, which leaves updateSettings before
	 * its validation try block.
	 */
	private static JSONObject parseDetails(HttpServletRequest request) throws JSONException {
		JSONObject params = new JSONObject();
		if(request.getParameter("PROXY_SETTINGS") != null) {
			params = new JSONObject(request.getParameter("PROXY_SETTINGS"));
		}
		return params;
	}
}
