/*
 * Builds the proxy API's failure body: status FAILED, the error code as given, and that code's
 * localized text.
 */
package com.calvodex.ads.fw.api;

import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.common.i18n.I18NUtil;

import org.json.JSONObject;

public class ADSProxyAPIErrorHandler {

    /**
     * {"STATUS":"FAILED","ERROR_CODE":code,"ERROR_MESSAGE":the code's text in the product locale}.
     */
    public JSONObject getErrorResponse(String errorCode) {
        JSONObject error = new JSONObject();
        error.put("STATUS", "FAILED");
        error.put("ERROR_CODE", errorCode);
        // The text is looked up under ads.proxy.error.<code>; a code with no such key makes
        // getString throw MissingResourceException.
        error.put("ERROR_MESSAGE", new ADSResourceBundle(I18NUtil.getProductLocale()).getString("ads.proxy.error." + errorCode));
        return error;
    }
}
