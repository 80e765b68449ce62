// Plain stand-in for the reverse proxy subsystem; not rebuilt here: it reads the client addresses
// that the reverse proxy recorded in ADSRPClientDetails.
package com.calvodex.ads.fw.reverseproxy;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.calvodex.ads.fw.common.db.DBHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ReverseProxyHandler {
    private static final Logger OUT = Logger.getLogger("ADSLogger");

    public static void setReverseProxyMaxLineLength() {
        OUT.info("Stand-in ReverseProxyHandler.setReverseProxyMaxLineLength()");
    }

    public static String getRPClientIP(String clientUniqueId) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("ADSRPClientDetails", "CLIENT_UNIQUE_ID"), clientUniqueId, 0);
            return (String) DBHandler.getPersistenceObject().get("ADSRPClientDetails", criteria).getFirstValue("ADSRPClientDetails", "CLIENT_IP");
        } catch (Exception e) {
            OUT.log(Level.INFO, "Error in getRPClientIP", e);
        }
        return null;
    }
}
