/*
 * Tests HttpUtils.requestJson against a JDK HttpServer on a loopback port. GET must put
 * form-encoded parameters in the query and POST must put them in the body. A non-JSON reply or an
 * unsupported method must give null, and non-Latin text must survive in both directions. /echo
 * returns what it received as JSON so the test can inspect the request the client built. A fresh
 * server is started before each test and stopped after it.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // echoes the method, the query and the form body back as JSON
        server.createContext("/echo", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            JSONObject json = new JSONObject();
            try {
                json.put("method", exchange.getRequestMethod())
                        .put("query", String.valueOf(exchange.getRequestURI().getRawQuery()))
                        .put("body", body.toString(StandardCharsets.UTF_8));
            } catch (org.json.JSONException e) {
                // The handler may throw only IOException, so the JSONException is wrapped.
                throw new java.io.IOException(e);
            }
            send(exchange, json.toString());
        });
        server.createContext("/text", exchange -> send(exchange, "<html>not json</html>"));
        // The name is made of non-Latin characters, so it takes several bytes each in UTF-8.
        server.createContext("/school", exchange -> send(exchange, "{\"name\":\"\u0d38\u0d4d\u0d15\u0d42\u0d7e\"}"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, String text) throws java.io.IOException {
        // The length comes from the UTF-8 bytes, not the string, so Content-Length is right for
        // multi-byte characters.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @After
    public void stop() {
        // stop(0) closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void getAndPostSendTheirParametersAndNonJsonGivesNull() throws Exception {
        java.util.List<NameValuePair> params = Arrays.asList(
                new BasicNameValuePair("code", "S1"), new BasicNameValuePair("name", "x y"));
        JSONObject get = HttpUtils.requestJson(base + "/echo", "GET", params);
        assertEquals("GET", get.getString("method"));
        // The space in "x y" is form-encoded as +, and parameters keep their list order.
        assertEquals("code=S1&name=x+y", get.getString("query"));
        JSONObject post = HttpUtils.requestJson(base + "/echo", "POST", params);
        assertEquals("POST", post.getString("method"));
        assertEquals("code=S1&name=x+y", post.getString("body"));
        // A body that is not JSON and a PUT request must both give null, not an exception.
        assertNull(HttpUtils.requestJson(base + "/text", "GET", params));
        assertNull(HttpUtils.requestJson(base + "/echo", "PUT", params));
    }

    @Test
    public void aUtf8ReplyKeepsItsNonLatinText() throws Exception {
        JSONObject reply = HttpUtils.requestJson(base + "/school", "GET", java.util.Collections.emptyList());
        assertEquals("\u0d38\u0d4d\u0d15\u0d42\u0d7e", reply.getString("name"));
    }

    @Test
    public void postSendsNonLatinValuesAsUtf8() throws Exception {
        JSONObject post = HttpUtils.requestJson(base + "/echo", "POST",
                Arrays.asList(new BasicNameValuePair("name", "\u0d38\u0d4d\u0d15\u0d42\u0d7e")));
        // Each character is sent as its UTF-8 bytes, percent-encoded. Five characters of three
        // bytes each give 15 %XX groups.
        assertEquals("name=%E0%B4%B8%E0%B5%8D%E0%B4%95%E0%B5%82%E0%B5%BE", post.getString("body"));
    }
}
