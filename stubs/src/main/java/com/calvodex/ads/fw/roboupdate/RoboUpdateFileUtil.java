// Plain stand-in for the update files kept across an update; not rebuilt here. It logs each call.
package com.calvodex.ads.fw.roboupdate;

import java.util.logging.Logger;

public class RoboUpdateFileUtil {
    public static void cleanUpPPMFiles() {
        log("cleanUpPPMFiles()");
    }

    public static void movePatchStatusFromFile() {
        log("movePatchStatusFromFile()");
    }

    public static void moveRUMAuditFromFile() {
        log("moveRUMAuditFromFile()");
    }

    public static void prepareFilesForUpdate() {
        log("prepareFilesForUpdate()");
    }

    private static void log(String call) {
        Logger.getLogger("ADSLogger").info("Stand-in RoboUpdateFileUtil." + call);
    }
}
