/*
 * Singleton reader of values from a data stream, plus a static check for whether a named store
 * holds a readable record. readBoolean() and readInt() return false and 0 on any failure,
 * including a stream that was never assigned.
 */
package app.game;

import app.storage.RecordStore;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SaveReader
{
	private static SaveReader instance;
	DataInputStream dataStream;
	ByteArrayInputStream byteStream;
	String recordName;


	private SaveReader()
	{
	}

	public static SaveReader getInstance()
	{
		if(instance == null)
		{
			instance = new SaveReader();
		}

		return instance;
	}

	/**
	 * True only when the store opens, holds a record and readRecord() returns non-null; errors are
	 * printed and give false.
	 */
	public static boolean hasRecord(String name)
	{
		boolean exists = false;
		RecordStore store = null;

		byte[] data = null;
		try {
			store = RecordStore.open(name, true);
			if (store != null && store.getNumRecords() > 0) {
				data = store.readRecord();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (store != null) {
					store.close();
				}
			} catch (Exception e) {
				;
			}
		}

		if (data != null) {
			exists = true;
		}

		return exists;
	}

	public final boolean readBoolean()
	{
		boolean value = false;

		try {
			value = dataStream.readBoolean();
		} catch (Exception e) {
			;
		}

		return value;
	}
	public final int readInt()
	{
		int value = 0;

		try {
			value = dataStream.readInt();
		} catch (Exception e) {
			;
		}

		return value;
	}
}
