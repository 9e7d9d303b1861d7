/*
 * Reactive R2DBC repository for TNotifiedError keyed by Long, with only inherited CRUD methods.
 */
package tws.command.center.command.center.repository;

import org.springframework.data.r2dbc.repository.R2dbcRepository;

import tws.command.center.command.center.entity.TNotifiedError;

public interface NotifiesErrorDAO extends R2dbcRepository<TNotifiedError,Long> {
}
