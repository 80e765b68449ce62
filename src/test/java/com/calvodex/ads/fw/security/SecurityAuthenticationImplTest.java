/*
 * Checks how SecurityAuthenticationImpl resolves the client address and the authenticated user id.
 * The first test goes over HTTP to a server started with Starter, whose AppsPaneAPI reply carries
 * the request attributes. The second calls getAuthenticatedUserId directly, with a request and
 * session built as JDK proxies.
 */
package com.calvodex.ads.fw.security;

import static org.junit.Assert.assertEquals;

import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.mfw.Starter;
import com.calvodex.ads.fw.TestHome;

import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;
import org.junit.Test;

public class SecurityAuthenticationImplTest {

    /**
     * Sends the call with or without a Cookie header and returns the attributes object of the JSON
     * reply.
     */
    static JSONObject attributes(String host, String cookie) throws Exception {
        String body = cookie == null ? TestHome.call(host, null) : TestHome.call(host, null, "Cookie", cookie);
        return new JSONObject(body).getJSONObject("attributes");
    }

    @Test
    public void clientAddressAndUserThroughTheHost() throws Exception {
        TestHome.create("ads.reverseproxy.addresses=10.0.0.9,127.0.0.1");
        TestHome.sql("INSERT INTO ADSUsers (LOGIN_NAME) VALUES ('someone')", "INSERT INTO ADSRPClientDetails VALUES ('c1', '10.1.2.3')");
        String host = "http://localhost:" + TestHome.port(Starter.start(0)) + "/AppsPaneAPI";
        JSONObject page = attributes(host, "CLIENT_UNIQUE_ID=c1");
        assertEquals("10.1.2.3", page.get("REMOTE_ADDR"));
        assertEquals(String.valueOf(TestHome.value("SELECT USER_ID FROM ADSUsers WHERE LOGIN_NAME = 'admin'")), page.get("AUTHENTICATED_USER_ID"));
        TestHome.sql("DELETE FROM ADSRPClientDetails");
        // c1 still resolves after its row is deleted, so the address is held from the first lookup
        // rather than read again.
        assertEquals("kept", "10.1.2.3", attributes(host, "CLIENT_UNIQUE_ID=c1").get("REMOTE_ADDR"));
        // An unknown id, or no cookie at all, leaves the connection's own address.
        assertEquals("127.0.0.1", attributes(host, "CLIENT_UNIQUE_ID=c2").get("REMOTE_ADDR"));
        assertEquals("127.0.0.1", attributes(host, null).get("REMOTE_ADDR"));
        // A fresh home without the proxy list makes the same cookie be ignored.
        TestHome.create();
        assertEquals("not from the reverse proxy", "127.0.0.1", attributes(host, "CLIENT_UNIQUE_ID=c1").get("REMOTE_ADDR"));
    }

    @Test
    public void withoutAPrincipalTheTwoFactorLoginsUser() throws Exception {
        TestHome.create();
        TestHome.sql("INSERT INTO ADSUsers (USER_ID, LOGIN_NAME, DOMAIN_NAME) VALUES (42, 'jane', 'corp')");
        Map<String, String> session = Map.of("TFA_LOGIN_NAME", "jane", "TFA_DOMAIN_NAME", "corp");
        // Each proxy answers only one method (getAttribute from the map, getSession with the
        // session) and returns null for every other call.
        HttpSession httpSession = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{HttpSession.class},
                (p, m, args) -> m.getName().equals("getAttribute") ? session.get(args[0]) : null);
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{HttpServletRequest.class},
                (p, m, args) -> m.getName().equals("getSession") ? httpSession : null);
        // With no principal, the user is found from the session's TFA login and domain names,
        // which match user 42.
        assertEquals("42", new SecurityAuthenticationImpl().getAuthenticatedUserId(new SecurityRequestWrapper(request), null));
    }
}
