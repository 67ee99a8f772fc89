/*
 * Starts the example webapp in embedded Jetty through the helper of the webtoken app tests, posts
 * a JSON item to api/items, then reads it back by its id and expects the same JSON.
 */
package io.lornevex.cdi.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.lornevex.cdi.webtoken.app.TestApiTest;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.Test;

public class ItemApiTest {

    @Test
    public void createsAndReadsAnItem() throws Exception {
        Server server = TestApiTest.start("src/main/webapp", ItemApi.class);
        try {
            // The server listens on a port chosen at start, so the URL is built from the first
            // connector's local port.
            String items = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/api/items";
            HttpClient client = HttpClient.newHttpClient();
            HttpRequest post = HttpRequest.newBuilder(URI.create(items)).header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString("{\"name\":\"first\"}")).build();
            String created = client.send(post, HttpResponse.BodyHandlers.ofString()).body();
            // The reply must be exactly the generated numeric id followed by the posted name.
            assertTrue(created, created.matches("\\{\"id\":\\d+,\"name\":\"first\"}"));
            // Removing every non-digit works only because the name has no digits; for example
            // {"id":7,"name":"first"} leaves 7.
            String id = created.replaceAll("\\D", "");
            HttpResponse<String> read = client.send(HttpRequest.newBuilder(URI.create(items + "/" + id)).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(created, read.body());
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server running.
            server.stop();
        }
    }
}
