/*
 * Client for the chat and room endpoints. startChatting and sendMessage both go through
 * makePostApiCall. It posts either form data or a raw JSON string with fixed timeouts and decodes
 * the reply as a generic object. Instead of signalling an error, it turns a failure into an
 * error-notification mail or an empty result. The two callers keep the reply only when it decodes
 * to a Map. closeRoomId works on its own: it sends a PUT to a configured URL with a configured
 * bearer token, and its HTTP errors reach the caller.
 */
package tws.command.center.command.center.client.marcimex.api;

import io.netty.channel.ChannelOption;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.http.client.reactive.ReactorClientHttpConnector;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.reactive.function.BodyInserters;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;
import reactor.netty.http.client.HttpClient;

import tws.command.center.command.center.client.marcimex.service.MarcimexService;
import tws.command.center.command.center.service.MailService;

@Service
@AllArgsConstructor
@Data
public class MarcimexApiServiceImpl implements MarcimexService {

    private static final Logger log = LoggerFactory.getLogger(MarcimexApiServiceImpl.class);
    private final Environment env;
    private final WebClient.Builder webClient;
    private final MailService mailService;

    @Override
    public Mono<Map<String, Object>> startChatting(final String conversationId,
                                                   final String type, final String event,
                                                   final String nick, final String channel, String url) {
        log.info("Making API call to start chatting");
        MultiValueMap<String, String> headers = new LinkedMultiValueMap<>();
        headers.add("Content-Type", "application/json");

        // These are sent as form fields because makePostApiCall is called with isJson false, one
        // field per value.
        MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.add("id", conversationId);
        params.add("type", type);
        params.add("event", event);
        params.add("nick", nick);
        params.add("channel", channel);

        // json is passed as null, which only works because isJson false selects the form branch.
        return makePostApiCall(null, headers, params, url, false)
                .flatMap(res -> {
                    // A JSON object decodes to a mutable map, so the chat id can be added in
                    // place. Any other reply, such as a JSON array or text, gives an empty map. If
                    // makePostApiCall completes empty, this flatMap is skipped and the caller gets
                    // an empty Mono, not an empty map.
                    if (res instanceof Map){
                        Map<String, Object> responseObj = (Map<String, Object>) res;
                        responseObj.put("conversationChatId", conversationId);
                        return Mono.just(responseObj);
                    }
                    return Mono.just(Collections.emptyMap());
                });

    }


    @Override
    public Mono<Map<String,Object>> sendMessage(final String json, final String url){
        log.info("Sending message to room: {}", json);
        MultiValueMap<String, String> headers = new LinkedMultiValueMap<>();
        headers.add("Content-Type", "application/json");

        // params may be null here: isJson true selects the json branch, and the error path checks
        // params for null before reading the id.
        return makePostApiCall(json, headers, null, url, true)
                .flatMap(res -> {
                    if (res instanceof Map){
                        return Mono.just((Map<String, Object>) res);
                    }else {
                        return Mono.just(Collections.emptyMap());
                    }
                });
    }

    @Override
    public Mono<String> closeRoomId(String roomId){
        String baseUrl = env.getProperty("marcimex.api.close.room");
        // The configured URL contains the literal text {roomId}. For example, a pattern ending
        // "/rooms/{roomId}" with roomId "r1" becomes "/rooms/r1".
        String url = baseUrl.replace("{roomId}", roomId);

        // The property holds the bare token; the "Bearer " prefix is added here.
        String token = "Bearer " + env.getProperty("marcimex.api.close.room.token");
        return webClient.build()
                .put()
                .uri(url)
                .headers(headers -> headers.set("Authorization", token))
                .retrieve()
                .bodyToMono(String.class);
    }

    /**
     * headers must not be null. Exactly one of json or params is used, chosen by isJson.
     */
    public Mono<?> makePostApiCall(final String json, final MultiValueMap<String, String> headers, final MultiValueMap<String, String> params, final String url, boolean isJson) {
        log.info("Making API call to: {}", url);
        // clone() applies the timeout connector to a copy, so the shared builder bean used by the
        // other services is not changed. The response timeout is 30 s and the connect timeout is
        // 10000 ms.
        WebClient.RequestBodySpec request = webClient.clone()
                .clientConnector(new ReactorClientHttpConnector(HttpClient.create()
                        .responseTimeout(Duration.ofSeconds(30))
                        .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10000)))
                .build()
                .post()
                .uri(url);

        // Each value of a multi-valued header is added on its own, so repeated values are kept.
        headers.forEach((key, values) -> values.forEach(value -> request.header(key, value)));

        if (isJson){
            request.body(BodyInserters.fromValue(json));
        }else {
            request.body(BodyInserters.fromFormData(params));
        }

        return request
                .retrieve()
                .bodyToMono(Object.class)
                .flatMap(response -> {
                    System.out.println("Response: " + response);
                    return Mono.just(response);
                })
                .doOnSuccess(response -> System.out.println("API call made successfully with response: " + response))
                .onErrorResume(error -> {
                    String message = String.valueOf(error.getMessage());
                    // String.valueOf turns a null message into "null", so contains cannot throw.
                    // An error whose message contains "200 OK from" is treated as a meeting
                    // already open and only logged with the id. Any other error is mailed through
                    // notificarError, and that Mono becomes the result.
                    if (!message.contains("200 OK from")){
                        System.err.println("Error making API call: " + error);
                        return mailService.notificarError(message);
                    }else {
                        System.err.println("Existe una reunion abierta con el id: " + (params != null ? params.getFirst("id") : null));
                    }
                    // Only the "200 OK from" branch reaches this line, so the result completes
                    // empty there.
                    return Mono.empty();
                })
                .doOnError(error -> System.err.println("Error making API call: " + error));
    }

}
