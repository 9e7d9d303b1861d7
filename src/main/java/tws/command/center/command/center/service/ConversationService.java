/*
 * Reads stored conversations by platform room id, first mapping the room to its numeric
 * conversation key.
 */
package tws.command.center.command.center.service;

import lombok.AllArgsConstructor;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import tws.command.center.command.center.data.ConversationDetailDTO;
import tws.command.center.command.center.entity.TDetailConversation;
import tws.command.center.command.center.repository.ConversationDAO;
import tws.command.center.command.center.repository.DetailConversationDAO;

@Service
@AllArgsConstructor
public class ConversationService {

    private final ConversationDAO conversationDAO;
    private final DetailConversationDAO detailConversationDAO;

    /**
     * The room's messages, newest first; none for an unknown room.
     */
    public Flux<TDetailConversation> getConversationsByRoomId(String roomId) {
        // Two steps are needed because detail rows hold TConversation.id, not the room id; the
        // messages are ordered by createdAt descending.
        return conversationDAO.findIdByRoomId(roomId)
                .flatMapMany(detailConversationDAO::findDetailConversationByConversationIdOrderByCreatedAtDesc);
    }

    /**
     * Returns just the chat id and channel for a room, not the whole row.
     */
    public Mono<ConversationDetailDTO> findConversationChatIdAndChannelByRoomId(String roomId) {
        return conversationDAO.findConversationChatIdAndChannelByRoomId(roomId);
    }
}
