/*
 * Reactive repository for TUsersToNotifyError rows, adding one prefix lookup.
 */
package tws.command.center.command.center.repository;

import org.springframework.data.r2dbc.repository.R2dbcRepository;

import reactor.core.publisher.Flux;

import tws.command.center.command.center.entity.TUsersToNotifyError;

public interface UsersToNotifyErrorDAO extends R2dbcRepository<TUsersToNotifyError, Long> {
    /**
     * A derived prefix match that streams the rows whose notifyWhenError begins with the given
     * value.
     */
    Flux<TUsersToNotifyError> findByNotifyWhenErrorStartingWith(String value);
}
