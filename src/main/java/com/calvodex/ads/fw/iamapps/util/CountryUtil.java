package com.calvodex.ads.fw.iamapps.util;

import com.calvodex.ads.fw.common.i18n.I18NUtil;

import java.util.Locale;

import org.json.JSONObject;

public class CountryUtil {

    /**
     * {"countryName": the product locale's country in English}, without it when the locale has none.
     */
    public static JSONObject getLocationDetails() {
        Locale locale = I18NUtil.getProductLocale();
        JSONObject details = new JSONObject();
        // A language-only locale such as en has no country. The key is then absent rather than
        // empty.
        if (!locale.getCountry().isEmpty()) {
            details.put("countryName", locale.getDisplayCountry(Locale.ENGLISH));
        }
        return details;
    }
}
