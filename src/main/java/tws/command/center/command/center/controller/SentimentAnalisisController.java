/*
 * Exposes one POST endpoint that passes any JSON body unchanged to the sentiment analysis service
 * and returns its result.
 */
package tws.command.center.command.center.controller;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.extern.slf4j.Slf4j;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Mono;

import tws.command.center.command.center.service.AnalisisSentimientoService;

/**
 * The second path segment is resolved from a property when the mapping is registered, and the
 * handler maps to that base path itself.
 */
@RestController
@RequestMapping("/sentiment/${sentiment.path.token}")
@AllArgsConstructor
@Data
@Slf4j
public class SentimentAnalisisController {
    public final AnalisisSentimientoService analisisSentimientoService;

    @PostMapping("")
    public Mono<?> analizarSentimiento(@RequestBody Object body){
        log.info("Analizando sentimiento con: {}", body);
        return analisisSentimientoService.analizarSentimiento(body);
    }

}
