package com.calvodex.ads.fw.common.db;

import com.adventnet.persistence.Persistence;
import com.calvodex.ads.fw.common.util.ObjectFactory;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Hands out the one Persistence of the process, on the database of the service setting ads.db.url.
 */
public class DBHandler {

    /**
     * Set once under the class lock. Every later call returns the same instance.
     */
    private static Persistence persistence = null;

    public static synchronized Persistence getPersistenceObject() throws Exception {
        if (persistence == null) {
            // Without a setting, this is an H2 file database db/ads under server.home, or under
            // the current directory when that is unset.
            String defaultURL = "jdbc:h2:" + new File(System.getProperty("server.home", "."), "db/ads").getAbsolutePath();
            String url = ObjectFactory.getServiceProperty("ads.db.url", defaultURL);
            // The schema connection stays open until the Persistence holds its own, so an
            // in-memory database lives on.
            try (Connection connection = DriverManager.getConnection(url); Statement statement = connection.createStatement()) {
                // This runs at every process start, so the script must tolerate a database that
                // already has its tables. If it throws, persistence stays null and the next call
                // tries again.
                statement.execute("RUNSCRIPT FROM 'classpath:schema.sql'");
                persistence = new Persistence(url);
            }
        }
        return persistence;
    }
}
