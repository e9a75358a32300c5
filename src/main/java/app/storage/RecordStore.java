package app.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import mr.midlet.zombieblitz.cn.fix1.ZombieBlitz_MoreLanguage1;

/**
 * A named list of byte records, in the manner of a MIDP record store. Each store is one file in
 * the Activity's files dir (an int count, then each record as an int length and its bytes). Every
 * operation reads the file and every change rewrites it, so all handles to a store see the same
 * records and the data outlives the process.
 */
public class RecordStore {
    private static final Object LOCK = new Object();

    private final String name;
    private final File file;
    private boolean open = true;

    private RecordStore(String name, File file) {
        this.name = name;
        this.file = file;
    }

    /** Opens the store; a missing one is created when create is true, otherwise this throws. */
    public static RecordStore open(String name, boolean create) throws RecordStoreException {
        ZombieBlitz_MoreLanguage1 activity = ZombieBlitz_MoreLanguage1.instance;
        if (activity == null) {
            throw new RecordStoreException("no Activity to store " + name);
        }
        File file = new File(activity.getFilesDir(), fileName(name));
        synchronized (LOCK) {
            if (!file.exists()) {
                if (!create) {
                    throw new RecordStoreException("record store not found: " + name);
                }
                write(file, new ArrayList<byte[]>());
            }
        }
        return new RecordStore(name, file);
    }

    public int getNumRecords() throws RecordStoreException {
        return records().size();
    }

    /** Appends the first length bytes of data as a new record and returns its id (1, 2, ...). */
    public int addRecord(byte[] data, int length) throws RecordStoreException {
        synchronized (LOCK) {
            List<byte[]> records = records();
            records.add(copy(data, length));
            write(file, records);
            return records.size();
        }
    }

    /** Replaces the first record with the first length bytes of data. */
    public void setRecord(byte[] data, int length) throws RecordStoreException {
        synchronized (LOCK) {
            List<byte[]> records = first();
            records.set(0, copy(data, length));
            write(file, records);
        }
    }

    /** Returns the first record. */
    public byte[] readRecord() throws RecordStoreException {
        return first().get(0);
    }

    public RecordEnumeration enumerateRecords() throws RecordStoreException {
        return new RecordEnumeration(records());
    }

    public void close() throws RecordStoreException {
        checkOpen();
        open = false;
    }

    private List<byte[]> first() throws RecordStoreException {
        List<byte[]> records = records();
        if (records.isEmpty()) {
            throw new RecordStoreException("record store is empty: " + name);
        }
        return records;
    }

    private List<byte[]> records() throws RecordStoreException {
        checkOpen();
        synchronized (LOCK) {
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                int count = in.readInt();
                List<byte[]> records = new ArrayList<byte[]>(count);
                for (int i = 0; i < count; i++) {
                    byte[] record = new byte[in.readInt()];
                    in.readFully(record);
                    records.add(record);
                }
                return records;
            } catch (IOException e) {
                throw new RecordStoreException("cannot read record store " + name, e);
            }
        }
    }

    private void checkOpen() throws RecordStoreNotOpenException {
        if (!open) {
            throw new RecordStoreNotOpenException("record store is closed: " + name);
        }
    }

    private static byte[] copy(byte[] data, int length) {
        return data == null ? new byte[0] : Arrays.copyOf(data, length);
    }

    /** Writes to a temporary file first, so a failed write leaves the old records in place. */
    private static void write(File file, List<byte[]> records) {
        File tmp = new File(file.getPath() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp))) {
            out.writeInt(records.size());
            for (byte[] record : records) {
                out.writeInt(record.length);
                out.write(record);
            }
        } catch (IOException e) {
            tmp.delete();
            throw new RecordStoreLimitException("cannot write record store " + file.getName(), e);
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new RecordStoreLimitException("cannot replace record store " + file.getName(), null);
        }
    }

    /** "rms_" plus the name, with every character other than [A-Za-z0-9_-] written as %XXXX. */
    private static String fileName(String name) {
        StringBuilder sb = new StringBuilder("rms_");
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '_' || c == '-') {
                sb.append(c);
            } else {
                sb.append('%').append(String.format("%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
