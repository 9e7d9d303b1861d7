/*
 * Receives chat callbacks, adds conversation data looked up by room id, forwards the enriched
 * callback to the webhook service and then stores the message. The raw JSON map is converted to a
 * typed model. The conversation lookup supplies the conversation chat id and the channel. The save
 * runs only after the webhook call completes. The endpoint answers with an empty body once both
 * steps finish, or with the first error that propagates.
 */
package tws.command.center.command.center.controller;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.extern.slf4j.Slf4j;
import org.springframework.core.env.Environment;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Mono;

import tws.command.center.command.center.client.marcimex.models.MarcimexCallbackResponse;
import tws.command.center.command.center.client.marcimex.service.MarcimexCallbackService;
import tws.command.center.command.center.service.ConversationService;
import tws.command.center.command.center.service.DetailConversationService;

@Data
@RestController
@RequestMapping("api/v1/callback")
@AllArgsConstructor
@Slf4j
public class ChatCallbackController {

    private final Environment env;
    private final MarcimexCallbackService marcimexCallbackService;
    private final ConversationService conversationService;
    private final DetailConversationService detailConversationService;

    /**
     * The last path segment is resolved from a property when the mapping is registered.
     */
    @PostMapping("message/${marcimex.callback.path.token}")
    public Mono<?> callbackMarcimex(@RequestBody Map<String, Object> request) {
        log.info("Received callback from Marcimex: {}", request);
        ObjectMapper mapper = new ObjectMapper();
        // convertValue maps the keys onto MarcimexCallbackResponse properties; a conversion
        // failure throws here, before the reactive chain exists, so none of the doOnError handlers
        // below see it.
        MarcimexCallbackResponse obj = mapper.convertValue(request, MarcimexCallbackResponse.class);

        // If no conversation matches the room id, this Mono is empty, both flatMaps are skipped,
        // and nothing is forwarded or saved.
        return conversationService.findConversationChatIdAndChannelByRoomId(obj.getRoomId())
                .flatMap(conversation -> {
                    log.info("Found conversation: {}", conversation);
                    obj.setConversationId(conversation.getConversationChatId());
                    obj.setChannel(conversation.getChannel());
                    // thenReturn waits for the webhook Mono to complete, discards its value and
                    // passes on the conversation chat id; an empty webhook result still leads to
                    // the save, but a webhook error skips it.
                    return marcimexCallbackService.callbackWebHook(obj)
                            .doOnNext(response -> log.info("CallbackWebHook whatsapp response: {}", response))
                            .doOnError(e -> log.error("Error in callbackWebHook", e))
                            .thenReturn(conversation.getConversationChatId());
                })
                .flatMap(conversationId -> {
                    log.info("Saving message callback for roomId: {}", obj.getRoomId());
                    // The message is stored under the room id, not the conversation id, with the
                    // sender fixed to "Asesor"; text, content type, file name and URL all come
                    // from the callback payload.
                    return detailConversationService.saveMessageCallback(
                            obj.getRoomId(),
                            obj.getPayload().getText(),
                            obj.getPayload().getContentType(),
                            obj.getPayload().getFileName(),
                            obj.getType(),
                            obj.getPayload().getUrl(), "Asesor"
                    ).doOnNext(saved -> log.info("Message saved successfully"))
                            .doOnError(e -> log.error("Error in saveMessageCallback", e));
                })
                .doOnError(e -> log.error("Error in processing callbackMarcimex", e))
                .then();
    }

}
