// Plain stand-in for synchronizing data with subscribed products: there are no subscribers here; not rebuilt here. It logs each call.
package com.calvodex.ads.fw.dbsync;

import java.util.logging.Logger;

public class DBSynchronizer {
    public void synchronize() {
        log("synchronize()");
    }

    public void synchronize(boolean full) {
        log("synchronize(" + full + ")");
    }

    public static void syncWithSubscribers() {
        log("syncWithSubscribers()");
    }

    private static void log(String call) {
        Logger.getLogger("ADSLogger").info("Stand-in DBSynchronizer." + call);
    }
}
