/*
 * Loads service settings from conf/service.properties under the server.home system property, or
 * under the working directory when that is unset. The file is read afresh on every lookup, so
 * edits take effect without a restart.
 */
package com.calvodex.ads.fw.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Service settings, read from conf/service.properties under server.home on each call.
 */
public class ObjectFactory {

    private static Logger out = Logger.getLogger("ADSLogger");

    public static Properties getServiceProperties() {
        Properties properties = new Properties();
        File file = new File(System.getProperty("server.home", "."), "conf/service.properties");
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            out.log(Level.INFO, "Unable to read " + file, e);
        }
        return properties;
    }

    public static String getServiceProperty(String name, String defaultValue) {
        return getServiceProperties().getProperty(name, defaultValue);
    }
}
