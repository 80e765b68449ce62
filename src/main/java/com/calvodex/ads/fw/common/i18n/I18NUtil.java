package com.calvodex.ads.fw.common.i18n;

import com.calvodex.ads.fw.util.CommonUtil;

import java.util.Locale;

public class I18NUtil {

    /**
     * The locale of product param PRODUCT_LOCALE (such as en_US), else the JVM's.
     */
    public static Locale getProductLocale() {
        String locale = CommonUtil.getProductParamValue("PRODUCT_LOCALE");
        // forLanguageTag expects hyphens, so en_US becomes en-US. Ill-formed parts are dropped
        // rather than thrown on.
        return locale == null ? Locale.getDefault() : Locale.forLanguageTag(locale.replace('_', '-'));
    }
}
