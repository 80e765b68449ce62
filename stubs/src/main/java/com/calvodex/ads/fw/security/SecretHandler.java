// Plain stand-in for the secret key store; not rebuilt here. It logs each call.
package com.calvodex.ads.fw.security;

import java.util.logging.Logger;

public class SecretHandler {
    public static void regenerateADSSecretKeys() {
        log("regenerateADSSecretKeys()");
    }

    public static void removeADSSecretKeysNonUVHValues() {
        log("removeADSSecretKeysNonUVHValues()");
    }

    private static void log(String call) {
        Logger.getLogger("ADSLogger").info("Stand-in SecretHandler." + call);
    }
}
