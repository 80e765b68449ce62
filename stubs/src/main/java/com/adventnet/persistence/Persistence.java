// Stand-in for the persistence framework's Persistence service (outside code), over one JDBC
// connection to H2: reads queries into DataObjects, writes their new and changed rows, deletes by criteria.
package com.adventnet.persistence;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds SQL text from SelectQueryImpl, Criteria and Join objects and runs it on one JDBC
 * connection, with each table's columns, primary keys and identity column read from the PUBLIC
 * schema into static maps that every instance shares. A read turns each result line into one Row
 * per table, reusing the same Row whenever its primary key (or, for a table without one, all its
 * values) repeats, and keeps the line so that joined rows can be matched later. A write inserts
 * the rows that have no stored snapshot, putting a generated identity value back into the Row, and
 * updates each row whose values differ from its snapshot, matching on the stored key values.
 * Reads, writes and deletes each run while holding the instance's lock.
 */
public class Persistence {
    /** Per table (upper case): column name to SQL type name, in table order. */
    private static final Map<String, LinkedHashMap<String, String>> COLUMNS = new HashMap<>();
    private static final Map<String, List<String>> PRIMARY_KEYS = new HashMap<>();
    private static final Map<String, String> IDENTITY_COLUMNS = new HashMap<>();

    private final Connection connection;

    public Persistence(String jdbcURL) throws SQLException {
        connection = DriverManager.getConnection(jdbcURL);
        DatabaseMetaData meta = connection.getMetaData();
        synchronized (COLUMNS) {
            try (ResultSet rs = meta.getColumns(null, "PUBLIC", null, null)) {
                while (rs.next()) {
                    String table = rs.getString("TABLE_NAME");
                    COLUMNS.computeIfAbsent(table, t -> new LinkedHashMap<>()).put(rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME"));
                    if ("YES".equals(rs.getString("IS_AUTOINCREMENT"))) {
                        IDENTITY_COLUMNS.put(table, rs.getString("COLUMN_NAME"));
                    }
                }
            }
            for (String table : COLUMNS.keySet()) {
                List<String> keys = new ArrayList<>();
                try (ResultSet rs = meta.getPrimaryKeys(null, "PUBLIC", table)) {
                    while (rs.next()) {
                        keys.add(rs.getString("COLUMN_NAME"));
                    }
                }
                PRIMARY_KEYS.put(table, keys);
            }
        }
    }

    static Map<String, String> getColumns(String tableName) {
        synchronized (COLUMNS) {
            LinkedHashMap<String, String> columns = COLUMNS.get(tableName.toUpperCase());
            if (columns == null) {
                throw new IllegalArgumentException("No such table: " + tableName);
            }
            return columns;
        }
    }

    public DataObject constructDataObject() {
        return new DataObject();
    }

    public DataObject get(String tableName, Criteria criteria) throws SQLException {
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.addSelectColumn(Column.getColumn(tableName, "*"));
        query.setCriteria(criteria);
        return get(query);
    }

    /** The tables left-joined, from the one the criteria names, on the columns each shares with those before it. */
    public DataObject get(List<String> tableNames, Criteria criteria) throws SQLException {
        String base = criteria.getTableName();
        SelectQuery query = new SelectQueryImpl(Table.getTable(base));
        query.addSelectColumn(Column.getColumn(null, "*"));
        List<String> joined = new ArrayList<>(List.of(base));
        for (String table : tableNames) {
            if (table.equalsIgnoreCase(base)) {
                continue;
            }
            for (String other : joined) {
                List<String> shared = new ArrayList<>(getColumns(table).keySet());
                shared.retainAll(getColumns(other).keySet());
                if (!shared.isEmpty()) {
                    String[] columns = shared.toArray(new String[0]);
                    query.addJoin(new Join(other, table, columns, columns, 1));
                    break;
                }
            }
            joined.add(table);
        }
        query.setCriteria(criteria);
        return get(query);
    }

    public synchronized DataObject get(SelectQuery selectQuery) throws SQLException {
        SelectQueryImpl query = (SelectQueryImpl) selectQuery;
        List<String> tables = new ArrayList<>(List.of(query.getTable().getTableName()));
        StringBuilder from = new StringBuilder(" FROM ").append(tables.get(0));
        for (Join join : query.getJoins()) {
            tables.add(join.getReferencedTable());
            from.append(join.toSQL());
        }
        // The selected columns, as {table, column}, in the order of the SELECT list.
        List<String[]> selected = new ArrayList<>();
        for (Column column : query.getSelectColumns()) {
            if (!"*".equals(column.getColumnName())) {
                selected.add(new String[]{column.getTableAlias(), column.getColumnName()});
                continue;
            }
            for (String table : column.getTableAlias() == null ? tables : List.of(column.getTableAlias())) {
                for (String name : getColumns(table).keySet()) {
                    selected.add(new String[]{table, name});
                }
            }
        }
        StringBuilder sql = new StringBuilder("SELECT ");
        for (int i = 0; i < selected.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(selected.get(i)[0]).append('.').append(selected.get(i)[1]);
        }
        sql.append(from);
        List<Object> params = new ArrayList<>();
        if (query.getCriteria() != null) {
            sql.append(" WHERE ").append(query.getCriteria().toSQL(params));
        }
        for (int i = 0; i < query.getSortColumns().size(); i++) {
            sql.append(i == 0 ? " ORDER BY " : ", ").append(query.getSortColumns().get(i).toSQL());
        }
        DataObject dataObject = new DataObject();
        Map<List<Object>, Row> known = new HashMap<>();
        try (PreparedStatement ps = prepare(sql.toString(), params); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                Map<String, Map<String, Object>> values = new LinkedHashMap<>();
                for (int i = 0; i < selected.size(); i++) {
                    values.computeIfAbsent(selected.get(i)[0], t -> new LinkedHashMap<>()).put(selected.get(i)[1], rs.getObject(i + 1));
                }
                Map<String, Row> line = DataObject.newLine();
                values.forEach((table, columns) -> {
                    if (columns.values().stream().allMatch(v -> v == null)) {
                        return; // no row of this table joined to this line
                    }
                    List<Object> key = new ArrayList<>(List.of(table.toUpperCase()));
                    List<String> primaryKey = PRIMARY_KEYS.get(table.toUpperCase());
                    if (primaryKey.isEmpty() || !columns.keySet().containsAll(primaryKey)) {
                        key.addAll(columns.values());
                    } else {
                        primaryKey.forEach(k -> key.add(columns.get(k)));
                    }
                    Row row = known.computeIfAbsent(key, k -> {
                        Row r = new Row(table);
                        r.values.putAll(columns);
                        r.stored = new LinkedHashMap<>(columns);
                        dataObject.addRow(r);
                        return r;
                    });
                    line.put(table, row);
                });
                dataObject.addLine(line);
            }
        }
        return dataObject;
    }

    public void add(DataObject dataObject) throws SQLException {
        update(dataObject);
    }

    /** Inserts the rows not yet stored (setting a generated key back into its Row) and updates the changed ones. */
    public synchronized void update(DataObject dataObject) throws SQLException {
        for (Row row : dataObject.allRows()) {
            String table = row.getTableName().toUpperCase();
            List<Object> params = new ArrayList<>();
            if (row.stored == null) {
                StringBuilder names = new StringBuilder();
                StringBuilder marks = new StringBuilder();
                for (Map.Entry<String, Object> value : row.values.entrySet()) {
                    if (value.getValue() != null) {
                        names.append(names.length() == 0 ? "" : ", ").append(value.getKey());
                        marks.append(marks.length() == 0 ? "?" : ", ?");
                        params.add(value.getValue());
                    }
                }
                String identity = IDENTITY_COLUMNS.get(table);
                String sql = "INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")";
                try (PreparedStatement ps = identity == null ? prepare(sql, params) : prepare(sql, params, identity)) {
                    ps.executeUpdate();
                    if (identity != null) {
                        try (ResultSet keys = ps.getGeneratedKeys()) {
                            if (keys.next()) {
                                row.values.put(identity, keys.getObject(1));
                            }
                        }
                    }
                }
            } else if (!row.values.equals(row.stored)) {
                StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");
                for (Map.Entry<String, Object> value : row.values.entrySet()) {
                    sql.append(params.isEmpty() ? "" : ", ").append(value.getKey()).append(" = ?");
                    params.add(value.getValue());
                }
                List<String> primaryKey = PRIMARY_KEYS.get(table);
                Criteria where = null;
                for (String key : primaryKey.isEmpty() ? row.stored.keySet() : primaryKey) {
                    Criteria c = new Criteria(Column.getColumn(table, key), row.stored.get(key), 0);
                    where = where == null ? c : where.and(c);
                }
                sql.append(" WHERE ").append(where.toSQL(params));
                try (PreparedStatement ps = prepare(sql.toString(), params)) {
                    ps.executeUpdate();
                }
            }
            row.stored = new LinkedHashMap<>(row.values);
        }
    }

    /** Deletes the rows of the criteria's table that it selects. */
    public synchronized void delete(Criteria criteria) throws SQLException {
        List<Object> params = new ArrayList<>();
        String sql = "DELETE FROM " + criteria.getTableName() + " WHERE " + criteria.toSQL(params);
        try (PreparedStatement ps = prepare(sql, params)) {
            ps.executeUpdate();
        }
    }

    private PreparedStatement prepare(String sql, List<Object> params, String... generatedColumns) throws SQLException {
        PreparedStatement ps = generatedColumns.length == 0 ? connection.prepareStatement(sql)
                : connection.prepareStatement(sql, generatedColumns);
        for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, params.get(i));
        }
        return ps;
    }
}
