/*
 * Checks the in-game menu, options, help, the exit outro, pausing, the stored settings record and
 * the music player. Private canvas state such as menu, helpIndex, currentSound and player is read
 * by reflection through Phone. Sound and level are read through the static
 * Connect4Canvas.settings, which the option keys change and store at once.
 */
package veldelio.connect4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.dranevel.SplashCanvas;

import veldelio.j2me.Menu;
import veldelio.j2me.SettingsStore;

/** The in-game menu, options, help, exit, pause, settings and sound. */
public class MenusTest {

    @Test
    public void inGameMenuGoesBackOneLevelAndQuits() throws Exception {
        Phone phone = Phone.inPassPlay();
        // A chip is dropped first, so the test can check that a trip through the menu and help
        // keeps the same board with that chip.
        phone.key(Canvas.FIRE);
        Board board = phone.board();
        phone.game().keyPressed(-6);
        assertEquals("Resume Game|Sound: On|Help|Quit Game|", menu(phone));
        phone.keys(Canvas.DOWN, 2);
        phone.key(Canvas.FIRE);
        assertEquals(9, phone.game().screenId);
        phone.game().keyPressed(-6);
        // Back from help returns to the in-game menu, which reports id 8 like Options; back again
        // resumes the game at 12.
        assertEquals(8, phone.game().screenId);
        phone.game().keyPressed(-6);
        assertEquals(12, phone.game().screenId);
        assertSame(board, phone.board());
        assertEquals(1, board.cells[3][0]);

        phone.game().keyPressed(-6);
        phone.keys(Canvas.DOWN, 3);
        // Quit Game returns to the main menu at id 5 and clears the board field, while Resume
        // would keep it.
        phone.key(Canvas.FIRE);
        assertEquals(5, phone.game().screenId);
        assertNull(phone.board());
    }

    /** The texts the current menu shows. */
    private static String menu(Phone phone) {
        // Menu keeps its items in a private Vector. The current option text of each item is joined
        // with a bar, one entry per item.
        Menu menu = (Menu) Phone.get(phone.game(), "menu");
        String texts = "";
        for (int i = 0; i < ((Vector) Phone.get(menu, "items")).size(); i++)
            texts += menu.getItem(i).getOption(menu.getItem(i).getCurrentIndex()) + "|";
        return texts;
    }

    @Test
    public void optionsTurnSoundOffAndOn() throws Exception {
        Phone phone = Phone.atMainMenu();
        phone.keys(Canvas.DOWN, 2);
        phone.key(Canvas.FIRE);
        assertEquals("Sound: On|", menu(phone));
        // The single Sound item flips with each FIRE: off stops the music and clears currentSound,
        // and on starts the game music again.
        phone.key(Canvas.FIRE);
        assertFalse(Connect4Canvas.settings.isEnabled());
        assertNull(Phone.get(phone.game(), "currentSound"));
        phone.key(Canvas.FIRE);
        assertTrue(Connect4Canvas.settings.isEnabled());
        assertEquals("sfxgame", Phone.get(phone.game(), "currentSound"));
    }

    @Test
    public void helpScrollsWithinItsLines() throws Exception {
        Phone phone = Phone.atMainMenu();
        phone.keys(Canvas.UP, 2);
        phone.key(Canvas.FIRE);
        assertEquals(9, phone.game().screenId);
        // UP on the first line stays at 0 and forty DOWNs stop at the last line, so the help index
        // is clamped, not wrapped; back from help goes straight to the main menu.
        phone.key(Canvas.UP);
        assertEquals(0, Phone.get(phone.game(), "helpIndex"));
        phone.keys(Canvas.DOWN, 40);
        assertEquals(GameData.helpLines.length - 1, Phone.get(phone.game(), "helpIndex"));
        phone.key(Canvas.UP);
        assertEquals(GameData.helpLines.length - 2, Phone.get(phone.game(), "helpIndex"));
        phone.game().keyPressed(-6);
        assertEquals(5, phone.game().screenId);
    }

    @Test
    public void exitShowsTheOutroThenEndsAboutTwoSecondsLater() throws Exception {
        Phone phone = Phone.atMainMenu();
        Thread.sleep(500); // any tick ends an exiting MIDlet: let the title's last one-shot tick pass
        // One UP from the top wraps to Exit.
        phone.key(Canvas.UP);
        long start = System.currentTimeMillis();
        phone.key(Canvas.FIRE);
        Phone.waitUntil("outro", () -> phone.current() instanceof SplashCanvas);
        Screen screen = new Screen();
        ((SplashCanvas) phone.current()).paint(screen);
        assertTrue(screen.text.toString(), screen.text.toString().startsWith("Thank you for playing@"));
        Phone.waitUntil("the end", phone::ended);
        long took = System.currentTimeMillis() - start;
        // The MIDlet should end about two seconds after Exit; the upper bound leaves room for a
        // slow host.
        assertTrue("ended after " + took + " ms", took >= 1900 && took < 4000);
    }

    @Test
    public void pauseStopsTheMusicAndAnyKeyResumesIt() throws Exception {
        Phone phone = Phone.atMainMenu();
        // Hiding the canvas and pausing the MIDlet must each stop the music and paint the pause
        // screen; the regex matches the text@x,y| records that Screen keeps.
        Runnable[] pauses = {phone.game()::hideNotify, phone.midlet::pauseApp};
        for (int i = 0; i < pauses.length; i++) {
            pauses[i].run();
            assertNull(Phone.get(phone.game(), "currentSound"));
            assertTrue(phone.paint().text.toString().matches("Game Paused@.*\\|Hit Any Key!@.*"));
            // The key that ends the pause is used up by it, so the main menu stays put instead of
            // opening Solo Play, and the music starts again.
            phone.key(Canvas.FIRE);
            assertEquals(5, phone.game().screenId); // the key only resumes
            assertEquals("sfxgame", Phone.get(phone.game(), "currentSound"));
        }

        phone.key(Canvas.DOWN);
        phone.key(Canvas.FIRE);
        phone.play("0101010");
        phone.paintUntil(16);
        // Paused on the result screen after a win, the next key still leads back to the main menu.
        phone.midlet.pauseApp();
        phone.key(Canvas.FIRE);
        assertEquals(5, phone.game().screenId);
    }

    @Test
    public void firstRunStoresDefaultsThatALaterRunReads() throws Exception {
        // A first run on fresh stores writes record 1 of the Connect4 store as the two bytes {0,
        // 1}.
        new Phone(Phone.SHIPPED).form("Trial Version");
        RecordStore store = RecordStore.openRecordStore("Connect4", false);
        assertArrayEquals(new byte[] {0, 1}, store.getRecord(1));
        // The setters write through, so a new SettingsStore on the same name reads level 2 and
        // sound off.
        Connect4Canvas.settings.setLevel(2);
        Connect4Canvas.settings.setEnabled(false);
        SettingsStore later = new SettingsStore("Connect4");
        assertEquals(2, later.getLevel());
        assertFalse(later.isEnabled());

        // A store that exists but has no record 1 is treated as a first run: sound comes out on
        // and the default record is written.
        RecordStore.openRecordStore("Interrupted", true); // made, but its record never written
        assertTrue(new SettingsStore("Interrupted").isEnabled());
        assertArrayEquals(new byte[] {0, 1}, RecordStore.openRecordStore("Interrupted", false).getRecord(1));
    }

    @Test
    public void musicIsAskedOnceEffectsOnceAndNothingWithSoundOff() throws Exception {
        Phone phone = Phone.atMainMenu();
        Connect4Canvas game = phone.game();
        // The game music loops with count -1, which MMAPI takes as endless; asking again for the
        // music already playing keeps the same player object.
        Object music = Phone.get(game, "player");
        assertEquals("sfxgame", Phone.get(game, "currentSound"));
        assertEquals(-1, Phone.get(music, "iLoopCount"));
        assertNotNull(game.getClass().getResourceAsStream("/sfxgame.midi"));
        game.playSound("sfxgame", -1);
        assertSame(music, Phone.get(game, "player"));

        // A different sound replaces the player with a new one, here set to loop once.
        game.playSound("sfxwin", 1);
        assertEquals("sfxwin", Phone.get(game, "currentSound"));
        assertNotSame(music, Phone.get(game, "player"));
        assertEquals(1, Phone.get(Phone.get(game, "player"), "iLoopCount"));
        assertNotNull(game.getClass().getResourceAsStream("/sfxwin.midi"));

        // With sound off, playSound clears the current player and sound name instead of starting
        // one.
        Connect4Canvas.settings.setEnabled(false);
        game.playSound("sfxgame", -1);
        assertNull(Phone.get(game, "currentSound"));
        assertNull(Phone.get(game, "player"));
    }
}
