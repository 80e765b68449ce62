// Stand-in for the persistence framework's DataObject (outside code): the rows of a result, kept once
// each per table in result order, and the result lines that tell which rows were joined together.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataObject {
    private final Map<String, List<Row>> tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final List<Map<String, Row>> lines = new ArrayList<>();

    void addLine(Map<String, Row> line) {
        lines.add(line);
    }

    List<Row> allRows() {
        List<Row> rows = new ArrayList<>();
        tables.values().forEach(rows::addAll);
        return rows;
    }

    private List<Row> rows(String tableName) {
        return tables.getOrDefault(tableName, Collections.emptyList());
    }

    public boolean isEmpty() {
        return allRows().isEmpty();
    }

    public boolean containsTable(String tableName) {
        return !rows(tableName).isEmpty();
    }

    public int size(String tableName) {
        return rows(tableName).size();
    }

    public Iterator getRows(String tableName) {
        return rows(tableName).iterator();
    }

    public Row getFirstRow(String tableName) {
        List<Row> rows = rows(tableName);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public Row getRow(String tableName) {
        return getFirstRow(tableName);
    }

    /** The row of tableName that stands in the same result line as the given row. */
    public Row getRow(String tableName, Row joinedRow) {
        for (Map<String, Row> line : lines) {
            if (line.get(joinedRow.getTableName()) == joinedRow) {
                return line.get(tableName);
            }
        }
        return null;
    }

    public Row getRow(String tableName, Criteria criteria) {
        for (Row row : rows(tableName)) {
            if (criteria.matches(row)) {
                return row;
            }
        }
        return null;
    }

    public Object getFirstValue(String tableName, String columnName) {
        Row row = getFirstRow(tableName);
        return row == null ? null : row.get(columnName);
    }

    public void addRow(Row row) {
        List<Row> rows = tables.computeIfAbsent(row.getTableName(), t -> new ArrayList<>());
        if (!rows.contains(row)) {
            rows.add(row);
        }
    }

    /** Marks a changed row for the next Persistence.update; a row read from this DataObject is already in it. */
    public void updateRow(Row row) {
        addRow(row);
    }

    static Map<String, Row> newLine() {
        return new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    }
}
