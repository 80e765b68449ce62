/*
 * Holds the table and column names of the force-password-reset parameter table as constants for
 * queries to use.
 */
package com.calvodex.ads.fw.onpremise.resetpassword;

public class TableNameConstants{

    public static final class ADSFORCEPASSWORDRESETPARAMS {
        public static final String TABLE_NAME = "ADSForcePasswordResetParams";
        public static final String PRODUCT_ID = "PRODUCT_ID";
        public static final String PARAM_NAME = "PARAM_NAME";
        public static final String PARAM_VALUE = "PARAM_VALUE";
    }
}
