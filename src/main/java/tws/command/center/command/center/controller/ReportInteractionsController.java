/*
 * Provides interaction reports in two forms: a paged JSON result for a date range, and a CSV
 * download of every row in a date range. The CSV is written as a stream. First comes a UTF-8 byte
 * order mark, then a fixed header line, then one line per report row converted by CsvUtils, all
 * written to the response in that order.
 */
package tws.command.center.command.center.controller;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.core.io.buffer.DataBuffer;
import org.springframework.core.io.buffer.DefaultDataBufferFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import tws.command.center.command.center.entity.views.ViewInteractionsReport;
import tws.command.center.command.center.service.InteractionReportService;
import tws.command.center.command.center.utils.CsvUtils;

@RestController
@RequestMapping("report-interactions")
@AllArgsConstructor
@Slf4j
public class ReportInteractionsController {

    private final InteractionReportService interactionReportService;


    @PostMapping("mxtws2024/interactions")
    public Mono<?> getInteractionsReport(@RequestBody Map body) {
        log.info("getInteractionsReport: {}", body);
        // page and size are cast straight from the parsed JSON, so both must be present as whole
        // numbers: a missing key fails on unboxing and a decimal or string fails the cast.
        int page = (int) body.get("page");
        int size = (int) body.get("size");
        String initDate = (String) body.get("startDate");
        String endDate = (String) body.get("endDate");
        return interactionReportService.getInteractionsReport(page, size, initDate, endDate);
    }

        /**
         * Unlike the paged endpoint, the dates arrive as query parameters, and both are required.
         */
        @GetMapping(value = "/mxtws2024/export-csv", produces = "text/csv")
        public Mono<Void> exportToCSV(@RequestParam String initDate, @RequestParam String endDate, ServerHttpResponse response) {
        log.info("exportToCSV: initDate={}, endDate={}", initDate, endDate);
        // Headers are set before writeWith starts, because they cannot change once the response is
        // committed.
        response.getHeaders().set(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=ReporteEstadisticas.csv");
        response.getHeaders().setContentType(MediaType.parseMediaType("text/csv"));

        Flux<ViewInteractionsReport> reports = interactionReportService.getInteractionsReport(initDate, endDate);

        // Add BOM to the beginning of the file
        byte[] bom = new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
        DataBuffer bomBuffer = new DefaultDataBufferFactory().wrap(bom);

        // Add header
        String header = "Sistema id,identificación,conversación id,fecha de creación,hora de creación,teléfono,fecha de la primera asignación,hora de la primera asignación,fecha de la última asignación,hora de la última asignación,canal,sub canal, tipo sub canal,derivado asesor\n";
        DataBuffer headerBuffer = new DefaultDataBufferFactory().wrap(header.getBytes(StandardCharsets.UTF_8));

        // map is lazy: rows are fetched and converted only when writeWith subscribes, producing
        // one buffer per row with a trailing newline.
        Flux<DataBuffer> dataBufferFlux = reports.map(report -> {
            // Field order from CsvUtils must line up with the 14 header columns above.
            String csvLine = CsvUtils.convertToCSV(report);
            log.debug("CSV Line: {}", csvLine); // Log para verificar el contenido del CSV
            byte[] bytes = (csvLine + "\n").getBytes(StandardCharsets.UTF_8); // Usar UTF-8
            return new DefaultDataBufferFactory().wrap(bytes);
        });

        // Concatenate BOM, header, and data buffers
        Flux<DataBuffer> result = Flux.concat(Mono.just(bomBuffer), Mono.just(headerBuffer), dataBufferFlux);

        // concat subscribes to its sources one after another, so the BOM and header always come
        // before the rows; with no rows, the file holds only the BOM and header.
        return response.writeWith(result);
    }


}
