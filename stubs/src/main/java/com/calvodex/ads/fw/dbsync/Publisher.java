// Plain stand-in for the DB sync with subscribed products; not rebuilt here: builds an event of
// rows, each with its table, operation and column values, as JSON.
package com.calvodex.ads.fw.dbsync;

import org.json.JSONArray;
import org.json.JSONObject;

public class Publisher {
    private final JSONArray rows = new JSONArray();
    private JSONObject row;

    public void createRow(String tableName, int operation) {
        row = new JSONObject().put("TABLE", tableName).put("OPERATION", operation).put("COLUMNS", new JSONObject());
    }

    public void addColumn(String columnName, Object value, Object otherValue) {
        row.getJSONObject("COLUMNS").put(columnName, new JSONArray().put(value).put(otherValue));
    }

    public void addRowtoEvent() {
        rows.put(row);
    }

    public JSONObject getEventToPublish() {
        return new JSONObject().put("ROWS", rows);
    }
}
