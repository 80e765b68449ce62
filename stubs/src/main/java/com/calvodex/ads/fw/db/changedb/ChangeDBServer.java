// Plain stand-in for moving the product to another database server; not rebuilt here. It logs each call.
package com.calvodex.ads.fw.db.changedb;

import java.util.logging.Logger;

public class ChangeDBServer {
    public static void removeReInitializeFile(boolean reInitialize) {
        log("removeReInitializeFile(" + reInitialize + ")");
    }

    private static void log(String call) {
        Logger.getLogger("ADSLogger").info("Stand-in ChangeDBServer." + call);
    }
}
