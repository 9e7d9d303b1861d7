/*
 * Maps a row of t_interactions: one client interaction with identity, channel data and the times
 * of its first and last agent assignments.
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
 * One interaction; view_interactions_report splits its timestamps into date and time text.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Table("t_interactions")
public class TInteractions {

    @Id
    private Long id;

    @Column("nickname")
    private String nickname;

    @Column("identification")
    private String identification;

    @Column("conversation_id")
    private String conversationId;

    @Column("phone")
    private String phone;

    @Column("canal")
    private String canal;

    @Column("sub_canal")
    private String subCanal;

    /**
     * Maps column tipo_sub_canal to subCanalType; the Java name does not follow the column, so a
     * rename must keep this annotation.
     */
    @Column("tipo_sub_canal")
    private String subCanalType;

    @Column("derivado_asesor")
    private String derivadoAsesor;

    @Column("first_assignment")
    private LocalDateTime firstAssignment;

    @Column("last_assignment")
    private LocalDateTime lastAssignment;

    /**
     * InteractionsService fills this with the current time when it is null at save time.
     */
    @Column("created_at")
    private LocalDateTime createdAt;
}
