/*
 * Relays client chats to the agent chat platform. Starting a chat opens a room and stores its room
 * id against the chat id. Later client messages look that room up by chat id before they are sent,
 * so startChatting has to succeed first; a message for a chat with no stored room completes empty,
 * and nothing is sent or saved. Media that is neither text nor location is stored through
 * FileService, and the platform receives this service's link to it. Each message the platform
 * accepts is saved as a detail row with sender "Cliente".
 */
package tws.command.center.command.center.service;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

import tws.command.center.command.center.client.marcimex.service.MarcimexService;
import tws.command.center.command.center.client.marcimex.utils.MarcimexCallbackUtils;
import tws.command.center.command.center.entity.TConversation;
import tws.command.center.command.center.models.RequestChatModel;
import tws.command.center.command.center.models.RequestStartConversationModelMarcimex;
import tws.command.center.command.center.repository.ConversationDAO;
import tws.command.center.command.center.utils.MarcimexUtils;

@Service
@AllArgsConstructor
@Slf4j
public class ChatServiceEvents {

    private final MarcimexService marcimexService;
    private final MarcimexCallbackUtils marcimexCallbackUtils;
    private final ConversationDAO conversationDAO;
    private final DetailConversationService detailConversationService;
    private final FileService fileService;
    private final ObjectMapper mapper;
    private final Environment env;

    /**
     * Opens a room in the department of the callback id. Only a reply holding a roomId is stored.
     */
    public Mono<Map<String, Object>> startChatting(RequestStartConversationModelMarcimex body) {
        // The callback id is resolved to the department's start URL first; if no URL is emitted,
        // the chain completes empty, no room is requested and nothing is stored.
        return marcimexCallbackUtils.getUrlCallbackIdFromCode(body.getCallbackId())
                .flatMap(url -> marcimexService.startChatting(body.getConversationChatId(), MarcimexUtils.TYPE_MESSAGE,
                        MarcimexUtils.EVENT_START, body.getNick(), body.getChannel(), url))
                .flatMap(response -> {
                    // A reply without roomId goes back to the caller but stores nothing, so later
                    // messages for this chat find no room.
                    if (response.get("roomId") == null) {
                        log.info("No room opened for {}: {}", body.getConversationChatId(), response);
                        return Mono.just(response);
                    }
                    // The id is null so save inserts; createdAt comes from this clock. Example:
                    // roomId "room-1" stored for chat "593991111111" is the pair that sendMessage
                    // later looks up.
                    TConversation conversation = new TConversation(null, body.getConversationId(), body.getConversationChatId(),
                            response.get("roomId").toString(), body.getChannel(), LocalDateTime.now());
                    // The platform reply is emitted only after the insert completes, so a failed
                    // insert fails the whole call.
                    return conversationDAO.save(conversation).thenReturn(response);
                });
    }

    /**
     * Sends a client's message to the room of its chat. Media other than text and location is
     * first saved here, and the platform gets this service's link to it.
     */
    public Mono<Map<String, Object>> sendMessage(RequestChatModel request) {
        // When no room is stored for the chat id, the result is empty: no download, no platform
        // call and no detail row.
        return conversationDAO.findRoomIdByConversationChatId(request.getConversationChatId())
                .flatMap(roomId -> withOwnMediaUrl(request).flatMap(message -> {
                    // A LinkedHashMap keeps the JSON fields in the order roomId, type, message,
                    // url, fileName, and null values are still written out as null.
                    Map<String, String> body = new LinkedHashMap<>();
                    body.put("roomId", roomId);
                    body.put("type", message.getType());
                    body.put("message", message.getMessage());
                    body.put("url", message.getUrl());
                    body.put("fileName", message.getFileName());
                    // fromCallable turns a serialization failure into an error signal. The detail
                    // row is saved only after the platform accepts the message, with contentType
                    // null. The caller receives the platform's reply even when no detail row is
                    // saved.
                    return Mono.fromCallable(() -> mapper.writeValueAsString(body))
                            .flatMap(json -> marcimexService.sendMessage(json, env.getProperty("marcimex.api.send.message")))
                            .flatMap(response -> detailConversationService.saveMessageCallback(roomId, message.getMessage(), null,
                                    message.getFileName(), message.getType(), message.getUrl(), "Cliente").thenReturn(response));
                }));
    }

    /**
     * Returns text and location requests unchanged. Otherwise it downloads and stores the file and
     * rewrites url on the same object, so the saved detail row also holds the new link.
     */
    private Mono<RequestChatModel> withOwnMediaUrl(RequestChatModel request) {
        if (MarcimexUtils.TYPE_MESSAGE.equals(request.getType()) || MarcimexUtils.TYPE_LOCATION.equals(request.getType())) {
            return Mono.just(request);
        }
        // A failed download errors the whole send, so nothing reaches the platform.
        return fileService.downloadAndSaveImage(request.getUrl(), request.getFileName())
                .map(file -> {
                    request.setUrl(env.getProperty("command.center.public.url") + "/image/chat-marcimex/" + file.getId());
                    return request;
                });
    }

    /**
     * Passes the call straight to the platform; no local row is changed on close.
     */
    public Mono<String> closeChat(String roomId) {
        return marcimexService.closeRoomId(roomId);
    }
}
