package com.calvodex.ads.fw.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.mfw.Starter;
import com.calvodex.ads.fw.TestHome;

import java.io.File;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import standins.ProxyServer;
import standins.ServiceDeskServer;

/** Through the host, against the proxy stand-in that wants user u, password p. */
public class ADSProxyAPITest {
    private static File home;
    private static String api;
    private static int proxyPort;

    @BeforeClass
    public static void servers() throws Exception {
        proxyPort = TestHome.port(ProxyServer.start(0, "u", "p"));
        int target = TestHome.port(ServiceDeskServer.start(0, "key"));
        home = TestHome.create("ads.proxy.test_url=http://localhost:" + target + "/");
        // The home is created before the host starts so the host runs on it; every server binds
        // port 0 and reports its real port.
        api = "http://localhost:" + TestHome.port(Starter.start(0)) + "/ADSProxyAPI/";
    }

    static JSONObject update(String settings) throws Exception {
        // The settings JSON goes as one URL-encoded form field, PROXY_SETTINGS.
        return new JSONObject(TestHome.call(api + "updateSettings", "PROXY_SETTINGS=" + URLEncoder.encode(settings, StandardCharsets.UTF_8)));
    }

    static String errorCode(String server, String port, String user, String password) throws Exception {
        JSONObject settings = new JSONObject().put("ENABLE_PROXY", "true").put("SERVER_NAME", server).put("PORT", port)
                .put("USER_NAME", user).put("PASSWORD", password);
        // optString yields "" when the reply has no ERROR_CODE, as on success.
        return update(settings.toString()).optString("ERROR_CODE");
    }

    @Test
    public void enableReadAndDisable() throws Exception {
        // With nothing saved yet the read-back is an empty object.
        assertEquals("{}", TestHome.call(api + "getSettings", null));
        JSONObject enable = new JSONObject().put("ENABLE_PROXY", "true").put("SERVER_NAME", "localhost").put("PORT", String.valueOf(proxyPort))
                .put("USER_NAME", "u").put("PASSWORD", "p");
        assertEquals("{\"STATUS\":\"SUCCESS\"}", update(enable.toString()).toString());
        JSONObject read = new JSONObject(TestHome.call(api + "getSettings", null));
        // ENABLE_PROXY comes back as a boolean though it was sent as the string "true"; PORT stays
        // a string.
        assertEquals(true, read.get("ENABLE_PROXY"));
        assertEquals("localhost", read.get("SERVER_NAME"));
        assertEquals(String.valueOf(proxyPort), read.get("PORT"));
        assertEquals("u", read.get("USER_NAME"));
        assertFalse(read.has("UNIQUE_ID") || read.has("USE_IN_RESTAPI"));
        File syncLog = new File(home, "logs/dbsync.log");
        // Polls up to five seconds for the sync log, which is written apart from the request; if
        // it still doesn't exist the read below throws.
        for (int i = 0; i < 50 && !syncLog.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(Files.readString(syncLog.toPath()).contains("\"TABLE\":\"ADSProxySettings\""));

        // Disabling saves without a test: nothing listens on port 1.
        assertEquals("SUCCESS", update("{\"ENABLE_PROXY\":\"FALSE\",\"SERVER_NAME\":\"localhost\",\"PORT\":\"1\"}").get("STATUS"));
        read = new JSONObject(TestHome.call(api + "getSettings", null));
        assertEquals(false, read.get("ENABLE_PROXY"));
        // Disabling clears the port, so the saved 1 reads back empty.
        assertEquals("", read.get("PORT"));
    }

    @Test
    public void errorCodes() throws Exception {
        String port = String.valueOf(proxyPort);
        // A missing PORT and an ENABLE_PROXY other than true or false both give CE001.
        assertEquals("CE001", update("{\"ENABLE_PROXY\":\"true\",\"SERVER_NAME\":\"localhost\"}").get("ERROR_CODE"));
        assertEquals("CE001", update("{\"ENABLE_PROXY\":\"yes\",\"SERVER_NAME\":\"localhost\",\"PORT\":\"" + port + "\"}").get("ERROR_CODE"));
        assertEquals("CE003", errorCode("localhost", "31x", "u", "p"));
        assertEquals("PS001", errorCode("localhost", port, "", ""));
        assertEquals("PS001", errorCode("localhost", port, "u", "wrong"));
        int closedPort;
        // Binding port 0 and then closing the socket gives a port that was just free, so nothing
        // listens there and the save fails with PS002.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        JSONObject error = update(new JSONObject().put("ENABLE_PROXY", "true").put("SERVER_NAME", "localhost").put("PORT", "" + closedPort).toString());
        assertEquals("PS002", error.get("ERROR_CODE"));
        assertEquals("FAILED", error.get("STATUS"));
        assertEquals("Unable to connect through the proxy server.", error.get("ERROR_MESSAGE"));
    }
}
