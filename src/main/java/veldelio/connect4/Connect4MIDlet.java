package veldelio.connect4;

import com.dranevel.SplashCanvas;
import com.dranevel.SplashListener;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * <h4>Class Overview</h4>
 *  Main class is where the game starts.
 *  It is also called upon to quit when specified by the user.
 *
 */

public class Connect4MIDlet extends MIDlet implements SplashListener
{
   /**
    * <h4>Class Operation</h4>
    *   Fields used for game flow control.
    */
   private boolean firstRun = true;

   public Display display;
   public Canvas canvas = null;
   Connect4Canvas game;

   // private fields
   private static String appName = "connect4";
   
   // digital rights management
   private String drmLicense = getAppProperty("Mserver-DRM-License");
   /**
    * -100 is the sentinel for "not yet parsed from the license" in getPlaysLeft().
    */
   int playsLeft = -100;

   /**
    * <h4>Class Operation</h4>
    *   Constructor gets the display for the MIDlet.
    */
   public Connect4MIDlet ()
   {
      display = Display.getDisplay(this);
   }

   /**
    * <h4>Class Operation</h4>
    *   This method is called to start the MIDlet.
    */
   public void startApp() throws MIDletStateChangeException
   {
      System.out.println(">>> Start App: first is: "+firstRun);
      if (firstRun)
      {
         // handle digital rights management
         String cached = loadLicense ();
         System.out.println("In DRM handling, cached="+cached+" drm="+drmLicense);
         // A license that is already cached wins over the application property; the property is
         // stored only when nothing was cached yet.
         if (cached == null)
         {
            saveLicense (drmLicense);
         }
         else
            drmLicense = cached;

         // run splash screen
         if (canvas == null)
            canvas = SplashCanvas.launch (this);
         display.setCurrent (canvas);
      }
      else
      {
         // view resumes from last view
         if (game != null)
         {
            // Screen 0 is not made current again on resume; the canvas reference is dropped in
            // either case.
            if (game.screenId != 0)
               display.setCurrent (game);
            canvas = null;
            game.setPaused(false);
         }
      }
   }

   // splash screen callback
   public void prepare()
   {
      game = new Connect4Canvas(this);
      game.loadResources();
      
      // This is cleared only after loading, so a startApp() call during the splash still takes the
      // first-run path.
      firstRun = false;
   }

   /**
    * <h4>Class Operation</h4>
    *   This method is called to pause the MIDlet.
    */
   public void pauseApp()
   {
      // No pause is forwarded until prepare() has created the game.
      if (!firstRun && game != null)
         game.setPaused(true);
   }

   /**
    * <h4>Class Operation</h4>
    *   Called when the MIDlet is destroyed; opens the purchase page if requested.
    */
   public void destroyApp (boolean unconditional)
   {
      // handle digital rights management
      if (game != null && game.purchaseRequested)
         // go wap for buying the current game
      {
         try
         {
            platformRequest("http://"+getAppProperty("Mserver-DRM-Server"));
         }
         catch (Exception x)
         {}
      }
   }

   /**
    * <h4>Class Operation</h4>
    *   Destroys the MIDlet and notifies the system.
    */
   public void quit()
   {
       try
       {
          destroyApp(true);
          notifyDestroyed();
       }
       catch (Exception x) {}
   }


   //======================
   //  Permission Codes
   //======================

/**
 * <h4>Private method</h4>
 *   Loads the license from the record store.
 * @return license code, if stored else null
 */
    private String loadLicense () throws MIDletStateChangeException
    {
        RecordStore rs = null;

        try
        {
            String name = appName+".license";
            // Record store names are limited to 32 characters in MIDP, hence the truncation.
            if (name.length() > 32)
                name = name.substring(0,32);
            rs = RecordStore.openRecordStore(name, false);
            // The license is always kept in record 1, the first record added to a new store.
            return fromUtf8(rs.getRecord(1));
        }
        catch (RecordStoreNotFoundException x)
        {}
        catch (Exception x)
        { }
        finally
        {
            try { if (rs != null) rs.closeRecordStore(); }
            catch (RecordStoreException rx) {}
        }
        return null;
    }

    static String fromUtf8(byte[] u)
    {
        if (u == null)
            return null;

        // Find the length of the String to be returned
        int len = 0;
        for(int i=0; i < u.length; i++)
        {
            // Get the first 4 bits of the byte
            int j = (u[i] & 0x00F0) >>> 4;
            // Bytes whose top two bits are 10 are continuation bytes and are not counted; every
            // other byte starts one character.
            if((j & 0xC) == 0x8)
                continue;
            else
                len++;
        }

        char[] data = new char[len];  // Create the char array for the String

        // Populate the char array in unicode
        int offset = 0;
        for(int i=0; i< data.length; i++)
        {
            // Add the first 4 bits to create an integer
            int j = (u[offset++] & 0x00FF) >>> 4;

            if(j < 0x8) // UTF8 byte for ascii char
            {
                data[i] = (char)(j << 4);
                data[i] |= (u[offset-1] & 0x000F);
                continue;
            }
            else if(j == 0xE) // 3 byte
            {
                data[i] = (char)((0x0F & u[offset-1]) << 12);
                data[i] |= ((0x3F & u[offset++]) << 6);
                data[i] |= (0x3F & u[offset++]);
            }
            else // 2 byte
            {
                // Two-byte form: 5 bits from the lead byte and 6 from the next; bytes C3 A9 give
                // 0xE9.
                data[i] = (char)((0x1F & u[offset-1]) << 6);
                data[i] |= (0x3F & u[offset++]);
            }
        }
        return new String(data);
    }

    static byte[] toUtf8(String s)
    {
        if (s == null)
            return null;

        // Taking care of the length of the array
        int len = s.length();
        int utflen = 0;
        char[] charr = new char[len];
        int c, count = 0;

        s.getChars(0, len, charr, 0);  // Extract chars from the input string

        // Find the length of the produced Byte array
        for(int i=0; i<len; i++)
        {
            c = charr[i];
            // Characters below 0x80 take 1 byte, up to 0x7FF take 2, and higher ones take 3;
            // surrogate pairs are encoded one char at a time.
            if(c<0x0080)
                utflen++;
            else if(c>0x07FF)
                utflen += 3;
            else
                utflen +=2;
        }

        byte[] b = new byte[utflen]; // 'b' will hold the utf encoded data

        // Populating the UTF encoded byte array
        for(int i=0; i<len; i++)
        {
            c = charr[i];
            if (c<0x0080)
                b[count++] = (byte)c;
            else if(c>0x07FF)
            {
                b[count++] = (byte)(0xE0 | ((c >> 12) & 0x0F));
                b[count++] = (byte)(0x80 | ((c >>  6) & 0x3F));
                b[count++] = (byte)(0x80 | (c & 0x3F));
            }
            else
            {
                b[count++] = (byte)(0xC0 | ((c >>  6) & 0x1F));
                b[count++] = (byte)(0x80 | (c & 0x3F));
            }
        }
        return b;
    }

    /**
    * <h4>Private method</h4>
    *   Stores the license in the record store.
    * @param code license code to store
    */
    private void saveLicense (String code) throws MIDletStateChangeException
    {
        RecordStore rs = null;
        try
        {
            byte [] b = toUtf8 (code);
            String name = appName+".license";
            if (name.length() > 32)
                name = name.substring(0,32);
            rs = RecordStore.openRecordStore(name, true);
            // A new store gets its first record, which becomes id 1; otherwise record 1 is
            // overwritten.
            if (rs.getNumRecords() == 0)
                rs.addRecord(b, 0, b.length);
            else
                rs.setRecord(1, b, 0, b.length);
        }
        catch (Exception x)
        { }
        finally
        {
            try { if (rs != null) rs.closeRecordStore(); }
            catch (RecordStoreException rx) {}
        }
    }

    /**
    * <h4>Class Operation</h4>
    * @return true if the license code has at least 5 characters and 'N' as its second character.
    */
    public boolean isUnlimited()
    {
        // An 'N' in the second position of the code is the flag that makes plays get counted by
        // consumePlay().
        return (drmLicense != null && drmLicense.length() >= 5 && drmLicense.charAt(1)=='N');
    }

    /**
    * Reads the play count from the license code once and caches it.
    *
    * @return Number of plays in the license code, 0 if missing or invalid.
    */
    public int getPlaysLeft()
    {
        if (playsLeft == -100)
        {
            if (drmLicense == null || drmLicense.length() < 5)
            {
                playsLeft = 0;
                return playsLeft;
            }
            try
            {
                // Characters 2 to 4 hold the count as three decimal digits; for "XN042..." this
                // gives 42.
                playsLeft = Integer.parseInt(drmLicense.substring(2,5));
                return playsLeft;
            }
            catch (Exception x)
            {
                playsLeft = 0;
                return playsLeft;
            }
        }
        return playsLeft;
    }


   /**
    * <h4>Class Operation</h4>
    *   If isUnlimited() holds and plays remain, subtracts one play
    *   and stores the updated license code.
    */
    public void consumePlay() throws MIDletStateChangeException
    {
        if (isUnlimited())
        {
            playsLeft = getPlaysLeft();
            if (playsLeft > 0)
            {
                playsLeft--;
                // The count is zero-padded back to three digits, so 42 becomes 41 and is written
                // as "041", and the rest of the code from position 5 is kept.
                saveLicense(drmLicense.substring(0,2)+(playsLeft<10 ? "00" : (playsLeft<100? "0" : ""))+playsLeft+
                                            (drmLicense.length() > 5 ? drmLicense.substring(5) : ""));
            }
        }
    }

}
