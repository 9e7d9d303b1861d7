/*
 * Talks to a mail service over HTTP. getTokenMail gets a token with a password grant from the
 * token endpoint under the mail.keycloak property. sendMailNotification posts a JSON payload to
 * mail.api.send with a token as a Bearer header. getSignOut ends a session by posting its refresh
 * token to the logout endpoint. Every call builds a new WebClient from the shared builder and
 * reads its URL property at call time.
 */
package tws.command.center.command.center.client.correo.api;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.reactive.function.BodyInserters;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

import tws.command.center.command.center.models.TokenKeyCloakModel;

@Service
@AllArgsConstructor
public class MailApiServiceImpl implements MailApiService {

    private static final Logger log = LoggerFactory.getLogger(MailApiServiceImpl.class);
    private final WebClient.Builder webClient;
    private final Environment env;


    @Override
    public Mono<TokenKeyCloakModel> getTokenMail() {

        String urlKeycloak = env.getProperty("mail.keycloak");
        return webClient.build()
                .post()
                .uri(urlKeycloak + "/token")
                .contentType(MediaType.APPLICATION_FORM_URLENCODED)
                .body(BodyInserters.fromFormData("username", "emailservice")
                        .with("password", "PASSWORD_PLACEHOLDER")
                        .with("client_id", "CLIENT_ID_PLACEHOLDER")
                        .with("grant_type", "password"))
                .retrieve()
                .bodyToMono(TokenKeyCloakModel.class);
    }

    @Override
    public Mono<String> getSignOut(final String refreshToken) {
        log.warn("CERRANDO LA SESION DEL TOKEN");
        String urlKeycloak = env.getProperty("mail.keycloak");
        return webClient.build()
                .post()
                .uri(urlKeycloak +"/logout")
                .contentType(MediaType.APPLICATION_FORM_URLENCODED)
                .body(BodyInserters.fromFormData("refresh_token", refreshToken)
                        .with("client_id", "CLIENT_ID_PLACEHOLDER"))
                .retrieve()
                .bodyToMono(String.class);
    }

    @Override
    public Mono<String> sendMailNotification(final Object data, final String token){
        String API_URL = env.getProperty("mail.api.send");
        log.info(API_URL);
        log.info("REQUEST TO MAIL SERVICE");
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // setBearerAuth writes the header as "Authorization: Bearer <token>".
        headers.setBearerAuth(token);

        return webClient.build()
                .post()
                .uri(API_URL)
                .headers(httpHeaders -> httpHeaders.addAll(headers))
                .bodyValue(data)
                .retrieve()
                .bodyToMono(String.class)
                .flatMap(response -> {
                    log.info("response mail {}", response);
                    return Mono.just(response);
                });
    }

}
