/*
 * Static helpers the product leans on: the shared Persistence from DBHandler, product facts from
 * conf/product.properties, ADSProducts rows, per-product parameters in ADSProductParams, users in
 * ADSUsers, and servlet response and cookie handling. Most lookups catch every exception, log it
 * at INFO and return null or do nothing, so callers see a failure as a missing value. Parameters
 * are keyed by the current product's id, which is found from the product name in
 * product.properties, so each parameter read goes through the file and two queries.
 */
package com.calvodex.ads.fw.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.db.DBHandler;
import com.calvodex.ads.startup.util.StartupUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommonUtil {

    private static Logger out = Logger.getLogger("ADSLogger");

    public static Persistence getPersistence() throws Exception {
        return DBHandler.getPersistenceObject();
    }

    /**
     * The product details of conf/product.properties under server.home.
     */
    public static Properties getProductDetails() {
        Properties details = new Properties();
        // The file is read on every call; a missing file gives empty properties, and then each
        // named getter returns null.
        try (InputStream in = new FileInputStream(new File(System.getProperty("server.home", "."), "conf/product.properties"))) {
            details.load(in);
        } catch (Exception e) {
            out.log(Level.INFO, "Error in getProductDetails", e);
        }
        return details;
    }

    public static String getProductName() {
        return getProductDetails().getProperty("product.name");
    }

    public static String getProductVerion() {
        return getProductDetails().getProperty("product.version");
    }

    public static String getBuildNumber() {
        return getProductDetails().getProperty("product.build_number");
    }

    /**
     * Stores the product status in the product details.
     */
    public static void storeProductDetails(boolean started) {
        StartupUtil.setProductDetails("PRODUCT_STATUS", started ? "STARTED" : "STOPPED");
    }

    /**
     * Whether the build number differs from the one stored at the last start; with update, the
     * current one is stored. An install that never stored one is not upgraded.
     */
    public static boolean isProductUpgraded(boolean update) {
        // Read before any update so the comparison uses the value from the last start: stored 6100
        // with current 6110 gives true, and a missing LAST_BUILD_NUMBER gives false.
        String lastBuildNumber = getProductDetails().getProperty("LAST_BUILD_NUMBER");
        if (update) {
            StartupUtil.setProductDetails("LAST_BUILD_NUMBER", getBuildNumber());
        }
        return lastBuildNumber != null && !lastBuildNumber.equals(getBuildNumber());
    }

    public static Long getProductId() {
        return getProductId(getProductName());
    }

    /**
     * The PRODUCT_ID of the named product in ADSProducts, or null when there is none.
     */
    public static Long getProductId(String productName) {
        Row row = getProductRow("PRODUCT_NAME", productName);
        // The cast expects PRODUCT_ID to come back as a Long.
        return row == null ? null : (Long) row.get("PRODUCT_ID");
    }

    /**
     * The first row whose column holds the value, or null when none matches or the query fails, in
     * which case the error is logged.
     */
    private static Row getProductRow(String columnName, Object value) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("ADSProducts", columnName), value, 0);
            return getPersistence().get("ADSProducts", criteria).getFirstRow("ADSProducts");
        } catch (Exception e) {
            out.log(Level.INFO, "Error in getProductRow", e);
        }
        return null;
    }

    public static String getProductTagName(Long productId) {
        Row row = getProductRow("PRODUCT_ID", productId);
        return row == null ? null : (String) row.get("TAG_NAME");
    }

    public static boolean isParentProduct() {
        Row row = getProductRow("PRODUCT_NAME", getProductName());
        // Boolean.TRUE.equals treats a null or non-Boolean flag as false.
        return row != null && Boolean.TRUE.equals(row.get("IS_PARENT"));
    }

    public static boolean isProductIntegrated() {
        Row row = getProductRow("PRODUCT_NAME", getProductName());
        return row != null && Boolean.TRUE.equals(row.get("IS_INTEGRATED"));
    }

    /**
     * The name of the parent product, or null when no product is the parent.
     */
    public static String getParentAppName() {
        // When several products are flagged as parent, whichever row comes first is named.
        Row row = getProductRow("IS_PARENT", true);
        return row == null ? null : (String) row.get("PRODUCT_NAME");
    }

    private static Criteria getParamCriteria(Object productId, String paramName) {
        return new Criteria(Column.getColumn("ADSProductParams", "PRODUCT_ID"), productId, 0)
                .and(Column.getColumn("ADSProductParams", "PARAM_NAME"), paramName, 0);
    }

    /**
     * The value of this product's parameter in ADSProductParams, or null when it is not set.
     */
    public static String getProductParamValue(String paramName) {
        try {
            // getFirstValue takes PARAM_VALUE from the first matching row and casts it to String.
            return (String) getPersistence().get("ADSProductParams", getParamCriteria(getProductId(), paramName))
                    .getFirstValue("ADSProductParams", "PARAM_VALUE");
        } catch (Exception e) {
            out.log(Level.INFO, "Error in getProductParamValue", e);
        }
        return null;
    }

    public static String getProductParamValue(String paramName, String defaultValue) {
        String value = getProductParamValue(paramName);
        // An empty string counts as set and is returned instead of the default.
        return value == null ? defaultValue : value;
    }

    public static String getCustomerId() {
        return getProductParamValue("CUSTOMER_ID");
    }

    /**
     * productId is matched as text in the query but parsed with Long.valueOf for a new row; a
     * non-numeric id throws there, and the catch only logs it, so nothing is written.
     */
    public static void setProductParamValue(String productId, String paramName, String paramValue) {
        try {
            Persistence persistence = getPersistence();
            DataObject dobj = persistence.get("ADSProductParams", getParamCriteria(productId, paramName));
            Row row = dobj.getFirstRow("ADSProductParams");
            // A missing row is created with its key columns; an existing one keeps them and only
            // its value changes.
            if (row == null) {
                row = new Row("ADSProductParams");
                row.set("PRODUCT_ID", Long.valueOf(productId));
                row.set("PARAM_NAME", paramName);
            }
            row.set("PARAM_VALUE", paramValue);
            dobj.updateRow(row);
            persistence.update(dobj);
        } catch (Exception e) {
            out.log(Level.INFO, "Error in setProductParamValue", e);
        }
    }

    public static void removeProductParam(Long productId, String paramName) {
        try {
            // Only the rows that have both the id and the name are removed.
            getPersistence().delete(getParamCriteria(productId, paramName));
        } catch (Exception e) {
            out.log(Level.INFO, "Error in removeProductParam", e);
        }
    }

    public static void setResponseJSON(HttpServletResponse response, String json) {
        writeResponse(response, "application/json", json);
    }

    public static void setResponseText(HttpServletResponse response, String text) {
        writeResponse(response, "text/plain", text);
    }

    private static void writeResponse(HttpServletResponse response, String contentType, String content) {
        try {
            // The content type is set before getWriter so the UTF-8 charset applies to the writer.
            response.setContentType(contentType + ";charset=UTF-8");
            // String.valueOf writes null content as the text null.
            response.getWriter().write(String.valueOf(content));
        } catch (Exception e) {
            out.log(Level.INFO, "Error in writeResponse", e);
        }
    }

    public static String getCookie(HttpServletRequest request, String name) {
        // getCookies returns null, not an empty array, when the request carries no cookies.
        if (request.getCookies() != null) {
            for (Cookie cookie : request.getCookies()) {
                // The first cookie with that exact, case-sensitive name wins; any later duplicate
                // is ignored.
                if (cookie.getName().equals(name)) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }

    /**
     * The USER_ID of the user in ADSUsers, or null when there is none.
     */
    public static Long getUserId(String loginName, String domainName) {
        try {
            // A user is keyed by login and domain together, so the same login in another domain is
            // another user.
            Criteria criteria = new Criteria(Column.getColumn("ADSUsers", "LOGIN_NAME"), loginName, 0)
                    .and(Column.getColumn("ADSUsers", "DOMAIN_NAME"), domainName, 0);
            return (Long) getPersistence().get("ADSUsers", criteria).getFirstValue("ADSUsers", "USER_ID");
        } catch (Exception e) {
            out.log(Level.INFO, "Error in getUserId", e);
        }
        return null;
    }
}
