/*
 * A client message to relay; ChatServiceEvents may replace url with its own link to a stored file.
 */
package tws.command.center.command.center.models;

import lombok.Data;

@Data
public class RequestChatModel {

    private String conversationChatId;
    private String type;
    private String message;
    private String url;
    private String fileName;

}
