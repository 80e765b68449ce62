package com.calvodex.ads.fw.common.util;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class HttpClientUtil {

    private static CloseableHttpClient concurrentHttpClient = null;

    /**
     * The one HTTP client of the process, on a pool of connections that threads share.
     */
    public static synchronized CloseableHttpClient getConcurrentHttpClient() {
        if (concurrentHttpClient == null) {
            // Built with the pool's default limits. Callers close their responses to return
            // connections, never the client.
            concurrentHttpClient = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager()).build();
        }
        return concurrentHttpClient;
    }
}
