/*
 * Test fixture that starts the webapp and its H2 database on first use and gives tests HTTP, SOAP,
 * Spring bean and JDBC access to them. start() returns the base URL and does the setup only once;
 * send(), get(), json() and soap() call it themselves. bean(), config() and database() read the
 * static fields directly, so they need an earlier start(). All state is static and shared by every
 * test in the JVM.
 */
package com.zalberio.midev.service.feature;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalberio.midev.service.feature.ws.v1.FeatureServiceInterface;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.h2.tools.RunScript;

/**
 * Runs the real webapp once per test JVM in embedded Jetty on a free localhost port, on an
 * in-memory H2 database filled from test-data.sql. The configuration is copied to a temporary file
 * named by the feature.config system property, so a test can change it.
 */
public final class TestServer {
    /**
     * Shared JSON parser, also used by tests to read response bodies.
     */
    public static final ObjectMapper MAPPER = new ObjectMapper();
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private static Server s_server;
    private static WebAppContext s_context;
    private static Path s_config;
    /**
     * Opened on the in-memory database before the webapp starts; tests use it to seed and read
     * rows.
     */
    private static Connection s_keepAlive;

    private TestServer() {
    }

    /**
     * Synchronized so concurrent first calls start only one server; later calls skip the block and
     * only rebuild the URL.
     */
    public static synchronized String start() throws Exception {
        if (s_server == null) {
            s_config = Files.createTempFile("feature", ".properties");
            try (InputStream in = TestServer.class.getResourceAsStream("/test-feature.properties")) {
                Files.copy(in, s_config, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
            // Set before the webapp starts so that it reads the temporary copy.
            System.setProperty("feature.config", s_config.toString());
            // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after connections close,
            // so the webapp's own connections see the rows loaded here.
            s_keepAlive = DriverManager.getConnection("jdbc:h2:mem:featuretest;DB_CLOSE_DELAY=-1", "sa", "");
            try (InputStream in = TestServer.class.getResourceAsStream("/test-data.sql")) {
                RunScript.execute(s_keepAlive, new InputStreamReader(in, StandardCharsets.UTF_8));
            }
            // Port 0 lets the system pick a free port.
            s_server = new Server(0);
            s_context = new WebAppContext("src/main/webapp", "/");
            // Parent-first class loading makes the webapp use the test classpath's classes, so
            // bean() can look beans up by the test's own Class objects.
            s_context.setParentLoaderPriority(true);
            s_server.setHandler(s_context);
            s_server.start();
        }
        // The actual port is read from the single connector created by new Server(0).
        return "http://localhost:" + ((org.eclipse.jetty.server.ServerConnector) s_server.getConnectors()[0]).getLocalPort();
    }

    public static Path config() {
        return s_config;
    }

    public static Connection database() {
        return s_keepAlive;
    }

    /**
     * A bean of the running webapp's Spring context.
     */
    public static <T> T bean(Class<T> type) {
        return org.springframework.web.context.support.WebApplicationContextUtils
            .getRequiredWebApplicationContext(s_context.getServletContext()).getBean(type);
    }

    public static HttpResponse<String> send(String method, String path, String body) throws Exception {
        // Every path is resolved under /rest on the running server; a null body sends no body, and
        // the JSON content type is sent either way.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(start() + "/rest" + path))
            .header("Content-Type", "application/json")
            .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    public static HttpResponse<String> get(String path) throws Exception {
        return send("GET", path, null);
    }

    /**
     * GETs the path and parses the body, failing unless the status is 200.
     */
    public static JsonNode json(String path) throws Exception {
        HttpResponse<String> response = get(path);
        if (response.statusCode() != 200) {
            throw new AssertionError(response.statusCode() + " " + response.body());
        }
        return MAPPER.readTree(response.body());
    }

    /**
     * Builds a new CXF proxy on each call, pointed at the /soap endpoint.
     */
    public static FeatureServiceInterface soap() throws Exception {
        JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
        factory.setServiceClass(FeatureServiceInterface.class);
        factory.setAddress(start() + "/soap");
        return (FeatureServiceInterface) factory.create();
    }
}
