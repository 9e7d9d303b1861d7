/*
 * Maps a row of t_notified_error, which MailService writes after a notification mail has been
 * sent.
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
 * An error that was mailed, with the comma-separated emails it was mailed to.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Table("t_notified_error")
public class TNotifiedError {

    /**
     * Null on new rows; the database assigns it on insert.
     */
    @Id
    private Long id;

    @Column("error")
    private String error;

    @Column("recipients")
    private String recipients;

    @Column("created_at")
    private LocalDateTime createdAt;
}
