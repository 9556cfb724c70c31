/*
 * Sends each request class to an in-process HttpServer and checks both what reached the server and
 * what the listeners received. setUp starts a server whose single handler records the method,
 * X-Token, Content-Type and body of every request into received, then answers with a fixed body
 * chosen by path. It also starts a one-thread RequestQueue with no cache. send adds one request
 * and blocks until either listener puts the outcome into results, so requests run one at a time
 * and each test takes one received entry after each send.
 */
package com.belretia.sdk.network;

import com.android.volley.ExecutorDelivery;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.belretia.sdk.ui.network.request.CustomJsonRequest;
import com.belretia.sdk.ui.network.request.CustomStringRequest;
import com.belretia.sdk.ui.network.request.RequestBodyType;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Volley request classes of both parts, sent through a queue to a server on the loopback address. */
@RunWith(RobolectricTestRunner.class)
public class RequestClassesTest {

    /**
     * Gson target type; its fields match the keys in the /item and /items answers.
     */
    static class Item {
        String name;
        int count;
    }

    private HttpServer server;
    private RequestQueue queue;
    /**
     * Capacity one matches the one-outcome-per-send pattern; add throws IllegalStateException if a
     * second outcome arrives before the first is polled.
     */
    private final BlockingQueue<Object> results = new ArrayBlockingQueue<>(1);
    /**
     * The handler adds to this queue without blocking, so more than eight unread records would
     * throw on the server thread; emptyAndBrokenAnswers leaves three unread.
     */
    private final BlockingQueue<Map<String, String>> received = new ArrayBlockingQueue<>(8);

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; url() reads the chosen port back from
        // getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> seen = new HashMap<>();
            seen.put("method", exchange.getRequestMethod());
            seen.put("token", exchange.getRequestHeaders().getFirst("X-Token"));
            seen.put("type", exchange.getRequestHeaders().getFirst("Content-Type"));
            seen.put("body", read(exchange.getRequestBody()));
            received.add(seen);
            String path = exchange.getRequestURI().getPath();
            // The path picks the answer: one object, an array, plain text, malformed JSON, or an
            // empty body for any other path such as /empty.
            String answer = path.equals("/item") ? "{\"name\":\"card\",\"count\":2}"
                    : path.equals("/items") ? "[{\"name\":\"a\",\"count\":1},{\"name\":\"b\",\"count\":3}]"
                    : path.equals("/text") ? "plain text" : path.equals("/bad") ? "{oops" : "";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // A length of -1 tells HttpServer there is no body, which is how /empty sends zero
            // bytes; every path, /text included, is labelled as JSON.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Responses are delivered on a separate executor instead of the main thread, so listeners
        // can run while the test thread waits in poll.
        queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 1,
                new ExecutorDelivery(Executors.newSingleThreadExecutor()));
        queue.start();
    }

    @After
    public void tearDown() {
        queue.stop();
        server.stop(0);
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Copies the body in 1 KB chunks until read returns -1 at end of stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private <T> Response.Listener<T> onResponse() {
        // A null response is recorded as the string "null" because ArrayBlockingQueue rejects null
        // elements; the /empty case relies on this marker.
        return response -> results.add(response == null ? "null" : response);
    }

    /**
     * Errors go into the same queue as responses, so callers tell the two apart by type.
     */
    private final Response.ErrorListener onError = error -> results.add(error);

    private Object send(Request<?> request) throws InterruptedException {
        queue.add(request);
        // Waits at most ten seconds; a null result means neither listener fired, and the test
        // fails with "no answer".
        Object result = results.poll(10, TimeUnit.SECONDS);
        assertTrue("no answer", result != null);
        return result;
    }

    @Test
    public void eachRequestClassSendsItsPartsAndParsesTheAnswer() throws Exception {
        Map<String, String> headers = Collections.singletonMap("X-Token", "t1");
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "1");
        // Form values are url-encoded: "2 & c=3" stays one value.
        params.put("b", "2 & c=3");
        // The expected form body starts with '&' before the first pair, and URL encoding turns
        // spaces into '+', '&' into %26 and '=' into %3D.
        String form = "&a=1&b=2+%26+c%3D3";

        // Given a params map and no body, CustomJsonRequest sends the params as the encoded form
        // and sends the header map, which the server records as the token.
        JSONObject json = (JSONObject) send(new CustomJsonRequest(Request.Method.POST, url("/item"), params,
                onResponse(), onError, null, headers, null));
        assertEquals("card", json.getString("name"));
        Map<String, String> seen = received.take();
        assertEquals("POST", seen.get("method"));
        assertEquals("t1", seen.get("token"));
        assertEquals(form, seen.get("body"));

        // The byte array is sent as the body with the given content type, and the answer text
        // reaches the listener unchanged even though the server labels it JSON.
        assertEquals("plain text", send(new CustomStringRequest(Request.Method.PUT, url("/text"), onResponse(), onError,
                null, "{\"x\":1}".getBytes(StandardCharsets.UTF_8), headers, "application/json")));
        seen = received.take();
        assertEquals("PUT", seen.get("method"));
        assertEquals("application/json", seen.get("type"));
        assertEquals("{\"x\":1}", seen.get("body"));

        // The last argument, when non-null, is sent as the body in place of the params; the next
        // request passes null and gets the form instead.
        Item item = (Item) send(new com.belretia.sdk.ui.network.request.GsonRequest<>(url("/item"), Item.class,
                Request.Method.POST, headers, params, null, onResponse(), onError, "raw"));
        assertEquals(2, item.count);
        assertEquals("raw", received.take().get("body"));
        send(new com.belretia.sdk.ui.network.request.GsonRequest<>(url("/item"), Item.class,
                Request.Method.POST, headers, params, null, onResponse(), onError, null));
        assertEquals(form, received.take().get("body"));

        // This GsonRequest takes a reflective Type, so a TypeToken can carry the generic
        // List<Item> that a Class object cannot express.
        List<?> items = (List<?>) send(new com.belretia.sdk.network.request.GsonRequest<List<Item>>(url("/items"),
                new TypeToken<List<Item>>() { }.getType(), Request.Method.POST, headers, params,
                null, onResponse(), onError, null));
        // Index 1 is the second array element, {"name":"b","count":3}.
        assertEquals(3, ((Item) items.get(1)).count);
        assertEquals(form, received.take().get("body"));
    }

    @Test
    public void emptyAndBrokenAnswers() throws Exception {
        // An empty body reaches the response listener as null rather than reaching the error
        // listener.
        assertEquals("null", send(new CustomJsonRequest(Request.Method.GET, url("/empty"), null,
                onResponse(), onError, null, null, null)));
        // The malformed "{oops" body reaches the error listener as a ParseError, both here and
        // from the GsonRequest below.
        assertTrue(send(new CustomJsonRequest(Request.Method.GET, url("/bad"), null,
                onResponse(), onError, null, null, null)) instanceof ParseError);
        VolleyError error = (VolleyError) send(new com.belretia.sdk.network.request.GsonRequest<>(url("/bad"),
                Item.class, Request.Method.GET, null, null, null, onResponse(), onError, null));
        assertTrue(error instanceof ParseError);
    }

    @Test
    public void requestBodyConvertsJsonTextOnly() {
        // JSON-typed text is turned into a JSONObject only when it is an object; "[1,2]" comes
        // back as the same String.
        assertEquals(1, ((JSONObject) new com.belretia.sdk.ui.network.request.RequestBody(RequestBodyType.JSON,
                "{\"a\":1}").getBody()).optInt("a"));
        assertEquals("[1,2]", new com.belretia.sdk.ui.network.request.RequestBody(RequestBodyType.JSON,
                "[1,2]").getBody());
        assertTrue(new com.belretia.sdk.network.request.RequestBody(RequestBodyType.JSON, "{\"a\":1}").getBody()
                instanceof JSONObject);
        assertEquals("[1,2]", new com.belretia.sdk.network.request.RequestBody(RequestBodyType.JSON,
                "[1,2]").getBody());
        // The STRING type never parses, even when the text is a JSON object.
        assertEquals("{\"a\":1}", new com.belretia.sdk.network.request.RequestBody(RequestBodyType.STRING,
                "{\"a\":1}").getBody());
        // Null text with the JSON type yields null from getBody rather than an exception.
        assertNull(new com.belretia.sdk.network.request.RequestBody(RequestBodyType.JSON, null).getBody());
    }
}
