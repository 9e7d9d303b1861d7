/*
 * Reactive R2DBC lookups on t_conversation that resolve a room id or a conversation chat id to
 * other columns of the same row. Each declared method returns a Mono, which completes empty when
 * no row matches.
 */
package tws.command.center.command.center.repository;

import org.springframework.data.r2dbc.repository.Query;
import org.springframework.data.r2dbc.repository.R2dbcRepository;

import reactor.core.publisher.Mono;

import tws.command.center.command.center.data.ConversationDetailDTO;
import tws.command.center.command.center.entity.TConversation;

public interface ConversationDAO extends R2dbcRepository<TConversation, Long> {

    /**
     * Only the two selected columns are mapped onto ConversationDetailDTO; no other column of the
     * row is read.
     */
    @Query("SELECT conversation_chat_id, channel FROM t_conversation WHERE room_id = :roomId")
    Mono<ConversationDetailDTO> findConversationChatIdAndChannelByRoomId(String roomId);

    @Query("SELECT conversation_chat_id FROM t_conversation WHERE room_id = :roomId")
    Mono<String> findConversationChatIdByRoomId(String roomId);

    @Query("SELECT conversation_id FROM t_conversation WHERE room_id = :roomId")
    Mono<String> findConversationIdByRoomId(String roomId);

    Mono<Long> findIdByRoomId(String roomId);

    /**
     * When a chat id has several rows, ordering by created_at descending with limit 1 keeps only
     * the newest row's id; the room id lookup below applies the same rule.
     */
    @Query("SELECT id FROM t_conversation WHERE conversation_chat_id = :conversationChatId order by created_at desc limit 1")
    Mono<Long> findIdByConversationChatId(String conversationChatId);

    @Query("SELECT room_id FROM t_conversation WHERE conversation_chat_id = :conversationChatId order by created_at desc limit 1")
    Mono<String> findRoomIdByConversationChatId(String conversationChatId);
}
