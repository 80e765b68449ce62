// Stand-in for the persistence framework's query API (outside code): a SELECT being built.
package com.adventnet.ds.query;

public interface SelectQuery {
    void addSelectColumn(Column column);

    void addJoin(Join join);

    void setCriteria(Criteria criteria);

    void addSortColumn(SortColumn sortColumn);
}
