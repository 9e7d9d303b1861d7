package tws.command.center.command.center.service;

import lombok.AllArgsConstructor;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

@Service
@AllArgsConstructor
public class AnalisisSentimientoService {

    private final WebClient.Builder webClient;
    private final Environment env;

    /**
     * Posts the body as JSON to sentiment.api.url; an error reply is passed on as an error.
     */
    public Mono<?> analizarSentimiento(Object body) {
        return webClient.build()
                .post()
                .uri(env.getProperty("sentiment.api.url"))
                .bodyValue(body)
                .retrieve()
                .bodyToMono(Object.class);
    }
}
