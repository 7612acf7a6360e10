package veldelio.connect4;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The MIDlet as MicroEmulator starts it, headless, and the keys and commands a user gives it. */
class Phone {

    static final String SHIPPED = "src/main/resources/META-INF/MANIFEST.MF";

    final Connect4MIDlet midlet;

    Phone(String descriptor) {
        // The system class loader makes the MIDlet's classes those of the test, so the casts and
        // static fields read here are the running game's.
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", descriptor,
            "veldelio.connect4.Connect4MIDlet"});
        midlet = (Connect4MIDlet) MIDletBridge.getCurrentMIDlet();
    }

    /** The shipped MIDlet taken through TRIAL to its main menu, the expired trial form put aside. */
    static Phone atMainMenu() throws Exception {
        Phone phone = new Phone(SHIPPED);
        phone.toMainMenu();
        phone.form("Trial expired");
        // The expired-trial form pauses the game; any key then only resumes, so the menu stays on
        // its first item.
        waitUntil("pause behind the form", () -> (Boolean) get(phone.game(), "paused"));
        phone.key(Canvas.UP);
        return phone;
    }

    static Phone inPassPlay() throws Exception {
        Phone phone = atMainMenu();
        // Pass Play is the second main-menu item.
        phone.key(Canvas.DOWN);
        phone.key(Canvas.FIRE);
        return phone;
    }

    Displayable current() {
        return midlet.display.getCurrent();
    }

    Connect4Canvas game() {
        return midlet.game;
    }

    Board board() {
        return (Board) get(game(), "board");
    }

    boolean ended() {
        // The MIDlet has ended once the bridge no longer reports it as current.
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /** Waits for the form with this title and gives its text. */
    String form(String title) {
        waitUntil("form " + title, () -> current() instanceof Form && title.equals(current().getTitle()));
        return ((StringItem) ((Form) current()).get(0)).getText();
    }

    /** Fires the current form's command with this label through its listener. */
    void command(String label) throws Exception {
        Displayable form = current();
        // getCommands is not public, so it is reached by reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector list = (Vector) commands.invoke(form);
        for (int i = 0; i < list.size(); i++) {
            Command c = (Command) list.elementAt(i);
            if (c.getLabel().equals(label)) {
                ((CommandListener) form).commandAction(c, form);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + form.getTitle());
    }

    /** Paints the game canvas once, as the host does on a repaint, and gives what was drawn. */
    Screen paint() {
        Screen screen = new Screen();
        game().paint(screen);
        return screen;
    }

    /** TRIAL, then paints through the intro screens to the main menu; gives the ids it saw. */
    String toMainMenu() throws Exception {
        form("Trial Version");
        // The splash thread hands over with startApp up to a second after the form shows, and
        // would then put the canvas back over the forms of the test.
        waitUntil("the splash's hand-over", () -> midlet.canvas == null);
        command("TRIAL");
        waitUntil("game canvas", () -> current() == game());
        return paintUntil(5);
    }

    /** Paints until the screen with this id is set up; gives the ids seen on the way. */
    String paintUntil(int screenId) {
        String seen = "";
        // At most 100 paints; on running out this returns rather than throws, so callers check the
        // ids it gives back.
        for (int i = 0; i < 100 && game().screenId != screenId; i++) {
            // A screen lasts many paints, so each id is recorded once per run of it, giving " 1 2
            // 3 4 5".
            if (!seen.endsWith(" " + game().screenId))
                seen += " " + game().screenId;
            paint();
        }
        return seen + " " + game().screenId;
    }

    void key(int gameAction) {
        // Turns the game action into this canvas's key code, as a real key press would give.
        game().keyPressed(game().getKeyCode(gameAction));
    }

    void keys(int gameAction, int times) {
        for (int i = 0; i < times; i++)
            key(gameAction);
    }

    /** Moves the pointer right to this column and drops a chip there. */
    void drop(int column) {
        // Rights only, wrapping: from column 5 to column 1 is (1 - 5 + 7) % 7 = 3 presses, 5 to 6
        // to 0 to 1.
        keys(Canvas.RIGHT, (column - (Integer) get(game(), "cursorColumn") + 7) % 7);
        key(Canvas.FIRE);
    }

    /** Drops a chip in each column named, in turn. */
    void play(String columns) {
        for (int i = 0; i < columns.length(); i++)
            drop(columns.charAt(i) - '0');
    }

    static Object get(Object owner, String name) {
        try {
            // Only fields declared on the owner's own class are found, not inherited ones.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    static void waitUntil(String what, BooleanSupplier condition) {
        // Gives up after 20 seconds, checking every 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
