/*
 * Serves file data over HTTP. One endpoint downloads a fixed remote image through the file service
 * and returns the saved record. The other returns a stored file's bytes by UUID, taking the
 * content type and length headers from that record.
 */
package tws.command.center.command.center.controller;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Mono;

import tws.command.center.command.center.entity.TFile;
import tws.command.center.command.center.service.FileService;

@RestController
@RequestMapping("image")
@AllArgsConstructor
@Slf4j
public class ImageController {
    private final FileService fileService;


    @GetMapping("download")
    public Mono<ResponseEntity<TFile>> downloadImage() {
        // Success answers 201 with the saved TFile; any error is logged and becomes a 500 response
        // with a null body, so the exception never reaches the caller.
        return fileService.downloadAndSaveImage("https://www.shutterstock.com/image-vector/cute-cat-various-poses-cartoon-600nw-687320254.jpg", "name")
                .map(image -> ResponseEntity.status(HttpStatus.CREATED).body(image))
                .onErrorResume(e -> {
                    log.error("Error downloading image", e);
                    return Mono.just(ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(null));
                });
    }

    @GetMapping("/chat-marcimex/{id}")
    public Mono<ResponseEntity<byte[]>> getImage(@PathVariable UUID id) {
        return fileService.getImage(id)
                .map(image -> {
                    HttpHeaders headers = new HttpHeaders();
                    // MediaType.valueOf needs a well-formed content type string on the stored
                    // record; a parse failure here is not caught and surfaces as an error
                    // response.
                    headers.setContentType(MediaType.valueOf(image.getContentType()));
                    headers.setContentLength(image.getData().length);
                    return ResponseEntity.ok()
                            .headers(headers)
                            .body(image.getData());
                })
                .defaultIfEmpty(ResponseEntity.notFound().build());
    }
}
