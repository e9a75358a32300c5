package app.storage;

import java.util.List;

/** Walks over a snapshot of a store's records in ascending record order. */
public class RecordEnumeration {
    private final List<byte[]> records;
    private int next;

    RecordEnumeration(List<byte[]> records) {
        this.records = records;
    }

    public boolean hasNext() {
        return next < records.size();
    }

    public byte[] nextRecord() throws RecordStoreException {
        if (!hasNext()) {
            throw new RecordStoreException("no more records");
        }
        return records.get(next++);
    }
}
