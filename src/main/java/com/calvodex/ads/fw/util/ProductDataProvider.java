package com.calvodex.ads.fw.util;

import com.calvodex.ads.fw.security.SecretHandler;

public class ProductDataProvider {

    /**
     * Static, so it is worked out once per process and shared by every instance. A status stored
     * later does not change the answer.
     */
    private static Boolean coldStart = null;

    /**
     * Whether the product had never been started when this process first asked: no product
     * status was stored yet.
     */
    public synchronized boolean isColdStart() {
        if (coldStart == null) {
            coldStart = CommonUtil.getProductDetails().getProperty("PRODUCT_STATUS") == null;
        }
        return coldStart;
    }

    public void regenerateADSSecretKeys() {
        SecretHandler.regenerateADSSecretKeys();
    }
}
