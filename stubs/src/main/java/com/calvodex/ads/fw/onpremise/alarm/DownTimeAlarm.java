// Plain stand-in for the downtime alarm mails; not rebuilt here. It logs each call.
package com.calvodex.ads.fw.onpremise.alarm;

import java.util.logging.Logger;

public class DownTimeAlarm {
    public static void storeConfig() {
        log("storeConfig()");
    }

    public static void notifyDowntime(String parentAppName, boolean isDown) {
        log("notifyDowntime(" + parentAppName + ", " + isDown + ")");
    }

    public static void triggerMail() {
        log("triggerMail()");
    }

    private static void log(String call) {
        Logger.getLogger("ADSLogger").info("Stand-in DownTimeAlarm." + call);
    }
}
