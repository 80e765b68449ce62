package com.calvodex.ads.fw.common.incident;

import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;

import org.json.JSONObject;

/**
 * An incident management tool that the product raises requests in.
 */
public interface IncidentManagementInterface {

    JSONObject getConfigDetails() throws Exception;

    JSONObject saveConfiguration(JSONObject request, ADSResourceBundle rb) throws Exception;

    /**
     * rb gives the implementation the product's texts in one locale.
     */
    boolean testConnection(ADSResourceBundle rb) throws Exception;
}
