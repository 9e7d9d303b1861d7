/*
 * Drives the chat endpoints against a mock outside server: starting a chat, sending text and
 * media, closing a room and listing messages, and checks the database after each step. Replies for
 * the outside server are lined up in the order the code calls out, so each test's queue has to
 * follow that order. Most tests share one fixture: room-1 for chat 593991111111 on whatsapp.
 */
package tws.command.center.command.center.controller;

import static org.assertj.core.api.Assertions.assertThat;

import java.time.LocalDateTime;
import java.util.List;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

import tws.command.center.command.center.entity.TConversation;
import tws.command.center.command.center.entity.TDetailConversation;
import tws.command.center.command.center.entity.TUsersToNotifyError;
import tws.command.center.command.center.repository.ConversationDAO;
import tws.command.center.command.center.repository.DetailConversationDAO;
import tws.command.center.command.center.repository.UsersToNotifyErrorDAO;

class ChatControllerTest extends OutsideServicesTest {

    @Autowired
    ConversationDAO conversationDAO;

    @Autowired
    DetailConversationDAO detailConversationDAO;

    @Autowired
    UsersToNotifyErrorDAO usersToNotifyErrorDAO;

    /**
     * Stores the room that the send and list tests act on, as startChatting would after a reply
     * with roomId room-1.
     */
    TConversation openRoom() {
        return conversationDAO.save(new TConversation(null, "conv-1", "593991111111", "room-1", "whatsapp",
                LocalDateTime.now())).block();
    }

    @Test
    void startChattingOpensAndStoresTheRoom() throws InterruptedException {
        // The platform answers with a roomId, so the conversation has to be stored.
        answer(200, "application/json", "{\"roomId\":\"room-1\"}");

        // The caller gets the platform reply with conversationChatId added.
        assertThat(start(VENTAS)).isEqualTo("{\"roomId\":\"room-1\",\"conversationChatId\":\"593991111111\"}");

        RecordedRequest request = request();
        // The path shows the callback id resolved to the ventas start URL.
        assertThat(request.getPath()).isEqualTo("/chat/start/ventas");
        // The start call is form-encoded: the chat id as id, type message, event start, then the
        // nick and the channel.
        assertThat(request.getBody().readUtf8())
                .isEqualTo("id=593991111111&type=message&event=start&nick=Ana&channel=whatsapp");
        TConversation stored = conversationDAO.findAll().single().block();
        assertThat(stored.getRoomId()).isEqualTo("room-1");
        assertThat(stored.getConversationId()).isEqualTo("conv-1");
    }

    @Test
    void startChattingStoresNothingWithoutARoom() {
        // The count is taken first, so the end check proves that only one of the two starts
        // reached the platform.
        int before = outside.getRequestCount();
        // A plain-text 200 with no roomId, so nothing may be stored.
        answer(200, "text/plain", "A room is already open");

        assertThat(start(VENTAS)).isNull();
        // An unknown callback id makes no outgoing call.
        assertThat(start("unknown-callback")).isNull();

        assertThat(outside.getRequestCount()).isEqualTo(before + 1);
        assertThat(conversationDAO.count().block()).isZero();
    }

    /**
     * Posts to the send endpoint, expects 200 and returns the body, which is null when the reply
     * has no body.
     */
    String send(String body) {
        return client.post().uri("/chat/send-message").contentType(MediaType.APPLICATION_JSON).bodyValue(body)
                .exchange().expectStatus().isOk().expectBody(String.class).returnResult().getResponseBody();
    }

    @Test
    void sendTextGoesToTheRoomAndIsStoredAndNothingForAnUnknownChat() throws InterruptedException {
        TConversation conversation = openRoom();
        // One queued reply for the single send that should go out.
        answer(200, "application/json", "{\"messages\":1}");

        assertThat(send("{\"conversationChatId\":\"593991111111\",\"type\":\"text\",\"message\":\"Hola\"}")).isNull();
        int before = outside.getRequestCount();
        // For an unknown chat no room is found, so no call goes out and the count stays the same.
        assertThat(send("{\"conversationChatId\":\"000\",\"type\":\"text\",\"message\":\"Hola\"}")).isNull();

        RecordedRequest request = request();
        assertThat(request.getPath()).isEqualTo("/chat/message");
        // Field order and explicit nulls come from the service's ordered map; type text reaches
        // the platform as message.
        assertThat(request.getBody().readUtf8())
                .isEqualTo("{\"roomId\":\"room-1\",\"type\":\"message\",\"message\":\"Hola\",\"url\":null,\"fileName\":null}");
        assertThat(outside.getRequestCount()).isEqualTo(before);
        // Only the known chat's message is stored, with sender Cliente and the id of the room's
        // conversation.
        TDetailConversation saved = detailConversationDAO.findAll().single().block();
        assertThat(saved.getConversationId()).isEqualTo(conversation.getId());
        assertThat(saved.getSender()).isEqualTo("Cliente");
    }

    @Test
    void sendTextAnswersAnErrorWhenTheRoomAndTheErrorMailBothFail() {
        openRoom();
        // This user is subscribed to errors starting with 5, so the platform failure leads to an
        // error mail attempt.
        usersToNotifyErrorDAO.save(new TUsersToNotifyError(null, "Ops", "ops@example.com", "5")).block();
        // The first 500 fails the send and the second fails the mail token request, so both the
        // send and the error mail fail.
        answer(500, "text/plain", "platform down");
        answer(500, "text/plain", "sign-in down");

        client.post().uri("/chat/send-message").contentType(MediaType.APPLICATION_JSON)
                .bodyValue("{\"conversationChatId\":\"593991111111\",\"type\":\"text\",\"message\":\"Hola\"}")
                .exchange().expectStatus().is5xxServerError();

        // The failed send has to leave no detail row.
        assertThat(detailConversationDAO.count().block()).isZero();
    }

    @Test
    void sendPdfStoresTheFileAndSendsTheServicesOwnLinkToIt() throws InterruptedException {
        openRoom();
        // The first queued reply serves the file download: PDF bytes with a content type that
        // FileService keeps.
        outside.enqueue(new MockResponse().setHeader("Content-Type", "application/pdf").setBody(new Buffer().writeUtf8("%PDF-1.4")));
        // The second queued reply answers the platform send and is what the caller gets back.
        answer(200, "application/json", "{\"messages\":2}");

        // Type document is neither text nor location, so the file is downloaded and its link
        // rewritten before sending.
        assertThat(send("{\"conversationChatId\":\"593991111111\",\"type\":\"document\",\"message\":\"Factura\",\"url\":\""
                + outside.url("/media/factura.pdf") + "\",\"fileName\":\"factura.pdf\"}")).isEqualTo("{\"messages\":2}");

        // The first outgoing call is the download from the given url.
        assertThat(request().getPath()).isEqualTo("/media/factura.pdf");
        String sent = request().getBody().readUtf8();
        // Type document arrives as pdf, and url is this service's link: the public base plus
        // /image/chat-marcimex/ and a 36-character UUID.
        assertThat(sent).matches("\\{\"roomId\":\"room-1\",\"type\":\"pdf\",\"message\":\"Factura\","
                + "\"url\":\"http://localhost:8080/image/chat-marcimex/[0-9a-f-]{36}\",\"fileName\":\"factura.pdf\"}");
        // Pulls the path out of the sent link, such as /image/chat-marcimex/ followed by the id,
        // so it can be fetched from this service.
        String link = sent.replaceAll(".*\"url\":\"http://localhost:8080([^\"]+)\".*", "$1");
        // The stored message keeps the rewritten link, not the original download url.
        assertThat(detailConversationDAO.findAll().single().block().getUrl()).isEqualTo("http://localhost:8080" + link);
        // Fetching the link returns the stored bytes with the content type received at download.
        client.get().uri(link).exchange().expectStatus().isOk()
                .expectHeader().contentType("application/pdf").expectBody(String.class).isEqualTo("%PDF-1.4");
        // A random UUID has no stored file, so the response is 404.
        client.get().uri("/image/chat-marcimex/" + UUID.randomUUID()).exchange().expectStatus().isNotFound();
    }

    @Test
    void closeRoomClosesItOnThePlatform() throws InterruptedException {
        answer(200, "text/plain", "Room room-1 closed");

        client.post().uri("/chat/close-room").contentType(MediaType.APPLICATION_JSON).bodyValue("{\"roomId\":\"room-1\"}")
                .exchange().expectStatus().isOk().expectBody(String.class).value(body -> assertThat(body).contains("Room room-1 closed"));

        RecordedRequest request = request();
        // Closing is a PUT to the room's close path with a bearer token header.
        assertThat(request.getMethod()).isEqualTo("PUT");
        assertThat(request.getPath()).isEqualTo("/chat/room/room-1/close");
        assertThat(request.getHeader("Authorization")).isEqualTo("Bearer local-close-room-token");
    }

    @Test
    void getConversationListsTheRoomsMessagesNewestFirst() {
        Long id = openRoom().getId();
        LocalDateTime now = LocalDateTime.now();
        // Rows are saved out of time order, so the check proves sorting by createdAt rather than
        // insert order.
        detailConversationDAO.saveAll(List.of(
                new TDetailConversation(null, id, "primero", null, null, "message", null, "Cliente", now.minusMinutes(2)),
                new TDetailConversation(null, id, "tercero", null, null, "message", null, "Asesor", now),
                new TDetailConversation(null, id, "segundo", null, null, "message", null, "Cliente", now.minusMinutes(1))))
                .blockLast();

        // Messages come back newest first: tercero at now, segundo one minute earlier, primero two
        // minutes earlier.
        client.post().uri("/chat/getConversation").contentType(MediaType.APPLICATION_JSON).bodyValue("{\"roomId\":\"room-1\"}")
                .exchange().expectStatus().isOk()
                .expectBody().jsonPath("$[*].message").isEqualTo(List.of("tercero", "segundo", "primero"));
    }
}
