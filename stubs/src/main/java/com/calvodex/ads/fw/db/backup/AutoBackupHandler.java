// Plain stand-in for the scheduled database backups; not rebuilt here. It logs each call.
package com.calvodex.ads.fw.db.backup;

import java.util.logging.Logger;

public class AutoBackupHandler {
    public AutoBackupHandler() {
        log("new AutoBackupHandler()");
    }

    public static void removeFailedBackup() {
        log("removeFailedBackup()");
    }

    private static void log(String call) {
        Logger.getLogger("ADSLogger").info("Stand-in AutoBackupHandler." + call);
    }
}
