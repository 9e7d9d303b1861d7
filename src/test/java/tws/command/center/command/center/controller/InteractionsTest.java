/*
 * Exercises saving interactions and the report and CSV export endpoints over the saved rows.
 * threeDays seeds three rows one day apart. Because the base class restarts identities, they get
 * ids 1 to 3. page posts a report query, and the tests check the newest-first order, the page
 * total, the inclusive date bounds and the exact CSV lines.
 */
package tws.command.center.command.center.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.within;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.reactive.server.WebTestClient;

import tws.command.center.command.center.entity.TInteractions;
import tws.command.center.command.center.repository.InteractionDAO;

/**
 * Saving interactions, and their report and CSV export through view_interactions_report.
 */
class InteractionsTest extends OutsideServicesTest {

    @Autowired
    InteractionDAO interactionDAO;

    /**
     * Saving must answer 200 with an empty body.
     */
    void save(String body) {
        client.post().uri("/interactions/save").contentType(MediaType.APPLICATION_JSON).bodyValue(body)
                .exchange().expectStatus().isOk().expectBody().isEmpty();
    }

    /**
     * Ana gets id 1, a canal containing a comma and a first assignment one hour after creation.
     * Luis gets id 2 and Eva id 3. Each is created at 09:00 on consecutive days.
     */
    void threeDays() {
        save("{\"nickname\":\"Ana\",\"canal\":\"web, chat\",\"createdAt\":\"2026-12-01T09:00:00\","
                + "\"firstAssignment\":\"2026-12-01T10:00:00\"}");
        save("{\"nickname\":\"Luis\",\"createdAt\":\"2026-12-02T09:00:00\"}");
        save("{\"nickname\":\"Eva\",\"createdAt\":\"2026-12-03T09:00:00\"}");
    }

    /**
     * Posts the paging query. The page number is zero-based and the dates are sent as "yyyy/MM/dd
     * HH:mm:ss" strings.
     */
    WebTestClient.BodyContentSpec page(int page, int size, String startDate, String endDate) {
        return client.post().uri("/report-interactions/mxtws2024/interactions").contentType(MediaType.APPLICATION_JSON)
                .bodyValue("{\"page\":" + page + ",\"size\":" + size + ",\"startDate\":\"" + startDate + "\",\"endDate\":\"" + endDate + "\"}")
                .exchange().expectStatus().isOk().expectBody();
    }

    @Test
    void saveStoresTheInteractionStampedNow() {
        // The body carries no createdAt, so the test expects the service to stamp the current
        // time.
        save("{\"nickname\":\"Ana\",\"phone\":\"593991111111\"}");

        TInteractions saved = interactionDAO.findAll().single().block();
        assertThat(saved.getPhone()).isEqualTo("593991111111");
        assertThat(saved.getCreatedAt()).isCloseTo(LocalDateTime.now(), within(1, ChronoUnit.MINUTES));
    }

    @Test
    void reportPagesNewestFirstWithTheTotal() {
        threeDays();

        // total counts every row in the range, not just the page. With size 2, page 0 holds the
        // two newest rows (Eva, Luis) and page 1 holds Ana.
        page(0, 2, "2026/12/01 00:00:00", "2026/12/31 00:00:00")
                .jsonPath("$.total").isEqualTo(3).jsonPath("$.data[*].nickname").isEqualTo(List.of("Eva", "Luis"));
        page(1, 2, "2026/12/01 00:00:00", "2026/12/31 00:00:00")
                .jsonPath("$.total").isEqualTo(3).jsonPath("$.data[*].nickname").isEqualTo(List.of("Ana"));
    }

    @Test
    void reportDatesIncludeBothBounds() {
        threeDays();

        // Ana falls exactly on the start bound and Luis exactly on the end bound, and both are
        // returned, so both bounds count. Eva, a day later, is left out.
        page(0, 10, "2026/12/01 09:00:00", "2026/12/02 09:00:00")
                .jsonPath("$.total").isEqualTo(2).jsonPath("$.data[*].nickname").isEqualTo(List.of("Luis", "Ana"));
    }

    @Test
    void exportCsvHasTheBomTheHeaderAndALinePerRow() {
        threeDays();

        // The range covers December 1 and 2, so only Ana and Luis are exported.
        byte[] csv = client.get().uri("/report-interactions/mxtws2024/export-csv?initDate={initDate}&endDate={endDate}",
                        "2026/12/01 00:00:00", "2026/12/02 23:59:59")
                .exchange().expectStatus().isOk().expectHeader().contentTypeCompatibleWith("text/csv")
                .expectBody(byte[].class).returnResult().getResponseBody();

        // split drops trailing empty strings, so a final newline does not add a line. Three lines
        // means the header plus one line per row.
        String[] lines = new String(csv, StandardCharsets.UTF_8).split("\n");
        assertThat(lines).hasSize(3);
        // The export starts with the UTF-8 byte order mark U+FEFF before the header.
        assertThat(lines[0]).startsWith("\uFEFFSistema id,identificación,");
        assertThat(lines[1]).isEqualTo("2,,,2026-12-02,09:00:00,,,,,,,,,");
        // Rows come newest first, with id 2 ahead of id 1. Each timestamp is split into a date
        // column and a time column, and the canal value "web, chat" is quoted because it holds a
        // comma.
        assertThat(lines[2]).isEqualTo("1,,,2026-12-01,09:00:00,,2026-12-01,10:00:00,,,\"web, chat\",,,");
    }
}
