/*
 * Holds shared keys, HTTP method names and endpoint templates used when calling a remote form and
 * report API.
 */
package com.calvodex.ads.fw.api;

public class CreatorAPIConstants {
	
	public static final String POST = "POST";
	public static final String PATCH = "PATCH";
	public static final String DELETE = "DELETE";
	public static final String GET = "GET";
	/**
	 * Keys of the result object that CreatorAPIHandler.getAllData reads for the status code and
	 * the body text.
	 */
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_STR = "RESPONSE_STR";
	
	/**
	 * Both templates take three positional placeholders, {0} to {2}, and end with an empty
	 * privatelink= query value that callers must complete.
	 */
	public static final String CREATOR_FORM_URL = "https://creator.zoho.com/publishapi/v2/{0}/{1}/form/{2}?privatelink=";
	public static final String CREATOR_REPORT_URL = "https://creator.zoho.com/publishapi/v2/{0}/{1}/report/{2}?privatelink=";
	public static final int CLIENT_TIMEOUT = 20000;
	
	public static final String ENABLED_FOR = "ENABLED_FOR";
	public static final String INCLUDED_COUNTRIES = "INCLUDED_COUNTRIES";
	public static final String EXCLUDED_COUNTRIES = "EXCLUDED_COUNTRIES";
	public static final String CUSTOMERS_VIEW_COUNT = "CUSTOMERS_VIEW_COUNT";
	public static final String LEADS_VIEW_COUNT = "LEADS_VIEW_COUNT";
	public static final String CUSTOMER_NOTIFY_LIMIT = "CUSTOMER_NOTIFY_LIMIT";
	public static final String LEAD_NOTIFY_LIMIT = "LEAD_NOTIFY_LIMIT";
	

}
