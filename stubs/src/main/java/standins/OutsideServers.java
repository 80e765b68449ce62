// Starts the small working replacements of the outside servers, for runs by hand:
// the HTTP proxy on 3128 (user proxyuser, password proxypass), ServiceDesk Plus on 8090 (API key
// sdp-key) and the Creator API on 8091.
package standins;

public class OutsideServers {

    public static void main(String[] args) throws Exception {
        ProxyServer.start(3128, "proxyuser", "proxypass");
        ServiceDeskServer.start(8090, "sdp-key");
        CreatorServer.start(8091).join();
    }
}
