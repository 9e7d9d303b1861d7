/*
 * Maps a row of t_conversation, which links a chat's conversation ids and channel to the platform
 * room opened for it and records when that link was stored.
 */
package tws.command.center.command.center.entity;

import java.time.LocalDateTime;

import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * id stays the first field: ConversationDAO.findIdByRoomId, a derived query, emits the first
 * column it selects.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Table("t_conversation")
public class TConversation {

    /**
     * Left null on new rows, so save inserts and the database assigns the key.
     */
    @Id
    private Long id;

    @Column("conversation_id")
    private String conversationId;

    @Column("conversation_chat_id")
    private String conversationChatId;

    /**
     * Holds the room id returned by the platform when the chat started; messages reach their
     * conversation through this value.
     */
    @Column("room_id")
    private String roomId;

    @Column("channel")
    private String channel;

    @Column("created_at")
    private LocalDateTime createdAt;
}
