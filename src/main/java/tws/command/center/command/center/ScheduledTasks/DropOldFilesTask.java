/*
 * Deletes old file records once a day through FileDAO. Each run computes a cutoff five days before
 * the current time and starts the delete without waiting for it, logging either the deleted count
 * or the failure.
 */
package tws.command.center.command.center.ScheduledTasks;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import tws.command.center.command.center.repository.FileDAO;

@Component
@AllArgsConstructor
public class   DropOldFilesTask {

    private static final Logger log = LoggerFactory.getLogger(DropOldFilesTask.class);

    private final FileDAO fileDAO;

    /**
     * Spring six-field cron (second, minute, hour, day, month, weekday), so this runs daily at
     * 00:00:00.
     */
    @Scheduled(cron = "0 0 0 * * ?")
    public void dropFilesOlderThan5Days() {
        // For example, a run at 00:00 on day 10 gives a cutoff of 00:00 on day 5.
        LocalDateTime cutoff = LocalDateTime.now().minusDays(5);
        log.info("Dropping old files from last 5 days {}", cutoff);
        // subscribe() starts the delete and returns at once, so the method ends before the count
        // is logged.
        fileDAO.deleteFilesMoreThan5Days(cutoff)
                .doOnSuccess(result -> log.info("Deleted {} files", result))
                .doOnError(error -> log.error("Error deleting files", error))
                .subscribe();
    }

}
