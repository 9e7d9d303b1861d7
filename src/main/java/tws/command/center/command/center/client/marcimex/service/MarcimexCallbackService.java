/*
 * Declares one reactive operation that forwards a parsed callback to a webhook and emits its
 * result.
 */
package tws.command.center.command.center.client.marcimex.service;

import reactor.core.publisher.Mono;

import tws.command.center.command.center.client.marcimex.models.MarcimexCallbackResponse;

public interface MarcimexCallbackService {
    Mono<?>  callbackWebHook(MarcimexCallbackResponse callback);
}
