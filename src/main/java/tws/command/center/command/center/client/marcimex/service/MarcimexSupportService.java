/*
 * Declares reactive operations to create and update a ticket from an untyped message.
 */
package tws.command.center.command.center.client.marcimex.service;

import reactor.core.publisher.Mono;

public interface MarcimexSupportService {
    Mono<?>  createTicket(Object msg);
    Mono<?>  putTicket(Object msg);
}
