/*
 * Stand-in for the app's servers (app config, asset pack, feeds, articles, editions catalog and
 * downloads, entitlements, push registration, list API), which cannot be had here. A small local
 * HTTP server (JDK only) on this machine that serves the files of a data folder (stubs/data) with
 * ETag and 304. Run alone: java stubs/server/stubserver/StubServer.java [stubs/data] [port]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;

public final class StubServer {
  private static final Map<String, String> TYPES = Map.of(
      "json", "application/json", "html", "text/html; charset=utf-8", "js", "application/javascript",
      "css", "text/css", "png", "image/png", "jpg", "image/jpeg", "zip", "application/zip",
      "db", "application/octet-stream", "ttf", "font/ttf");

  private final Path root;
  private HttpServer server;

  public StubServer(Path root) {
    this.root = root.toAbsolutePath().normalize();
  }

  /** Starts on 127.0.0.1 at the given port (0: any free one) and returns this. */
  public StubServer start(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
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

  /** The file for a request path: the path itself, or with .json added (paths without an extension). */
  private Path find(String path) {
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
