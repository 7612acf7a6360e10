package veldelio.j2me;

import javax.microedition.rms.RecordStore;

/**
 * Simple store class, used to keep track of settings in a record store.
 * Each value is kept at a fixed position of the record.
 */
public class SettingsStore {

   private static SettingsStore instance = null;

   private RecordStore store;

   private byte[] data;

   private String storeName;

   /**
    * Creates a new SettingsStore.
    */
   public SettingsStore(String storeName) {
      this.storeName = storeName;
      // The first run has no store yet, so one is created with default values.
      if (!openStore())
         createStore();
   }

   /**
    * Gets the stored level.
    * 
    * @return int the level.
    */
   public int getLevel() {
      // Byte 0 is the level. It is signed, so only values from -128 to 127 come back the same.
      return data[0];
   }

   /**
    * Changes the stored level.
    * 
    * @param level the level
    */
   public void setLevel(int level) {
      data[0] = (byte) level;
      save();
   }

   /**
    * Returns the stored enabled flag.
    * 
    * @return boolean true when enabled.
    */
   public boolean isEnabled() {
      // Byte 1 is the flag. Only the value 1 counts as enabled.
      return data[1] == 1;
   }

   /**
    * Changes the stored enabled flag.
    * 
    * @param state
    *           true for enabled, false for disabled.
    */
   public void setEnabled(boolean state) {
      data[1] = (byte) (state ? 1 : 0);
      save();
   }

   /**
    * Load informations from store (record store), ehrum.
    */
   private void load() {
      try {
         // Record ids start at 1. Settings live in that single record. If it fails, data stays
         // null and openStore reports failure, so the defaults are written.
         data = store.getRecord(1);
      } catch (Exception exception) {
         exception.printStackTrace();
      }
   }

   /**
    * Saves the current record to store.
    */
   private void save() {
      try {
         /* First record */
         if (store.getNumRecords() > 0)
            store.setRecord(1, data, 0, data.length);
         else
            store.addRecord(data, 0, data.length);
      } catch (Exception exception) {
         exception.printStackTrace();
      }
   }

   private boolean createStore() {
      boolean created = false;
      try {
         store = RecordStore.openRecordStore(this.storeName, true);
         /* Two bytes: level and enabled flag. */
         data = new byte[2];
         // Each setter saves, so defaults are written straight to the new store.
         setLevel(0);
         setEnabled(true);
         created = true;
      } catch (Exception exception) {
         exception.printStackTrace();
      }
      return created;
   }

   private boolean openStore() {
      boolean opened = false;
      try {
         // Passing false makes opening fail when the store does not exist. The caller then creates
         // it.
         store = RecordStore.openRecordStore(this.storeName, false);
         load();
         opened = data != null;
      } catch (Exception exception) {
         ;
      }
      return opened;
   }
}
