/*
 * Saves single chat messages against the conversation found by room id and stamps each with the
 * current time.
 */
package tws.command.center.command.center.service;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

import tws.command.center.command.center.entity.TDetailConversation;
import tws.command.center.command.center.repository.ConversationDAO;
import tws.command.center.command.center.repository.DetailConversationDAO;

@Service
@AllArgsConstructor
public class DetailConversationService {

    private final ConversationDAO conversationDAO;
    private final DetailConversationDAO detailConversationDAO;

    /**
     * Stores a message of the room's conversation; saves nothing for an unknown room.
     */
    public Mono<TDetailConversation> saveMessageCallback(String roomId, String message, String contentType, String fileName,
                                                         String type, String url, String sender) {
        // For an unknown room the Mono completes empty; callers that use thenReturn, such as
        // sendMessage, still emit their reply. The constructor arguments are id, conversationId,
        // message, contentType, fileName, type, url, sender, createdAt, and swapping two of the
        // strings would still compile.
        return conversationDAO.findIdByRoomId(roomId)
                .flatMap(conversationId -> detailConversationDAO.save(new TDetailConversation(null, conversationId, message,
                        contentType, fileName, type, url, sender, LocalDateTime.now())));
    }
}
