/*
 * Base for the controller tests. It boots the service on a random port against a PostgreSQL test
 * schema and points every outside-service URL property at one shared MockWebServer. Before each
 * test it truncates the tables and installs a fresh fail-fast queue. Subclasses queue answers with
 * answer in the order the service will call out, trigger an endpoint through client, then read the
 * recorded calls with request in the same order.
 */
package tws.command.center.command.center.controller;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.boot.test.autoconfigure.web.reactive.AutoConfigureWebTestClient;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.r2dbc.core.DatabaseClient;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.reactive.server.WebTestClient;

/**
 * Runs the service on the test database, with every outside service answered by one mock server
 * that each test scripts. Requests may wait past the chat platform's 30 s timeout.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "spring.r2dbc.url=r2dbc:postgresql://localhost:5432/command_center_test?schema=lhia_flow")
@AutoConfigureWebTestClient(timeout = "PT40S")
public abstract class OutsideServicesTest {

    /**
     * Callback id passed by start. The tests expect it to make the service call
     * /chat/start/ventas.
     */
    protected static final String VENTAS = "4f6e419d3a8b25-6dbdcf5ab9486b-62ec01ee0ab6bc";

    /**
     * The server is static so the property source, which is static, can start it and read its port
     * before the application context is built. All subclasses share it.
     */
    protected static final MockWebServer outside = new MockWebServer();

    @Autowired
    protected WebTestClient client;

    @Autowired
    private DatabaseClient database;

    @DynamicPropertySource
    static void outsideServices(DynamicPropertyRegistry registry) throws IOException {
        outside.start();
        String base = "http://localhost:" + outside.getPort();
        registry.add("mail.keycloak", () -> base + "/auth");
        registry.add("mail.api.send", () -> base + "/mail/send");
        registry.add("marcimex.api.send.message", () -> base + "/chat/message");
        registry.add("marcimex.api.close.room", () -> base + "/chat/room/{roomId}/close");
        registry.add("marcimex.url.zammad", () -> base + "/helpdesk/tickets");
        registry.add("whatsapp.api.url", () -> base + "/whatsapp");
        registry.add("marcimex.url.callback.production.ventas", () -> base + "/chat/start/ventas");
        registry.add("sentiment.api.url", () -> base + "/sentiment");
        registry.add("sentiment.path.token", () -> "test-sentiment-token");
        registry.add("marcimex.callback.path.token", () -> "test-callback-token");
    }

    @BeforeEach
    void emptyDatabaseAndMock() throws InterruptedException {
        // RESTART IDENTITY resets the id sequences, so each test's rows start again at id 1, as
        // the CSV lines in InteractionsTest expect.
        database.sql("TRUNCATE t_detail_conversation, t_conversation, t_file, t_interactions, t_notified_error, "
                + "t_users_to_notify_error RESTART IDENTITY").then().block();
        QueueDispatcher dispatcher = new QueueDispatcher();
        // Fail-fast makes a request that finds nothing queued get a failure response at once
        // instead of blocking until the client times out.
        dispatcher.setFailFast(true);
        outside.setDispatcher(dispatcher);
        // Takes with zero wait until nothing is left, so that request() in this test returns this
        // test's first outside call and not one left unread by an earlier test.
        while (outside.takeRequest(0, TimeUnit.SECONDS) != null) {
            // drops what an earlier test left unread
        }
    }

    /**
     * Answers are served first in, first out, one per incoming request.
     */
    protected static void answer(int status, String contentType, String body) {
        outside.enqueue(new MockResponse().setResponseCode(status).setHeader("Content-Type", contentType).setBody(body));
    }

    /**
     * Starts a chat for conversation conv-1 from 593991111111, nick Ana, on the whatsapp channel.
     * It expects a 200 and returns the body, which is null when the body is empty.
     */
    protected String start(String callbackId) {
        return client.post().uri("/chat/start-chatting").contentType(MediaType.APPLICATION_JSON)
                .bodyValue("{\"conversationId\":\"conv-1\",\"conversationChatId\":\"593991111111\",\"callbackId\":\""
                        + callbackId + "\",\"nick\":\"Ana\",\"channel\":\"whatsapp\"}")
                .exchange().expectStatus().isOk().expectBody(String.class).returnResult().getResponseBody();
    }

    /**
     * Waits up to 5 s and returns null if no request arrived, so a following getPath() on it would
     * throw a NullPointerException.
     */
    protected static RecordedRequest request() throws InterruptedException {
        return outside.takeRequest(5, TimeUnit.SECONDS);
    }
}
