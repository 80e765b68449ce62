package com.calvodex.ads.fw.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Persistence;
import com.calvodex.ads.fw.common.db.DBHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CommonUtil {

    private static Logger out = Logger.getLogger("ADSLogger");

    public static Persistence getPersistence() throws Exception {
        return DBHandler.getPersistenceObject();
    }

    /**
     * The PRODUCT_ID of the named product in ADSProducts, or null when there is none.
     */
    public static Long getProductId(String productName) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("ADSProducts", "PRODUCT_NAME"), productName, 0);
            return (Long) getPersistence().get("ADSProducts", criteria).getFirstValue("ADSProducts", "PRODUCT_ID");
        } catch (Exception e) {
            out.log(Level.INFO, "Error in getProductId", e);
        }
        return null;
    }
}
