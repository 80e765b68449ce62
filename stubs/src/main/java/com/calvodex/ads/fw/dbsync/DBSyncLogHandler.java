// Plain stand-in for the DB sync with subscribed products; not rebuilt here: appends each event,
// a line of JSON, to logs/dbsync.log under server.home.
package com.calvodex.ads.fw.dbsync;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.json.JSONObject;

public class DBSyncLogHandler {
    private static File logFile;

    public static synchronized void initializeFilePath() {
        logFile = new File(System.getProperty("server.home", "."), "logs/dbsync.log");
        logFile.getParentFile().mkdirs();
    }

    public static synchronized void addEvent(JSONObject event) throws IOException {
        if (logFile == null) {
            initializeFilePath();
        }
        Files.write(logFile.toPath(), (event + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
}
