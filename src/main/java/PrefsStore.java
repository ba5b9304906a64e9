import javax.microedition.rms.RecordStore;

////////////////////////////////////////////////////////////////////////////////////////////////////
// Class   : PrefsStore
//
// Keeps one record per name in the device record store; store errors are printed, not thrown
//
////////////////////////////////////////////////////////////////////////////////////////////////////
public final class PrefsStore {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // exists(String)
    // Params      : The record name
    //
    // Whether a record has been saved under the name
    public static boolean exists(String name) {
        // listRecordStores gives null when the MIDlet owns no stores, hence the null check.
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // save(byte[], String)
    // Params      : The data and the record name
    //
    // Stores the data under the name, replacing what was there
    public static void save(byte[] data, String name) {
        try {
            // True creates the store if it is missing.
            RecordStore store = RecordStore.openRecordStore(name, true);
            // The first record added to a new store has the id 1
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                // Record 1 exists here because only this method adds records, and only to an empty
                // store.
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // The failure is only printed, so callers cannot tell that the data was not saved.
            e.printStackTrace();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // save(int, String)
    // Params      : The value and the record name
    //
    // Stores the value as four bytes, most significant first
    public static void save(int value, String name) {
        // For example, 258 is stored as {0, 0, 1, 2}.
        save(new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value}, name);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // load(String)
    // Params      : The record name
    //
    // Returns the data stored under the name, or null if it cannot be read
    public static byte[] load(String name) {
        try {
            // False throws for a missing store; that is caught below and gives null.
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // toInt(byte[])
    // Params      : Four bytes written by save(int, String)
    //
    // Returns the value they hold
    public static int toInt(byte[] data) {
        // Needs at least four bytes. The & 0xff stops sign extension: byte 0x80 would otherwise
        // become 0xffffff80 and wipe the higher bytes.
        return ((data[0] & 0xff) << 24) | ((data[1] & 0xff) << 16) | ((data[2] & 0xff) << 8) | (data[3] & 0xff);
    }
}
