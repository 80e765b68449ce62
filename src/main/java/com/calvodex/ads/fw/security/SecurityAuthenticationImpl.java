/*
 * Works out the client address and the user id for the security framework's authentication
 * provider. getRemoteAddr swaps the socket address of a reverse-proxy hop for the real client
 * address. It looks that address up through ReverseProxyHandler by the CLIENT_UNIQUE_ID cookie and
 * keeps it in clientUUIDMap. getAuthenticatedUserId takes the id from UserHandler when the request
 * has a principal, and otherwise from the two-factor login attributes in the session.
 */
package com.calvodex.ads.fw.security;

import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.ThrottlesRule;
import com.adventnet.iam.security.ZSecAuthenticationProviderImpl;
import com.calvodex.ads.fw.common.user.UserHandler;
import com.calvodex.ads.fw.common.util.ObjectFactory;
import com.calvodex.ads.fw.reverseproxy.ReverseProxyHandler;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

public class SecurityAuthenticationImpl extends ZSecAuthenticationProviderImpl
{
	
    /**
     * Shared by every call on this instance; the concurrent map lets parallel requests read and
     * fill it without extra locking.
     */
    private Map<String,String> clientUUIDMap=new ConcurrentHashMap<>();
	
	
	 @Override
    public String getRemoteAddr(HttpServletRequest request,String remoteIp)
    {
       // With no cookie this is null and the incoming remoteIp is returned unchanged.
       String clientUniqueId = CommonUtil.getCookie(request, "CLIENT_UNIQUE_ID");
	   // Only a request that comes from the reverse proxy (setting ads.reverseproxy.addresses) names
	   // its client by the cookie.
	   if(clientUniqueId != null && Arrays.asList(ObjectFactory.getServiceProperty("ads.reverseproxy.addresses", "").split(",")).contains(remoteIp))
	   {
	      // A cached address is reused without asking the reverse proxy again; entries are never
	      // removed.
	      if(clientUUIDMap.containsKey(clientUniqueId))
	      {
		     remoteIp = clientUUIDMap.get(clientUniqueId); 
		  }
		  else
		  {
		     String rpClientIp = ReverseProxyHandler.getRPClientIP(clientUniqueId);
			 // If the proxy knows no address, the proxy's own address is returned and nothing is
			 // cached, so the next request asks again.
			 if(rpClientIp != null)
			 {
			     clientUUIDMap.put(clientUniqueId, rpClientIp);
				 remoteIp = rpClientIp; 
			 }
		  }
	   }
	   return remoteIp;
    }
    
    @Override
    public String getAuthenticatedUserId(SecurityRequestWrapper request, ThrottlesRule.UserKeysName userkeyName) {
        String userId = null;
        if (request.getUserPrincipal() != null) {
            userId = String.valueOf(UserHandler.getUserId());
        } else {
            // With no principal, the id is built from the login and domain names the two-factor
            // step stored in the session.
            String loginName = (String) request.getSession().getAttribute("TFA_LOGIN_NAME");
            String domainName = (String) request.getSession().getAttribute("TFA_DOMAIN_NAME");
            userId = String.valueOf(CommonUtil.getUserId(loginName, domainName));
        }
        return userId;
    }
}
