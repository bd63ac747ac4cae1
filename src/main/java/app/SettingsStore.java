/*
 * Saves a string array as one record in a named RMS record store and reads it back. writeValues
 * deletes every record, then adds one holding the count as an int followed by each string in
 * modified UTF-8. readValues decodes whichever record the enumeration returns first. Errors are
 * swallowed, and a missing, empty or unreadable store makes readValues return null.
 */
package app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SettingsStore {
	private String recordStoreName;
	
	public SettingsStore(String recordStoreName) {
		this.recordStoreName = recordStoreName;
	}
	
	private void clearRecords() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore(recordStoreName, true);
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
			while (enumeration.hasNextElement())
				recordStore.deleteRecord(enumeration.nextRecordId());
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
	}
	
	public final void writeValues(String[] values) {
		try {
			// Clearing first leaves a single record, so the one readValues takes is the latest
			// write.
			clearRecords();
			RecordStore recordStore = RecordStore.openRecordStore(recordStoreName, true);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			// Example: {"true","128","128"} becomes 4 count bytes plus (2+4)+(2+3)+(2+3) string
			// bytes, 20 in all.
			dataOutputStream.writeInt(values.length);
			for(int i = 0; i < values.length; i++)
				dataOutputStream.writeUTF(values[i]);
			byte userData[] = byteArrayOutputStream.toByteArray();
			recordStore.addRecord(userData, 0, userData.length);
			byteArrayOutputStream.close();
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
	}
	
	
	public final String[] readValues() {
		RecordStore recordStore = null;
		try {
			// Opened with create false, so a first run with no store throws here;
			// BTMouse.loadSettings then hits null and uses its defaults.
			recordStore = RecordStore.openRecordStore(recordStoreName, false);
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
			byte[] theRecord = enumeration.nextRecord();
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(theRecord);
			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			int length = dataInputStream.readInt();
			String[] userData = new String[length];
			for(int i = 0; i < length; i++)
				userData[i] = dataInputStream.readUTF();
			byteArrayInputStream.close();
			recordStore.closeRecordStore();
			return userData;
		} catch(Exception e) {
			// An empty or unreadable store is still open here; a missing one leaves recordStore null.
			try {
				recordStore.closeRecordStore();
			} catch (Exception ex) {
			}
		}
		return null;
	}
}
