/*
 * Accepts an interaction record as JSON and hands it to the interactions service for saving,
 * answering with an empty body once the save completes.
 */
package tws.command.center.command.center.controller;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Mono;

import tws.command.center.command.center.entity.TInteractions;
import tws.command.center.command.center.service.InteractionsService;

@RestController
@RequestMapping("interactions")
@AllArgsConstructor
@Slf4j
public class InteractionsController {

    private final InteractionsService interactionsService;

    @PostMapping("/save")
    public Mono<Void> saveInteraction(@RequestBody TInteractions body){
        log.info("Saving interaction");
        return interactionsService.saveInteractions(body);
    }
}
