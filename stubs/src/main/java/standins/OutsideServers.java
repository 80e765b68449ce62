// Starts the small working replacements of the outside servers, for runs by hand:
// the HTTP proxy on 3128 (user proxyuser, password proxypass) and ServiceDesk Plus on 8090 (API key sdp-key).
package standins;

public class OutsideServers {

    public static void main(String[] args) throws Exception {
        ProxyServer.start(3128, "proxyuser", "proxypass");
        ServiceDeskServer.start(8090, "sdp-key").join();
    }
}
