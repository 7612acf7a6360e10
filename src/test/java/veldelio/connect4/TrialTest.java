package veldelio.connect4;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.dranevel.SplashCanvas;

/** Start, trial and intro, purchase, licence and plays: jobs 1 to 4. */
public class TrialTest {

    @Test
    public void startShowsSplashThenTrialFormWithNoFreeGames() {
        Phone phone = new Phone(Phone.SHIPPED);
        Phone.waitUntil("splash", () -> phone.current() instanceof SplashCanvas);
        String text = phone.form("Trial Version");
        assertTrue(text, text.contains("trial with 0  more free games"));
    }
}
