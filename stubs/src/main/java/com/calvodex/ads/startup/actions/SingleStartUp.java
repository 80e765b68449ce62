// Plain stand-in for starting the other integrated products; not rebuilt here. It logs each call.
package com.calvodex.ads.startup.actions;

import java.util.logging.Logger;

public class SingleStartUp {
    public static void startIntegratedProducts(String productDetails) {
        log("startIntegratedProducts(" + productDetails + ")");
    }

    private static void log(String call) {
        Logger.getLogger("ADSLogger").info("Stand-in SingleStartUp." + call);
    }
}
