package com.calvodex.ads.fw.onpremise.util;

import javax.servlet.http.HttpServletRequest;

public class ProxyUtil {

    /**
     * The URL of the request as the client sent it.
     */
    public static StringBuffer getRequestURL(HttpServletRequest request) {
        // The container rebuilds this from scheme, host, port and path. It has no query string.
        return request.getRequestURL();
    }
}
