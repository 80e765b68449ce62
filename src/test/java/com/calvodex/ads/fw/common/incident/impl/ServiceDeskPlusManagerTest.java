/*
 * Drives ServiceDeskPlusManager against a local HTTP server that is started once for the class.
 * All tests share one request JSON object and change it in place. The methods run in name order,
 * so a_ leaves its inserted rows and the APIKEY field for b_. b_ then saves, reads back, tests the
 * connection and finally stops the server. Assertions check both the manager's return values and
 * the rows it leaves in the test database, read through TestHome.
 */
package com.calvodex.ads.fw.common.incident.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvodex.ads.fw.TestHome;
import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;

import java.util.Locale;

import org.eclipse.jetty.server.Server;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standins.ServiceDeskServer;

/** Against the ServiceDesk Plus stand-in, whose API key is "key". */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServiceDeskPlusManagerTest {
    private static final ADSResourceBundle RB = new ADSResourceBundle(Locale.ENGLISH);
    private static Server sdp;
    /**
     * Shared across tests and changed by put, so each test sees the keys that earlier tests set;
     * PORT goes in as a string.
     */
    private static JSONObject request;

    @BeforeClass
    public static void servers() throws Exception {
        // Port 0 lets the server take a free port, which TestHome.port reads back for the request.
        sdp = ServiceDeskServer.start(0, "key");
        TestHome.create();
        request = new JSONObject().put("SERVER_NAME", "localhost").put("PORT", String.valueOf(TestHome.port(sdp)))
                .put("SERVER_PROTOCOL", "http").put("SUBJECT", "Locked out").put("MESSAGE", "A user is locked out");
    }

    /**
     * Casts the COUNT(*) result to Long, so a database returning another numeric type would fail
     * here with a ClassCastException.
     */
    static long count(String table) throws Exception {
        return (Long) TestHome.value("SELECT COUNT(*) FROM " + table);
    }

    @Test
    public void a_failedTestStoresNothingAndOtherToolsStay() throws Exception {
        // Seeds a configuration for another tool, so the count of 1 afterwards shows the failed
        // save neither added a row nor removed this one.
        TestHome.sql("INSERT INTO ADSIncidentManagementCenter (TOOL_ID, TOOL_NAME) VALUES (50, 'OTHER_TOOL')",
                "INSERT INTO ADSIncidentToolConfiguration (CONFIG_ID, SERVER_NAME) VALUES (50, 'other')",
                "INSERT INTO ADSIncidentToolVsConfig VALUES (50, 50)");
        JSONObject result = new ServiceDeskPlusManager().saveConfiguration(request.put("APIKEY", "wrong"), RB);
        assertEquals("CONNECTION_FAILED", result.get("STATUS"));
        assertEquals("The API key is not valid.", result.get("MESSAGE"));
        assertEquals(1, count("ADSIncidentToolConfiguration"));
        // The server recorded no request, so the rejected save never sent its test request.
        assertTrue(ServiceDeskServer.REQUESTS.isEmpty());
    }

    @Test
    public void b_saveReadAndTest() throws Exception {
        // With the right key the save succeeds and sends one test request, whose subject the
        // server records.
        assertEquals("SUCCESS", new ServiceDeskPlusManager().saveConfiguration(request.put("APIKEY", "key"), RB).get("STATUS"));
        assertEquals("Test request from ADSelfService Plus", ServiceDeskServer.REQUESTS.get(0).get("subject"));
        // One configuration in all after the save means the row seeded by a_ was replaced rather
        // than kept beside the new one.
        assertEquals("the other tool's configuration is gone", 1, count("ADSIncidentToolConfiguration"));
        Object configId = TestHome.value("SELECT CONFIG_ID FROM ADSIncidentToolVsConfig JOIN ADSIncidentManagementCenter USING (TOOL_ID)"
                + " WHERE TOOL_NAME = 'SERVICE_DESK_ONPREMISE'");

        // Saving again with the key still set updates in place: the count stays 1 and CONFIG_ID
        // stays the value from the first save.
        assertEquals("SUCCESS", new ServiceDeskPlusManager().saveConfiguration(request.put("SUBJECT", "Changed"), RB).get("STATUS"));
        assertEquals(1, count("ADSIncidentToolConfiguration"));
        assertEquals(configId, TestHome.value("SELECT CONFIG_ID FROM ADSIncidentToolConfiguration"));
        // getConfigDetails returns the stored fields without APIKEY, and PORT comes back as a
        // number although it was saved as a string.
        JSONObject details = new ServiceDeskPlusManager().getConfigDetails();
        assertTrue(details.toString(), new JSONObject("{\"MESSAGE\":\"A user is locked out\",\"SERVER_PROTOCOL\":\"http\",\"PORT\":" + TestHome.port(sdp)
                + ",\"SUBJECT\":\"Changed\",\"SERVER_NAME\":\"localhost\"}").similar(details));

        // testConnection stores its outcome in CONNECTION_STATUS; after the server stops, both the
        // result and the stored status turn false.
        assertTrue(new ServiceDeskPlusManager().testConnection(RB));
        assertEquals(true, TestHome.value("SELECT CONNECTION_STATUS FROM ADSIncidentToolConfiguration"));
        sdp.stop();
        assertFalse(new ServiceDeskPlusManager().testConnection(RB));
        assertEquals(false, TestHome.value("SELECT CONNECTION_STATUS FROM ADSIncidentToolConfiguration"));
    }
}
