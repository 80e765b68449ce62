/*
 * Changes one key in the product's properties file under server.home by loading the whole file,
 * setting the key and writing every entry back; synchronized so two callers in this JVM cannot
 * interleave that read and write.
 */
package com.calvodex.ads.startup.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StartupUtil {

    private static Logger out = Logger.getLogger("ADSLogger");

    /**
     * Saves one product detail into conf/product.properties under server.home.
     */
    public static synchronized void setProductDetails(String key, String value) {
        File file = new File(System.getProperty("server.home", "."), "conf/product.properties");
        Properties details = new Properties();
        try {
            // When the file can't be read the exception is logged and nothing is written, so a
            // missing file is not created here.
            try (InputStream in = new FileInputStream(file)) {
                details.load(in);
            }
            details.setProperty(key, value);
            try (OutputStream os = new FileOutputStream(file)) {
                details.store(os, null);
            }
        } catch (Exception e) {
            out.log(Level.INFO, "Error in setProductDetails", e);
        }
    }
}
