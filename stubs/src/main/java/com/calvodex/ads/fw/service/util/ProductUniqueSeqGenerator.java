// Plain stand-in for the products' unique sequence numbers; not rebuilt here. It logs each call.
package com.calvodex.ads.fw.service.util;

import java.util.logging.Logger;

public class ProductUniqueSeqGenerator {
    public static void rePopulateProductSeqNumber() {
        log("rePopulateProductSeqNumber()");
    }

    private static void log(String call) {
        Logger.getLogger("ADSLogger").info("Stand-in ProductUniqueSeqGenerator." + call);
    }
}
