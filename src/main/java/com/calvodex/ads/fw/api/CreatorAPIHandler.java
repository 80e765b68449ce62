/*
 * Static wrappers build a new CreatorV2API for the given module on each call and add, list or
 * update records. Each wrapper catches every exception and logs only its message. addData and
 * getAllData report failure as null, and updateData reports nothing.
 */
package com.calvodex.ads.fw.api;

import java.net.HttpURLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreatorAPIHandler {
	private static Logger out = Logger.getLogger("ADSLogger");
	
	public static JSONObject addData( String  moduleName,String formName, JSONObject dataJson) {
		try {
			CreatorV2API creatorV2API = new CreatorV2API(moduleName);
			return creatorV2API.addRecord(formName, dataJson);
		}
		catch(Exception e) {
			out.log(Level.INFO,"Exception in CreatorAPIHandler.addData():"+e.getMessage());
		}
		return null;
	}

	/**
	 * Returns the "data" array only when RESPONSE_CODE is 200, RESPONSE_STR is present and parses
	 * as JSON, and that JSON has a "data" key; every other case falls through to null.
	 */
	public static JSONArray getAllData(String moduleName, String viewName, String criteria) {
		try
		{
			CreatorV2API creatorV2API = new CreatorV2API(moduleName);
			JSONObject result = creatorV2API.viewRecords(viewName, criteria);
			JSONObject responseJSON = null;
			// The default of 0 makes a missing code never equal 200.
			if(result.optInt(CreatorAPIConstants.RESPONSE_CODE,0) == HttpURLConnection.HTTP_OK)
			{
				if(result.optString(CreatorAPIConstants.RESPONSE_STR,null) != null)
				{
					responseJSON = new JSONObject(result.optString(CreatorAPIConstants.RESPONSE_STR,null));
					if(responseJSON.has("data"))
					{
						return responseJSON.getJSONArray("data");
					}
				}
			}
		}
		catch(Exception e) 
		{
			out.log(Level.INFO,"Exception in CreatorAPIHandler.getAllData():"+e.getMessage());
		}
		return null;
	}

	/**
	 * Errors are swallowed, so the caller cannot tell whether the update happened.
	 */
	public static void updateData(String moduleName,String viewName, JSONObject dataJson,String criteria)
	{
		try {
			CreatorV2API creatorV2API = new CreatorV2API(moduleName);
			creatorV2API.updateRecord(viewName, dataJson, criteria);
		}
		catch(Exception e) 
		{
			out.log(Level.INFO,"Exception in CreatorAPIHandler.updateData():"+e.getMessage());
		}
		return;
	}
}
