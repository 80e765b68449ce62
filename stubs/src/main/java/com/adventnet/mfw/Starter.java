// Plain stand-in for the framework server that hosts the product (not rebuilt here), and the
// program's start: opens the persistence, creates, starts and on shutdown stops ADSFService, and
// serves the servlet-facing APIs on Jetty behind BASIC sign-in (stubs/realm.properties) and a
// security-filter stand-in.
package com.adventnet.mfw;

import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.ThrottlesRule;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.db.DBHandler;
import com.calvodex.ads.fw.common.user.UserHandler;
import com.calvodex.ads.fw.common.util.ObjectFactory;
import com.calvodex.ads.fw.security.SecurityAuthenticationImpl;
import com.calvodex.ads.fw.service.ADSFService;
import com.calvodex.ads.fw.ssl.SSLHandler;
import com.calvodex.ads.fw.util.CommonUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.security.Constraint;
import org.json.JSONObject;

import sun.misc.Signal;

public class Starter {

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(SSLHandler.getConnectionDetails().getString("HTTP_PORT"))).join();
    }

    /** Starts the service and serves the APIs on the port (0: any free port); Ctrl-C or kill stops both. */
    public static Server start(int port) throws Exception {
        Persistence persistence = DBHandler.getPersistenceObject();
        ADSFService service = new ADSFService();
        service.create(persistence.constructDataObject());
        service.start();

        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS | ServletContextHandler.SECURITY);
        context.addServlet(new ServletHolder(new DispatchServlet("com.calvodex.ads.fw.api.ADSProxyAPI")), "/ADSProxyAPI/*");
        context.addServlet(new ServletHolder(new DispatchServlet("com.calvodex.ads.fw.appspane.AppsPaneAPI")), "/AppsPaneAPI/*");
        context.addFilter(new FilterHolder(new SecurityFilter()), "/*", EnumSet.of(DispatcherType.REQUEST));

        Constraint constraint = new Constraint(Constraint.__BASIC_AUTH, "user");
        constraint.setAuthenticate(true);
        ConstraintMapping mapping = new ConstraintMapping();
        mapping.setConstraint(constraint);
        mapping.setPathSpec("/*");
        ConstraintSecurityHandler security = (ConstraintSecurityHandler) context.getSecurityHandler();
        security.setAuthenticator(new BasicAuthenticator());
        security.setLoginService(new HashLoginService("ADS", "stubs/realm.properties"));
        security.setConstraintMappings(Collections.singletonList(mapping));

        Server server = new Server(port);
        server.setHandler(context);
        server.start();
        // On a signal rather than in a shutdown hook, so that the logs and the database are still
        // open while the service stops.
        for (String signal : new String[]{"INT", "TERM"}) {
            Signal.handle(new Signal(signal), s -> {
                service.stop();
                service.destroy();
                try {
                    server.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.exit(0);
            });
        }
        return server;
    }

    /** Calls getInstance().<method>(request, response) of an API class, as the product's web layer would. */
    static class DispatchServlet extends HttpServlet {
        private final String className;

        DispatchServlet(String className) {
            this.className = className;
        }

        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
            String methodName = request.getPathInfo() == null || request.getPathInfo().length() < 2 ? "unspecified" : request.getPathInfo().substring(1);
            Object forward;
            try {
                Object api = Class.forName(className).getMethod("getInstance").invoke(null);
                Method method = api.getClass().getMethod(methodName, HttpServletRequest.class, HttpServletResponse.class);
                forward = method.invoke(api, request, response);
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new ServletException(e.getCause());
            }
            if (forward != null) {
                // The product's pages are not part of this code: the forward is answered with its
                // name and what the page would be given.
                JSONObject attributes = new JSONObject();
                for (String name : Collections.list(request.getAttributeNames())) {
                    if (!name.contains(".")) {
                        attributes.put(name, request.getAttribute(name));
                    }
                }
                response.setContentType("application/json;charset=UTF-8");
                response.getWriter().write(new JSONObject().put("forward", forward).put("attributes", attributes).toString());
            }
        }
    }

    /** Stand-in for the security filter and sign-in layer: records the signed-in user, and the home page. */
    static class SecurityFilter implements Filter {
        private static final SecurityAuthenticationImpl PROVIDER = new SecurityAuthenticationImpl();

        public void init(FilterConfig config) {
        }

        public void destroy() {
        }

        public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
            HttpServletRequest request = (HttpServletRequest) req;
            String homeURL = ObjectFactory.getServiceProperty("ads.home.url", "/home");
            if (request.getSession(false) == null) {
                request.getSession(true).setAttribute("homeURL", homeURL);
            }
            request.setAttribute("redirect_url", homeURL);
            UserHandler.setUserId(request.getUserPrincipal() == null ? null : recordUser(request.getUserPrincipal().getName()));
            // What the security framework resolves for the request, shown to the product as attributes.
            SecurityRequestWrapper wrapper = new SecurityRequestWrapper(request);
            wrapper.setAttribute("REMOTE_ADDR", PROVIDER.getRemoteAddr(wrapper, request.getRemoteAddr()));
            wrapper.setAttribute("AUTHENTICATED_USER_ID", PROVIDER.getAuthenticatedUserId(wrapper, ThrottlesRule.UserKeysName.USER_ID));
            try {
                chain.doFilter(wrapper, res);
            } finally {
                UserHandler.setUserId(null);
            }
        }

        /** The ADSUsers id of the signed-in user, added on the first sign-in. */
        private static synchronized Long recordUser(String loginName) throws ServletException {
            Long userId = CommonUtil.getUserId(loginName, null);
            if (userId != null) {
                return userId;
            }
            try {
                DataObject dobj = CommonUtil.getPersistence().constructDataObject();
                Row user = new Row("ADSUsers");
                user.set("LOGIN_NAME", loginName);
                dobj.addRow(user);
                CommonUtil.getPersistence().add(dobj);
                return (Long) user.get("USER_ID");
            } catch (Exception e) {
                throw new ServletException(e);
            }
        }
    }
}
