package app.storage;

/**
 * A record store operation failed: the store is missing, unreadable, or has no such record.
 * Checked, like its MIDP counterpart.
 */
public class RecordStoreException extends Exception {
    public RecordStoreException(String message) {
        super(message);
    }

    public RecordStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
