// Plain stand-in for stopping the other integrated products; not rebuilt here. It logs each call.
package com.calvodex.ads.startup.actions;

import java.util.logging.Logger;

public class SingleShutDown {
    public static void stopIntegratedProducts(String productDetails) {
        log("stopIntegratedProducts(" + productDetails + ")");
    }

    private static void log(String call) {
        Logger.getLogger("ADSLogger").info("Stand-in SingleShutDown." + call);
    }
}
