package com.calvodex.ads.fw.onpremise.roboupdate;

import org.json.JSONObject;

public class RoboUpdateUtil {

    /**
     * The parts of the Creator criteria that select the patches this install may take: of this
     * product and build, newer than the installed patch, enabled for all or for one of the e-mail
     * addresses, for the country (when known), not excluded for an address or the customer id,
     * still downloadable, and for the locale.
     */
    public static JSONObject constructCriteria(String productName, String buildNumber, Long patchNo, String[] emailIds,
            String customerId, String country, String locale) {
        StringBuilder subscriber = new StringBuilder("(ENABLED_FOR == \"ALL\"");
        // Starts at true so that each address adds one && term. With no addresses the criteria is
        // (true).
        StringBuilder excludedEmail = new StringBuilder("true");
        // A null emailIds throws NullPointerException. An empty array leaves only ENABLED_FOR ==
        // "ALL".
        for (String emailId : emailIds) {
            subscriber.append(" || ENABLED_FOR.contains(").append(quote(emailId)).append(')');
            excludedEmail.append(" && !EXCLUDED_EMAILS.contains(").append(quote(emailId)).append(')');
        }
        subscriber.append(')');
        // With no country, no country term is added, included or excluded.
        if (country != null) {
            subscriber.append(" && (INCLUDED_COUNTRIES == \"\" || INCLUDED_COUNTRIES.contains(").append(quote(country))
                    .append(")) && !EXCLUDED_COUNTRIES.contains(").append(quote(country)).append(')');
        }
        JSONObject criteria = new JSONObject();
        criteria.put("productCriteria", "PRODUCT_NAME == " + quote(productName));
        // The build and patch numbers are unquoted, so they compare as numbers.
        criteria.put("sameBuildNumberCriteria", "BUILD_NO == " + buildNumber);
        criteria.put("higherPatchNumberCriteria", "PATCH_NO > " + patchNo);
        criteria.put("subscriberCriteria", subscriber.toString());
        criteria.put("excludedEmailCriteria", "(" + excludedEmail + ")");
        criteria.put("excludedCustomerIdCriteria", "!EXCLUDED_CUSTOMER_IDS.contains(" + quote(customerId) + ")");
        criteria.put("downloadCountCriteria", "(DOWNLOAD_LIMIT == 0 || DOWNLOADED_COUNT < DOWNLOAD_LIMIT)");
        criteria.put("localeIncludedCriteria", "(INCLUDED_LOCALES == \"\" || INCLUDED_LOCALES.contains(" + quote(locale) + "))");
        criteria.put("localeExcludedCriteria", "!EXCLUDED_LOCALES.contains(" + quote(locale) + ")");
        return criteria;
    }

    private static String quote(String value) {
        // String.valueOf turns null into "null". Backslashes are escaped before quotes so the
        // added ones are not doubled: a"b becomes "a\"b".
        return "\"" + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
