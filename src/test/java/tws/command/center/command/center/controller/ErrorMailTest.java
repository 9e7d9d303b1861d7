/*
 * Checks that the service mails error notices to the users registered for an error kind. Each test
 * saves those users, queues the mock's answers in the order the service calls out (sign-in, mail
 * send, logout), drives an endpoint, then reads the recorded requests back in that same order. The
 * mock queue and the database are the shared state, and the base class empties both before each
 * test, so every test starts with no users, no notified errors and no pending answers.
 */
package tws.command.center.command.center.controller;

import static org.assertj.core.api.Assertions.assertThat;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

import tws.command.center.command.center.entity.TNotifiedError;
import tws.command.center.command.center.entity.TUsersToNotifyError;
import tws.command.center.command.center.repository.NotifiesErrorDAO;
import tws.command.center.command.center.repository.UsersToNotifyErrorDAO;

class ErrorMailTest extends OutsideServicesTest {

    @Autowired
    UsersToNotifyErrorDAO usersToNotifyErrorDAO;

    @Autowired
    NotifiesErrorDAO notifiesErrorDAO;

    void users(String... kinds) {
        for (String kind : kinds) {
            usersToNotifyErrorDAO.save(new TUsersToNotifyError(null, "User " + kind, kind + "@example.com", kind)).block();
        }
    }

    /**
     * Queues three answers in the order the mail flow consumes them: a token pair
     * access-1/refresh-1, the mail service's reply, and an empty 204 for the logout. With the
     * fail-fast queue, a fourth outside call would get a failure response instead of waiting.
     */
    void signInAndMail() {
        answer(200, "application/json", "{\"access_token\":\"access-1\",\"refresh_token\":\"refresh-1\",\"expires_in\":300}");
        answer(200, "text/plain", "Correo enviado");
        answer(204, "text/plain", "");
    }

    /**
     * Posts an empty JSON object to /chat/test and returns the answer's body, which is null when
     * the body is empty.
     */
    String testMail() {
        return client.post().uri("/chat/test").contentType(MediaType.APPLICATION_JSON).bodyValue("{}")
                .exchange().expectStatus().isOk().expectBody(String.class).returnResult().getResponseBody();
    }

    /** Reads the sign-in, mail and logout requests and returns the mail's body. */
    String mailSent() throws InterruptedException {
        // The recorded requests come out first in, first out, so the first one must be the
        // password-grant sign-in. The mail request comes next and the logout after it.
        assertThat(request().getBody().readUtf8()).contains("grant_type=password");
        RecordedRequest mail = request();
        assertThat(mail.getPath()).isEqualTo("/mail/send");
        assertThat(mail.getHeader("Authorization")).isEqualTo("Bearer access-1");
        RecordedRequest logout = request();
        assertThat(logout.getPath()).isEqualTo("/auth/logout");
        assertThat(logout.getBody().readUtf8()).contains("refresh_token=refresh-1");
        return mail.getBody().readUtf8();
    }

    @Test
    void chatTestMailsTheUsersOfThatKind() throws InterruptedException {
        users("4", "45", "5");
        signInAndMail();

        assertThat(testMail()).isEqualTo("Correo enviado");

        assertThat(mailSent()).contains("\"destinatarios\":[\"4@example.com\",\"45@example.com\"]")
                .contains("\"contenido\":\"4\"");
        // single() fails unless exactly one notified-error row exists. That row holds the error
        // text and the recipients joined by commas.
        TNotifiedError notified = notifiesErrorDAO.findAll().single().block();
        assertThat(notified.getError()).isEqualTo("4");
        assertThat(notified.getRecipients()).isEqualTo("4@example.com,45@example.com");
    }

    @Test
    void noUserOfThatKindSendsNothing() {
        users("5");
        // getRequestCount counts every request since the shared server started, across tests. So
        // the test compares before and after instead of expecting zero.
        int before = outside.getRequestCount();

        assertThat(testMail()).isNull();

        assertThat(outside.getRequestCount()).isEqualTo(before);
        assertThat(notifiesErrorDAO.count().block()).isZero();
    }

    @Test
    void aFailedChatStartMailsItsError() throws InterruptedException {
        users("4");
        // The chat start calls out before the mail flow does, so its 404 goes first in the queue,
        // ahead of the sign-in, mail and logout answers.
        answer(404, "text/plain", "no such department");
        signInAndMail();

        assertThat(start(VENTAS)).isEqualTo("{}");

        assertThat(request().getPath()).isEqualTo("/chat/start/ventas");
        // The mail's content starts with the client error text of the failed call, here "404 Not
        // Found from POST".
        assertThat(mailSent()).contains("\"contenido\":\"404 Not Found from POST");
    }

    @Test
    void aChatStartThatTimesOutIsHandledLikeAFailedOne() throws InterruptedException {
        // NO_RESPONSE keeps the connection open without ever answering, so the start call ends
        // only by the service's own timeout. No users are saved, so no mail answers are queued,
        // and the test expects an empty body.
        outside.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));

        assertThat(start(VENTAS)).isNull();

        assertThat(request().getPath()).isEqualTo("/chat/start/ventas");
    }
}
