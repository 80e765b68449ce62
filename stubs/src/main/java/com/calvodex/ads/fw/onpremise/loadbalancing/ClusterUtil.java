// Plain stand-in for the clustering subsystem; not rebuilt here: its flags are product params.
package com.calvodex.ads.fw.onpremise.loadbalancing;

import com.calvodex.ads.fw.util.CommonUtil;

import java.util.logging.Logger;

public class ClusterUtil {
    public static void setSchedulerStatus() {
        Logger.getLogger("ADSLogger").info("Stand-in ClusterUtil.setSchedulerStatus()");
    }

    public static boolean isClusteringEnabled() {
        return Boolean.parseBoolean(CommonUtil.getProductParamValue("IS_CLUSTERING_ENABLED"));
    }

    public static boolean isFirstRestartAfterClusterRemoval() {
        return Boolean.parseBoolean(CommonUtil.getProductParamValue("FIRST_RESTART_AFTER_CLUSTER_REMOVAL"));
    }

    public static void setFirstRestartAfterClusterRemoval(String value) {
        CommonUtil.setProductParamValue(String.valueOf(CommonUtil.getProductId()), "FIRST_RESTART_AFTER_CLUSTER_REMOVAL", value);
    }
}
