// Plain stand-in for the DB sync with subscribed products; not rebuilt here: picks the row changes to sync.
package com.calvodex.ads.fw.dbsync;

import com.adventnet.mfw.message.MessageFilter;

public class DBSyncFilter implements MessageFilter {
}
