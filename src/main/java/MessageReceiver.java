/**
 * Takes command strings; FileManager sends quit and stopexecute through it when exiting.
 */
public interface MessageReceiver {
    void deliverMessage(String message);
}
