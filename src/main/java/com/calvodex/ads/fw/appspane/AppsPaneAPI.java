/*
 * Builds the request attributes that the apps pane view renders, and serves small text endpoints
 * for the security token and pane order. unspecified gets the top and bottom pane product lists
 * from the configured provider and rewrites the current product's URL to point at this server. It
 * also reads silent-load options from service properties and, when promotional products exist,
 * adds categorized jump-to data. It returns the forward name, or null on a reload when single
 * console is off. The other methods write a text result directly and return null so no view is
 * forwarded.
 */
package com.calvodex.ads.fw.appspane;

import com.calvodex.ads.fw.common.util.ObjectFactory;
import com.calvodex.ads.fw.onpremise.util.ProxyUtil;
import com.calvodex.ads.fw.util.ADSObjectBuilder;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.ads.fw.util.JSONUtil;
import com.calvodex.ads.fw.util.jumpto.JumpToHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppsPaneAPI {
	
	private static Logger out = Logger.getLogger("ADSLogger");
	
	private static volatile AppsPaneAPI instance = null;

	public static AppsPaneAPI getInstance() {
		if (instance == null) {
			synchronized (AppsPaneAPI.class) {
				if (instance == null) {
					instance = new AppsPaneAPI();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Any exception is printed and the forward chosen so far is still returned, so the attributes
	 * may be only partly set.
	 */
	public String unspecified(HttpServletRequest request, HttpServletResponse response) {
		String forward = "homePage";
		String redirect = null;
		try {
			HttpSession session = request.getSession();
			/*
			 * On reload, the apps pane is forwarded only when single console is enabled.
			 */
			Boolean isSingleConsoleEnabled = AppsPaneHandler.isSingleConsoleEnabled();
			
			redirect = (String) request.getAttribute("redirect_url");
			
			String completeURL = (String) session.getAttribute("completeURL");
			String redirectURL = (String) session.getAttribute("redirectURL");
			String homeURL = (String) session.getAttribute("homeURL");
			// homeURL must be present in the session; a null value throws here and skips all later
			// attribute setup.
			homeURL = homeURL.startsWith("/") ? homeURL.substring(1) : homeURL;
		    
			AppsPaneProvider appsPaneImpl = ADSObjectBuilder.getInstance().getAppsPaneProvider();
			
			JSONArray topPaneProducts = appsPaneImpl.getTopPaneProducts(request);
			JSONArray bottomPaneProducts = appsPaneImpl.getBottomPaneProducts(request);
			// On reload the product URL loop is skipped, but the later attributes are still set
			// even when forward is null.
			if ((request.getParameter("RELOAD") != null) && request.getParameter("RELOAD").equals("true")) 
			{
				if (isSingleConsoleEnabled) 
				{
					request.setAttribute("AppsPaneReload", "true");
					forward = "appsPane";
				}
				else
				{
					forward = null;
				}
			} 
			else 
			{
				for(int i=0; i<topPaneProducts.length(); i++)
				{
					JSONObject settings = topPaneProducts.getJSONObject(i); 
					String productName = settings.optString("PRODUCT_NAME", null);
					String urlString   = settings.optString("URL", null);
					// Every entry must carry PRODUCT_NAME, since a missing one leaves productName
					// null and throws here.
					if(productName.equals(CommonUtil.getProductName()))
					{
						urlString = ProxyUtil.getRequestURL(request).toString();
						if(request.getContextPath()!=null)
						{
							String noContextURI = request.getRequestURI().replaceFirst(request.getContextPath(), "");
							urlString = urlString.replace(noContextURI, "");
						}
						else
						{
							urlString = urlString.replace(request.getRequestURI(), "");
						}
						urlString = urlString + redirect;
						settings.put("URL", urlString);
						settings.put("IS_INTEGRATED", true);
						
						// Session values take priority: the rebuilt URL is only a fallback for
						// completeURL, and completeURL is in turn the fallback for an empty
						// redirectURL.
						if(completeURL == null)
						{
							completeURL = urlString;
						}
						if(redirectURL == null || redirectURL.isEmpty())
						{
							redirectURL = completeURL;
						}
						
						request.setAttribute("DEFAULT_PRODUCT_URL",completeURL);
						request.setAttribute("DEFAULT_REDIRECT_URL",redirectURL);
						request.setAttribute("HOME_URL",homeURL);
					}
					// This is checked for every entry, so the last entry that has PARENT_APP_URL
					// sets the attribute.
					if(settings.has("PARENT_APP_URL")) 
					{
						request.setAttribute("PARENT_APP_URL",settings.getString("PARENT_APP_URL"));
					}
				}
			}
			request.setAttribute("DEFAULT_PRODUCT_NAME", CommonUtil.getProductName());
			
			String parentAppName = AppsPaneHandler.getParentApp();
			request.setAttribute("PARENT_APP", parentAppName);
			request.setAttribute("PARENT_TAG_NAME", CommonUtil.getProductTagName(CommonUtil.getProductId(parentAppName)));
			
			JSONObject silentLoadParams = new JSONObject();
        	Properties serviceProperties = ObjectFactory.getServiceProperties();
        	String loadChildFrames = serviceProperties.getProperty("ads.appspane.silent_load_apps", null);
        	// SILENT_LOAD_APPS defaults to "false", and the priority list is passed on only when
        	// silent loading is configured.
        	if(loadChildFrames == null) {
        		silentLoadParams.put("SILENT_LOAD_APPS", "false");	
        	}
        	else {
        		String priorityLoadApps = serviceProperties.getProperty("ads.appspane.priority_load_child_products", null);
        		if(priorityLoadApps != null) {
        			silentLoadParams.put("PRIORITY_LOAD_APPS", priorityLoadApps);	
        		}
        		silentLoadParams.put("SILENT_LOAD_APPS", loadChildFrames);
        	}
        	
        	String hardwareConcurrency = serviceProperties.getProperty("ads.appspane.hardwareconcurrency_limit", null);
        	if(hardwareConcurrency == null) {
        		// When the property is unset the limit is sent as "0".
        		silentLoadParams.put("HARDWARECONCURRENCY_LIMIT", "0");	
        	}
        	else {
        		silentLoadParams.put("HARDWARECONCURRENCY_LIMIT", hardwareConcurrency);
        	}
        	
        	// The IE flag defaults to "true" when the property is unset.
        	silentLoadParams.put("loadInIE", serviceProperties.getProperty("ads.appspane.silent_load_ie", "true"));
        	
        	request.setAttribute("silentLoadParams", silentLoadParams);
			request.setAttribute("TOP_PANE_PRODUCTS", topPaneProducts);
			request.setAttribute("BOTTOM_PANE_PRODUCTS", bottomPaneProducts);
			/*
			 * Copy the bottom pane products into the jump-to bottom pane list.
			 * If there are no bottom pane products, fill it with the promotions.
			 */
			JSONArray jumpToBottomPaneProducts = new JSONArray();
			JSONUtil.concatJSONArray(jumpToBottomPaneProducts, bottomPaneProducts);
			if(JumpToHandler.getJumpToBottomPanePromotions().length() > 0 && JSONUtil.isNullOrEmpty(bottomPaneProducts)) {
				JumpToHandler.setJumpToBottomPanePromotions(jumpToBottomPaneProducts);
			}
			/*
			 * The reorder option is enabled only when an apps pane priority is set.
			 */
			request.setAttribute("IS_APPSPANE_REORDER_ENABLED", !AppsPaneProvider.getAppsPanePriority().isEmpty());
			
			boolean isAppspaneJumpToEnabled = JumpToHandler.getPromotionalProducts().length() > 0;
			request.setAttribute("IS_APPSPANE_JUMPTO_ENABLED", isAppspaneJumpToEnabled);
			
			if(isAppspaneJumpToEnabled) {
				// The jump-to products are sorted and split into custom and primary groups; custom
				// products are shown only when this is the parent product, and an empty array
				// otherwise.
				JSONArray integProducts = JSONUtil.sortJSONArray(JumpToHandler.getProductSettingsWPC(request));
				JSONObject integProductsObject = JumpToHandler.categorizeJumpToProducts(integProducts);
				
				JSONArray customProducts = integProductsObject.getJSONArray("CUSTOM_PRODUCTS");
				JSONObject primaryProducts = integProductsObject.getJSONObject("PRIMARY_PRODUCTS");
				
				JSONObject integratedProducts = JumpToHandler.setJumpToCategory(primaryProducts, request);
				integratedProducts.put("CUSTOM_PRODUCTS", CommonUtil.isParentProduct()? customProducts : new JSONArray());
				integratedProducts.put("JUMPTO_BOTTOM_PANE_PRODUCTS", jumpToBottomPaneProducts);
				
				request.setAttribute("JUMPTO_PRODUCTS", integratedProducts);
			}
			
			// The view always gets a LOGO_PATH attribute, an empty string when the servlet context
			// has none.
			String logoPath = (String) session.getServletContext().getAttribute("logoPath");
			if (logoPath != null) 
			{
				request.setAttribute("LOGO_PATH", logoPath);
			} 
			else 
			{
				request.setAttribute("LOGO_PATH", "");
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return forward;
	}

	public String getSecurityToken(HttpServletRequest request, HttpServletResponse response) {
		String securityToken = null;
		try {
			// The one-argument URLEncoder.encode uses the platform default charset, and a null
			// token is written to the response as it is.
			securityToken = AppsPaneHandler.getSecurityToken(request);
			if(securityToken != null) {
				securityToken = URLEncoder.encode(securityToken);
			}
		}
		catch(Exception e) {
			out.log(Level.INFO,"",e);
		}
		CommonUtil.setResponseText(response, securityToken);
		return null;
	}
	
	public String securityTokenValidator(HttpServletRequest request, HttpServletResponse response) {
		String status = "failed";
		try {
			// The status stays "failed" if reading or validating the token throws.
			String securityToken = request.getParameter("ADS_SECURITY_TOKEN");
			status = AppsPaneHandler.validateSecurityToken(securityToken);
		}
		catch(Exception e) {
			out.log(Level.INFO,"",e);
		}
		CommonUtil.setResponseText(response, status);
		return null;
	}
	
	public String updateAppsPanePriority(HttpServletRequest request, HttpServletResponse response) {
		try {
			String products = request.getParameter("PRODUCTS");
			// PRODUCTS is a comma-separated product order; a missing parameter throws, which is
			// logged at FINE level and leaves the response empty.
			ArrayList<String> productList = new ArrayList<String>(Arrays.asList(products.split(",")));
			AppsPaneProvider appsPaneImpl = ADSObjectBuilder.getInstance().getAppsPaneProvider();
			String status = appsPaneImpl.updateAppsPanePriority(productList);
			CommonUtil.setResponseText(response, status);
		}
		catch (Exception e) {
			out.log(Level.FINE, " ", e.getMessage());
		}
		return null;
	}
}
