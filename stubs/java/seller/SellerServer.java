package seller;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the seller server behind Const.API_HOST, which can't be had here. It serves the
 * seller in stubs/data/seller.json on 127.0.0.1 and the images in stubs/data/images:
 * .../getseller_profile/dta?tid=T gives the profile of a known tid, .../getdata_json/dta?tid=T
 * &offset=N&search=S page N of ten products whose description holds S (ignoring case), leaving
 * "product" out of a page with nothing on it, and /images/NAME an image. Image paths in replies
 * are absolute URLs on this server. GET and POST are answered alike; requests() lists each
 * request's path and query, as sent.
 */
public class SellerServer {

    static final int PAGE_SIZE = 10;

    private final HttpServer server;
    private final File dataDir;
    private final JsonObject data;
    private final List<String> requests = new ArrayList<String>();

    /**
     * Port 0 takes a free one.
     */
    public SellerServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.data = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "seller.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                SellerServer.this.handle(exchange);
            }
        });
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String rawQuery = exchange.getRequestURI().getRawQuery();
        synchronized (requests) {
            requests.add(exchange.getRequestURI().getRawPath() + (rawQuery == null ? "" : "?" + rawQuery));
        }
        InputStream body = exchange.getRequestBody();
        while (body.read() != -1) {
        }
        // The app joins a host ending in / to methods starting with /.
        String path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/");
        Map<String, String> query = parseQuery(rawQuery);
        if (path.startsWith("/images/")) {
            File image = new File(new File(dataDir, "images"), path.substring("/images/".length()));
            if (image.getParentFile().equals(new File(dataDir, "images")) && image.isFile()) {
                send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
                return;
            }
        } else if (path.endsWith("/getseller_profile/dta")) {
            sendJson(exchange, profile(query.get("tid")));
            return;
        } else if (path.endsWith("/getdata_json/dta")) {
            sendJson(exchange, products(query));
            return;
        }
        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject profile(String tid) {
        if (!data.get("tid").getAsString().equals(tid)) {
            return reply("failed", "No seller found");
        }
        JsonObject userdata = data.getAsJsonObject("userdata").deepCopy();
        userdata.addProperty("profile", getBaseUrl() + "/images/" + userdata.get("profile").getAsString());
        JsonObject reply = reply("success", "Seller profile");
        reply.add("userdata", userdata);
        return reply;
    }

    private JsonObject products(Map<String, String> query) {
        if (!data.get("tid").getAsString().equals(query.get("tid"))) {
            return reply("failed", "No seller found");
        }
        int offset;
        try {
            offset = Integer.parseInt(query.get("offset"));
        } catch (NumberFormatException e) {
            return reply("failed", "Invalid offset");
        }
        String search = query.containsKey("search") ? query.get("search").toLowerCase() : "";
        List<JsonObject> matches = new ArrayList<JsonObject>();
        for (JsonElement product : data.getAsJsonArray("products")) {
            if (product.getAsJsonObject().get("desc").getAsString().toLowerCase().contains(search)) {
                matches.add(product.getAsJsonObject());
            }
        }
        JsonObject reply = reply("success", "Product list");
        if (offset >= 0 && offset * PAGE_SIZE < matches.size()) {
            JsonArray page = new JsonArray();
            for (JsonObject product : matches.subList(offset * PAGE_SIZE, Math.min(matches.size(), (offset + 1) * PAGE_SIZE))) {
                JsonObject copy = product.deepCopy();
                for (JsonElement image : copy.getAsJsonArray("product_image")) {
                    JsonObject imageObject = image.getAsJsonObject();
                    imageObject.addProperty("imagepath", getBaseUrl() + "/images/" + imageObject.get("imagepath").getAsString());
                }
                page.add(copy);
            }
            reply.add("product", page);
        }
        return reply;
    }

    private static JsonObject reply(String status, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static void sendJson(HttpExchange exchange, JsonObject reply) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
