/*
 * Process-wide singleton that hands out a new provider on every call rather than sharing one.
 */
package com.calvodex.ads.fw.util;

import com.calvodex.ads.fw.appspane.AppsPaneProvider;

/**
 * Makes the product's providers.
 */
public class ADSObjectBuilder {

    /**
     * Created eagerly when the class loads.
     */
    private static final ADSObjectBuilder instance = new ADSObjectBuilder();

    public static ADSObjectBuilder getInstance() {
        return instance;
    }

    public ProductDataProvider getProductDataProviderImpl() {
        return new ProductDataProvider();
    }

    public AppsPaneProvider getAppsPaneProvider() {
        return new AppsPaneProvider();
    }
}
