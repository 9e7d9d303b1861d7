/*
 * Serves the interactions report from its view, either as one page with the total count or as
 * every row in the range.
 */
package tws.command.center.command.center.service;

import java.util.Map;

import lombok.AllArgsConstructor;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import tws.command.center.command.center.entity.views.ViewInteractionsReport;
import tws.command.center.command.center.repository.view.ViewInteractionsReportDAO;

/**
 * Dates follow YYYY/MM/DD HH24:MI:SS, as ViewInteractionsReportDAO reads them.
 */
@Service
@AllArgsConstructor
public class InteractionReportService {

    private final ViewInteractionsReportDAO viewInteractionsReportDAO;

    /**
     * One zero-based page of the interactions between the dates, with the total between them.
     */
    public Mono<Map<String, Object>> getInteractionsReport(int page, int size, String initDate, String endDate) {
        // Mono.zip waits for the page query and the count and fails if either fails. Example: page
        // 2 with size 10 is rows 21 to 30 of the range, while total counts every row between the
        // dates.
        return Mono.zip(viewInteractionsReportDAO.findAllByDatePaged(page, size, initDate, endDate).collectList(),
                        viewInteractionsReportDAO.countAll(initDate, endDate))
                .map(result -> Map.of("data", result.getT1(), "total", result.getT2()));
    }

    /**
     * Returns every row between the dates as a stream with no count, taking dates in the same
     * format as the paged version.
     */
    public Flux<ViewInteractionsReport> getInteractionsReport(String initDate, String endDate) {
        return viewInteractionsReportDAO.findAllByDate(initDate, endDate);
    }
}
