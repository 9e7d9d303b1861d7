/*
 * Declares reactive operations to start a chat, send a JSON message to a given URL, and close a
 * room by its id.
 */
package tws.command.center.command.center.client.marcimex.service;

import java.util.Map;

import reactor.core.publisher.Mono;

public interface MarcimexService {
    Mono<Map<String,Object>> startChatting(String conversationId, String type, String event,String nick,String channel, String url);

    Mono<Map<String,Object>> sendMessage(String json, String url);

    Mono<String> closeRoomId(String roomId);
}
