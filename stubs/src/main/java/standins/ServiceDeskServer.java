// Small working replacement for an outside ServiceDesk Plus server: POST /api/v3/requests with
// header Authtoken and form field input_data creates a request when the key is right.
package standins;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.json.JSONObject;

public class ServiceDeskServer {
    /** The requests created, newest last. */
    public static final List<JSONObject> REQUESTS = new CopyOnWriteArrayList<>();

    public static Server start(int port, String apiKey) throws Exception {
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
                JSONObject answer = new JSONObject();
                if (!apiKey.equals(request.getHeader("Authtoken"))) {
                    response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                    answer.put("response_status", new JSONObject().put("status_code", 4001).put("status", "failed"));
                    answer.put("message", "The API key is not valid.");
                } else {
                    JSONObject created = new JSONObject(request.getParameter("input_data")).getJSONObject("request");
                    // The reply holds only the fields sent plus this id, while ServiceDesk Plus
                    // returns the stored request with the fields it fills in itself, such as its
                    // status and creation time.
                    created.put("id", String.valueOf(REQUESTS.size() + 1));
                    REQUESTS.add(created);
                    answer.put("request", created);
                    answer.put("response_status", new JSONObject().put("status_code", 2000).put("status", "success"));
                }
                response.setContentType("application/json;charset=UTF-8");
                response.getWriter().write(answer.toString());
            }
        }), "/api/v3/requests");
        Server server = new Server(port);
        server.setHandler(context);
        server.start();
        return server;
    }
}
