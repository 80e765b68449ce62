/*
 * Saves the outbound proxy settings and checks that a given proxy works. setProxySettings writes
 * the request's fields into the single ADSProxySettings row. testConnection builds a throwaway
 * client through the proxy, with credentials only when a user name is given, and turns the proxy's
 * answer into exceptions.
 */
package com.calvodex.ads.fw.proxy;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.util.ObjectFactory;
import com.calvodex.ads.fw.util.CommonUtil;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.json.JSONObject;

public class ProxyHandler {

    /**
     * Stores the settings in the one ADSProxySettings row, inserting it the first time.
     */
    public static void setProxySettings(JSONObject params) throws Exception {
        Persistence persistence = CommonUtil.getPersistence();
        DataObject dobj = persistence.get("ADSProxySettings", null);
        // Only the first row returned is used, so the table is kept to one row.
        Row row = dobj.getFirstRow("ADSProxySettings");
        if (row == null) {
            row = new Row("ADSProxySettings");
        }
        // Boolean.valueOf is true only for the text true, in any case; a missing key gives an
        // empty string and so false.
        row.set("ENABLE_PROXY", Boolean.valueOf(params.optString("ENABLE_PROXY")));
        for (String column : new String[]{"SERVER_NAME", "PORT", "USER_NAME", "PASSWORD"}) {
            // Missing fields are stored as empty strings rather than null, and PORT is stored as
            // text.
            row.set(column, params.optString(column));
        }
        dobj.updateRow(row);
        persistence.update(dobj);
    }

    /**
     * Fetches the URL of setting ads.proxy.test_url through the proxy. A proxy that refuses the
     * credentials throws IllegalArgumentException with no message, a port that is not a number one
     * with a message; any other failure throws another exception.
     */
    public static void testConnection(JSONObject params) throws Exception {
        String serverName = params.optString("SERVER_NAME");
        // For an empty or non-numeric port such as 80a, parseInt throws NumberFormatException, an
        // IllegalArgumentException with a message, before any connection is tried.
        int port = Integer.parseInt(params.optString("PORT"));
        CredentialsProvider credentials = new BasicCredentialsProvider();
        // The credentials are scoped to the proxy's host and port only.
        if (!params.optString("USER_NAME").isEmpty()) {
            credentials.setCredentials(new AuthScope(serverName, port),
                    new UsernamePasswordCredentials(params.optString("USER_NAME"), params.optString("PASSWORD")));
        }
        // A fresh client for each test, closed along with the response, so the shared pooled
        // client is untouched.
        try (CloseableHttpClient client = HttpClients.custom().setProxy(new HttpHost(serverName, port))
                .setDefaultCredentialsProvider(credentials).build();
             CloseableHttpResponse response = client.execute(new HttpGet(ObjectFactory.getServiceProperty("ads.proxy.test_url", null)))) {
            int status = response.getStatusLine().getStatusCode();
            // 407 means the proxy rejected or wanted credentials; the bare exception lets callers
            // tell it from the port error by its null message.
            if (status == HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED) {
                throw new IllegalArgumentException();
            }
            // Only 5xx counts as a failure; a 3xx, or any 4xx but 407, counts as a working
            // connection.
            if (status >= HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                throw new IOException("The proxy answered " + response.getStatusLine());
            }
        }
    }
}
