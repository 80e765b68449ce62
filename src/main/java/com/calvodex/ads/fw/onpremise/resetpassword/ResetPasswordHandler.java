/*
 * Resolves the redirect URL used by the reset-password flow and reports whether that flow can be
 * offered. The URL is read from the ADSProductAPIs table and cached in a static field, so later
 * calls return it without a database query. The enabled check combines the product's
 * RESET_PASSWORD feature flag with a check that the redirect API is registered. Both methods catch
 * every exception, log it, and fall back to the cached value or false.
 */
package com.calvodex.ads.fw.onpremise.resetpassword;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.api.RestAPIUtil;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.ads.fw.util.FeatureUtil;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ResetPasswordHandler {

    private static Logger out = Logger.getLogger("ADSLogger");
    /**
     * Cache for the redirect URL; it stays null until a lookup finds a row, so an empty or failed
     * lookup is repeated on the next call.
     */
    private static String resetPasswordURI = null;

    /**
     * Returns the reset password uri from `ADSProductAPIs` table.
     * 
     * @return resetPasswordURI
     */

    public static String getResetPasswordURI() {
        try {
            if (resetPasswordURI != null) {
                return resetPasswordURI;
            }

            String tableName = "ADSProductAPIs";
            // The filter combines the product id looked up by name with the API name, so only the
            // redirect URL entry for this product is selected.
            Criteria c = new Criteria(Column.getColumn(tableName, "PRODUCT_ID"), CommonUtil.getProductId("CalvoDex ADSelfService Plus"), 0);
            c = c.and(new Criteria(Column.getColumn(tableName, "API_NAME"), "RESET_PASSWORD_REDIRECT_URL", 0));
            DataObject dO = CommonUtil.getPersistence().get(tableName, c);

            if (!dO.isEmpty()) {
                Iterator it = dO.getRows(tableName);
                // Only the first returned row is read; any further rows are ignored.
                if (it.hasNext()) {
                    Row row = (Row) it.next();
                    resetPasswordURI = (String) row.get("API_URL");
                    return resetPasswordURI;
                }
            }
        } catch (Exception e) {
            // Errors are only logged; the method then returns whatever is cached, which is null if
            // no lookup has succeeded yet.
            out.log(Level.INFO, "Error in getResetPasswordURI", e);
        }
        return resetPasswordURI;
    }

    /**
     * The function checks whether the feature is enabled and a reset password redirect API exists.
     *  
     * @return true or false 
     */

    public static boolean isResetPasswordFeatureEnabled() {
        try {            
            JSONObject featuredProducts = FeatureUtil.getFeatures("RESET_PASSWORD");
            Long productId = CommonUtil.getProductId("CalvoDex ADSelfService Plus");
            // The feature JSON is keyed by the product id as a string, a missing IS_ENABLED reads
            // as false through optBoolean, and the API check only runs when both earlier
            // conditions hold.
            return (featuredProducts.has(String.valueOf(productId)) && featuredProducts.getJSONObject(String.valueOf(productId)).optBoolean("IS_ENABLED") && RestAPIUtil.checkApiExists(productId,"RESET_PASSWORD_REDIRECT_URL"));
        } catch (Exception e){
            out.log(Level.INFO, "Error in isResetPasswordFeatureEnabled", e);
        }
        return false;
    }
}
