/*
 * Keeps one save string in record 1 of the record store named _Avery and caches it statically in
 * saveData. openStore creates the store and, the first time, either writes a default string or
 * loads record 1 into the cache. writeSaveData encodes a string with writeUTF and overwrites
 * record 1, opening and closing the store itself when none is open. readSaveData touches the store
 * only until opened is set, and otherwise returns the cache.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

class SaveStorage {
		
		static String saveData;
		static boolean opened = false;
		private SaveStorage() { } 
		static RecordStore recordStore = null; 
		private static void writeDefaultRecord() { 
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(); 
				DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream); 
				byte[] record; 
				try { 
				try { 
						 
						// Every numeric field of the default starts at 0; openStore writes the
						// same string back when the stored value is empty.
						saveData = "A"+"@"+0+"/"+"B"+"*"+0+"~"+"C"+"^"+0+"("+"D"+")"+0+"!"+"E"+"#"+0+"%"+"F"+"&"+0+"$"+"::::::lv"+0;
						dataOutputStream.writeUTF(saveData);     
						record = byteArrayOutputStream.toByteArray();
						dataOutputStream.close(); 
				} catch (IOException ex) { 
						System.out.println("" + ex);
						// Turning the IOException into a RecordStoreException sends both failures
						// to one handler that closes the store.
						throw new RecordStoreException(); 
				} 
				// On an empty store the first added record gets ID 1, the ID every read and write
				// here uses.
				recordStore.addRecord(record, 0, record.length);
				} catch (RecordStoreException ex) { 
				closeStore();
				System.out.println("" + ex);
				} 
		} 
		static void openStore() { 
				try { 
				recordStore = RecordStore.openRecordStore("_Avery", true);	
				// The store is opened on every call, but the record is read only the first time.
				if(opened) return;
				if (recordStore.getNumRecords() == 0) writeDefaultRecord();
				else {
						byte[] record = recordStore.getRecord(1);
						if (record != null) {
								try {
										ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
										DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
										saveData = dataInputStream.readUTF();
										dataInputStream.close();
                                        if (SaveStorage.saveData.equals("")){
                                        	SaveStorage.saveData = "A"+"@"+0+"/"+"B"+"*"+0+"~"+"C"+"^"+0+"("+"D"+")"+0+"!"+"E"+"#"+0+"%"+"F"+"&"+0+"$"+"::::::lv"+0;
                                        	writeSaveData(SaveStorage.saveData);
                                        }
								} catch (IOException ex) {} 
						}
				}	opened = true;			
			 } catch (RecordStoreException ex) {
					System.out.println("" + ex);
			 }
		} 
	static void closeStore() { 
			if (recordStore != null) 
			{ 
			try 
			{
					
				recordStore.closeRecordStore();
			} 
			catch (RecordStoreException ex) { } 
			// Cleared even when closing fails, so writeSaveData's null check reopens the store
			// next time.
			recordStore = null; 
				
		} 
	} 
	static void writeSaveData(String saveData) { 
		try { 
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(); 
				DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream); 
				byte[] record; 
				try { 
						dataOutputStream.writeUTF(saveData);
						record = byteArrayOutputStream.toByteArray(); 
						dataOutputStream.close(); 
				} catch (IOException ex) { 
						throw new RecordStoreException(); 
				} 
				if (recordStore == null) {
				openStore();
				recordStore.setRecord(1, record, 0, record.length);
				closeStore();
				}
				else{
				recordStore.setRecord(1, record, 0, record.length);
				}
		} catch (RecordStoreException ex) { 
		}
		
			// The cache is updated even if writing the record failed, so readSaveData returns the
			// new value for the rest of the run.
			SaveStorage.saveData = saveData;
	}
	static String readSaveData()
	{
		if(opened == false )
		{
			// Loads the cache once and closes the store straight away; it is reopened only for
			// writes.
			openStore();
			closeStore();
		}
		return SaveStorage.saveData;
	}
}
