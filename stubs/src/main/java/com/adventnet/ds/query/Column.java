// Stand-in for the persistence framework's query API (outside code): a column of a table;
// the name "*" means every column of the table, or of every table in the query when the table is null.
package com.adventnet.ds.query;

public class Column {
    private final String tableAlias;
    private final String columnName;

    public Column(String tableAlias, String columnName) {
        this.tableAlias = tableAlias;
        this.columnName = columnName;
    }

    public static Column getColumn(String tableAlias, String columnName) {
        return new Column(tableAlias, columnName);
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public String getColumnName() {
        return columnName;
    }
}
