/*
 * Posts callback payloads as JSON to one of two configured endpoints. callbackWebHook logs the
 * payload and delegates to makePostWhatsapp, which appends "/api/asesor" to the whatsapp.api.url
 * property. makePostWebHook posts to the full URL held in marcimex.url.webhook.botpress. Both
 * build a new WebClient from the shared builder and decode the reply as a String.
 */
package tws.command.center.command.center.client.marcimex.api;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

import tws.command.center.command.center.client.marcimex.models.MarcimexCallbackResponse;
import tws.command.center.command.center.client.marcimex.service.MarcimexCallbackService;

/**
 * Forwards callback payloads as JSON. HTTP and decoding errors are logged and passed on to the
 * caller.
 */
@Service
@AllArgsConstructor
@Data
public class MarcimexCallbackServiceImpl implements MarcimexCallbackService {
    private static final Logger log = LoggerFactory.getLogger(MarcimexCallbackServiceImpl.class);
    private final Environment env;
    private final WebClient.Builder webClient;
    @Override
    public Mono<?> callbackWebHook(MarcimexCallbackResponse requestModel) {
        log.info("Sending callback to whatsapp: {}", requestModel);
        return makePostWhatsapp(requestModel);
    }

    /**
     * The property holds only the base address. For example, a base ending in ":8080" yields a
     * target ending in ":8080/api/asesor".
     */
    public Mono<?> makePostWhatsapp(final MarcimexCallbackResponse request){
        return webClient.build()
                .post()
                .uri(env.getProperty("whatsapp.api.url") + "/api/asesor")
                .header("Content-Type", "application/json")
                .bodyValue(request)
                .retrieve()
                .bodyToMono(String.class)
                .doOnSuccess(response -> log.info("API call made successfully with response: {}", response))
                .onErrorResume(error -> {
                    log.error("Error making API call", error);
                    return Mono.error(error);
                })
                .doOnError(error -> log.error("Error making API call", error));
    }

    public Mono<?> makePostWebHook(final MarcimexCallbackResponse request){
        // Prints the target URL to standard output first. The property is read twice, once for
        // printing and once for the URI.
        System.out.println(env.getProperty("marcimex.url.webhook.botpress"));
        return webClient.build()
                .post()
                .uri(env.getProperty("marcimex.url.webhook.botpress"))
                .header("Content-Type", "application/json")
                .bodyValue(request)
                .retrieve()
                .bodyToMono(String.class)
                .doOnSuccess(response -> log.info("API call made successfully with response: {}", response))
                .onErrorResume(error -> {
                    log.error("Error making API call", error);
                    return Mono.error(error);
                })
                .doOnError(error -> log.error("Error making API call", error));

    }
}
