package tws.command.center.command.center.client.marcimex.models;

import lombok.Data;

/**
 * An agent's message from the chat platform. conversationId and channel are not sent by the
 * platform; they are filled in before the message goes on to WhatsApp.
 */
@Data
public class MarcimexCallbackResponse {
    private String roomId;
    private String type;
    private Payload payload;
    private String conversationId;
    private String channel;

    @Data
    public static class Payload {
        private String text;
        private String contentType;
        private String fileName;
        private String url;
    }
}
