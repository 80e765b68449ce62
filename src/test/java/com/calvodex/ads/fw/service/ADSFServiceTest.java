/*
 * Runs ADSFService start and then stop on a fresh home where this product is the parent and Other
 * is an integrated product. Outcomes are read from captured log lines, parameters, system
 * properties and a sync log file. Name order puts start before stop, so stop runs on the started
 * product. contains is shared with ADSFServiceRestartTest.
 */
package com.calvodex.ads.fw.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvodex.ads.fw.TestHome;
import com.calvodex.ads.fw.util.CommonUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A fresh install, this product the parent, one other integrated product; started, then stopped. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ADSFServiceTest {
    /**
     * Home directory returned by TestHome.create, used to read logs/dbsync.log.
     */
    private static File home;

    @BeforeClass
    public static void install() throws Exception {
        home = TestHome.create("ads.http.port=8080", "ads.https.port=8443");
        // Other is integrated and shows a splash screen, which is why it appears in the
        // startIntegratedProducts line with those fields.
        TestHome.sql("INSERT INTO ADSProducts (PRODUCT_NAME, TAG_NAME, GUID, IS_INTEGRATED, SHOW_SPLASHSCREEN) VALUES ('Other', 'OTH', 'guid-oth', TRUE, TRUE)");
    }

    /**
     * True when any captured line contains the text anywhere in it.
     */
    static boolean contains(List<String> log, String text) {
        return log.stream().anyMatch(m -> m.contains(text));
    }

    @Test
    public void start() throws Exception {
        // SKIP_SERVER_UP_ALARM works once: start skips the up-time mail and removes the parameter,
        // as the asserts below check.
        TestHome.params("IS_REGENERATE_ADSSECRETKEYS_ENABLED", "true", "SKIP_SERVER_UP_ALARM", "true", "ENABLE_SINGLE_STARTUP", "true",
                "ENABLE_NOTIFY_CONNECTION_CHANGE", "true", "NOTIFY_CONNECTION_CHANGE_ON_STARTUP", "true");
        List<String> log = TestHome.log();
        new ADSFService().start();
        TestHome.await(log, "syncWithSubscribers");

        assertTrue(contains(log, "Cold Start Verification"));
        assertTrue(contains(log, "SecretHandler.regenerateADSSecretKeys()"));
        assertEquals("false", System.getProperty("DENY_INTERNET_ACCESS"));
        assertFalse(contains(log, "ServerUpTimeAlarm.triggerMail"));
        assertNull(TestHome.param("SKIP_SERVER_UP_ALARM"));
        assertTrue(contains(log, "startIntegratedProducts([{\"SHOW_SPLASHSCREEN\":true,\"GUID\":\"guid-oth\",\"TAG_NAME\":\"OTH\"}])"));
        // On the parent, the startup notice flag is reset to false after use; the restart test
        // shows that a child keeps it.
        assertEquals("false", TestHome.param("NOTIFY_CONNECTION_CHANGE_ON_STARTUP"));
        String event = Files.readString(new File(home, "logs/dbsync.log").toPath());
        // The sync event lists the HTTPS port before the HTTP port, both taken from the properties
        // given to create.
        assertTrue(event, event.contains("\"TABLE\":\"ProductSync\"") && event.contains("\"Port\":[\"8443\",\"8080\"]"));
        assertEquals("STARTED", CommonUtil.getProductDetails().getProperty("PRODUCT_STATUS"));
    }

    @Test
    public void stop() throws Exception {
        // SKIP_DOWNTIME_ALARM also works once: the first stop sends no downtime mail and deletes
        // the parameter, so the second stop sends it.
        TestHome.params("SKIP_DOWNTIME_ALARM", "true", "ENABLE_SINGLE_SHUTDOWN", "true", "NOTIFY_CONNECTION_CHANGE", "true");
        List<String> log = TestHome.log();
        new ADSFService().stop();
        assertEquals("STOPPED", CommonUtil.getProductDetails().getProperty("PRODUCT_STATUS"));
        assertFalse(contains(log, "DownTimeAlarm.triggerMail"));
        assertNull(TestHome.param("SKIP_DOWNTIME_ALARM"));
        assertTrue(contains(log, "stopIntegratedProducts([{\"GUID\":\"guid-oth\",\"TAG_NAME\":\"OTH\"}])"));
        assertTrue(contains(log, "ConnectionHandler.notifyConnectionSettings()"));
        // NOTIFY_CONNECTION_CHANGE is set back to false once the connection settings have been
        // notified.
        assertEquals("false", TestHome.param("NOTIFY_CONNECTION_CHANGE"));

        new ADSFService().stop();
        assertTrue("the skip was spent", contains(log, "DownTimeAlarm.triggerMail"));
        // Clears the captured lines so that only the third stop's output is checked.
        log.clear();
        // The system property skipDownTimeAlarm skips the downtime mail as well.
        System.setProperty("skipDownTimeAlarm", "true");
        new ADSFService().stop();
        assertFalse(contains(log, "DownTimeAlarm.triggerMail"));
    }
}
