/*
 * Starts one shared host for all tests on first use and sends HTTP requests to it, returning
 * status, body and redirect target in a Reply. call() goes through get(), so the host is running
 * before any request; modules a test adds stay on the shared host for later tests unless that test
 * removes them.
 */
package com.k15t.scroll.runtime.confluence;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.codehaus.jackson.map.ObjectMapper;

import standin.confluence.StandInHost;

/**
 * The stand-in host with this app and the sample app, started once for all tests on a free port.
 */
public class TestHost {

    private static StandInHost host;

    /**
     * Synchronized, so concurrent first calls still start only one host.
     */
    public static synchronized StandInHost get() throws Exception {
        if (host == null) {
            Properties settings = new Properties();
            settings.setProperty("standin.port", "0");
            host = new StandInHost(settings);
            host.start();
        }
        return host;
    }

    public static Reply call(String method, String path, String user, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(get().getBaseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        // Redirects are not followed, so tests can read the Location header of a redirect reply.
        connection.setInstanceFollowRedirects(false);
        if (user != null) {
            // Basic authentication uses the user name as its own password; a null user sends no
            // header and makes the request anonymous.
            connection.setRequestProperty("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString((user + ":" + user).getBytes(StandardCharsets.UTF_8)));
        }
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // Replies with status 400 or above carry their body in the error stream, which may be
        // null; the body is then empty.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new Reply(status, in != null ? IOUtils.toString(in, StandardCharsets.UTF_8) : "", connection.getHeaderField("Location"));
        }
    }

    public static Reply get(String path, String user) throws Exception {
        return call("GET", path, user, null);
    }

    public static class Reply {

        public final int status;
        public final String body;
        public final String location;

        Reply(int status, String body, String location) {
            this.status = status;
            this.body = body;
            this.location = location;
        }

        public <T> T json(Class<T> type) throws IOException {
            return new ObjectMapper().readValue(body, type);
        }
    }
}
