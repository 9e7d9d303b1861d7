/*
 * Lombok @Data bean of five String fields, with generated accessors, equals, hashCode and
 * toString.
 */
package tws.command.center.command.center.models;

import lombok.Data;

@Data
public class RequestStartConversationModelMarcimex {

    private String conversationId;
    private String conversationChatId;
    private String callbackId;
    private String nick;
    private String channel;

}
