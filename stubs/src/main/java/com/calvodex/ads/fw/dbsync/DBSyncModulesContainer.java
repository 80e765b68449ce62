// Plain stand-in for the DB sync with subscribed products; not rebuilt here: hands out publishers,
// and publishes a table's rows to the sync log.
package com.calvodex.ads.fw.dbsync;

import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.db.DBHandler;

import java.util.Iterator;

public class DBSyncModulesContainer {
    public static Publisher getPublisher() {
        return new Publisher();
    }

    public static void publishExistingData(String tableName) throws Exception {
        Publisher publisher = getPublisher();
        Iterator it = DBHandler.getPersistenceObject().get(tableName, null).getRows(tableName);
        while (it.hasNext()) {
            Row row = (Row) it.next();
            publisher.createRow(tableName, 1);
            for (String column : row.getColumns()) {
                publisher.addColumn(column, row.get(column), null);
            }
            publisher.addRowtoEvent();
        }
        DBSyncLogHandler.addEvent(publisher.getEventToPublish());
    }
}
