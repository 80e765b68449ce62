package com.calvodex.ads.fw.appspane;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The products of the apps pane: the integrated ones on top, in the order stored as product param
 * APPSPANE_PRIORITY, the others at the bottom.
 */
public class AppsPaneProvider {

    public JSONArray getTopPaneProducts(HttpServletRequest request) throws Exception {
        List<String> priority = getAppsPanePriority();
        List<JSONObject> products = getProducts(true);
        // Products named in the priority come first, in its order; the rest keep theirs.
        products.sort((a, b) -> Integer.compare(rank(priority, a), rank(priority, b)));
        return new JSONArray(products);
    }

    /**
     * Names outside the priority rank after every listed one. With priority [B, A], B gets 0, A
     * gets 1 and C gets 2.
     */
    private static int rank(List<String> priority, JSONObject product) {
        // Matching is exact and case-sensitive, against names split from the stored value without
        // trimming.
        int index = priority.indexOf(product.getString("PRODUCT_NAME"));
        return index < 0 ? priority.size() : index;
    }

    public JSONArray getBottomPaneProducts(HttpServletRequest request) throws Exception {
        return new JSONArray(getProducts(false));
    }

    private static List<JSONObject> getProducts(boolean integrated) throws Exception {
        List<JSONObject> products = new ArrayList<>();
        Iterator it = CommonUtil.getPersistence().get("ADSProducts",
                new Criteria(Column.getColumn("ADSProducts", "IS_INTEGRATED"), integrated, 0)).getRows("ADSProducts");
        while (it.hasNext()) {
            Row row = (Row) it.next();
            JSONObject product = new JSONObject();
            for (String column : new String[]{"PRODUCT_NAME", "TAG_NAME", "URL"}) {
                product.put(column, row.get(column));
            }
            // Only a parent product carries PARENT_APP_URL, a copy of its own URL.
            if (Boolean.TRUE.equals(row.get("IS_PARENT"))) {
                product.put("PARENT_APP_URL", row.get("URL"));
            }
            products.add(product);
        }
        return products;
    }

    public String updateAppsPanePriority(List<String> products) {
        // The names are stored comma-joined for the current product, so a name that holds a comma
        // reads back as two.
        CommonUtil.setProductParamValue(String.valueOf(CommonUtil.getProductId()), "APPSPANE_PRIORITY", String.join(",", products));
        return "success";
    }

    /**
     * The stored order of the top pane's product names; empty when none is stored.
     */
    public static List<String> getAppsPanePriority() {
        String priority = CommonUtil.getProductParamValue("APPSPANE_PRIORITY");
        // Arrays.asList gives a fixed-size list. A stored empty string gives [""], not an empty
        // list.
        return priority == null ? new ArrayList<>() : Arrays.asList(priority.split(","));
    }
}
