/*
 * Serves canned responses matched on the exact request path, query string included, and logs every
 * path it receives so tests can count requests. Tests register bodies with serve before the app
 * asks for them. Any path not registered gets a 404.
 */
package com.evlemex.parades;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Test helper: the feed servers on 127.0.0.1:80, where the hosts file sends every name. */
public class FeedServer extends Dispatcher {
    private final MockWebServer server = new MockWebServer();
    /**
     * Concurrent, since the server's threads read it while the test thread writes.
     */
    private final Map<String, MockResponse> responses = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so tests can walk it while server threads append.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public void start() throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 80);
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    public void serve(String path, String body) {
        // A later serve for the same path replaces the earlier response, and one response object
        // answers every request to that path.
        responses.put(path, new MockResponse().setBody(body));
    }

    public void serve(String path, MockResponse response) {
        responses.put(path, response);
    }

    public int count(String path) {
        int n = 0;
        for (String r : requests) {
            if (r.equals(path)) n++;
        }
        return n;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        requests.add(request.getPath());
        MockResponse response = responses.get(request.getPath());
        return response != null ? response : new MockResponse().setResponseCode(404);
    }
}
