/*
 * Reads the saved proxy settings back as JSON, keyed by column name, for the settings screen or
 * API.
 */
package com.calvodex.ads.fw.proxy;

import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.util.CommonUtil;

import org.json.JSONObject;

public class ProxySettingsAPI {

    /**
     * The ADSProxySettings row, column names as keys; empty while none is saved.
     */
    public static JSONObject getSettings() throws Exception {
        JSONObject settings = new JSONObject();
        // Only the first row is read, matching the single row that setProxySettings keeps; every
        // column, the password included, comes back as stored.
        Row row = CommonUtil.getPersistence().get("ADSProxySettings", null).getFirstRow("ADSProxySettings");
        if (row != null) {
            for (String column : row.getColumns()) {
                settings.put(column, row.get(column));
            }
        }
        return settings;
    }
}
