// Plain stand-in for telling the integrated products of this product's connection settings; not rebuilt here. It logs each call.
package com.calvodex.ads.fw.productsettings;

import java.util.logging.Logger;

public class ConnectionHandler {
    public static void notifyConnectionSettings() {
        log("notifyConnectionSettings()");
    }

    private static void log(String call) {
        Logger.getLogger("ADSLogger").info("Stand-in ConnectionHandler." + call);
    }
}
