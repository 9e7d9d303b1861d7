/*
 * Reactive R2DBC repository for TDetailConversation rows keyed by Long ids.
 */
package tws.command.center.command.center.repository;

import org.springframework.data.r2dbc.repository.R2dbcRepository;

import reactor.core.publisher.Flux;

import tws.command.center.command.center.entity.TDetailConversation;

public interface DetailConversationDAO extends R2dbcRepository<TDetailConversation, Long> {
    /**
     * A derived query that streams every detail row for the conversation id, newest createdAt
     * first, or an empty Flux if none match.
     */
    Flux<TDetailConversation> findDetailConversationByConversationIdOrderByCreatedAtDesc(Long conversationId);
}
