/*
 * Tests Board, Menu, BitmapFont and ButtonPainter directly on objects the tests build, not through
 * keys, and draws into Screen to read back text and image positions. One emulator is started for
 * the whole class, so the MIDP classes work and the game canvas can act as the menus' listener.
 */
package veldelio.connect4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import veldelio.j2me.BitmapFont;
import veldelio.j2me.ButtonPainter;
import veldelio.j2me.Menu;

/** The rules the game rests on: Board, Menu, BitmapFont and ButtonPainter. */
public class RulesTest {

    /**
     * Set once before any test and shared by all of them.
     */
    static Phone phone;

    @BeforeClass
    public static void start() {
        phone = new Phone(Phone.SHIPPED);
        phone.form("Trial Version");
    }

    /**
     * Two bare players with no images, enough for moves and win checks.
     */
    private static Board board() {
        Board board = new Board();
        board.addPlayer(new ComputerPlayer(null, board, 1, "BLACK", 0, 0, null, null, null, null));
        board.addPlayer(new ComputerPlayer(null, board, 2, "RED", 0, 0, null, null, null, null));
        return board;
    }

    @Test
    public void fourFoundAndMarkedInEachDirectionButNotThree() {
        for (int d = 0; d < 4; d++) {
            Board board = board();
            // Direction 2 starts at column 3 and the others start at 0, so each line of four stays
            // on the board.
            int x = d == 2 ? 3 : 0;
            board.cells[x][0] = 1;
            board.cells[x + Board.DX[d]][Board.DY[d]] = 1;
            int x2 = x + 2 * Board.DX[d], y2 = 2 * Board.DY[d];
            // With only three cells in the line, a check from the third cell still finds no win.
            assertEquals(-1, board.findWinDirection(x2, y2));
            board.cells[x2][y2] = 1;
            board.cells[x + 3 * Board.DX[d]][3 * Board.DY[d]] = 1;
            // The fourth cell makes the same check return the direction's index.
            assertEquals(d, board.findWinDirection(x2, y2));

            board.markWinLine(x2, y2, d);
            int[] marked = new int[4];
            for (int i = 0; i < 4; i++)
                marked[i] = board.lineX[i] - x + 10 * board.lineY[i];
            Arrays.sort(marked);
            int[] line = new int[4];
            for (int i = 0; i < 4; i++)
                line[i] = i * Board.DX[d] + 10 * i * Board.DY[d];
            Arrays.sort(line);
            assertArrayEquals(line, marked);
        }
    }

    @Test
    public void dropUndoFullAndCopy() {
        Board board = board();
        // drop returns the row the chip landed in, or -1 when the column is full.
        assertEquals(0, board.drop(3));
        assertEquals(1, board.cells[3][0]);
        board.undo(3);
        assertEquals(0, board.cells[3][0]);
        assertEquals(0, board.drop(3));

        // The copy has its own cells and turn: its move goes into row 1 as red, while the original
        // still has a single move.
        Board copy = (Board) board.copy();
        copy.nextPlayer();
        copy.drop(3);
        assertEquals(0, board.cells[3][1]);
        assertEquals(1, board.moveCount);
        assertEquals(2, copy.cells[3][1]);

        // Columns 4, 5, 6, 0, 1, 2, 3 repeat over 41 drops; with the first chip, each column gets
        // six and the board is full.
        for (int i = 1; i < 42; i++) {
            assertFalse(board.isFull());
            board.drop((i + 3) % 7);
        }
        assertTrue(board.isFull());
        assertEquals(-1, board.drop(3));
        board.reset(); // a new game on the same board
        assertFalse(board.isFull());
    }

    @Test
    public void menuScrollsPastTheLastVisibleItemAndFireCyclesOptions() {
        // A blank 256x54 strip is enough, since only the glyph widths and the 18-pixel line height
        // matter to scrolling.
        BitmapFont font = new BitmapFont(Image.createImage(256, 54), ' ', 'z', GameData.menuCharWidths, 18);
        Menu menu = new Menu(GameData.mainMenu, null, null, font, font, 0);
        menu.setListener(phone.game());
        menu.setSize(176, 40); // room for two items
        // Painting before each key lets the menu learn how many items fit. The selection stops at
        // the last item, 4, and the window keeps items 3 and 4 in view.
        for (int i = 0; i < 6; i++) {
            menu.paint(0, 0, new Screen(), 1);
            menu.handleKey(Canvas.DOWN);
        }
        assertEquals(4, menu.getSelected()); // no wrap once scrolled
        assertEquals(3, Phone.get(menu, "firstVisible"));
        // Moving above the window scrolls it up by one.
        menu.handleKey(Canvas.UP);
        menu.handleKey(Canvas.UP);
        assertEquals(2, Phone.get(menu, "firstVisible"));

        // The level item starts at option 2, so the first FIRE wraps it to 0 and the second gives
        // option 1.
        Menu levels = new Menu(GameData.playMenu, new int[] {0, 0, 2}, null, font, font, 0);
        levels.setListener(phone.game());
        levels.handleKey(Canvas.DOWN);
        levels.handleKey(Canvas.DOWN);
        levels.handleKey(Canvas.FIRE);
        assertEquals(0, levels.getItem(2).getCurrentIndex());
        levels.handleKey(Canvas.FIRE);
        assertEquals("Level: Good", levels.getItem(2).getOption(levels.getItem(2).getCurrentIndex()));
    }

    @Test
    public void glyphsPastTheRowWidthAndAccentsAreReadFromTheirRows() {
        BitmapFont font = new BitmapFont(Image.createImage(256, 33), ' ', 'z', GameData.charWidths, 11);
        // Rows are 11 pixels tall. Each glyph is drawn by shifting the whole strip so that its
        // column and row line up with the pen, hence the negative x, and y is 50 minus 11 per row.
        assertDrawn(font, "B", new int[] {-242, 50}); // row 0 ends at 'B', 250 px in
        assertDrawn(font, "C", new int[] {0, 39});
        // é: the letter e from row 2, then accent 3 of the strip that starts at glyph 99, above it
        assertDrawn(font, "\u00e9", new int[] {-7, 28, 50}, new int[] {-213 - 6 * 3, 50 - 9 - 22, 41});
    }

    /** Draws the text at (0, 50) and checks each image drawn: x, y and, where given, the clip's y. */
    private static void assertDrawn(BitmapFont font, String text, int[]... expected) {
        // Entries come from Screen.images as {image, x, y, clip y}; checking the count catches
        // extra or missing images.
        Screen screen = new Screen();
        font.drawString(text, 0, 50, screen);
        assertEquals(expected.length, screen.images.size());
        for (int i = 0; i < expected.length; i++) {
            Object[] drawn = (Object[]) screen.images.elementAt(i);
            assertEquals(expected[i][0], drawn[1]);
            assertEquals(expected[i][1], drawn[2]);
            if (expected[i].length > 2)
                assertEquals(expected[i][2], drawn[3]);
        }
    }

    @Test
    public void buttonLabelIsCentred() {
        Font system = Font.getDefaultFont();
        Screen screen = new Screen();
        // A system font stands in for a bitmap one. The label's x is the button's left edge plus
        // half the space its text leaves in the 115-pixel width.
        ButtonPainter.drawButton("Hit Any Key!", 0, new BitmapFont(system), null, 0, 10, 20, 115, 20, screen, -1);
        int x = 10 + (115 - system.stringWidth("Hit Any Key!")) / 2;
        // One string is drawn, at the centred x and 2 pixels below the button's top.
        assertEquals("Hit Any Key!@" + x + ",22|", screen.text.toString());
    }
}
