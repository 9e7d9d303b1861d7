/*
 * Formats interaction report rows as CSV text for export and quotes only the fields that need it.
 */
package tws.command.center.command.center.utils;

import java.util.Arrays;
import java.util.stream.Collectors;

import tws.command.center.command.center.entity.views.ViewInteractionsReport;

public final class CsvUtils {

    private CsvUtils() {
    }

    /**
     * One CSV line, without its line break, in the order of the export's header. Null is an empty
     * field.
     */
    public static String convertToCSV(ViewInteractionsReport report) {
        // Fourteen fields are written; their order has to match the export header, because nothing
        // here ties a value to a column name.
        return Arrays.stream(new Object[]{
                        report.getIdSistema(), report.getIdentification(), report.getConversationId(),
                        report.getCreationDate(), report.getCreationTime(), report.getPhone(),
                        report.getFirstAssignmentDate(), report.getFirstAssignmentTime(),
                        report.getLastAssignmentDate(), report.getLastAssignmentTime(),
                        report.getCanal(), report.getSubCanal(), report.getSubCanalType(), report.getDerivadoAsesor()})
                .map(CsvUtils::escape)
                .collect(Collectors.joining(","));
    }

    /**
     * Quotes a field that holds a comma, a quote or a line break, and doubles any inner quotes.
     * Example: Perez, "Ana" becomes "Perez, ""Ana""". Any other text passes as it is.
     */
    private static String escape(Object value) {
        if (value == null) {
            return "";
        }
        String text = value.toString();
        if (text.contains(",") || text.contains("\"") || text.contains("\n") || text.contains("\r")) {
            return "\"" + text.replace("\"", "\"\"") + "\"";
        }
        return text;
    }
}
