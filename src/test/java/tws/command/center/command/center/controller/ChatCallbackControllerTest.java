/*
 * Tests the endpoint that receives agent replies from the chat platform. A reply for a known room
 * is forwarded to the WhatsApp side with the chat id and channel filled in, and it is saved as an
 * "Asesor" message. An unknown room causes no forward and no row. A refused forward answers 5xx
 * and saves nothing. Outgoing calls go to the test's mock server.
 */
package tws.command.center.command.center.controller;

import static org.assertj.core.api.Assertions.assertThat;

import java.time.LocalDateTime;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.reactive.server.WebTestClient;

import tws.command.center.command.center.entity.TConversation;
import tws.command.center.command.center.entity.TDetailConversation;
import tws.command.center.command.center.repository.ConversationDAO;
import tws.command.center.command.center.repository.DetailConversationDAO;

class ChatCallbackControllerTest extends OutsideServicesTest {

    @Autowired
    ConversationDAO conversationDAO;

    @Autowired
    DetailConversationDAO detailConversationDAO;

    /**
     * Posts an agent text for roomId to the callback path, with test-callback-token as its last
     * segment.
     */
    WebTestClient.ResponseSpec reply(String roomId) {
        return client.post().uri("/api/v1/callback/message/test-callback-token").contentType(MediaType.APPLICATION_JSON)
                .bodyValue("{\"roomId\":\"" + roomId + "\",\"type\":\"message\",\"payload\":{\"text\":\"Hola Ana\",\"contentType\":\"text/plain\"}}")
                .exchange();
    }

    @Test
    void agentReplyGoesToWhatsAppAndIsStoredAndNothingForAnUnknownRoom() throws InterruptedException {
        // The stored room links room-1 to chat 593991111111 and channel whatsapp, the values the
        // forward has to carry.
        Long id = conversationDAO.save(new TConversation(null, "conv-1", "593991111111", "room-1", "whatsapp",
                LocalDateTime.now())).block().getId();
        // One queued 200 reply covers the single forward expected across both posts.
        answer(200, "text/plain", "Mensaje enviado");

        reply("room-1").expectStatus().isOk().expectBody().isEmpty();
        // The count is taken between the posts, so equality at the end proves the unknown room
        // made no outgoing call.
        int before = outside.getRequestCount();
        reply("unknown-room").expectStatus().isOk().expectBody().isEmpty();

        // The recorded forward goes to the WhatsApp path and carries the text along with
        // conversationId and channel taken from the stored room.
        RecordedRequest request = request();
        assertThat(request.getPath()).isEqualTo("/whatsapp/api/asesor");
        assertThat(request.getBody().readUtf8()).contains("\"text\":\"Hola Ana\"")
                .contains("\"conversationId\":\"593991111111\"").contains("\"channel\":\"whatsapp\"");
        assertThat(outside.getRequestCount()).isEqualTo(before);
        // single() also proves that only one detail row exists, so the unknown room saved none.
        TDetailConversation saved = detailConversationDAO.findAll().single().block();
        assertThat(saved.getConversationId()).isEqualTo(id);
        assertThat(saved.getMessage()).isEqualTo("Hola Ana");
        assertThat(saved.getContentType()).isEqualTo("text/plain");
        assertThat(saved.getSender()).isEqualTo("Asesor");
    }

    @Test
    void agentReplyThatWhatsAppRefusesAnswersAnErrorAndIsNotStored() {
        conversationDAO.save(new TConversation(null, "conv-1", "593991111111", "room-1", "whatsapp", LocalDateTime.now())).block();
        // A 500 from the WhatsApp side has to come back as a server error, with no detail row
        // saved.
        answer(500, "text/plain", "gateway down");

        reply("room-1").expectStatus().is5xxServerError();

        assertThat(detailConversationDAO.count().block()).isZero();
    }
}
