/*
 * Lombok @Data generates accessors, equals, hashCode and toString for these mail fields, including
 * two lists.
 */
package tws.command.center.command.center.models;

import java.util.List;

import lombok.Data;

@Data
public class MailModel {
    private List<String> destinatarios;
    private Boolean contentisHtml;
    private String asunto;
    private String contenido;
    private String codigoEmail;
    private List<FileModel> archivos;

}
