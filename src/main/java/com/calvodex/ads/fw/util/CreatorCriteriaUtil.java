package com.calvodex.ads.fw.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class CreatorCriteriaUtil {

    /**
     * The administrator e-mail addresses of product param ADMIN_EMAIL_IDS (comma-separated),
     * URL-encoded if so asked; empty when none is set.
     */
    public static String[] getEmail(boolean encode) {
        String emailIds = CommonUtil.getProductParamValue("ADMIN_EMAIL_IDS", "");
        // An empty param gives an empty array, not one empty string. The regex also trims spaces
        // around each comma, so "a@x, b@y" gives "a@x" and "b@y".
        String[] emails = emailIds.isEmpty() ? new String[0] : emailIds.split("\\s*,\\s*");
        // When encode is false the loop never runs, and the split values are returned as they are.
        for (int i = 0; encode && i < emails.length; i++) {
            emails[i] = URLEncoder.encode(emails[i], StandardCharsets.UTF_8);
        }
        return emails;
    }
}
