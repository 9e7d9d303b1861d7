/*
 * Stores remote files in the database and serves them back by id. downloadAndSaveImage reads the
 * whole reply body as bytes, keeps its Content-Type and saves a TFile; the id of that file later
 * forms the public link, and getImage reads the file back by that UUID.
 */
package tws.command.center.command.center.service;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.AllArgsConstructor;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

import tws.command.center.command.center.entity.TFile;
import tws.command.center.command.center.repository.FileDAO;

@Service
@AllArgsConstructor
public class FileService {

    private final WebClient.Builder webClient;
    private final FileDAO fileDAO;

    /**
     * Fetches the file at url and stores it with its content type; emits the stored file.
     */
    public Mono<TFile> downloadAndSaveImage(String url, String name) {
        // Each call builds a fresh client from the builder; a non-2xx reply makes retrieve fail
        // the Mono, and nothing is saved.
        return webClient.build()
                .get()
                .uri(url)
                .retrieve()
                .toEntity(byte[].class)
                .flatMap(response -> fileDAO.save(new TFile(null, name, contentType(response.getHeaders()),
                        response.getBody(), LocalDateTime.now())));
    }

    /**
     * Falls back to application/octet-stream when the reply has no Content-Type; a PDF served as
     * application/pdf keeps that type.
     */
    private static String contentType(HttpHeaders headers) {
        return headers.getContentType() == null ? MediaType.APPLICATION_OCTET_STREAM_VALUE : headers.getContentType().toString();
    }

    /**
     * Completes empty for an unknown id.
     */
    public Mono<TFile> getImage(UUID id) {
        return fileDAO.findById(id);
    }
}
