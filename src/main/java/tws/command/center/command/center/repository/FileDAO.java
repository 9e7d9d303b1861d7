/*
 * Reactive repository for TFile rows keyed by UUID, adding one bulk delete to the inherited CRUD
 * methods.
 */
package tws.command.center.command.center.repository;

import java.time.LocalDateTime;
import java.util.UUID;

import org.springframework.data.r2dbc.repository.Modifying;
import org.springframework.data.r2dbc.repository.Query;
import org.springframework.data.r2dbc.repository.R2dbcRepository;

import reactor.core.publisher.Mono;

import tws.command.center.command.center.entity.TFile;

public interface FileDAO extends R2dbcRepository<TFile, UUID> {

    @Modifying
    @Query("DELETE FROM lhia_flow.t_file WHERE created_at < :now")
    Mono<Integer> deleteFilesMoreThan5Days(LocalDateTime now);
}
