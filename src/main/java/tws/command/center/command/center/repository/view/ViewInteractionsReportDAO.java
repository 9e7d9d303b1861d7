/*
 * Reads the lhia_flow.view_interactions_report view filtered by a created_date_time range, either
 * paged, unpaged, or as a row count.
 */
package tws.command.center.command.center.repository.view;

import org.springframework.data.r2dbc.repository.Query;
import org.springframework.data.r2dbc.repository.R2dbcRepository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import tws.command.center.command.center.entity.views.ViewInteractionsReport;

public interface ViewInteractionsReportDAO extends R2dbcRepository<ViewInteractionsReport,Long> {

    /**
     * Both bounds are strings parsed with the 'YYYY/MM/DD HH24:MI:SS' pattern, and BETWEEN
     * includes both ends. Page is zero-based, so page 2 with size 10 skips 20 rows and returns
     * rows 21 to 30, newest first.
     */
    @Query("SELECT * FROM lhia_flow.view_interactions_report WHERE created_date_time BETWEEN TO_TIMESTAMP(:initDate, 'YYYY/MM/DD HH24:MI:SS') AND TO_TIMESTAMP(:endDate, 'YYYY/MM/DD HH24:MI:SS') order by created_date_time desc LIMIT :size OFFSET (:page * :size) ")
    Flux<ViewInteractionsReport> findAllByDatePaged(int page, int size, String initDate, String endDate);

    @Query("SELECT * FROM lhia_flow.view_interactions_report WHERE created_date_time BETWEEN TO_TIMESTAMP(:initDate, 'YYYY/MM/DD HH24:MI:SS') AND TO_TIMESTAMP(:endDate, 'YYYY/MM/DD HH24:MI:SS') order by created_date_time desc ")
    Flux<ViewInteractionsReport> findAllByDate(String initDate,String endDate);

    /**
     * Counts the same inclusive range without paging, so callers can work out page totals; for
     * example, 25 rows at size 10 gives 3 pages.
     */
    @Query("select count(*) from lhia_flow.view_interactions_report WHERE created_date_time BETWEEN TO_TIMESTAMP(:initDate, 'YYYY/MM/DD HH24:MI:SS') AND TO_TIMESTAMP(:endDate, 'YYYY/MM/DD HH24:MI:SS') ")
    Mono<Long> countAll(String initDate,String endDate);

}
