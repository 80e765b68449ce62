// Plain stand-in for the high-availability subsystem: no standby server here, so this server is the master and HA is off; not rebuilt here. It logs each call.
package com.calvodex.ads.fw.ha;

import java.util.logging.Logger;

public class HAHandler {
    public static void restoreHASetup() {
        log("restoreHASetup()");
    }

    public static boolean isHAEnabled(String productName) {
        log("isHAEnabled(" + productName + ") = false");
        return false;
    }

    public static boolean isMasterServer() {
        log("isMasterServer() = true");
        return true;
    }

    private static void log(String call) {
        Logger.getLogger("ADSLogger").info("Stand-in HAHandler." + call);
    }
}
