// Stand-in for the framework server's messaging (outside code): a subscriber of a topic.
package com.adventnet.mfw.message;

public interface MessageListener {
}
