/*
 * Checks that ticket creation and update pass through to the help-desk URL, with the mock
 * answering as the help desk. A create expects the new ticket back, and the help desk's 201 comes
 * out as a 200. An update expects the changed ticket back, or an empty 200 when the help desk
 * answers 404. The outgoing call must keep its method and body, go to /helpdesk/tickets and carry
 * the expected Basic authorization header.
 */
package tws.command.center.command.center.controller;

import static org.assertj.core.api.Assertions.assertThat;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.Test;

class ZammadControllerTest extends OutsideServicesTest {

    /**
     * The same path takes both methods: POST creates a ticket and PUT updates one.
     */
    static final String TICKET = "/zammad/api/vi/marcimex/ticket/WEBHOOK_TOKEN_PLACEHOLDER";

    @Test
    void createTicketAnswersTheNewTicket() throws InterruptedException {
        answer(201, "application/json", "{\"id\":7,\"title\":\"Nevera\"}");

        client.post().uri(TICKET).bodyValue("{\"title\":\"Nevera\"}").header("Content-Type", "application/json")
                .exchange().expectStatus().isOk().expectBody().jsonPath("$.id").isEqualTo(7);

        RecordedRequest request = request();
        assertThat(request.getMethod()).isEqualTo("POST");
        assertThat(request.getPath()).isEqualTo("/helpdesk/tickets");
        assertThat(request.getHeader("Authorization")).isEqualTo("Basic aGVscGRlc2s6aGVscGRlc2stcGFzc3dvcmQ=");
        assertThat(request.getBody().readUtf8()).isEqualTo("{\"title\":\"Nevera\"}");
    }

    @Test
    void updateTicketAnswersTheChangedTicketAndNothingOnAnError() throws InterruptedException {
        answer(200, "application/json", "{\"id\":7,\"state\":\"closed\"}");
        answer(404, "application/json", "{\"error\":\"not found\"}");

        client.put().uri(TICKET).bodyValue("{\"id\":7,\"state\":\"closed\"}").header("Content-Type", "application/json")
                .exchange().expectStatus().isOk().expectBody().jsonPath("$.state").isEqualTo("closed");
        // The mock answers this second PUT with 404, and the service still answers 200, with an
        // empty body.
        client.put().uri(TICKET).bodyValue("{\"id\":8}").header("Content-Type", "application/json")
                .exchange().expectStatus().isOk().expectBody().isEmpty();

        // Only the first recorded request is read. The base class drops the second one before the
        // next test.
        RecordedRequest request = request();
        assertThat(request.getMethod()).isEqualTo("PUT");
        assertThat(request.getBody().readUtf8()).isEqualTo("{\"id\":7,\"state\":\"closed\"}");
    }
}
