// Plain stand-in for the integration of the other products; not rebuilt here. It logs each call.
package com.calvodex.ads.fw.util;

import java.util.logging.Logger;

public class IntegrationUtil {
    public static void restoreProductIntegration() {
        log("restoreProductIntegration()");
    }

    private static void log(String call) {
        Logger.getLogger("ADSLogger").info("Stand-in IntegrationUtil." + call);
    }
}
