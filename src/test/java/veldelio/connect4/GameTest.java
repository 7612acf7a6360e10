/*
 * Drives the shipped MIDlet from its main menu and checks menu moves, solo and pass play, refused
 * moves, the computer's choices and the end-of-game screens. Phone presses keys by game action,
 * and the tests read the canvas's screen id and the Board in its private board field. Each test
 * starts its own emulator. The computer moves on another thread, so those tests poll with
 * Phone.waitUntil instead of checking right after a key.
 */
package veldelio.connect4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The main menu and the game. */
public class GameTest {

    @Test
    public void mainMenuMovesWrapsAndOpensEachItem() throws Exception {
        Phone phone = Phone.atMainMenu();
        phone.key(Canvas.FIRE);
        assertEquals(6, phone.game().screenId); // Solo Play
        phone.game().keyPressed(-6);
        phone.key(Canvas.UP); // wraps to Exit
        phone.key(Canvas.DOWN); // and back to the top
        phone.key(Canvas.FIRE);
        assertEquals(6, phone.game().screenId);
        phone.game().keyPressed(-6);
        phone.keys(Canvas.DOWN, 2);
        phone.key(Canvas.FIRE);
        assertEquals(8, phone.game().screenId); // Options
        phone.game().keyPressed(-6);
        // Back from a screen, the selection restarts at Solo Play, so two UPs go from 0, wrap to
        // Exit, then reach Help; had the selection stayed on Options, they would reach Solo Play.
        phone.keys(Canvas.UP, 2);
        phone.key(Canvas.FIRE);
        assertEquals(9, phone.game().screenId); // Help
        phone.game().keyPressed(-6);
        // From the top, one DOWN reaches Pass Play, the second of the five items.
        phone.key(Canvas.DOWN);
        phone.key(Canvas.FIRE);
        assertEquals(12, phone.game().screenId); // Pass Play
        assertEquals(0, phone.board().moveCount);
    }

    @Test
    public void soloPlayAtTheStoredLevelAgainstTheComputer() throws Exception {
        Phone phone = Phone.atMainMenu();
        phone.key(Canvas.FIRE);
        // The level is the third item of this menu, and each FIRE on it stores the next level at
        // once, here 1 and then 2.
        phone.keys(Canvas.DOWN, 2);
        phone.key(Canvas.FIRE);
        assertEquals(1, Connect4Canvas.settings.getLevel());
        phone.key(Canvas.FIRE);
        assertEquals(2, Connect4Canvas.settings.getLevel());

        // Two UPs go back from the level item to Play Black.
        phone.keys(Canvas.UP, 2);
        phone.key(Canvas.FIRE); // Play Black
        Board board = phone.board();
        // The computer that follows black searches to a depth equal to the stored level.
        assertEquals(2, Phone.get(board.playerAfter(1), "depth"));
        // The pointer starts in column 3, so this first chip lands at column 3, row 0.
        phone.key(Canvas.FIRE);
        assertEquals(1, board.cells[3][0]);
        // The answer comes from the computer's own thread, so the test polls until the move count
        // reaches two.
        Phone.waitUntil("the computer's answer", () -> board.moveCount == 2);
        assertEquals(1, board.currentPlayer().player);

        phone.game().keyPressed(-6);
        // The in-game menu is Resume Game, Sound, Help, Quit Game, so three DOWNs reach Quit; the
        // main menu then opens with Solo Play selected again.
        phone.keys(Canvas.DOWN, 3);
        phone.key(Canvas.FIRE); // Quit Game
        phone.key(Canvas.FIRE);
        phone.key(Canvas.DOWN);
        phone.key(Canvas.FIRE); // Play Red
        // Playing red makes the computer black, so it moves first and then sits idle while the
        // person's turn is current.
        Phone.waitUntil("the computer's first move", () -> phone.board().moveCount == 1);
        assertEquals(2, phone.board().currentPlayer().player);
        assertEquals(ComputerPlayer.STATE_IDLE, phone.board().currentPlayer().state);
    }

    @Test
    public void passPlayTakesTurnsBlackThenRed() throws Exception {
        Phone phone = Phone.inPassPlay();
        phone.key(Canvas.FIRE);
        phone.key(Canvas.FIRE);
        assertEquals(1, phone.board().cells[3][0]);
        assertEquals(2, phone.board().cells[3][1]);
        assertEquals(1, phone.board().currentPlayer().player);
    }

    @Test
    public void pointerWrapsFullColumnIsRefusedAndTheComputerTurnWaits() throws Exception {
        Phone phone = Phone.inPassPlay();
        // From column 3, four LEFTs go 2, 1, 0 and wrap to 6; one RIGHT then wraps back to 0.
        phone.keys(Canvas.LEFT, 4);
        assertEquals(6, Phone.get(phone.game(), "cursorColumn"));
        phone.key(Canvas.RIGHT);
        assertEquals(0, Phone.get(phone.game(), "cursorColumn"));

        // Column 0 holds six chips. The seventh FIRE is refused, sets the illegal-move flag and
        // leaves the turn with black, since six alternating moves end on black's turn.
        phone.keys(Canvas.FIRE, 7);
        assertEquals(6, phone.board().moveCount);
        assertEquals(Boolean.TRUE, Phone.get(phone.game(), "illegalMove"));
        assertTrue(phone.paint().drew((Image) Phone.get(phone.game(), "illegalMoveImage")));
        assertEquals(1, phone.board().currentPlayer().player);

        // While the current player is marked as thinking, the canvas refuses the person's drop and
        // paints a wait notice instead.
        phone.board().currentPlayer().state = ComputerPlayer.STATE_THINKING;
        phone.drop(1);
        assertEquals(6, phone.board().moveCount);
        assertTrue(phone.paint().text.toString().contains("Please Wait!"));
    }

    @Test
    public void computerTakesItsWinElseBlocks() throws Exception {
        Phone phone = Phone.inPassPlay();
        // Black plays 0, 0, 0 and red plays 6, 6, 6 before black's 2, so red can win at column 6,
        // row 3; the poll waits for that eighth move.
        Board board = computerToMove(phone, new int[] {0, 6, 0, 6, 0, 6, 2});
        board.currentPlayer().start();
        Phone.waitUntil("the winning move", () -> board.moveCount == 8);
        assertEquals(2, board.cells[6][3]);
        assertEquals(14, phone.game().screenId);

        // Black threatens column 0, row 3, and red has only two scattered chips, so red must block
        // there.
        Board other = computerToMove(phone, new int[] {0, 6, 0, 5, 0});
        other.currentPlayer().start();
        Phone.waitUntil("the blocking move", () -> other.moveCount == 6);
        assertEquals(2, other.cells[0][3]);
    }

    /** A board of black (a person) against red (the computer) where these moves were made. */
    private static Board computerToMove(Phone phone, int[] columns) throws Exception {
        // A new board replaces the canvas's board by reflection, with black idle as the person and
        // red marked as thinking. The moves are made directly with drop and nextPlayer, so turns
        // alternate as in a real game.
        Board board = Board.newGame(phone.game(), "BLACK", ComputerPlayer.STATE_IDLE, -1,
            "RED", ComputerPlayer.STATE_THINKING, 0);
        for (int i = 0; i < columns.length; i++) {
            board.drop(columns[i]);
            board.nextPlayer();
        }
        Phone.set(phone.game(), "board", board);
        return board;
    }

    @Test
    public void fourInARowShowsLineExplosionAndResultThenMainMenu() throws Exception {
        Phone phone = Phone.inPassPlay();
        Board board = phone.board();
        ComputerPlayer black = board.currentPlayer();
        // Black drops four times in column 0 between red's chips in column 1, making a vertical
        // four on the seventh move.
        phone.play("0101010");
        assertEquals(14, phone.game().screenId);
        assertEquals(black, Phone.get(phone.game(), "lastPlayer"));
        // Painting moves the ending on one screen at a time, from 14 through 15 to 16, where the
        // winner's image is drawn.
        assertEquals(" 14 15 16", phone.paintUntil(16));
        assertTrue(phone.paint().drew(black.winImage));
        // More paints leave the result screen for the main menu and clear inGame.
        assertEquals(" 16 5", phone.paintUntil(5));
        assertFalse(phone.game().inGame);
    }

    @Test
    public void fullBoardWithoutALineIsADraw() throws Exception {
        Phone phone = Phone.inPassPlay();
        // Forty-two drops fill the board, six per column. Column 4 gets a chip before column 3 is
        // full, which shifts the colours so that no four line up; the game goes straight to screen
        // 16 with no last player.
        phone.play("000000111111222222433333344444555555666666");
        assertTrue(phone.board().isFull());
        assertEquals(16, phone.game().screenId);
        assertNull(Phone.get(phone.game(), "lastPlayer"));
        Object result = Phone.get(phone.game(), "resultImage");
        assertNotNull(result);
        // The draw picture must be neither player's win image.
        for (int i = 0; i < 2; i++)
            assertNotSame(((ComputerPlayer) phone.board().players.elementAt(i)).winImage, result);
    }
}
