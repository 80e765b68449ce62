/*
 * Reruns the table-field reads with per-user field settings switched on by the two properties
 * passed to TestHome.create, using the same report 10 data as FieldsUtilTest. Each test sets the
 * signed-in user through UserHandler before calling getTableFields, so the result depends on that
 * user's FwReportsUserFields rows.
 */
package com.calvodex.ads.fw.common.reports.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvodex.ads.fw.TestHome;
import com.calvodex.ads.fw.common.reports.ReportsFieldInfo;
import com.calvodex.ads.fw.common.user.UserHandler;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** FieldsUtil with user-based fields and a field info class of the settings' choosing. */
public class FieldsUtilUserTest {

    /**
     * Empty subclass, used only through instanceof to show that FieldsUtil builds its field
     * objects from the class named in the settings.
     */
    public static class CustomFieldInfo extends ReportsFieldInfo {
    }

    @BeforeClass
    public static void data() throws Exception {
        TestHome.create("ads.report.fields.is_user_based=true",
                "ads.reports.handler.REPORTS_FIELD_INFO=" + CustomFieldInfo.class.getName());
        FieldsUtilTest.reportData();
        // User 7 shows CITY before NAME, with NAME disabled, and does not show AGE.
        TestHome.sql("INSERT INTO FwReportsUserFields VALUES (101, 7, 2, FALSE), (103, 7, 1, TRUE)");
    }

    @Test
    public void theSignedInUsersOwnOrderAndEnabledFlags() throws Exception {
        UserHandler.setUserId(7L);
        List<? extends ReportsFieldInfo> fields = FieldsUtil.getTableFields(10L);
        assertEquals(List.of("CITY:City:true", "NAME:Name:false"), FieldsUtilTest.keys(fields));
        // Disabling NAME for the user leaves it mandatory.
        assertEquals(true, fields.get(1).isMandatory());
        assertTrue(fields.get(0) instanceof CustomFieldInfo);
    }

    @Test
    public void theReportsOrderForAUserWithNone() throws Exception {
        // User 8 has no FwReportsUserFields rows, so the report's own order and flags apply, AGE
        // included.
        UserHandler.setUserId(8L);
        assertEquals(List.of("AGE:Age:false", "NAME:Name:true", "CITY:City:true"), FieldsUtilTest.keys(FieldsUtil.getTableFields(10L)));
    }
}
