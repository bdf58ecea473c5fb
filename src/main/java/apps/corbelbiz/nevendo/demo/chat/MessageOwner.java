package apps.corbelbiz.nevendo.demo.chat;

/**
 * Whether a message on screen was sent by the signed-in user or to them.
 */
public enum MessageOwner {
    /**
     * fromme is sent by the signed-in user; tome is received by them.
     */
    fromme, tome
}
