// Plain stand-in for the server-up alarm mails; not rebuilt here. It logs each call.
package com.calvodex.ads.fw.onpremise.alarm;

import java.util.logging.Logger;

public class ServerUpTimeAlarm {
    public static void triggerMail() {
        log("triggerMail()");
    }

    private static void log(String call) {
        Logger.getLogger("ADSLogger").info("Stand-in ServerUpTimeAlarm." + call);
    }
}
