/*
 * Maps one row of view_interactions_report for Spring Data relational reads, with Lombok supplying
 * accessors, equals and both constructors. Each field is bound by its @Column name, so Java names
 * may differ from column names.
 */
package tws.command.center.command.center.entity.views;

import java.io.Serializable;
import java.time.LocalDateTime;

import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Table("view_interactions_report")
public class ViewInteractionsReport  implements Serializable{

	private static final long serialVersionUID = 1L;

	@Column("id_sistema")
	private Long idSistema;

	@Column("nickname")
	private String nickname;

	@Column("identification")
	private String identification;

	@Column("conversation_id")
	private String conversationId;

	@Column("created_date_time")
	private LocalDateTime createdDateTime;

	/**
	 * Creation date and time also arrive as separate strings beside createdDateTime; nothing here
	 * parses them or checks that they agree.
	 */
	@Column("creation_date")
	private String creationDate;

	@Column("creation_time")
	private String creationTime;

	@Column("phone")
	private String phone;

	@Column("first_assignment_date")
	private String firstAssignmentDate;

	@Column("first_assignment_time")
	private String firstAssignmentTime;

	@Column("last_assignment_date")
	private String lastAssignmentDate;

	@Column("last_assignment_time")
	private String lastAssignmentTime;

	@Column("canal")
	private String canal;

	@Column("sub_canal")
	private String subCanal;

	/**
	 * The Java name differs from the column tipo_sub_canal, so renaming the field is harmless but
	 * changing the annotation breaks the mapping.
	 */
	@Column("tipo_sub_canal")
	private String subCanalType;

	@Column("derivado_asesor")
	private String derivadoAsesor;

}
