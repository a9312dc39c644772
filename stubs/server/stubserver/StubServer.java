/*
 * Stand-in for the app's servers (app config, asset pack, feeds, articles, editions catalog and
 * downloads, entitlements, push registration, list API), which cannot be had here. A small local
 * HTTP server (JDK only) on this machine that serves the files of a data folder (stubs/data) with
 * ETag and 304, and answers the entitlements requests. Run alone: java stubs/server/stubserver/StubServer.java [stubs/data] [port]
 * Served files name this server as http://stub.server.url (22 characters), which is replaced by
 * its address with a 5-digit port (also 22, so that sqlite3 files stay valid). Editions: a
 * catalog's diff (<catalog>/diff/<hash>) is <catalog>.diff/<hash>.sql where there is one, else
 * the full catalog; a download info ("is_available_free": false) is granted to no token. Push
 * registrations posted to /push/registration are kept in memory, page bookmarks (/bookmarks) per
 * user, analytics events posted under /events/ per path, and the list API's lists (/lists) per user.
 * Search (the config's search_base_url) answers the served news feeds' articles whose titles hold the query.
 * With -Dstubs.config.extra=<file under the data folder>, that JSON object's keys are added to the
 * served app config (config/v1.json), for the launch's screens, prompts and alerts.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Map;

public final class StubServer {
  private static final Map<String, String> TYPES = Map.of(
      "json", "application/json", "html", "text/html; charset=utf-8", "js", "application/javascript",
      "css", "text/css", "png", "image/png", "jpg", "image/jpeg", "zip", "application/zip",
      "sqlite3", "application/vnd.sqlite3", "sql", "application/x-richie-sqlite-diff", "ttf", "font/ttf");

  private final Path root;
  private HttpServer server;
  /** Push registrations: the last body posted for each Firebase token. */
  private final Map<String, String> registrations = new java.util.concurrent.ConcurrentHashMap<>();
  /** Page bookmarks by Authorization header, each user's keyed by "issue_uuid/page_number". */
  private final Map<String, Map<String, String>> bookmarks = new java.util.concurrent.ConcurrentHashMap<>();
  /** The list API's lists by user: each user's item ids by list id. */
  private final Map<String, Map<String, java.util.Set<String>>> lists = new java.util.concurrent.ConcurrentHashMap<>();
  /** Analytics event bodies by the path they were posted to. */
  private final Map<String, java.util.List<String>> events = new java.util.concurrent.ConcurrentHashMap<>();

  public StubServer(Path root) {
    this.root = root.toAbsolutePath().normalize();
  }

  /** Starts on 127.0.0.1 at the given port (0: any free one) and returns this. */
  public StubServer start(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.createContext("/entitlements", this::entitlements);
    server.createContext("/push/registration", this::pushRegistration);
    server.createContext("/bookmarks", this::bookmarks);
    server.createContext("/events/", this::events);
    server.createContext("/lists", this::lists);
    java.util.regex.Matcher search = java.util.regex.Pattern.compile("\"search_base_url\"\\s*:\\s*\"http://stub\\.server\\.url([^\"{]*)\\{\\{query\\}\\}([^\"]*)\"")
        .matcher(Files.readString(root.resolve("config/v1.json")));
    if (search.find()) {
      String prefix = search.group(1), suffix = search.group(2);
      server.createContext(prefix, exchange -> search(exchange, prefix, suffix));
    }
    server.start();
    return this;
  }

  /** The base URL, http://127.0.0.1:port, that the app's server setting takes. */
  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    try (exchange) {
      Path file = find(exchange.getRequestURI().getPath());
      if (file == null) {
        send(exchange, 404, "text/plain", ("not found: " + exchange.getRequestURI()).getBytes());
        return;
      }
      byte[] body = Files.readAllBytes(file);
      String extra = System.getProperty("stubs.config.extra");
      if (extra != null && file.equals(root.resolve("config/v1.json"))) {
        String config = new String(body, StandardCharsets.UTF_8).trim(), keys = Files.readString(root.resolve(extra)).trim();
        body = (config.substring(0, config.length() - 1) + "," + keys.substring(1)).getBytes(StandardCharsets.UTF_8);
      }
      body = withAddress(body);
      if (new String(body, StandardCharsets.UTF_8).contains("\"is_available_free\": false")) {
        boolean noToken = exchange.getRequestHeaders().getFirst("Authorization") == null;
        send(exchange, noToken ? 400 : 403, "text/plain", "no entitlement".getBytes());
        return;
      }
      String etag = "\"" + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(body)) + "\"";
      exchange.getResponseHeaders().set("ETag", etag);
      if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
        exchange.sendResponseHeaders(304, -1);
        return;
      }
      String name = file.getFileName().toString();
      String type = TYPES.getOrDefault(name.substring(name.lastIndexOf('.') + 1), "application/octet-stream");
      String range = exchange.getRequestHeaders().getFirst("Range");
      if (range != null && range.matches("bytes=\\d+-")) {
        // a resumed download: the rest of the file from the given offset, or 416 past its end
        int from = Integer.parseInt(range.substring(6, range.length() - 1));
        if (from >= body.length) {
          exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
          exchange.sendResponseHeaders(416, -1);
          return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        send(exchange, 206, type, java.util.Arrays.copyOfRange(body, from, body.length));
        return;
      }
      send(exchange, 200, type, body);
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new IOException(e);
    }
  }

  /** The body with each http://stub.server.url replaced by this server's address. */
  private byte[] withAddress(byte[] body) {
    byte[] from = "http://stub.server.url".getBytes(StandardCharsets.US_ASCII);
    byte[] to = String.format("http://127.0.0.1:%05d", server.getAddress().getPort()).getBytes(StandardCharsets.US_ASCII);
    for (int i = 0; i + from.length <= body.length; i++) {
      if (Arrays.equals(body, i, i + from.length, from, 0, from.length)) {
        System.arraycopy(to, 0, body, i, to.length);
      }
    }
    return body;
  }

  /**
   * The entitlements and sign-in stand-in: answers every request with a token that grants no
   * entitlements (nothing paid is ever granted), for the user ("sub") of the bearer token if any.
   * A bearer token that is not a JWT (three parts) is refused with 401 and "richie-logout: 1".
   */
  private void entitlements(HttpExchange exchange) throws IOException {
    try (exchange) {
      String auth = exchange.getRequestHeaders().getFirst("Authorization");
      if (auth != null && auth.replaceFirst("^Bearer ", "").split("\\.", -1).length != 3) {
        exchange.getResponseHeaders().set("richie-logout", "1");
        send(exchange, 401, "application/json", "{}".getBytes());
        return;
      }
      String sub = userOf(auth);
      String payload = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(
          ("{\"iss\":\"stub\",\"ent\":[]," + (sub != null ? "\"sub\":\"" + sub + "\"," : "") + "\"exp\":" + (System.currentTimeMillis() / 1000 + 3600) + "}").getBytes());
      send(exchange, 200, "application/json", ("{\"token\":\"" + JWT_HEADER + "." + payload + ".\",\"analytics_data\":{}}").getBytes());
    }
  }

  /**
   * The push registration endpoint: a POST stores its JSON body under its firebase_registration_id
   * (an empty topic list, a deregistration, removes it); a GET lists the stored bodies as a JSON array.
   */
  private void pushRegistration(HttpExchange exchange) throws IOException {
    try (exchange) {
      if ("POST".equals(exchange.getRequestMethod())) {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        java.util.regex.Matcher token = java.util.regex.Pattern.compile("\"firebase_registration_id\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
        if (!token.find()) {
          send(exchange, 400, "text/plain", "no firebase_registration_id".getBytes());
          return;
        }
        if (body.matches("(?s).*\"topics\"\\s*:\\s*\\[\\s*\\].*")) {
          registrations.remove(token.group(1));
        } else {
          registrations.put(token.group(1), body);
        }
        send(exchange, 200, "application/json", "{}".getBytes());
        return;
      }
      send(exchange, 200, "application/json", ("[" + String.join(",", registrations.values()) + "]").getBytes(StandardCharsets.UTF_8));
    }
  }

  /**
   * The page bookmarks endpoint, per Authorization header: GET answers {"bookmarks":[...]}, a POST
   * of {"description","issue_uuid","page_number"} adds (or replaces) that page, a DELETE of
   * {"deletions":[{"issue_uuid","page_number"}]} removes the pages it names.
   */
  private void bookmarks(HttpExchange exchange) throws IOException {
    try (exchange) {
      Map<String, String> list = bookmarks.computeIfAbsent(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")),
          k -> java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<>()));
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      java.util.regex.Matcher page = java.util.regex.Pattern.compile("\\{[^{}]*\\}").matcher(body);
      while (page.find()) {
        java.util.regex.Matcher issue = java.util.regex.Pattern.compile("\"issue_uuid\"\\s*:\\s*\"([^\"]*)\"").matcher(page.group());
        java.util.regex.Matcher number = java.util.regex.Pattern.compile("\"page_number\"\\s*:\\s*(\\d+)").matcher(page.group());
        if (!issue.find() || !number.find()) continue;
        String key = issue.group(1) + "/" + number.group(1);
        if ("POST".equals(exchange.getRequestMethod())) list.put(key, page.group());
        if ("DELETE".equals(exchange.getRequestMethod())) list.remove(key);
      }
      send(exchange, 200, "application/json", ("{\"bookmarks\":[" + String.join(",", list.values()) + "]}").getBytes(StandardCharsets.UTF_8));
    }
  }

  /** Analytics events: a POST under /events/ is kept under its path; a GET of that path lists the bodies as a JSON array. */
  private void events(HttpExchange exchange) throws IOException {
    try (exchange) {
      java.util.List<String> kept = events.computeIfAbsent(exchange.getRequestURI().getPath(), k -> new java.util.concurrent.CopyOnWriteArrayList<>());
      if ("POST".equals(exchange.getRequestMethod())) {
        kept.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      }
      send(exchange, 200, "application/json", ("[" + String.join(",", kept) + "]").getBytes(StandardCharsets.UTF_8));
    }
  }

  /**
   * The list API, per user (a bearer token's "sub", else the Authorization header): a PUT of
   * /lists/<list>/<item> adds the item, a DELETE
   * removes it; every request answers all the user's lists as {"lists":{"<list>":{"<item>":{}}}}.
   */
  private void lists(HttpExchange exchange) throws IOException {
    try (exchange) {
      String auth = exchange.getRequestHeaders().getFirst("Authorization");
      Map<String, java.util.Set<String>> user = lists.computeIfAbsent(userOf(auth) != null ? userOf(auth) : String.valueOf(auth),
          k -> new java.util.concurrent.ConcurrentHashMap<>());
      String[] path = exchange.getRequestURI().getPath().split("/");
      if (path.length == 4) {
        java.util.Set<String> list = user.computeIfAbsent(path[2], k -> new java.util.concurrent.CopyOnWriteArraySet<>());
        if ("PUT".equals(exchange.getRequestMethod())) list.add(path[3]);
        if ("DELETE".equals(exchange.getRequestMethod())) list.remove(path[3]);
      }
      StringBuilder body = new StringBuilder("{\"lists\":{");
      user.forEach((id, items) -> body.append(body.length() > 10 ? "," : "").append('"').append(id).append("\":{")
          .append(String.join(",", items.stream().map(item -> "\"" + item + "\":{}").toList())).append('}'));
      send(exchange, 200, "application/json", body.append("}}").toString().getBytes(StandardCharsets.UTF_8));
    }
  }

  /**
   * The news search: the query between the search URL's prefix and suffix is looked for, ignoring
   * case, in the titles of the articles of the news feeds that the config names (each article once
   * by its id, in feed order); answers {"articles":[...]} with the hits, an empty list for none.
   */
  private void search(HttpExchange exchange, String prefix, String suffix) throws IOException {
    try (exchange) {
      String path = exchange.getRequestURI().getRawPath();
      String query = java.net.URLDecoder.decode(path.substring(prefix.length(), path.length() - (path.endsWith(suffix) ? suffix.length() : 0)),
          StandardCharsets.UTF_8).toLowerCase(java.util.Locale.ROOT);
      Map<String, String> hits = new java.util.LinkedHashMap<>();
      java.util.regex.Matcher feed = java.util.regex.Pattern.compile("\"news_feed_config\"\\s*:\\s*\\{\\s*\"url\"\\s*:\\s*\"http://stub\\.server\\.url([^\"]*)\"")
          .matcher(Files.readString(root.resolve("config/v1.json")));
      while (feed.find()) {
        Path file = find(feed.group(1));
        java.util.regex.Matcher article = java.util.regex.Pattern.compile("\\{[^{}]*\\}").matcher(file == null ? "" : Files.readString(file));
        while (article.find()) {
          java.util.regex.Matcher id = java.util.regex.Pattern.compile("\"id\"\\s*:\\s*\"([^\"]*)\"").matcher(article.group());
          java.util.regex.Matcher title = java.util.regex.Pattern.compile("\"title\"\\s*:\\s*\"([^\"]*)\"").matcher(article.group());
          if (id.find() && title.find() && title.group(1).toLowerCase(java.util.Locale.ROOT).contains(query)) {
            hits.putIfAbsent(id.group(1), article.group());
          }
        }
      }
      send(exchange, 200, "application/json", withAddress(("{\"articles\":[" + String.join(",", hits.values()) + "]}").getBytes(StandardCharsets.UTF_8)));
    }
  }

  /** The user (the JWT's "sub") of a bearer token, or null. */
  private static String userOf(String authorization) {
    String[] parts = authorization == null ? new String[0] : authorization.replaceFirst("^Bearer ", "").split("\\.", -1);
    if (parts.length != 3) return null;
    java.util.regex.Matcher sub = java.util.regex.Pattern.compile("\"sub\":\"([^\"]*)\"")
        .matcher(new String(java.util.Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
    return sub.find() ? sub.group(1) : null;
  }

  /** The header of the tokens issued here: {"alg":"none","typ":"JWT"}, unsigned. */
  private static final String JWT_HEADER = "eyJhbGciOiJub25lIiwidHlwIjoiSldUIn0";

  /** The file for a request path: the path itself, or with .json added (paths without an extension). */
  private Path find(String path) {
    java.util.regex.Matcher diff = java.util.regex.Pattern.compile("(.*)/diff/([^/]+)").matcher(path);
    if (diff.matches()) {
      Path sql = find(diff.group(1) + ".diff/" + diff.group(2) + ".sql");
      return sql != null ? sql : find(diff.group(1));
    }
    Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
    if (!file.startsWith(root)) {
      return null;
    }
    if (Files.isRegularFile(file)) {
      return file;
    }
    Path json = file.resolveSibling(file.getFileName() + ".json");
    return Files.isRegularFile(json) ? json : null;
  }

  private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  public static void main(String[] args) throws IOException {
    Path data = Paths.get(args.length > 0 ? args[0] : "stubs/data");
    int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
    System.out.println("serving " + data + " at " + new StubServer(data).start(port).url());
  }
}
