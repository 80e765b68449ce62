// Plain stand-in for the instant notifications; not rebuilt here. It logs each call.
package com.calvodex.ads.fw.instanotification;

import java.util.logging.Logger;

public class InstaNotificationUtil {
    public static void setNotficationScheduleState() {
        log("setNotficationScheduleState()");
    }

    private static void log(String call) {
        Logger.getLogger("ADSLogger").info("Stand-in InstaNotificationUtil." + call);
    }
}
