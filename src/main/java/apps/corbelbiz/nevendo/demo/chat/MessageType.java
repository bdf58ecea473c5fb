package apps.corbelbiz.nevendo.demo.chat;

/**
 * What a chat message carries; the constant's name is the "type" string stored with the message.
 */
public enum MessageType {
    /**
     * Renaming a constant changes the stored type string, so messages saved with the old name stop
     * matching.
     */
    text, photo, location
}
