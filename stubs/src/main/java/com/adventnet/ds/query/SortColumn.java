// Stand-in for the persistence framework's query API (outside code): an ORDER BY column.
package com.adventnet.ds.query;

public class SortColumn {
    private final Column column;
    private final boolean ascending;

    public SortColumn(Column column, boolean ascending) {
        this.column = column;
        this.ascending = ascending;
    }

    public String toSQL() {
        return column.getTableAlias() + "." + column.getColumnName() + (ascending ? " ASC" : " DESC");
    }
}
