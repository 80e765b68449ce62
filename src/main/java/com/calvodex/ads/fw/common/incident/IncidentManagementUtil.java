/*
 * Shared helpers of the incident management tools: localized test texts and the product name, INFO
 * logging to ADSLogger, and storage of each tool's configuration. A tool's configuration is read
 * by joining ADSIncidentManagementCenter through ADSIncidentToolVsConfig to
 * ADSIncidentToolConfiguration. Callers change it in the returned DataObject and write it back
 * with updateConfigDO. deletePreviousIncidentConfiguration clears out every other configuration.
 */
package com.calvodex.ads.fw.common.incident;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IncidentManagementUtil {

    private static Logger out = Logger.getLogger("ADSLogger");

    public static String getTestSubject(ADSResourceBundle rb) {
        return rb.getString("ads.incident.test.subject");
    }

    public static String getTestMessage(ADSResourceBundle rb) {
        return rb.getString("ads.incident.test.message");
    }

    public static String getProductName(ADSResourceBundle rb) {
        return rb.getString("ads.product.name");
    }

    public static void log(String message) {
        out.log(Level.INFO, message);
    }

    public static void log(String message, Object param) {
        // The param fills the {0} placeholder of the message, as java.util.logging formats it.
        out.log(Level.INFO, message, param);
    }

    public static void log(String message, Exception e) {
        out.log(Level.INFO, message, e);
    }

    /**
     * The tool's ADSIncidentManagementCenter row with its configuration, if it has one.
     */
    public static DataObject getConfigDO(String toolName) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ADSIncidentManagementCenter"));
        query.addSelectColumn(Column.getColumn(null, "*"));
        // The joins chain from the tool, by TOOL_ID, to its mapping rows, and then, by CONFIG_ID,
        // to the configuration rows.
        query.addJoin(new Join("ADSIncidentManagementCenter", "ADSIncidentToolVsConfig", new String[]{"TOOL_ID"}, new String[]{"TOOL_ID"}, 1));
        query.addJoin(new Join("ADSIncidentToolVsConfig", "ADSIncidentToolConfiguration", new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, 1));
        query.setCriteria(new Criteria(Column.getColumn("ADSIncidentManagementCenter", "TOOL_NAME"), toolName, 0));
        return CommonUtil.getPersistence().get(query);
    }

    /**
     * Only one tool is configured at a time: removes every configuration but the one kept (null
     * keeps none), with its mapping to a tool.
     */
    public static void deletePreviousIncidentConfiguration(Long keepConfigId) throws Exception {
        Persistence persistence = CommonUtil.getPersistence();
        // Loads the configuration rows with no criteria, then removes all but the kept one, one id
        // at a time.
        Iterator it = persistence.get("ADSIncidentToolConfiguration", null).getRows("ADSIncidentToolConfiguration");
        while (it.hasNext()) {
            Object configId = ((Row) it.next()).get("CONFIG_ID");
            // equals compares the boxed type as well as the value, so the kept id must be of the
            // same type as the stored CONFIG_ID; a null keepConfigId matches nothing, so every
            // configuration goes.
            if (!configId.equals(keepConfigId)) {
                // The mapping rows go before the configuration row they point to, so a mapping
                // never outlives its configuration.
                persistence.delete(new Criteria(Column.getColumn("ADSIncidentToolVsConfig", "CONFIG_ID"), configId, 0));
                persistence.delete(new Criteria(Column.getColumn("ADSIncidentToolConfiguration", "CONFIG_ID"), configId, 0));
            }
        }
    }

    public static void updateConfigDO(DataObject dobj) throws Exception {
        // A null DataObject is skipped without any write.
        if (dobj != null) {
            CommonUtil.getPersistence().update(dobj);
        }
    }
}
