/*
 * Checks how CsvUtils.convertToCSV writes one report row. A field holding a comma, a double quote
 * or a line break is wrapped in quotes, and any inner quotes are doubled. Fields left unset come
 * out empty rather than as "null", so the row keeps every column.
 */
package tws.command.center.command.center.utils;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

import tws.command.center.command.center.entity.views.ViewInteractionsReport;

class CsvUtilsTest {

    @Test
    void quotesCommasQuotesAndLineBreaksAndLeavesNullsEmpty() {
        ViewInteractionsReport report = new ViewInteractionsReport();
        report.setIdSistema(5L);
        report.setIdentification("0102");
        report.setCanal("web, chat");
        report.setSubCanal("dijo \"hola\"");
        report.setDerivadoAsesor("si\nno");

        // For example, subCanal dijo "hola" becomes "dijo ""hola""", and derivadoAsesor keeps its
        // line break inside quotes.
        assertThat(CsvUtils.convertToCSV(report)).isEqualTo("5,0102,,,,,,,,,\"web, chat\",\"dijo \"\"hola\"\"\",,\"si\nno\"");
    }
}
