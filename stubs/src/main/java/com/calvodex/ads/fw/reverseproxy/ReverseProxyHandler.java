// Plain stand-in for the reverse proxy subsystem; not rebuilt here.
package com.calvodex.ads.fw.reverseproxy;

import java.util.logging.Logger;

public class ReverseProxyHandler {
    public static void setReverseProxyMaxLineLength() {
        Logger.getLogger("ADSLogger").info("Stand-in ReverseProxyHandler.setReverseProxyMaxLineLength()");
    }
}
