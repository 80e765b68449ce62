// Stand-in for the framework server's messaging (outside code): keeps the subscriptions to each topic.
package com.adventnet.mfw.message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Only stores and logs each topic subscription; this code never delivers messages.
 */
public class Messenger {
    private static final Map<String, List<Object[]>> SUBSCRIPTIONS = new ConcurrentHashMap<>();

    public static void subscribe(String topic, MessageListener listener, boolean persistent, MessageFilter filter) {
        SUBSCRIPTIONS.computeIfAbsent(topic, t -> new ArrayList<>()).add(new Object[]{listener, filter, persistent});
        Logger.getLogger("ADSLogger").info("Stand-in Messenger.subscribe(" + topic + ", " + listener.getClass().getSimpleName() + ")");
    }
}
