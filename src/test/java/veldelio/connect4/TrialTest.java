/*
 * Starts the MIDlet in MicroEmulator from the shipped manifest or a licensed descriptor. It checks
 * the trial form, the intro screens, the purchase and exit commands, and how plays are counted in
 * the connect4.license record store. Emulator messages are collected in a shared list, so tests
 * can see whether a purchase URL was requested. Some tests restart the MIDlet on the same stores
 * to check which stored code is read.
 */
package veldelio.connect4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.ui.Message;

import com.dranevel.SplashCanvas;

/** Start, trial and intro, purchase, licence and plays. */
public class TrialTest {

    /**
     * A descriptor whose start offers three free games.
     */
    static final String LICENSED = "src/test/resources/licensed.jad";

    /** What the emulator was asked to show, as it tells its message listeners. */
    static final Vector messages = new Vector();
    static {
        // Registered once, when the class loads; the text of each message is kept, and the list is
        // emptied before every test.
        Message.addListener((level, title, text, thrown) -> messages.addElement(text));
    }

    @Before
    public void forgetMessages() {
        messages.removeAllElements();
    }

    @Test
    public void startShowsSplashThenTrialFormWithNoFreeGames() {
        Phone phone = new Phone(Phone.SHIPPED);
        Phone.waitUntil("splash", () -> phone.current() instanceof SplashCanvas);
        String text = phone.form("Trial Version");
        // The shipped descriptor gives no free games.
        assertTrue(text, text.contains("trial with 0  more free games"));
    }

    @Test
    public void trialWalksLogoCreditsLicensorAndTitleToMainMenuThenTrialExpires() throws Exception {
        Phone phone = new Phone(Phone.SHIPPED);
        // The intro paints through ids 1 to 4 before the main menu, 5.
        assertEquals(" 1 2 3 4 5", phone.toMainMenu());
        phone.form("Trial expired");
    }

    @Test
    public void buyThenGoQuitsAndOpensThePurchasePage() throws Exception {
        Phone phone = new Phone(Phone.SHIPPED);
        phone.form("Trial Version");
        phone.command("BUY");
        phone.form("Instructions");
        phone.command("GO");
        // GO asks the emulator to open the purchase page, which shows up as a message, and quits
        // the MIDlet.
        Phone.waitUntil("purchase request", () -> messages.toString().contains("URL: http://localhost"));
        assertTrue(phone.ended());
    }

    @Test
    public void buyOnExpiredTrialThenExitQuitsWithoutRequest() throws Exception {
        Phone phone = new Phone(Phone.SHIPPED);
        phone.toMainMenu();
        phone.form("Trial expired");
        phone.command("BUY");
        phone.form("Instructions");
        phone.command("EXIT");
        assertQuitWithoutRequest(phone);
    }

    @Test
    public void exitOnExpiredTrialQuitsWithoutRequest() throws Exception {
        Phone phone = new Phone(Phone.SHIPPED);
        phone.toMainMenu();
        phone.form("Trial expired");
        phone.command("EXIT");
        assertQuitWithoutRequest(phone);
    }

    private static void assertQuitWithoutRequest(Phone phone) throws Exception {
        Phone.waitUntil("quit", phone::ended);
        // A short extra wait lets any late request reach the message list before the check.
        Thread.sleep(300);
        assertFalse(messages.toString(), messages.toString().contains("http://"));
    }

    @Test
    public void eachNewGameTakesOnePlayButAResumedOneDoesNot() throws Exception {
        Phone phone = new Phone(LICENSED);
        String text = phone.form("Trial Version");
        assertTrue(text, text.contains("trial with 3  more free games"));
        // The start stores the descriptor's code, with three plays left in it.
        assertEquals("XN003TEST", storedLicence());
        phone.toMainMenu();
        assertSame(phone.game(), phone.current());

        phone.key(Canvas.DOWN);
        phone.key(Canvas.FIRE); // Pass Play
        // Starting Pass Play takes one play and rewrites the stored code; resuming takes none.
        assertEquals("XN002TEST", storedLicence());
        phone.game().keyPressed(-6);
        phone.key(Canvas.FIRE); // Resume Game
        assertEquals(12, phone.game().screenId);
        assertEquals("XN002TEST", storedLicence());

        phone.game().keyPressed(-6);
        phone.keys(Canvas.DOWN, 3);
        phone.key(Canvas.FIRE); // Quit Game
        phone.key(Canvas.DOWN);
        phone.key(Canvas.FIRE); // Pass Play
        // Quitting and starting again counts as a new game and takes another play.
        assertEquals("XN001TEST", storedLicence());

        phone.play("0101010");
        phone.paintUntil(16);
        // The result screen reports the plays that are left.
        assertTrue(phone.paint().text.toString().contains("1 credit left"));
    }

    @Test
    public void cachedCodeWinsAndOnlyCodesWithNAreCounted() throws Exception {
        new Phone(LICENSED).form("Trial Version");
        // A cached code overrides the descriptor's one.
        assertEquals(9, nextStart("XN009TEST").getPlaysLeft());

        Connect4MIDlet midlet = nextStart("XA005TEST");
        // A code with A in place of N reports its number, but consumePlay leaves both the count
        // and the record unchanged.
        midlet.consumePlay();
        assertEquals(5, midlet.getPlaysLeft());
        assertEquals("XA005TEST", storedLicence());

        // A code that is too short, or has no digits where the count goes, gives zero plays.
        assertEquals(0, nextStart("XN01").getPlaysLeft());
        assertEquals(0, nextStart("XNabcTEST").getPlaysLeft());
    }

    /** Caches this code, then starts the MIDlet again on the same record stores. */
    private static Connect4MIDlet nextStart(String cached) throws Exception {
        // Overwrites record 1, which the first start created, before the next MIDlet starts.
        RecordStore store = RecordStore.openRecordStore("connect4.license", false);
        byte[] code = Connect4MIDlet.toUtf8(cached);
        store.setRecord(1, code, 0, code.length);
        store.closeRecordStore();
        Connect4MIDlet midlet = new Connect4MIDlet();
        midlet.canvas = new Connect4Canvas(midlet); // no splash thread to outlive the test
        midlet.startApp();
        return midlet;
    }

    private static String storedLicence() throws Exception {
        RecordStore store = RecordStore.openRecordStore("connect4.license", false);
        try {
            return Connect4MIDlet.fromUtf8(store.getRecord(1));
        } finally {
            // Closed in finally, so the store is released even when reading fails.
            store.closeRecordStore();
        }
    }

    @Test
    public void utf8RoundTripsOneTwoAndThreeByteCharacters() {
        String text = "a\u00e9\u20ac";
        byte[] bytes = Connect4MIDlet.toUtf8(text);
        // One, two and three bytes for a, é and the euro sign.
        assertEquals(6, bytes.length);
        assertEquals(text, Connect4MIDlet.fromUtf8(bytes));
        // Null decodes to null.
        assertNull(Connect4MIDlet.fromUtf8(null));
    }
}
