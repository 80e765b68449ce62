// Plain stand-in for the DB sync with subscribed products; not rebuilt here: listens to row changes.
package com.calvodex.ads.fw.dbsync;

import com.adventnet.mfw.message.MessageListener;

public class DBSyncListener implements MessageListener {
}
