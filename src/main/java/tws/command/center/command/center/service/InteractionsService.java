/*
 * Saves interaction records and stamps the creation time when the caller gave none.
 */
package tws.command.center.command.center.service;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

import tws.command.center.command.center.entity.TInteractions;
import tws.command.center.command.center.repository.InteractionDAO;

@Service
@AllArgsConstructor
public class InteractionsService {

    private final InteractionDAO interactionDAO;

    public Mono<Void> saveInteractions(TInteractions interaction) {
        // A createdAt set by the caller is kept; only a null value is replaced, on the same
        // object.
        if (interaction.getCreatedAt() == null) {
            interaction.setCreatedAt(LocalDateTime.now());
        }
        // then() drops the saved entity, so callers learn of completion or error but not the
        // generated id.
        return interactionDAO.save(interaction).then();
    }
}
