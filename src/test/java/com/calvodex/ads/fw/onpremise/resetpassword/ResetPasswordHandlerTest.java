/*
 * Walks the reset-password lookups through a series of database states. First only product 50's
 * rows exist, then the other products get a redirect URL, then their feature flag is added off and
 * switched on, and finally the URL rows are deleted. Product 50's rows show that only the products
 * other than 50 count.
 */
package com.calvodex.ads.fw.onpremise.resetpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvodex.ads.fw.TestHome;

import org.junit.Test;

public class ResetPasswordHandlerTest {

    @Test
    public void redirectURLAndFeatureCheck() throws Exception {
        TestHome.create();
        TestHome.sql("INSERT INTO ADSProducts (PRODUCT_ID, PRODUCT_NAME) VALUES (50, 'Other')",
                "INSERT INTO ADSProductFeatures VALUES (50, 'RESET_PASSWORD', TRUE)",
                "INSERT INTO ADSProductAPIs VALUES (50, 'RESET_PASSWORD_REDIRECT_URL', 'https://other/reset')");
        // Product 50's URL and enabled feature are ignored, so neither lookup finds anything yet.
        assertNull(ResetPasswordHandler.getResetPasswordURI());
        assertFalse(ResetPasswordHandler.isResetPasswordFeatureEnabled());

        TestHome.sql("INSERT INTO ADSProductAPIs SELECT PRODUCT_ID, 'RESET_PASSWORD_REDIRECT_URL', 'https://ads/reset' FROM ADSProducts WHERE PRODUCT_ID <> 50");
        assertEquals("https://ads/reset", ResetPasswordHandler.getResetPasswordURI());
        assertFalse("the feature is not enabled yet", ResetPasswordHandler.isResetPasswordFeatureEnabled());

        TestHome.sql("INSERT INTO ADSProductFeatures SELECT PRODUCT_ID, 'RESET_PASSWORD', FALSE FROM ADSProducts WHERE PRODUCT_ID <> 50");
        assertFalse(ResetPasswordHandler.isResetPasswordFeatureEnabled());
        // Enables every feature row, including product 50's, which was already on.
        TestHome.sql("UPDATE ADSProductFeatures SET IS_ENABLED = TRUE");
        assertTrue(ResetPasswordHandler.isResetPasswordFeatureEnabled());
        // An enabled feature alone is not enough once the redirect URL row is deleted.
        TestHome.sql("DELETE FROM ADSProductAPIs WHERE PRODUCT_ID <> 50");
        assertFalse("the API row is gone", ResetPasswordHandler.isResetPasswordFeatureEnabled());
    }
}
