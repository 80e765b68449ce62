// Stand-in for the persistence framework's query API (outside code): columns compared for
// equality (comparator 0, the only one used), joined with AND.
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Criteria {
    private final List<Column> columns = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public Criteria(Column column, Object value, int comparator) {
        columns.add(column);
        values.add(value);
    }

    public Criteria and(Criteria other) {
        Criteria result = new Criteria(columns.get(0), values.get(0), 0);
        for (int i = 1; i < columns.size(); i++) {
            result.columns.add(columns.get(i));
            result.values.add(values.get(i));
        }
        result.columns.addAll(other.columns);
        result.values.addAll(other.values);
        return result;
    }

    public Criteria and(Column column, Object value, int comparator) {
        return and(new Criteria(column, value, comparator));
    }

    /** The table of the first column, the one a criteria on a single table is about. */
    public String getTableName() {
        return columns.get(0).getTableAlias();
    }

    /** The SQL condition; the values to bind are appended to params. */
    public String toSQL(List<Object> params) {
        StringBuilder sql = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            Column column = columns.get(i);
            sql.append(i == 0 ? "" : " AND ").append(column.getTableAlias()).append('.').append(column.getColumnName());
            if (values.get(i) == null) {
                sql.append(" IS NULL");
            } else {
                sql.append(" = ?");
                params.add(values.get(i));
            }
        }
        return sql.toString();
    }

    /** Whether the row satisfies every condition on its table, comparing as SQL does (5 equals "5"). */
    public boolean matches(Row row) {
        for (int i = 0; i < columns.size(); i++) {
            if (!row.getTableName().equalsIgnoreCase(columns.get(i).getTableAlias())) {
                continue;
            }
            Object actual = row.get(columns.get(i).getColumnName());
            Object expected = values.get(i);
            if (actual == null || expected == null ? actual != expected
                    : !Objects.equals(String.valueOf(actual), String.valueOf(expected))) {
                return false;
            }
        }
        return true;
    }
}
