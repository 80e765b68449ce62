// Plain stand-in for updates run centrally for the integrated products; not rebuilt here. It logs each call.
package com.calvodex.ads.fw.roboupdate;

import java.util.logging.Logger;

public class CentralizedRoboUpdateUtil {
    public static void changeStatusToAbort() {
        log("changeStatusToAbort()");
    }

    private static void log(String call) {
        Logger.getLogger("ADSLogger").info("Stand-in CentralizedRoboUpdateUtil." + call);
    }
}
