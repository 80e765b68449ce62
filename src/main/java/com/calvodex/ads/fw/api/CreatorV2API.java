/*
 * Calls a module's Creator forms and reports over HTTP and returns the raw status and body without
 * judging them. The constructor loads the module's details row once. Each call builds its URL from
 * that row through getURL, then goes through execute, which sets timeouts, attaches any JSON body
 * and reads the response on the shared pooled client.
 */
package com.calvodex.ads.fw.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.util.HttpClientUtil;
import com.calvodex.ads.fw.common.util.ObjectFactory;
import com.calvodex.ads.fw.util.CommonUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Records of a Creator application, reached through the module's ADSCreatorDetails; the setting
 * ads.creator.url replaces the host of the Creator URLs.
 */
public class CreatorV2API {

    private static Logger out = Logger.getLogger("ADSLogger");
    /**
     * Empty when the module has no row or the lookup failed; optString then yields empty strings,
     * so every URL part built from it is blank.
     */
    private final JSONObject creatorDetails;

    public CreatorV2API(String moduleName) {
        creatorDetails = getCreatorDetails(moduleName);
    }

    /**
     * The module's ADSCreatorDetails row, column names as keys; empty when there is none.
     */
    public static JSONObject getCreatorDetails(String moduleName) {
        JSONObject details = new JSONObject();
        try {
            // Only the first matching row is used; any error is logged at INFO and swallowed,
            // leaving the details empty.
            Row row = CommonUtil.getPersistence().get("ADSCreatorDetails",
                    new Criteria(Column.getColumn("ADSCreatorDetails", "MODULE_NAME"), moduleName, 0)).getFirstRow("ADSCreatorDetails");
            if (row != null) {
                row.getColumns().forEach(column -> details.put(column, row.get(column)));
            }
        } catch (Exception e) {
            out.log(Level.INFO, "Error in getCreatorDetails", e);
        }
        return details;
    }

    private String getURL(String template, String name, String privateLinkColumn) {
        // The template gets the owner as {0}, the app link name as {1} and the form or report name
        // as {2}; the private link column's value is appended verbatim after the formatted text.
        String url = MessageFormat.format(template, creatorDetails.optString("OWNER_NAME"), creatorDetails.optString("APP_LINK_NAME"), name)
                + creatorDetails.optString(privateLinkColumn);
        String host = ObjectFactory.getServiceProperty("ads.creator.url", null);
        // The setting is re-read from the properties file on each call. When set, it replaces the
        // https scheme and authority, up to the first following slash; an http URL is left
        // unchanged.
        return host == null ? url : url.replaceFirst("^https://[^/]+", host);
    }

    public JSONObject addRecord(String formName, JSONObject data) throws Exception {
        HttpPost post = new HttpPost(getURL(CreatorAPIConstants.CREATOR_FORM_URL, formName, "FORM_PRIVATE_LINK"));
        return execute(post, new JSONObject().put("data", data));
    }

    public JSONObject viewRecords(String reportName, String criteria) throws Exception {
        String url = getURL(CreatorAPIConstants.CREATOR_REPORT_URL, reportName, "REPORT_PRIVATE_LINK");
        // The criteria is URL-encoded as UTF-8 and appended after the private link with &; null
        // fetches the report unfiltered.
        return execute(new HttpGet(criteria == null ? url : url + "&criteria=" + URLEncoder.encode(criteria, StandardCharsets.UTF_8)), null);
    }

    public JSONObject updateRecord(String reportName, JSONObject data, String criteria) throws Exception {
        HttpPatch patch = new HttpPatch(getURL(CreatorAPIConstants.CREATOR_REPORT_URL, reportName, "REPORT_PRIVATE_LINK"));
        // Here the criteria travels in the JSON body, not the URL; JSONObject.put drops a null
        // criteria, leaving only data.
        return execute(patch, new JSONObject().put("criteria", criteria).put("data", data));
    }

    /**
     * {RESPONSE_CODE: the HTTP status, RESPONSE_STR: the body}.
     */
    private JSONObject execute(HttpRequestBase request, JSONObject body) throws Exception {
        int timeout = CreatorAPIConstants.CLIENT_TIMEOUT;
        request.setConfig(RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout).build());
        // Only POST and PATCH are sent with a body; a non-null body with a GET would fail the
        // cast.
        if (body != null) {
            ((HttpEntityEnclosingRequestBase) request).setEntity(new StringEntity(body.toString(), ContentType.APPLICATION_JSON));
        }
        // Closing the response hands its connection back to the pool but leaves the shared client
        // open; error statuses are returned, not thrown.
        try (CloseableHttpResponse response = HttpClientUtil.getConcurrentHttpClient().execute(request)) {
            JSONObject result = new JSONObject();
            result.put(CreatorAPIConstants.RESPONSE_CODE, response.getStatusLine().getStatusCode());
            result.put(CreatorAPIConstants.RESPONSE_STR, EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8));
            return result;
        }
    }
}
