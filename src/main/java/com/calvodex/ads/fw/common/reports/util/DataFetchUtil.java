package com.calvodex.ads.fw.common.reports.util;

import com.calvodex.ads.fw.common.util.ObjectFactory;

public class DataFetchUtil {

    /**
     * The class that the service setting ads.reports.handler.<handlerName> names, or null when none is set.
     */
    public static Class<?> getHandlerClass(String handlerName) throws ClassNotFoundException {
        String className = ObjectFactory.getServiceProperty("ads.reports.handler." + handlerName, null);
        // Class.forName runs the class's static initializers. A name that cannot be loaded throws
        // ClassNotFoundException.
        return className == null ? null : Class.forName(className);
    }
}
