/*
 * Test helpers around one JVM-wide setup: create builds a temporary server home and points
 * server.home at it, and both the product and the raw JDBC helpers then reach the same named
 * in-memory H2 database. log and await watch the product's logger, and port and call drive a
 * running server over HTTP.
 */
package com.calvodex.ads.fw;

import com.calvodex.ads.fw.common.db.DBHandler;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/** A fresh server.home for one test JVM: the project's conf, an in-memory database, and extra settings. */
public class TestHome {
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive while the JVM runs, even with no
     * connection open, so data one test writes stays visible to later ones.
     */
    public static final String DB_URL = "jdbc:h2:mem:ads;DB_CLOSE_DELAY=-1";
    private static final Logger LOGGER = Logger.getLogger("ADSLogger");

    public static File create(String... settings) throws Exception {
        Path home = Files.createTempDirectory("ads-home");
        Path conf = Files.createDirectories(home.resolve("conf"));
        // Paths are relative to the working directory, so the tests must run where the project's
        // conf directory is.
        Files.copy(Paths.get("conf/product.properties"), conf.resolve("product.properties"));
        List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get("conf/service.properties")));
        lines.add("ads.db.url=" + DB_URL);
        // Extra settings come after the copied lines, and Properties keeps the last value of a
        // repeated key, so a setting given here overrides the project's.
        lines.addAll(Arrays.asList(settings));
        Files.write(conf.resolve("service.properties"), lines);
        // A global property: each later create in the same JVM repoints all code that reads
        // server.home.
        System.setProperty("server.home", home.toString());
        return home.toFile();
    }

    public static void sql(String... statements) throws Exception {
        DBHandler.getPersistenceObject();
        try (Connection c = DriverManager.getConnection(DB_URL); Statement s = c.createStatement()) {
            for (String statement : statements) {
                s.execute(statement);
            }
        }
    }

    /** The first column of the query's first row, or null. */
    public static Object value(String query) throws Exception {
        DBHandler.getPersistenceObject();
        try (Connection c = DriverManager.getConnection(DB_URL); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(query)) {
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    /** Sets this product's params, given as name, value, name, value... */
    public static void params(String... nameValues) throws Exception {
        // Arguments pair up by index: params("A", "1", "B", "2") runs two merges; an odd count
        // fails on the last name with an index error.
        for (int i = 0; i < nameValues.length; i += 2) {
            sql("MERGE INTO ADSProductParams SELECT PRODUCT_ID, '" + nameValues[i] + "', '" + nameValues[i + 1]
                    + "' FROM ADSProducts WHERE PRODUCT_NAME = 'CalvoDex ADSelfService Plus'");
        }
    }

    public static Object param(String name) throws Exception {
        return value("SELECT PARAM_VALUE FROM ADSProductParams WHERE PARAM_NAME = '" + name + "'");
    }

    /** The messages of the product's log from now on. */
    public static List<String> log() {
        List<String> messages = Collections.synchronizedList(new ArrayList<>());
        // Each call adds one more handler that is never removed; the list is synchronized because
        // records can arrive from server threads while the test reads it. getMessage is the raw
        // message, before any parameters are filled in.
        LOGGER.addHandler(new Handler() {
            public void publish(LogRecord record) {
                messages.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        return messages;
    }

    /** Waits up to ten seconds for a message that contains the text. */
    public static void await(List<String> log, String text) throws InterruptedException {
        // 100 tries of 100 ms; on timeout it just returns, so the caller's own assertion decides.
        for (int i = 0; i < 100 && log.stream().noneMatch(m -> m.contains(text)); i++) {
            Thread.sleep(100);
        }
    }

    public static int port(Server server) {
        // With port 0 the first connector reports the port it actually bound.
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /** The body of a signed-in request: a POST of the form when one is given, else a GET; headers as name, value... */
    public static String call(String url, String form, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes()));
        if (headers.length > 0) {
            request.headers(headers);
        }
        if (form != null) {
            request.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
        }
        // The body is returned whatever the status code; each call makes a new client.
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
    }
}
