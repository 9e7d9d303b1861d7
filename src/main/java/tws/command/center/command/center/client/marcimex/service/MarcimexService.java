package tws.command.center.command.center.client.marcimex.service;

import java.util.Map;

import reactor.core.publisher.Mono;

public interface MarcimexService {
    Mono<Map<String,Object>> startChatting(String name, String email, String phone,String identification,String channel, String subject);

    Mono<Map<String,Object>> sendMessage(String roomId, String msg);

    Mono<String> closeRoomId(String roomId);
}
