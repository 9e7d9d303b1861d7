package tws.command.center.command.center.utils;

/**
 * Message types and events as the chat platform names them.
 */
public final class MarcimexUtils {
    public static final String TYPE_MESSAGE = "message";
    public static final String TYPE_PDF = "pdf";
    public static final String TYPE_LOCATION = "location";
    public static final String EVENT_START = "start";

    private MarcimexUtils() {
    }
}
