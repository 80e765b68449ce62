// Plain stand-in for the incident workflows; not rebuilt here. It logs each call.
package com.calvodex.ads.fw.incident.imworkflow;

import java.util.logging.Logger;

public class IMUtil {
    public static void stopIncidentWorkflows() {
        log("stopIncidentWorkflows()");
    }

    private static void log(String call) {
        Logger.getLogger("ADSLogger").info("Stand-in IMUtil." + call);
    }
}
