/*
 * Reads the ADSProductFeatures rows selected by a criteria on FEATURE_NAME and the given name, and
 * turns them into a JSON object keyed by product id, so a caller can look up whether a feature is
 * on for a product.
 */
package com.calvodex.ads.fw.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;

import org.json.JSONObject;

public class FeatureUtil {

    /**
     * The products that have the feature, as {"<productId>": {"IS_ENABLED": bool}}.
     */
    public static JSONObject getFeatures(String featureName) throws Exception {
        JSONObject features = new JSONObject();
        DataObject dobj = CommonUtil.getPersistence().get("ADSProductFeatures",
                new Criteria(Column.getColumn("ADSProductFeatures", "FEATURE_NAME"), featureName, 0));
        Iterator it = dobj.getRows("ADSProductFeatures");
        while (it.hasNext()) {
            Row row = (Row) it.next();
            // The id is used in its string form, so a second row for the same product replaces the
            // first; a null IS_ENABLED leaves that key out, since org.json put drops null values.
            features.put(String.valueOf(row.get("PRODUCT_ID")), new JSONObject().put("IS_ENABLED", row.get("IS_ENABLED")));
        }
        return features;
    }
}
