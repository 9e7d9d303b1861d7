/*
 * Creates and updates tickets on an external system. Both public methods send the request object
 * as JSON to the same configured URL with Basic credentials and differ only in HTTP method. The
 * URL and the credentials are read from the Environment on every call. Failures never reach
 * callers as errors: they are logged and the result completes empty, just as a reply with no body
 * would.
 */
package tws.command.center.command.center.client.marcimex.api;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.reactive.function.BodyInserters;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

import tws.command.center.command.center.client.marcimex.service.MarcimexSupportService;

@Service
@AllArgsConstructor
@Data
public class MarcimexApiSupportImpl implements MarcimexSupportService {
    private static final Logger log = LoggerFactory.getLogger(MarcimexApiSupportImpl.class);
    private final Environment env;
    private final WebClient.Builder webClient;

    @Override
    public Mono<?> createTicket(final Object req) {
        return makeApiCall(req, "POST");
    }

    @Override
    public Mono<?> putTicket(final Object req) {
        return makeApiCall(req, "PUT");
    }

    private Mono<?> makeApiCall(final Object requestBody, final String method) {
        String username = env.getProperty("marcimex.url.zammad.username");
        String password = env.getProperty("marcimex.url.zammad.password");
        String zammadUrl = env.getProperty("marcimex.url.zammad");

        // Only "POST", in any letter case, gives POST; every other string, such as "put" or
        // "PATCH", gives PUT.
        WebClient.RequestHeadersSpec<? extends WebClient.RequestHeadersSpec<?>> requestBodySpec = webClient.build()
                .method(method.equalsIgnoreCase("POST") ? HttpMethod.POST : HttpMethod.PUT)
                .uri(zammadUrl)
                .header("Content-Type", "application/json")
                .headers(headers -> headers.setBasicAuth(username, password))
                .body(BodyInserters.fromValue(requestBody));

        return requestBodySpec
                .retrieve()
                .bodyToMono(Object.class)
                .flatMap(response -> {
                    System.out.println("Response: " + response);
                    return Mono.just(response);
                })
                .doOnSuccess(response -> log.info("API call made successfully with response: {}", response))
                .onErrorResume(error -> {
                    // An error whose message contains "200 OK from" is not logged as an error. The
                    // request body is logged on every error so the failed payload can be traced.
                    if (!String.valueOf(error.getMessage()).contains("200 OK from")) {
                        log.error("Error making API call", error);
                    }
                    log.info("This message was sent: {}", requestBody);
                    // The error is swallowed here, so the caller sees an empty completion.
                    return Mono.empty();
                })
                .doOnError(error -> log.error("Error making API call to the endpoint", error));
    }


}
