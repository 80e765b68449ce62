package com.calvodex.ads.fw.ssl;

import com.calvodex.ads.fw.common.util.ObjectFactory;

import org.json.JSONObject;

public class SSLHandler {

    /**
     * The ports the product serves on, from the service settings ads.http.port and ads.https.port.
     */
    public static JSONObject getConnectionDetails() {
        JSONObject details = new JSONObject();
        // Values come back as the strings written in the settings, or 8888 and 9251 when unset.
        details.put("HTTP_PORT", ObjectFactory.getServiceProperty("ads.http.port", "8888"));
        details.put("HTTPS_PORT", ObjectFactory.getServiceProperty("ads.https.port", "9251"));
        return details;
    }
}
