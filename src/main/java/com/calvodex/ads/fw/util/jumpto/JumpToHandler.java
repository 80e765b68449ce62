/*
 * Builds the product lists for the jump-to and apps-pane views from the ADSProducts and
 * ADSPromotionalProducts tables. Every table read goes through getRows, which turns each row into
 * a JSON object of the chosen columns, can skip the current product, and logs errors instead of
 * throwing, so callers always get an array, possibly partial or empty. categorizeJumpToProducts
 * splits a list into custom and primary products, and setJumpToCategory takes that primary map,
 * adds the promotions not among its names, and groups the result by CATEGORY.
 */
package com.calvodex.ads.fw.util.jumpto;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.ads.fw.util.JSONUtil;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class JumpToHandler {

    private static Logger out = Logger.getLogger("ADSLogger");

    /**
     * The named attribute of each product (only the integrated ones, if so asked), each product
     * as a JSON object, this product left out if so asked.
     */
    public static JSONArray getProductAttribute(boolean integratedOnly, String attributeName, boolean excludeCurrentProduct) {
        return getProductAttributes(integratedOnly, List.of(attributeName), excludeCurrentProduct);
    }

    /**
     * The named attributes of the other products (only the integrated ones, if so asked).
     */
    public static JSONArray getProductAttributes(boolean integratedOnly, List<String> attributeNames) {
        return getProductAttributes(integratedOnly, attributeNames, true);
    }

    private static JSONArray getProductAttributes(boolean integratedOnly, List<String> attributeNames, boolean excludeCurrentProduct) {
        // With integratedOnly false no criteria is passed and every product row is read; excluding
        // means skipping rows whose PRODUCT_NAME equals this product's name.
        Criteria criteria = integratedOnly ? new Criteria(Column.getColumn("ADSProducts", "IS_INTEGRATED"), true, 0) : null;
        return getRows("ADSProducts", criteria, attributeNames, excludeCurrentProduct ? CommonUtil.getProductName() : null);
    }

    /**
     * The table's rows as JSON objects of the named columns (null: all), but the product named.
     */
    private static JSONArray getRows(String tableName, Criteria criteria, List<String> columnNames, String excludedProduct) {
        JSONArray rows = new JSONArray();
        try {
            Iterator it = CommonUtil.getPersistence().get(tableName, criteria).getRows(tableName);
            while (it.hasNext()) {
                Row row = (Row) it.next();
                // equals is called on the row's value, so a null excludedProduct skips nothing,
                // and a row without PRODUCT_NAME throws, ending the loop through the catch with
                // the rows gathered so far.
                if (row.get("PRODUCT_NAME").equals(excludedProduct)) {
                    continue;
                }
                JSONObject json = new JSONObject();
                // A null column list takes every column of the row; a column whose value is null
                // is left out of the object, because org.json put drops null values.
                for (String columnName : columnNames == null ? row.getColumns() : columnNames) {
                    json.put(columnName, row.get(columnName));
                }
                rows.put(json);
            }
        } catch (Exception e) {
            // Logged at INFO and not rethrown, so the caller gets a partial or empty array instead
            // of an error.
            out.log(Level.INFO, "Error in getRows", e);
        }
        return rows;
    }

    public static JSONArray getPromotionalProducts() {
        return getRows("ADSPromotionalProducts", null, null, null);
    }

    public static JSONArray getJumpToBottomPanePromotions() {
        return getRows("ADSPromotionalProducts", new Criteria(Column.getColumn("ADSPromotionalProducts", "IN_BOTTOM_PANE"), true, 0), null, null);
    }

    public static void setJumpToBottomPanePromotions(JSONArray target) {
        JSONUtil.concatJSONArray(target, getJumpToBottomPanePromotions());
    }

    /**
     * The settings of the integrated products, this one included.
     */
    public static JSONArray getProductSettingsWPC(HttpServletRequest request) {
        // Unlike the public getProductAttributes, this keeps the current product, limited to
        // integrated products and these five columns.
        return getProductAttributes(true, List.of("PRODUCT_NAME", "TAG_NAME", "URL", "CATEGORY", "IS_CUSTOM"), false);
    }

    /**
     * {"CUSTOM_PRODUCTS": [the custom products], "PRIMARY_PRODUCTS": {name: each other product}}.
     */
    public static JSONObject categorizeJumpToProducts(JSONArray products) {
        JSONArray customProducts = new JSONArray();
        JSONObject primaryProducts = new JSONObject();
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            // optBoolean is false when IS_CUSTOM is missing or not a boolean, so such products
            // count as primary.
            if (product.optBoolean("IS_CUSTOM")) {
                customProducts.put(product);
            } else {
                // Keyed by name, so a later product with the same PRODUCT_NAME replaces an earlier
                // one; getString throws when the name is missing.
                primaryProducts.put(product.getString("PRODUCT_NAME"), product);
            }
        }
        return new JSONObject().put("CUSTOM_PRODUCTS", customProducts).put("PRIMARY_PRODUCTS", primaryProducts);
    }

    /**
     * {category: [products]} of the primary products and of the promotions that are not installed.
     */
    public static JSONObject setJumpToCategory(JSONObject primaryProducts, HttpServletRequest request) {
        JSONArray products = new JSONArray();
        primaryProducts.keySet().forEach(name -> products.put(primaryProducts.get(name)));
        JSONArray promotions = getPromotionalProducts();
        for (int i = 0; i < promotions.length(); i++) {
            // A promotion is added only when no primary product has its name: primary {Vault} with
            // promotions Vault and Mail adds only Mail.
            if (!primaryProducts.has(promotions.getJSONObject(i).getString("PRODUCT_NAME"))) {
                products.put(promotions.get(i));
            }
        }
        JSONObject categories = new JSONObject();
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            // append starts a one-element array for a new category and adds to it after that; a
            // product with no CATEGORY key goes under OTHERS. Vault in SECURITY and Mail in MAIL
            // give {SECURITY: [Vault], MAIL: [Mail]}.
            categories.append(product.optString("CATEGORY", "OTHERS"), product);
        }
        return categories;
    }

    /**
     * The given products, each with the GUID of the product of its TAG_NAME.
     */
    public static JSONArray getProductsGUID(JSONArray products) {
        JSONArray withGUID = new JSONArray();
        try {
            for (int i = 0; i < products.length(); i++) {
                // Copied through its JSON text, so adding GUID leaves the caller's objects
                // unchanged.
                JSONObject product = new JSONObject(products.getJSONObject(i).toString());
                DataObject dobj = CommonUtil.getPersistence().get("ADSProducts",
                        new Criteria(Column.getColumn("ADSProducts", "TAG_NAME"), product.opt("TAG_NAME"), 0));
                // The GUID of the first ADSProducts row found for the tag; a null GUID leaves the
                // key out.
                product.put("GUID", dobj.getFirstValue("ADSProducts", "GUID"));
                withGUID.put(product);
            }
        } catch (Exception e) {
            // An error ends the loop, so the result holds only the products handled before it.
            out.log(Level.INFO, "Error in getProductsGUID", e);
        }
        return withGUID;
    }
}
