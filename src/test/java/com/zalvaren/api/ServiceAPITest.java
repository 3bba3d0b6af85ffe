/*
 * Checks how ServiceAPI turns replies into a listener call carrying the response, a tag, a result
 * and a status. The replies come from the shared seller server, a small echo server and a closed
 * port. Each call builds a fresh caller activity and clears reply, so waitForReply sees only the
 * answer to the request just made. Seller server replies reach the listener as SUCCESS, even the
 * one for an unknown seller, whose status argument is null. The echo server's bodies and the
 * closed port end as FAIL with a toast.
 */
package com.zalvaren.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalvaren.ActivityTestBase;
import com.zalvaren.listener.ResponseListener;
import com.zalvaren.utils.Const;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ServiceAPITest extends ActivityTestBase {

    /**
     * What reached the listener: the reply, the tag, the result and the code.
     */
    Object[] reply;

    ServiceAPI serviceAPI() {
        // Cleared first so that a reply left over from the previous call can't satisfy the next
        // wait.
        reply = null;
        // A fully set-up Activity gives ServiceAPI a live caller for each request.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        return new ServiceAPI(caller, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response, String tag, Const.API_RESULT api_result, String status) {
                reply = new Object[]{response, tag, api_result, status};
            }
        });
    }

    Object[] waitForReply() throws Exception {
        waitFor(() -> reply != null);
        return reply;
    }

    /**
     * A server that answers each request with its "body" query parameter.
     */
    static HttpServer echoServer() throws IOException {
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The raw query keeps its percent escapes so they are decoded exactly once here;
                // for "body=not%20json" the reply is the text "not json".
                String query = exchange.getRequestURI().getRawQuery();
                // Every request must carry a query beginning with body=, whose five characters are
                // skipped before decoding.
                byte[] body = URLDecoder.decode(query.substring("body=".length()), "UTF-8").getBytes("UTF-8");
                // A length of -1 tells HttpServer there is no body, while 0 would mean a chunked
                // reply of unknown length; this is how the empty-body case is produced.
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        echo.start();
        return echo;
    }

    @Test
    public void statusSuccessAndFailedReachListenerAsSuccess() throws Exception {
        // The tag handed to the listener is the method path passed in, which lets callers sharing
        // one listener tell replies apart.
        serviceAPI().getDATA(Const.getSellerInfo);
        Object[] got = waitForReply();
        assertEquals(Const.getSellerInfo, got[1]);
        assertEquals(Const.API_RESULT.SUCCESS, got[2]);
        assertEquals("success", got[3]);
        assertEquals("Ravi Mehta", ((JSONObject) got[0]).getJSONObject("userdata").getString("name"));

        // An unknown seller still reaches the listener as SUCCESS, but with a null status and the
        // server's message in the body.
        serviceAPI().getDATA("/getseller_profile/dta?tid=unknown");
        got = waitForReply();
        assertEquals(Const.API_RESULT.SUCCESS, got[2]);
        assertNull(got[3]);
        assertEquals("No seller found", ((JSONObject) got[0]).getString("msg"));

        // The POST path must reach the same SUCCESS outcome as the GET for the same method.
        serviceAPI().postData(Const.getSellerInfo, new JSONObject().put("tid", "110applecreationwholesale"));
        got = waitForReply();
        assertEquals(Const.API_RESULT.SUCCESS, got[2]);
        assertEquals("success", got[3]);
    }

    @Test
    public void emptyStatusUnreadableReplyAndEmptyBodyFailWithToast() throws Exception {
        HttpServer echo = echoServer();
        // With API_HOST at the echo server, each method string becomes its path and query; the
        // @Before method restores the host for the next test.
        Const.API_HOST = "http://127.0.0.1:" + echo.getAddress().getPort() + "/";
        try {
            // The query decodes to {"msg":"Blocked seller"}, a JSON object with a message and no
            // status; the message is both in the response and in the toast.
            serviceAPI().getDATA("echo?body=%7B%22msg%22%3A%22Blocked%20seller%22%7D");
            Object[] got = waitForReply();
            assertEquals(Const.API_RESULT.FAIL, got[2]);
            assertEquals("Blocked seller", ((JSONObject) got[0]).getString("msg"));
            assertEquals("Blocked seller", ShadowToast.getTextOfLatestToast());

            serviceAPI().getDATA("echo?body=not%20json");
            assertEquals(Const.API_RESULT.FAIL, waitForReply()[2]);
            // Text that isn't JSON leaves no object to hand over, so the response argument is
            // null.
            assertNull(reply[0]);

            serviceAPI().getDATA("echo?body=");
            assertEquals(Const.API_RESULT.FAIL, waitForReply()[2]);
            // An empty reply body also ends as FAIL, and the toast it raises carries no text.
            assertEquals("", ShadowToast.getTextOfLatestToast());
        } finally {
            echo.stop(0);
        }
    }

    @Test
    public void serverDownFailsWithToast() throws Exception {
        // Binding and then closing a socket gives a port that is very likely free, so connecting
        // to it is refused and ServiceAPI fails without waiting for a timeout.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Const.API_HOST = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        closed.close();

        serviceAPI().getDATA(Const.getSellerInfo);
        assertEquals(Const.API_RESULT.FAIL, waitForReply()[2]);
        // A connection failure shows Const.SERVER_NOT_RESPONDING rather than the exception's
        // message.
        assertEquals(Const.SERVER_NOT_RESPONDING, ShadowToast.getTextOfLatestToast());

        // Reset so that the next assertion can only pass on a toast raised by the POST, not by the
        // GET before it.
        ShadowToast.reset();
        serviceAPI().postData(Const.getSellerInfo, new JSONObject());
        assertEquals(Const.API_RESULT.FAIL, waitForReply()[2]);
        assertEquals(Const.SERVER_NOT_RESPONDING, ShadowToast.getTextOfLatestToast());
    }
}
