package tws.command.center.command.center.models;

import lombok.Data;

/**
 * A mail attachment; contenido holds the file's bytes in Base64.
 */
@Data
public class FileModel {
    private String nombre;
    private String tipoContenido;
    private String contenido;
}
