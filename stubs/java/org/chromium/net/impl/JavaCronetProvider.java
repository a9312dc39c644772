/*
 * Stand-in for Cronet's Java implementation (cronet-fallback), which no registry here serves, and
 * whose native implementation cannot load on the JVM. CronetProvider finds it by this class name.
 * A small working engine over the JDK's HTTP client: requests with method, headers and an upload
 * body, manual redirects, reading the body chunk by chunk, cancel. Pins, caches and QUIC are
 * accepted and ignored.
 */
package org.chromium.net.impl;

import android.content.Context;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandlerFactory;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import org.chromium.net.BidirectionalStream;
import org.chromium.net.CronetEngine;
import org.chromium.net.CronetException;
import org.chromium.net.CronetProvider;
import org.chromium.net.ExperimentalBidirectionalStream;
import org.chromium.net.ExperimentalCronetEngine;
import org.chromium.net.ExperimentalUrlRequest;
import org.chromium.net.ICronetEngineBuilder;
import org.chromium.net.UploadDataProvider;
import org.chromium.net.UploadDataSink;
import org.chromium.net.UrlRequest;
import org.chromium.net.UrlResponseInfo;

public class JavaCronetProvider extends CronetProvider {
  public JavaCronetProvider(Context context) {
    super(context);
  }

  @Override public CronetEngine.Builder createBuilder() {
    return new CronetEngine.Builder(new Builder());
  }

  @Override public String getName() {
    return CronetProvider.PROVIDER_NAME_FALLBACK;
  }

  /**
   * Returns a fixed version string in this stub, unlike Cronet's provider, which reports the
   * version of the Cronet library it loaded.
   */
  @Override public String getVersion() {
    return "stand-in";
  }

  @Override public boolean isEnabled() {
    return true;
  }

  static final class Builder extends ICronetEngineBuilder {
    private String userAgent = "Cronet stand-in";

    @Override public ICronetEngineBuilder addPublicKeyPins(String host, Set<byte[]> pins, boolean sub, Date expiry) { return this; }
    @Override public ICronetEngineBuilder addQuicHint(String host, int port, int altPort) { return this; }
    @Override public ICronetEngineBuilder enableHttp2(boolean value) { return this; }
    @Override public ICronetEngineBuilder enableHttpCache(int mode, long maxSize) { return this; }
    @Override public ICronetEngineBuilder enablePublicKeyPinningBypassForLocalTrustAnchors(boolean value) { return this; }
    @Override public ICronetEngineBuilder enableQuic(boolean value) { return this; }
    @Override public ICronetEngineBuilder enableSdch(boolean value) { return this; }
    @Override public ICronetEngineBuilder setExperimentalOptions(String options) { return this; }
    @Override public ICronetEngineBuilder setLibraryLoader(CronetEngine.Builder.LibraryLoader loader) { return this; }
    @Override public ICronetEngineBuilder setStoragePath(String path) { return this; }

    @Override public ICronetEngineBuilder setUserAgent(String value) {
      userAgent = value;
      return this;
    }

    @Override public String getDefaultUserAgent() {
      return userAgent;
    }

    @Override public ExperimentalCronetEngine build() {
      return new Engine(userAgent);
    }
  }

  static final class Engine extends ExperimentalCronetEngine {
    final HttpClient client = HttpClient.newBuilder()
        .version(HttpClient.Version.HTTP_1_1).followRedirects(HttpClient.Redirect.NEVER).build();
    final String userAgent;

    Engine(String userAgent) {
      this.userAgent = userAgent;
    }

    @Override public ExperimentalUrlRequest.Builder newUrlRequestBuilder(String url, UrlRequest.Callback callback, Executor executor) {
      return new RequestBuilder(this, url, callback, executor);
    }

    @Override public ExperimentalBidirectionalStream.Builder newBidirectionalStreamBuilder(String url, BidirectionalStream.Callback callback, Executor executor) {
      throw new UnsupportedOperationException();
    }

    @Override public String getVersionString() { return "Cronet/stand-in"; }
    @Override public void shutdown() {}
    @Override public void startNetLogToFile(String fileName, boolean logAll) {}
    @Override public void stopNetLog() {}
    @Override public byte[] getGlobalMetricsDeltas() { return new byte[0]; }
    /**
     * Hands back the JDK's own connection for the URL in this stub, unlike Cronet, whose engine
     * returns a connection that runs its requests through Cronet; the factory below is likewise
     * null here, where Cronet returns a working one.
     */
    @Override public URLConnection openConnection(URL url) throws IOException { return url.openConnection(); }
    @Override public URLStreamHandlerFactory createURLStreamHandlerFactory() { return null; }
  }

  static final class RequestBuilder extends ExperimentalUrlRequest.Builder {
    final Engine engine;
    final String url;
    final UrlRequest.Callback callback;
    final Executor executor;
    String method = "GET";
    final List<Map.Entry<String, String>> headers = new ArrayList<>();
    UploadDataProvider upload;

    RequestBuilder(Engine engine, String url, UrlRequest.Callback callback, Executor executor) {
      this.engine = engine;
      this.url = url;
      this.callback = callback;
      this.executor = executor;
    }

    @Override public ExperimentalUrlRequest.Builder setHttpMethod(String value) {
      method = value;
      return this;
    }

    @Override public ExperimentalUrlRequest.Builder addHeader(String name, String value) {
      headers.add(new AbstractMap.SimpleEntry<>(name, value));
      return this;
    }

    /**
     * The given executor is ignored in this stub: body() reads the whole upload at once on the
     * request's executor, unlike Cronet, which streams the upload by calling the provider on that
     * executor.
     */
    @Override public ExperimentalUrlRequest.Builder setUploadDataProvider(UploadDataProvider provider, Executor executor) {
      upload = provider;
      return this;
    }

    @Override public ExperimentalUrlRequest.Builder disableCache() { return this; }
    @Override public ExperimentalUrlRequest.Builder setPriority(int priority) { return this; }
    @Override public ExperimentalUrlRequest.Builder allowDirectExecutor() { return this; }

    @Override public ExperimentalUrlRequest build() {
      return new Request(this);
    }
  }

  /** Runs every callback on the request's executor, one step at a time as Cronet does. */
  static final class Request extends ExperimentalUrlRequest {
    private final RequestBuilder spec;
    private final List<String> urlChain = new ArrayList<>();
    private String url;
    private Info info;
    private InputStream body;
    private volatile boolean done;

    Request(RequestBuilder spec) {
      this.spec = spec;
      this.url = spec.url;
    }

    @Override public void start() {
      spec.executor.execute(this::send);
    }

    @Override public void followRedirect() {
      spec.executor.execute(this::send);
    }

    private void send() {
      if (done) return;
      try {
        urlChain.add(url);
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
            .method(spec.method, body(spec.upload));
        boolean agent = false;
        for (Map.Entry<String, String> header : spec.headers) {
          agent |= header.getKey().equalsIgnoreCase("User-Agent");
          try {
            request.header(header.getKey(), header.getValue());
          } catch (IllegalArgumentException restricted) {
            // a header that the JDK client sets itself (Host, Content-Length, ...)
          }
        }
        if (!agent) request.header("User-Agent", spec.engine.userAgent);
        HttpResponse<InputStream> response = spec.engine.client.send(request.build(), HttpResponse.BodyHandlers.ofInputStream());
        info = new Info(url, new ArrayList<>(urlChain), response);
        String location = response.headers().firstValue("Location").orElse(null);
        if (response.statusCode() / 100 == 3 && location != null) {
          response.body().close();
          url = URI.create(url).resolve(location).toString();
          spec.callback.onRedirectReceived(this, info, url);
        } else {
          body = response.body();
          spec.callback.onResponseStarted(this, info);
        }
      } catch (Exception e) {
        fail(e);
      }
    }

    @Override public void read(ByteBuffer buffer) {
      spec.executor.execute(() -> {
        if (done) return;
        try {
          byte[] chunk = new byte[buffer.remaining()];
          int n = body.read(chunk);
          if (n < 0) {
            done = true;
            body.close();
            spec.callback.onSucceeded(this, info);
          } else {
            buffer.put(chunk, 0, n);
            info.received += n;
            spec.callback.onReadCompleted(this, info, buffer);
          }
        } catch (Exception e) {
          fail(e);
        }
      });
    }

    @Override public void cancel() {
      if (done) return;
      done = true;
      spec.executor.execute(() -> {
        try {
          if (body != null) body.close();
        } catch (IOException ignored) {
          // closing a cancelled body
        }
        spec.callback.onCanceled(this, info);
      });
    }

    private void fail(Exception e) {
      if (done) return;
      done = true;
      spec.callback.onFailed(this, info, new CronetException(String.valueOf(e.getMessage()), e) {});
    }

    @Override public boolean isDone() {
      return done;
    }

    @Override public void getStatus(UrlRequest.StatusListener listener) {
      // Reports only IDLE, or INVALID once done, in this stub, unlike Cronet, which reports the
      // request's actual load state, such as connecting or waiting for the response.
      listener.onStatus(done ? UrlRequest.Status.INVALID : UrlRequest.Status.IDLE);
    }

    /** Reads the whole upload body; the providers in use answer synchronously. */
    private static HttpRequest.BodyPublisher body(UploadDataProvider provider) throws IOException {
      if (provider == null) return HttpRequest.BodyPublishers.noBody();
      ByteBuffer buffer = ByteBuffer.allocate((int) provider.getLength());
      boolean[] finished = {false};
      UploadDataSink sink = new UploadDataSink() {
        @Override public void onReadSucceeded(boolean finalChunk) { finished[0] = finalChunk || !buffer.hasRemaining(); }
        @Override public void onReadError(Exception e) { throw new IllegalStateException(e); }
        @Override public void onRewindSucceeded() {}
        @Override public void onRewindError(Exception e) { throw new IllegalStateException(e); }
      };
      while (!finished[0] && buffer.hasRemaining()) provider.read(sink, buffer);
      return HttpRequest.BodyPublishers.ofByteArray(buffer.array(), 0, buffer.position());
    }
  }

  static final class Info extends UrlResponseInfo {
    private final String url;
    private final List<String> chain;
    private final HttpResponse<?> response;
    long received;

    Info(String url, List<String> chain, HttpResponse<?> response) {
      this.url = url;
      this.chain = chain;
      this.response = response;
    }

    @Override public String getUrl() { return url; }
    @Override public List<String> getUrlChain() { return chain; }
    @Override public int getHttpStatusCode() { return response.statusCode(); }
    /**
     * Always empty in this stub because the JDK client exposes no reason phrase, unlike Cronet,
     * which returns the server's status text, such as "OK".
     */
    @Override public String getHttpStatusText() { return ""; }

    /**
     * Builds the list from the JDK's header map, so headers come out grouped by name rather than
     * in the order the server sent them, as Cronet gives them.
     */
    @Override public List<Map.Entry<String, String>> getAllHeadersAsList() {
      List<Map.Entry<String, String>> list = new ArrayList<>();
      response.headers().map().forEach((name, values) -> values.forEach(v -> list.add(new AbstractMap.SimpleEntry<>(name, v))));
      return list;
    }

    @Override public Map<String, List<String>> getAllHeaders() {
      Map<String, List<String>> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
      map.putAll(response.headers().map());
      return Collections.unmodifiableMap(map);
    }

    @Override public boolean wasCached() { return false; }
    @Override public String getNegotiatedProtocol() { return "http/1.1"; }
    @Override public String getProxyServer() { return null; }
    @Override public long getReceivedByteCount() { return received; }
  }
}
