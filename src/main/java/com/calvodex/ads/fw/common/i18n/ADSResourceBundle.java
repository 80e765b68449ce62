/*
 * Wraps one locale's ResourceBundle of the ADSResources family for lookups by key.
 */
package com.calvodex.ads.fw.common.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The product's texts (ADSResources*.properties) in one locale.
 */
public class ADSResourceBundle {

    private final ResourceBundle bundle;

    public ADSResourceBundle(Locale locale) {
        // getBundle falls back along the locale chain to the base file, and throws
        // MissingResourceException when none exists.
        bundle = ResourceBundle.getBundle("ADSResources", locale);
    }

    public String getString(String key) {
        return bundle.getString(key);
    }
}
