// Stand-in for the persistence framework's Row (outside code): the column values of one row of a
// table, and what the database held when it was read, so that Persistence.update writes only changes.
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Row {
    private final String tableName;
    final Map<String, Object> values = new LinkedHashMap<>();
    /** The values as stored in the database; null for a row not yet inserted. */
    Map<String, Object> stored;

    public Row(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public List<String> getColumns() {
        return new ArrayList<>(values.keySet());
    }

    public Object get(String columnName) {
        return values.get(columnName);
    }

    public void set(String columnName, Object value) {
        values.put(columnName, value);
    }

    /** The SQL type name of the column, such as BIGINT or CHARACTER VARYING. */
    public String getColumnType(String columnName) {
        return Persistence.getColumns(tableName).get(columnName);
    }
}
