// Stand-in for the security framework's request wrapper (outside code): the request as the
// security filter hands it on.
package com.adventnet.iam.security;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class SecurityRequestWrapper extends HttpServletRequestWrapper {
    public SecurityRequestWrapper(HttpServletRequest request) {
        super(request);
    }
}
