import java.util.TreeMap;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/** The game's record store as the test reads it (the emulator keeps it in memory for the JVM). */
public class Store {
	/** Every record by id. */
	static TreeMap<Integer, byte[]> all() throws Exception {
		RecordStore s = RecordStore.openRecordStore("1Contre100_GL", true);
		TreeMap<Integer, byte[]> records = new TreeMap<>();
		try {
			RecordEnumeration e = s.enumerateRecords(null, null, false);
			while (e.hasNextElement()) {
				int id = e.nextRecordId();
				records.put(id, s.getRecord(id));
			}
		} finally {
			s.closeRecordStore();
		}
		return records;
	}

	static byte[] record(int id) throws Exception {
		return all().get(id);
	}

	/** The name kept in a score or name record. */
	static String name(byte[] r) {
		return new String(r, 28, (r[26] & 0xff) | (r[27] & 0xff) << 8);
	}

	/** Value n (0 money, 1 questions, 2 eliminated) of a score record. */
	static int value(byte[] r, int n) {
		int o = 2 + 8 * n;
		return (r[o] & 0xff) | (r[o + 1] & 0xff) << 8 | (r[o + 2] & 0xff) << 16 | (r[o + 3] & 0xff) << 24;
	}

}
