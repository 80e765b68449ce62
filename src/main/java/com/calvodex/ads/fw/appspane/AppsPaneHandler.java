package com.calvodex.ads.fw.appspane;

import com.calvodex.ads.fw.util.CommonUtil;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

public class AppsPaneHandler {

    private static final SecureRandom random = new SecureRandom();
    /**
     * A concurrent set, because tokens are added and spent from different request threads.
     */
    private static final Set<String> securityTokens = ConcurrentHashMap.newKeySet();

    public static boolean isSingleConsoleEnabled() {
        return Boolean.parseBoolean(CommonUtil.getProductParamValue("ENABLE_SINGLE_CONSOLE"));
    }

    public static String getParentApp() {
        return CommonUtil.getParentAppName();
    }

    /**
     * A new random token, kept on the server until it is validated.
     */
    public static String getSecurityToken(HttpServletRequest request) {
        // 24 random bytes encode to a 32-character Base64 token with no padding (24 / 3 × 4).
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = Base64.getEncoder().encodeToString(bytes);
        securityTokens.add(token);
        return token;
    }

    /**
     * "success" for a kept token, which is then spent; "failed" for any other.
     */
    public static String validateSecurityToken(String token) {
        // remove both checks and spends the token, so only one validation of a given token
        // succeeds, even when two threads race.
        return token != null && securityTokens.remove(token) ? "success" : "failed";
    }
}
