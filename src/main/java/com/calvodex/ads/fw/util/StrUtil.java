package com.calvodex.ads.fw.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class StrUtil {

    /**
     * Decodes %XX escapes as a browser's decodeURIComponent does, leaving '+' as it is.
     */
    public static String decodeURIComponent(String encoded) {
        // URLDecoder would turn '+' into a space. Escaping it as %2B first makes it decode back to
        // '+'. For example, "a+b%20c" gives "a+b c".
        return URLDecoder.decode(encoded.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
