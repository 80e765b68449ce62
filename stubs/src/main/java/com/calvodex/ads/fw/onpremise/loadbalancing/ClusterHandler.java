// Plain stand-in for the clustering subsystem; not rebuilt here. It logs each call.
package com.calvodex.ads.fw.onpremise.loadbalancing;

import java.util.logging.Logger;

public class ClusterHandler {
    public static void startClustering() {
        log("startClustering()");
    }

    public static void stopClustering() {
        log("stopClustering()");
    }

    private static void log(String call) {
        Logger.getLogger("ADSLogger").info("Stand-in ClusterHandler." + call);
    }
}
