// Stand-in for the framework server's messaging (outside code): chooses the messages a subscriber gets.
package com.adventnet.mfw.message;

public interface MessageFilter {
}
