/*
 * Resolves a channel code to one of six callback URLs, which are injected from application
 * properties when the bean is created.
 */
package tws.command.center.command.center.client.marcimex.utils;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

@Service
public class MarcimexCallbackUtils {
    /**
     * Spring fills each field from the named property; no default is given, so a missing property
     * stops the bean from being created.
     */
    @Value("${marcimex.url.callback.production.atencion.pruebas}")
    private String proPruebas;
    @Value("${marcimex.url.callback.production.atencion.cliente}")
    private String atencionCliente;
    @Value("${marcimex.url.callback.production.cobranzas}")
    private String cobranzas;
    @Value("${marcimex.url.callback.production.ventas}")
    private String ventas;
    @Value("${marcimex.url.callback.production.servicio.tecnico}")
    private String servicioTecnico;
    @Value("${marcimex.url.callback.test}")
    private String test;

    // Maps a channel code to its configured callback URL; unknown or empty codes give ""
    public Mono<String> getUrlCallbackIdFromCode(String code){
        // Null is checked first so it never reaches the switch, where switching on a null String
        // would throw NullPointerException.
        if(code == null || code.isEmpty()){
            return Mono.just("");
        }
        // Codes must match exactly, case included; a URL property that resolves to an empty string
        // gives the same result as an unknown code.
        return switch (code) {
            case "45fe8e1646aa61-e0901b1abd129c-68dc0ee3ddd74d" -> Mono.just(atencionCliente);
            case "6bf1a1f91cd9b8-b7720508e294b9-0d07ec71d2be65" -> Mono.just(cobranzas);
            case "4f6e419d3a8b25-6dbdcf5ab9486b-62ec01ee0ab6bc" -> Mono.just(ventas);
            case "62e80355d4463f-bf7e415142af71-5e24020cef4625" -> Mono.just(servicioTecnico);
            case "07baa9410fabc1-697586a548c534-c50b6a11a17022" -> Mono.just(test);
            case "d00b1f7d118c28-bb6eee5365d7ab-2e456e3583f5d9" -> Mono.just(proPruebas);
            default -> Mono.just("");
        };
    }
}
