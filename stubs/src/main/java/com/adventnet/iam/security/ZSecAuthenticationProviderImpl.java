// Stand-in for the security framework's authentication provider (outside code): the security
// filter asks it for each request's client address and user id.
package com.adventnet.iam.security;

import javax.servlet.http.HttpServletRequest;

public abstract class ZSecAuthenticationProviderImpl {
    public String getRemoteAddr(HttpServletRequest request, String remoteIp) {
        return remoteIp;
    }

    public abstract String getAuthenticatedUserId(SecurityRequestWrapper request, ThrottlesRule.UserKeysName userKeyName);
}
