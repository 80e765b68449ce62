/*
 * Tells whether an API is registered for a product by checking for a row that matches both the
 * product id and the API name.
 */
package com.calvodex.ads.fw.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.calvodex.ads.fw.util.CommonUtil;

public class RestAPIUtil {

    /**
     * Whether the product has the API in ADSProductAPIs.
     */
    public static boolean checkApiExists(Long productId, String apiName) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("ADSProductAPIs", "PRODUCT_ID"), productId, 0)
                .and(Column.getColumn("ADSProductAPIs", "API_NAME"), apiName, 0);
        // Any number of matching rows counts as present.
        return !CommonUtil.getPersistence().get("ADSProductAPIs", criteria).isEmpty();
    }
}
