/*
 * Checks that the scheduled cleanup removes stored files more than five days old and that the
 * delete query reports how many rows it removed.
 */
package tws.command.center.command.center.ScheduledTasks;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import tws.command.center.command.center.controller.OutsideServicesTest;
import tws.command.center.command.center.entity.TFile;
import tws.command.center.command.center.repository.FileDAO;

class DropOldFilesTaskTest extends OutsideServicesTest {

    @Autowired
    DropOldFilesTask dropOldFilesTask;

    @Autowired
    FileDAO fileDAO;

    /**
     * Saves a file dated daysOld days back and blocks, so the row exists before the task runs.
     */
    TFile file(int daysOld) {
        return fileDAO.save(new TFile(null, "file.txt", "text/plain", new byte[]{1}, LocalDateTime.now().minusDays(daysOld))).block();
    }

    @Test
    void dropsTheFilesOlderThanFiveDaysAndCountsThem() {
        file(6);
        TFile recent = file(4);

        dropOldFilesTask.dropFilesOlderThan5Days();

        // Polls until one row is left, so the check still passes if the delete finishes after the
        // task call returns.
        await().until(() -> fileDAO.count().block() == 1);
        assertThat(fileDAO.findAll().single().block().getId()).isEqualTo(recent.getId());
        // Two more old files then go through the delete query directly with a cutoff of now minus
        // five days; it has to report 2, which leaves the four-day file.
        file(7);
        file(8);
        assertThat(fileDAO.deleteFilesMoreThan5Days(LocalDateTime.now().minusDays(5)).block()).isEqualTo(2);
    }
}
