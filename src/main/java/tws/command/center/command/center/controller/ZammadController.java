/*
 * Accepts POST and PUT requests on one fixed path, logs each raw request body and passes it
 * untouched to the injected support service, returning that service's Mono as the response.
 */
package tws.command.center.command.center.controller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import lombok.AllArgsConstructor;
import lombok.Data;
import reactor.core.publisher.Mono;

import tws.command.center.command.center.client.marcimex.service.MarcimexSupportService;

@Data
@AllArgsConstructor
@RestController
@RequestMapping("/zammad/api/vi/marcimex/ticket/WEBHOOK_TOKEN_PLACEHOLDER")
public class ZammadController {

    private static final Logger log = LoggerFactory.getLogger(ZammadController.class);

    /**
     * Set through the Lombok all-args constructor; it is the controller's only instance state.
     */
    private final MarcimexSupportService marcimexSupport;

    @PostMapping("")
    public Mono<?> createTicket(@RequestBody Object body) {
        log.info("Create ticket with: {}", body);
        // Because the body is bound to Object, Jackson builds a generic map, list or scalar, and
        // no field validation happens here.
        return this.marcimexSupport.createTicket(body);
    }

    @PutMapping("")
    public Mono<?> updateTicket(@RequestBody Object body) {
        log.info("Update ticket with: {}", body);
        // The path is the same as for creation, so only the HTTP method decides whether putTicket
        // or createTicket runs.
        return this.marcimexSupport.putTicket(body);
    }

}
