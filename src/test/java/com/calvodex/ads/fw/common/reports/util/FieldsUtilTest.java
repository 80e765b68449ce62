/*
 * Checks how FieldsUtil reads report field metadata from a test database that is seeded once per
 * class. reportData defines three fields of report 10 and is also used by FieldsUtilUserTest. data
 * adds the rows of views 5 and 6 used for row, data and column fields. keys flattens each field to
 * key:display name:enabled, so one assertion checks order and flags together.
 */
package com.calvodex.ads.fw.common.reports.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.TestHome;
import com.calvodex.ads.fw.common.db.DBHandler;
import com.calvodex.ads.fw.common.reports.ReportsFieldInfo;
import com.calvodex.ads.fw.common.util.SingleKeyMultiValHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class FieldsUtilTest {

    @BeforeClass
    public static void data() throws Exception {
        TestHome.create();
        reportData();
        // View 5 has CITY (field 3) then NAME (field 1) as row fields, AGE summed and NAME counted
        // as data fields, and column 50 on NAME with values A and B. Column 60 of view 6 is on
        // CITY and has no values.
        TestHome.sql("INSERT INTO FwReportsViewsRows VALUES (5, 3, 1), (5, 1, 2)",
                "INSERT INTO FwReportsViewsData VALUES (5, 2, 1, 'SUM', 'Total age'), (5, 1, 2, 'COUNT', 'Names')",
                "INSERT INTO FwReportsViewsColumns VALUES (50, 5, 1, 1), (60, 6, 3, 1)",
                "INSERT INTO FwReportsViewsColumnValues VALUES (50, 'A'), (50, 'B')");
    }

    /** Three fields of report 10, ordered AGE, NAME, CITY by the report's priority. */
    static void reportData() throws Exception {
        // In FwReportsVsADSFields the fourth value is the priority (AGE 1, NAME 2, CITY 3), the
        // fifth the display name and the sixth the enabled flag. The last value in ADSFields is
        // what isPredefined reads.
        TestHome.sql("INSERT INTO ADSFieldTypes VALUES (1, 'STRING', 10), (2, 'NUMBER', 20)",
                "INSERT INTO ADSFieldRunTimeTypes VALUES (1, 'TEXT', 100), (2, 'LONG', 200)",
                "INSERT INTO ADSFields VALUES (1, 'NAME', 1, 1, TRUE), (2, 'AGE', 2, 2, FALSE), (3, 'CITY', 1, 1, TRUE)",
                "INSERT INTO FwReportsVsADSFields VALUES (101, 10, 1, 2, 'Name', TRUE, FALSE, NULL, TRUE, TRUE, FALSE),"
                        + " (102, 10, 2, 1, 'Age', FALSE, TRUE, 'AGE+1', FALSE, FALSE, TRUE),"
                        + " (103, 10, 3, 3, 'City', TRUE, FALSE, NULL, FALSE, TRUE, TRUE)");
    }

    static List<String> keys(List<? extends ReportsFieldInfo> fields) {
        List<String> keys = new ArrayList<>();
        // A field that arrives without a display name or enabled flag prints them as null, which
        // is how view fields appear.
        fields.forEach(f -> keys.add(f.getFieldKey() + ":" + f.getDisplayName() + ":" + f.isEnabled()));
        return keys;
    }

    @Test
    public void tableFieldsInPriorityOrderPairedWithTheirReportRows() throws Exception {
        // Report 10's fields come back in priority order. Each carries the type names and client
        // ids from ADSFieldTypes and ADSFieldRunTimeTypes, matched by the field's type ids (AGE: 2
        // gives NUMBER/20 and LONG/200).
        ArrayList<? extends ReportsFieldInfo> fields = FieldsUtil.getTableFields(10L);
        assertEquals(List.of("AGE:Age:false", "NAME:Name:true", "CITY:City:true"), keys(fields));
        ReportsFieldInfo age = fields.get(0);
        assertEquals(Long.valueOf(2), age.getFieldId());
        assertEquals("NUMBER", age.getFieldType());
        assertEquals("LONG", age.getRunTimeType());
        assertEquals(Integer.valueOf(20), age.getFieldTypeClientID());
        assertEquals(Integer.valueOf(200), age.getRunTimeTypeClientID());
        assertEquals(false, age.isPredefined());
        assertEquals(true, age.isExcludedInExport());
        assertEquals("AGE+1", age.getCustomExpression());
        // A report with no fields gives an empty list, not null.
        assertTrue(FieldsUtil.getTableFields(11L).isEmpty());
    }

    @Test
    public void viewRowAndDataFields() throws Exception {
        // Row fields carry no display name or enabled flag, hence the nulls. Data fields take
        // their display name and aggregation from the view's data rows.
        assertEquals(List.of("CITY:null:null", "NAME:null:null"), keys(FieldsUtil.getRowFields(5L)));
        ArrayList<? extends ReportsFieldInfo> data = FieldsUtil.getDataFields(5L);
        assertEquals(List.of("AGE:Total age:null", "NAME:Names:null"), keys(data));
        assertEquals("SUM", data.get(0).getAggregationType());
        assertEquals("COUNT", data.get(1).getAggregationType());
    }

    @Test
    public void columnFieldWithItsValuesAndWithNone() throws Exception {
        // A column field pairs the field with its listed values in insertion order; view 6's
        // column has none and gives an empty list.
        SingleKeyMultiValHolder<? extends ReportsFieldInfo, String> column = FieldsUtil.getColumnFields(5L);
        assertEquals("NAME", column.getKey().getFieldKey());
        assertEquals(List.of("A", "B"), column.getValues());
        column = FieldsUtil.getColumnFields(6L);
        assertEquals("CITY", column.getKey().getFieldKey());
        assertTrue(column.getValues().isEmpty());
    }

    @Test
    public void typeIdsComeFromTheDataObjectBeforeTheDatabase() throws Exception {
        // A type name found in the given DataObject wins with its id (99, 77) even though the
        // database holds that name too. Names absent from it fall back to the database ids (STRING
        // 1, LONG 2).
        DataObject given = DBHandler.getPersistenceObject().constructDataObject();
        Row type = new Row("ADSFieldTypes");
        type.set("FIELD_TYPE_ID", 99L);
        type.set("FIELD_TYPE", "NUMBER");
        given.addRow(type);
        assertEquals(Long.valueOf(99), FieldsUtil.getFieldTypeId(given, "NUMBER"));
        assertEquals(Long.valueOf(1), FieldsUtil.getFieldTypeId(given, "STRING"));
        Row runTimeType = new Row("ADSFieldRunTimeTypes");
        runTimeType.set("RUN_TIME_TYPE_ID", 77L);
        runTimeType.set("RUN_TIME_TYPE", "TEXT");
        given.addRow(runTimeType);
        assertEquals(Long.valueOf(77), FieldsUtil.getRunTimeTypeId(given, "TEXT"));
        assertEquals(Long.valueOf(2), FieldsUtil.getRunTimeTypeId(given, "LONG"));
    }
}
