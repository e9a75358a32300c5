package app.storage;

/**
 * A change could not be written to storage (for example, the disk is full).
 * Unchecked and unrelated to RecordStoreException: callers catch it after RecordStoreException,
 * and some close() callers catch only RecordStoreException.
 */
public class RecordStoreLimitException extends RuntimeException {
    public RecordStoreLimitException(String message, Throwable cause) {
        super(message, cause);
    }
}
