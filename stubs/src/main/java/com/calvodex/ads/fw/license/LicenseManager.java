// Plain stand-in for the product's licence subsystem; not rebuilt here. No licence is installed
// here, so the code is always the unlicensed one, never "R".
package com.calvodex.ads.fw.license;

public class LicenseManager {
    public static String getLicenseCode() {
        return "U";
    }
}
