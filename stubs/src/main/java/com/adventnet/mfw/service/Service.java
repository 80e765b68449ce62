// Stand-in for the framework server's service contract (outside code): the host creates a service,
// starts it, and on shutdown stops and destroys it.
package com.adventnet.mfw.service;

import com.adventnet.persistence.DataObject;

public interface Service {
    void create(DataObject serviceData);

    void start() throws Exception;

    void stop();

    void destroy();
}
