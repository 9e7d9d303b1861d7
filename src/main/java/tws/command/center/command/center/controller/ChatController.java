/*
 * Exposes chat endpoints that delegate to other services: start a conversation, send a message,
 * close a room, list a room's conversation records, and trigger an error mail. Before sending, the
 * send endpoint renames the incoming type names "text" and "document" to the shared type
 * constants. It then decides whether to return the send result or only its completion. Most
 * handlers log the request body first and return the service's reactive result unchanged.
 */
package tws.command.center.command.center.controller;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.extern.slf4j.Slf4j;
import org.springframework.core.env.Environment;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import tws.command.center.command.center.models.RequestChatModel;
import tws.command.center.command.center.models.RequestStartConversationModelMarcimex;
import tws.command.center.command.center.service.ChatServiceEvents;
import tws.command.center.command.center.service.ConversationService;
import tws.command.center.command.center.service.FileService;
import tws.command.center.command.center.service.MailService;
import tws.command.center.command.center.utils.MarcimexUtils;

@Data
@RestController
@RequestMapping("chat")
@AllArgsConstructor
@Slf4j
public class ChatController {

    private final ChatServiceEvents chatServiceEvents;
    private final FileService fileService;
    private final Environment env;
    private final ConversationService conversationService;
    private final ObjectMapper mapper;
    private final MailService mailService;

    @PostMapping("start-chatting")
    public Mono<?> startChatting(@RequestBody RequestStartConversationModelMarcimex body) {
        log.info("Starting chat with: {}", body);
        return chatServiceEvents.startChatting(body);
    }

    @PostMapping("send-message")
    public Mono<?> sendMessage(@RequestBody RequestChatModel requestChat) {
        log.info("Sending message: {}", requestChat);

        // Only the literals "text" and "document" are renamed; any other type, including null,
        // passes through unchanged to the branch below.
        if ("text".equals(requestChat.getType())) {
            requestChat.setType(MarcimexUtils.TYPE_MESSAGE);
        }
        if ("document".equals(requestChat.getType())) {
            requestChat.setType(MarcimexUtils.TYPE_PDF);
        }

        // Text and location messages complete empty; their send errors are logged and passed on
        if (requestChat.getType() != null && (MarcimexUtils.TYPE_MESSAGE.equals(requestChat.getType()) || MarcimexUtils.TYPE_LOCATION.equals(requestChat.getType()))) {
            // then() drops whatever the send emits, so the caller receives no body, only
            // completion or the error.
            return chatServiceEvents.sendMessage(requestChat)
                    .then()
                    .onErrorResume(e -> {
                        log.error("Error sending message", e);
                        return Mono.error(e);
                    });
        }
        // Every other type, such as TYPE_PDF, returns the send result itself to the caller.
        return chatServiceEvents.sendMessage(requestChat);
    }

    @PostMapping("close-room")
    public Mono<?> closeRoom(@RequestBody Map<String, String> body) {
        log.info("Closing room: {}", body);
        // A body without "roomId" passes null on to closeChat.
        return chatServiceEvents.closeChat(body.get("roomId"));
    }

    @PostMapping("getConversation")
    public Flux<?> getConversation(@RequestBody Map<String, String> body) {
        log.info("Getting conversation: {}", body);
        // The body must contain "roomId"; toString is called on the value, so a missing key throws
        // before any query is built.
        return conversationService.getConversationsByRoomId(body.get("roomId").toString());
    }

    @PostMapping("test")
    public Mono<String> sendTestErrorMail(@RequestBody Map data) {
        log.info("POST request received {}", data);
        return mailService.notificarError("4");
    }
}
