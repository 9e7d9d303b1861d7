/*
 * Mails error notices to subscribed users and records each mail sent. Recipients are picked by the
 * error's first character. A token comes from the mail service, the mail is sent, the session is
 * signed out with the refresh token, and the error is saved with its recipients before the mail
 * answer is emitted.
 */
package tws.command.center.command.center.service;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

import tws.command.center.command.center.client.correo.api.MailApiService;
import tws.command.center.command.center.entity.TNotifiedError;
import tws.command.center.command.center.entity.TUsersToNotifyError;
import tws.command.center.command.center.models.MailModel;
import tws.command.center.command.center.repository.NotifiesErrorDAO;
import tws.command.center.command.center.repository.UsersToNotifyErrorDAO;

@Service
@AllArgsConstructor
public class MailService {

    private final MailApiService mailApiService;
    private final UsersToNotifyErrorDAO usersToNotifyErrorDAO;
    private final NotifiesErrorDAO notifiesErrorDAO;

    /**
     * Mails the error to the users whose notifyWhenError starts with the error's first character,
     * its HTTP status class, and emits the mail service's answer. Completes empty when no user
     * asked for that kind.
     */
    public Mono<String> notificarError(String error) {
        // error has to be non-empty, because substring(0, 1) throws on an empty string. Example:
        // "500 gateway down" looks up values starting with "5". An empty list is filtered out
        // before any token is fetched. Sign-out and the log row run only after a successful send;
        // a failed send errors the Mono and skips both.
        return usersToNotifyErrorDAO.findByNotifyWhenErrorStartingWith(error.substring(0, 1))
                .map(TUsersToNotifyError::getEmail)
                .collectList()
                .filter(emails -> !emails.isEmpty())
                .flatMap(emails -> mailApiService.getTokenMail()
                        .flatMap(token -> mailApiService.sendMailNotification(mail(emails, error), token.getAccessToken())
                                .flatMap(answer -> mailApiService.getSignOut(token.getRefreshToken())
                                        .then(notifiesErrorDAO.save(new TNotifiedError(null, error, String.join(",", emails), LocalDateTime.now())))
                                        .thenReturn(answer))));
    }

    /**
     * Builds one plain-text mail to the whole list, with a fixed subject and the raw error as its
     * body.
     */
    private static MailModel mail(List<String> emails, String error) {
        MailModel mail = new MailModel();
        mail.setDestinatarios(emails);
        mail.setContentisHtml(false);
        mail.setAsunto("Error en command center");
        mail.setContenido(error);
        return mail;
    }
}
