/*
 * Starts ADSFService on a home set up as a restart after an upgrade and checks through log lines
 * which startup steps run. The product details mark the product as stopped on build 6000, and the
 * product rows are rearranged so that another product is the integrated parent.
 */
package com.calvodex.ads.fw.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvodex.ads.fw.TestHome;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.ads.startup.util.StartupUtil;

import java.util.List;

import org.junit.Test;

/** An install started before on build 6000, now on 6100; this product integrated under another parent. */
public class ADSFServiceRestartTest {

    @Test
    public void noColdStartAndAnUpgradeCountedOnce() throws Exception {
        TestHome.create();
        StartupUtil.setProductDetails("PRODUCT_STATUS", "STOPPED");
        StartupUtil.setProductDetails("LAST_BUILD_NUMBER", "6000");
        // Demotes every existing product and adds Parent as the parent, making this product a
        // child.
        TestHome.sql("UPDATE ADSProducts SET IS_PARENT = FALSE",
                "INSERT INTO ADSProducts (PRODUCT_NAME, TAG_NAME, IS_PARENT, IS_INTEGRATED) VALUES ('Parent', 'PAR', TRUE, TRUE)");
        TestHome.params("IS_REGENERATE_ADSSECRETKEYS_ENABLED", "true", "ENABLE_NOTIFY_CONNECTION_CHANGE", "true",
                "NOTIFY_CONNECTION_CHANGE_ON_STARTUP", "true", "DENY_INTERNET_ACCESS", "true");
        // The log capture begins before start, so the lines written during start are collected.
        List<String> log = TestHome.log();
        new ADSFService().start();
        // Waits for that step's line, then sleeps briefly so steps still running after it can log
        // too.
        TestHome.await(log, "removeADSSecretKeysNonUVHValues");
        Thread.sleep(300);

        assertFalse(ADSFServiceTest.contains(log, "Cold Start Verification"));
        assertFalse(ADSFServiceTest.contains(log, "regenerateADSSecretKeys"));
        // The downtime notice names Parent, the product added above.
        assertTrue(ADSFServiceTest.contains(log, "DownTimeAlarm.notifyDowntime(Parent, false)"));
        assertTrue(ADSFServiceTest.contains(log, "cleanUpPPMFiles"));
        assertTrue(ADSFServiceTest.contains(log, "synchronize(true)"));
        assertFalse("no single startup without its flag", ADSFServiceTest.contains(log, "startIntegratedProducts"));
        assertEquals("true", System.getProperty("DENY_INTERNET_ACCESS"));
        assertEquals("not on a child product", "true", TestHome.param("NOTIFY_CONNECTION_CHANGE_ON_STARTUP"));
        // start already took the upgrade from 6000 into account, so this check no longer reports
        // one.
        assertFalse("counted once", CommonUtil.isProductUpgraded(false));
    }
}
