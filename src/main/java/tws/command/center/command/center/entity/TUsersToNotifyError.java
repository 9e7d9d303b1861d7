package tws.command.center.command.center.entity;

import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * notifyWhenError holds the first digits of the HTTP statuses the user hears of, such as "4" or
 * "45".
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Table("t_users_to_notify_error")
public class TUsersToNotifyError {

    @Id
    private Long id;

    @Column("name")
    private String name;

    @Column("email")
    private String email;

    @Column("notify_when_error")
    private String notifyWhenError;
}
