package com.calvodex.ads.fw.util.jumpto;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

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
        JSONArray products = new JSONArray();
        try {
            Criteria criteria = integratedOnly ? new Criteria(Column.getColumn("ADSProducts", "IS_INTEGRATED"), true, 0) : null;
            Iterator it = CommonUtil.getPersistence().get("ADSProducts", criteria).getRows("ADSProducts");
            while (it.hasNext()) {
                Row row = (Row) it.next();
                if (excludeCurrentProduct && row.get("PRODUCT_NAME").equals(CommonUtil.getProductName())) {
                    continue;
                }
                JSONObject product = new JSONObject();
                for (String attributeName : attributeNames) {
                    product.put(attributeName, row.get(attributeName));
                }
                products.put(product);
            }
        } catch (Exception e) {
            out.log(Level.INFO, "Error in getProductAttributes", e);
        }
        return products;
    }

    /**
     * The given products, each with the GUID of the product of its TAG_NAME.
     */
    public static JSONArray getProductsGUID(JSONArray products) {
        JSONArray withGUID = new JSONArray();
        try {
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = new JSONObject(products.getJSONObject(i).toString());
                DataObject dobj = CommonUtil.getPersistence().get("ADSProducts",
                        new Criteria(Column.getColumn("ADSProducts", "TAG_NAME"), product.opt("TAG_NAME"), 0));
                product.put("GUID", dobj.getFirstValue("ADSProducts", "GUID"));
                withGUID.put(product);
            }
        } catch (Exception e) {
            out.log(Level.INFO, "Error in getProductsGUID", e);
        }
        return withGUID;
    }
}
