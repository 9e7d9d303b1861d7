/*
 * Getter-only contract pairing a conversation chat id with its channel.
 */
package tws.command.center.command.center.data;

public interface ConversationDetailDTO {
    String getConversationChatId();
    String getChannel();
}
