/*
 * Maps a row of t_detail_conversation: one chat message with its type, an optional file or link,
 * its sender and its time.
 */
package tws.command.center.command.center.entity;

import java.time.LocalDateTime;

import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Table("t_detail_conversation")
public class TDetailConversation {

    @Id
    private Long id;

    /**
     * Numeric id of the TConversation row, not the text conversationId of that row.
     */
    @Column("conversation_id")
    private Long conversationId;

    @Column("message")
    private String message;

    @Column("content_type")
    private String contentType;

    @Column("file_name")
    private String fileName;

    @Column("type")
    private String type;

    @Column("url")
    private String url;

    /**
     * Set to "Cliente" for client messages and "Asesor" for agent replies in the flows shown.
     */
    @Column("sender")
    private String sender;

    @Column("created_at")
    private LocalDateTime createdAt;
}
