package com.elvano.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN: the one stand-in service program for every server the parts call (collect, UAPM
 * config/STS/OSS, the game's role and server-list service, the platform's verify and order
 * services). It listens on loopback at PORT, which stubs/assets/base_config.json names, and answers
 * from what it was sent and what it holds.
 */
public final class StubService {

  public static final int PORT = 18765;

  /** One path's handler: gets the request, returns the answer's text. */
  public interface Route {
    String answer(Request request) throws Exception;
  }

  /** A received request: method, path, query and body, and the form values of both. */
  public static final class Request {
    public final String method;
    public final String path;
    public final String query;
    public final byte[] body;

    Request(String method, String path, String query, byte[] body) {
      this.method = method;
      this.path = path;
      this.query = query;
      this.body = body;
    }

    public String bodyText() {
      return new String(body, StandardCharsets.UTF_8);
    }

    /** The query's and then the body's a=b&c=d values; a later name wins. */
    public Map<String, String> form() {
      Map<String, String> values = new LinkedHashMap<>();
      parseForm(query, values);
      parseForm(bodyText(), values);
      return values;
    }
  }

  private static StubService sInstance;

  private final HttpServer mServer;

  private final Map<String, Route> mRoutes = new LinkedHashMap<>();

  private final List<JSONObject> mCollected = new ArrayList<>();

  private StubService() throws IOException {
    mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
    mServer.createContext("/", this::handle);
    route("/collect", request -> {
      JSONArray data = new JSONArray(request.bodyText());
      synchronized (mCollected) {
        for (int i = 0; i < data.length(); i++) {
          mCollected.add(data.getJSONObject(i));
        }
      }
      return new JSONObject().put("code", 0).put("msg", "ok").toString();
    });
    UapmRoutes.install(this);
    GServerRoutes.install(this);
    PlatformRoutes.install(this);
    mServer.start();
  }

  /** Starts the service once for the process; later calls return the same one. */
  public static synchronized StubService start() {
    if (sInstance == null) {
      try {
        sInstance = new StubService();
      } catch (IOException e) {
        throw new IllegalStateException("stand-in service can't listen on " + PORT, e);
      }
    }
    return sInstance;
  }

  /** Serves path with route from now on; returns the route it replaces, or null. */
  public synchronized Route route(String path, Route route) {
    return mRoutes.put(path, route);
  }

  /** The events the collect path received, oldest first. */
  public List<JSONObject> collected() {
    synchronized (mCollected) {
      return new ArrayList<>(mCollected);
    }
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    Route route;
    synchronized (this) {
      route = mRoutes.get(path);
      if (route == null) {
        // the longest registered prefix ending in "/" serves paths below it
        String best = null;
        for (String key : mRoutes.keySet()) {
          if (key.endsWith("/") && path.startsWith(key) && (best == null || key.length() > best.length())) {
            best = key;
          }
        }
        route = best == null ? null : mRoutes.get(best);
      }
    }
    int status = 200;
    String answer;
    if (route == null) {
      status = 404;
      answer = "{\"code\":404,\"msg\":\"no such path\"}";
    } else {
      try {
        answer = route.answer(new Request(exchange.getRequestMethod(), path,
            exchange.getRequestURI().getRawQuery(), readAll(exchange.getRequestBody())));
      } catch (Exception e) {
        status = 500;
        answer = "{\"code\":500,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}";
      }
    }
    byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    for (int n; (n = in.read(buffer)) > 0; ) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }

  static void parseForm(String text, Map<String, String> values) {
    if (text == null || text.isEmpty()) {
      return;
    }
    for (String pair : text.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
  }
}
