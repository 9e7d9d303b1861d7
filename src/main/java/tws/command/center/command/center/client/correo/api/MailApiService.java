/*
 * Contract for the mail client: obtain an access token, send a notification with it, and end the
 * session by refresh token.
 */
package tws.command.center.command.center.client.correo.api;

import reactor.core.publisher.Mono;

import tws.command.center.command.center.models.TokenKeyCloakModel;

public interface MailApiService {

    Mono<String> sendMailNotification(final Object data, final String token);

    Mono<String> getSignOut(final String refreshToken);

    Mono<TokenKeyCloakModel> getTokenMail();
}
