// Small working replacement for an outside HTTP proxy server: Jetty's proxy servlet forwards each
// request, and with a user and password set answers 407 unless the request carries them as Basic
// proxy credentials.
package standins;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.proxy.ProxyServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class ProxyServer {

    /** Starts the proxy on the port (0: any free port); a null user lets every request through. */
    public static Server start(int port, String user, String password) throws Exception {
        String expected = user == null ? null
                : "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new ProxyServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
                // The header must match exactly, so a lowercase "basic" scheme gets 407 here,
                // though HTTP auth schemes ignore case.
                if (expected != null && !expected.equals(request.getHeader("Proxy-Authorization"))) {
                    response.setHeader("Proxy-Authenticate", "Basic realm=\"proxy\"");
                    response.sendError(HttpServletResponse.SC_PROXY_AUTHENTICATION_REQUIRED);
                    return;
                }
                super.service(request, response);
            }
        }), "/*");
        Server server = new Server(port);
        server.setHandler(context);
        server.start();
        return server;
    }
}
