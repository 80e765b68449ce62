// Small working replacement for the outside Creator API server: under
// /publishapi/v2/<owner>/<app>/, POST form/<form> adds a record ({"data": {...}}), GET
// report/<form>_Report?criteria=... lists the form's records that the criteria selects, and PATCH
// report/<form>_Report ({"criteria": ..., "data": {...}}) sets fields of those records. Private
// links are not checked. Criteria: field == != > < >= <= value or field, field.contains("text"),
// true, !, &&, || and parentheses; values are numbers, "strings" or other fields.
package standins;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.json.JSONArray;
import org.json.JSONObject;

public class CreatorServer {
    /** The records of each form, by "owner/app/form". */
    public static final Map<String, List<JSONObject>> RECORDS = new ConcurrentHashMap<>();
    private static final Pattern TOKEN = Pattern.compile(
            "\\s*(\\(|\\)|&&|\\|\\||==|!=|>=|<=|>|<|!|\\.contains\\(|\"(?:[^\"\\\\]|\\\\.)*\"|-?\\d+(?:\\.\\d+)?|\\w+)");

    public static Server start(int port) throws Exception {
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected synchronized void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
                String[] path = request.getPathInfo().split("/"); // "", owner, app, form|report, name
                String form = path[1] + "/" + path[2] + "/" + path[4].replaceFirst("_Report$", "");
                // Any owner, app or form name is accepted and starts with no records, unlike
                // Creator, which answers an unknown app, form or report with an error.
                List<JSONObject> records = RECORDS.computeIfAbsent(form, f -> new ArrayList<>());
                JSONObject body = request.getMethod().equals("GET") ? new JSONObject()
                        : new JSONObject(request.getReader().lines().collect(Collectors.joining("\n")));
                JSONObject answer = new JSONObject().put("code", 3000);
                if (request.getMethod().equals("POST")) {
                    // IDs come from the form's record count plus one, giving "1", "2" and so on,
                    // unlike Creator, which assigns its own long numeric record IDs.
                    JSONObject record = new JSONObject(body.getJSONObject("data").toString()).put("ID", String.valueOf(records.size() + 1));
                    records.add(record);
                    answer.put("data", new JSONObject().put("ID", record.get("ID")));
                } else {
                    String criteria = request.getMethod().equals("GET") ? request.getParameter("criteria") : body.optString("criteria", null);
                    // Every matching record comes back in one answer, and the from and limit
                    // parameters are ignored, unlike Creator, which pages report records; a
                    // criteria that matches nothing still gives code 3000 with an empty data array
                    // here, where Creator answers with an error code.
                    JSONArray selected = new JSONArray();
                    for (JSONObject record : records) {
                        if (criteria == null || new Criteria(criteria, record).matches()) {
                            JSONObject data = body.optJSONObject("data");
                            if (data != null) {
                                data.keySet().forEach(key -> record.put(key, data.get(key)));
                            }
                            selected.put(record);
                        }
                    }
                    answer.put("data", selected);
                }
                response.setContentType("application/json;charset=UTF-8");
                response.getWriter().write(answer.toString());
            }
        }), "/publishapi/v2/*");
        Server server = new Server(port);
        server.setHandler(context);
        server.start();
        return server;
    }

    /** Evaluates a criteria against one record. */
    static class Criteria {
        private final List<String> tokens = new ArrayList<>();
        private final JSONObject record;
        private int pos;

        Criteria(String criteria, JSONObject record) {
            Matcher matcher = TOKEN.matcher(criteria);
            while (matcher.lookingAt()) {
                tokens.add(matcher.group(1));
                matcher.region(matcher.end(), criteria.length());
            }
            if (!criteria.substring(matcher.regionStart()).isBlank()) {
                throw new IllegalArgumentException("Bad criteria at " + matcher.regionStart() + ": " + criteria);
            }
            this.record = record;
        }

        boolean matches() {
            return or();
        }

        private boolean next(String token) {
            boolean found = pos < tokens.size() && tokens.get(pos).equals(token);
            pos += found ? 1 : 0;
            return found;
        }

        private boolean or() {
            boolean value = and();
            while (next("||")) {
                value = and() | value;
            }
            return value;
        }

        private boolean and() {
            boolean value = unary();
            while (next("&&")) {
                value = unary() & value;
            }
            return value;
        }

        private boolean unary() {
            if (next("true")) {
                return true;
            }
            if (next("!")) {
                return !unary();
            }
            if (next("(")) {
                boolean value = or();
                next(")");
                return value;
            }
            Object left = operand();
            String operator = tokens.get(pos++);
            Object right = operand();
            if (operator.equals(".contains(")) {
                next(")");
                return String.valueOf(left).contains(String.valueOf(right));
            }
            BigDecimal l = number(left);
            BigDecimal r = number(right);
            int order = l != null && r != null ? l.compareTo(r) : String.valueOf(left).compareTo(String.valueOf(right));
            switch (operator) {
                case "==": return order == 0;
                case "!=": return order != 0;
                case ">": return order > 0;
                case "<": return order < 0;
                case ">=": return order >= 0;
                default: return order <= 0;
            }
        }

        private Object operand() {
            String token = tokens.get(pos++);
            if (token.startsWith("\"")) {
                return token.substring(1, token.length() - 1).replaceAll("\\\\(.)", "$1");
            }
            return number(token) != null ? token : record.opt(token) == null ? "" : record.get(token);
        }

        private static BigDecimal number(Object value) {
            try {
                return new BigDecimal(String.valueOf(value));
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }
}
