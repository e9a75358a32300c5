/*
 * Buffers values in memory and moves them to and from a record of a named RecordStore. Saving
 * fills a DataOutputStream and copies its bytes into the store on commitSave; loading copies a
 * record into a DataInputStream that the reads consume, so reads must follow the order and types
 * of the writes. Stream errors are caught, so reads past the end or without a successful beginLoad
 * return 0 or false.
 */
package app.game2;

import app.storage.RecordStore;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Persistence singleton: beginSave/writeInt/writeBoolean/commitSave and
 * beginLoad/readInt/readBoolean/closeStreams.
 */
public final class SaveStore {
  private static SaveStore instance = null;

  ByteArrayOutputStream saveBuffer;
  ByteArrayInputStream loadBuffer;
  DataOutputStream saveStream;
  DataInputStream loadStream;
  String savePath;
  String loadPath;

  private SaveStore() {}

  public static SaveStore getInstance() {
    if (instance == null) {
      instance = new SaveStore();
    }
    return instance;
  }

  /**
   * True only when the store opens with at least one record and readRecord returns non-null; an
   * exception is printed and counts as no data unless readRecord had already returned.
   */
  public static boolean hasData(String key) {
    byte[] data = null;
    try {
      RecordStore store = RecordStore.open(key, true);
      if (store == null || store.getNumRecords() <= 0) {
        if (store != null) {
          store.close();
        }
        return false;
      }
      data = store.readRecord();
      store.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return data != null;
  }

  /**
   * Exceptions are ignored; without beginSave the value is dropped.
   */
  public final void writeInt(int v) {
    try {
      saveStream.writeInt(v);
    } catch (Exception ignored) {}
  }

  public final void writeBoolean(boolean v) {
    try {
      saveStream.writeBoolean(v);
    } catch (Exception ignored) {}
  }

  public final void beginSave(String key) {
    saveBuffer = new ByteArrayOutputStream();
    saveStream = new DataOutputStream(saveBuffer);
    savePath = key;
  }

  /**
   * Returns true only after the payload is stored and the save streams are closed and cleared; a
   * null store returns false and keeps the buffer, so the write can be tried again.
   */
  public final boolean commitSave() {
    try {
      byte[] payload = saveBuffer.toByteArray();
      RecordStore store = RecordStore.open(savePath, true);
      if (store != null) {
        // An empty store first gets a one-byte record, so setRecord never runs on an empty store.
        if (store.getNumRecords() <= 0) {
          store.addRecord(new byte[1], 1);
        }
        store.setRecord(payload, payload.length);
        store.close();
        saveStream.close();
        saveBuffer.close();
        saveStream = null;
        saveBuffer = null;
        savePath = "";
        return true;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return false;
  }

  public final void closeStreams() {
    try {
      loadStream.close();
      loadBuffer.close();
      loadStream = null;
      loadBuffer = null;
      loadPath = "";
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Reads the record into memory and closes the store at once; with no store or no records the
   * load streams stay as they were, so later reads use any earlier stream or return 0 or false.
   */
  public final void beginLoad(String key) {
    try {
      RecordStore store = RecordStore.open(key, true);
      if (store != null && store.getNumRecords() > 0) {
        byte[] payload = store.readRecord();
        store.close();
        loadBuffer = new ByteArrayInputStream(payload);
        loadStream = new DataInputStream(loadBuffer);
        loadPath = key;
      } else if (store != null) {
        store.close();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public final boolean readBoolean() {
    try {
      return loadStream.readBoolean();
    } catch (Exception ex) {
      return false;
    }
  }

  /**
   * writeInt stores four big-endian bytes, so the value comes back as written; at the end of the
   * data the EOFException yields 0.
   */
  public final int readInt() {
    try {
      return loadStream.readInt();
    } catch (Exception ex) {
      return 0;
    }
  }
}
