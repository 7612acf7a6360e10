/*
 * Runs a Connect Four game as a state machine keyed by screenId. initScreen loads the images,
 * menu, music and timer for the current screen. paint draws that screen, and on the intro and
 * game-over screens it counts frames and moves screenId on by itself. keyPressed and onMenuAction
 * change screenId and then call initScreen again. A java.util.Timer fires GameTickTask, which
 * calls tick to advance the pointer animation and repaint. Every move, from a key press or from
 * playColumn, goes through Board.drop and then placePiece before the turn passes with nextPlayer.
 */
package veldelio.connect4;

import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import veldelio.j2me.BitmapFont;
import veldelio.j2me.ButtonPainter;
import veldelio.j2me.Menu;
import veldelio.j2me.MenuItem;
import veldelio.j2me.SettingsStore;

/**
 * Game canvas for Connect Four: trial screens, menus, board and sound.
 */
public final class Connect4Canvas  extends FullCanvas implements CommandListener {

    // screen ids
    private static final int SCR_ID_SPLASH = 0;
    /**
     * The numeric order matters to paint: 12 is matched first as the board, 14 to 16 go to
     * paintResult, and every other id above SCR_ID_TITLE (5, 6, 8, 9) goes to paintMenu.
     */
    private static final int SCR_ID_COMPANY_LOGO = 1;
    private static final int SCR_ID_LICENSOR = 2;
    private static final int SCR_ID_LICENSOR2 = 3;
    private static final int SCR_ID_TITLE = 4;
    private static final int SCR_ID_MAIN = 5;
    private static final int SCR_ID_PLAY_MODE = 6;
    private static final int SCR_ID_OPTIONS_MAIN = 8;
    private static final int SCR_ID_HELP = 9;
    private static final int SCR_ID_GAME = 12;
    private static final int SCR_ID_GAME_OVER_LINE = 14;
    private static final int SCR_ID_GAME_OVER_EXPLODE = 15;
    private static final int SCR_ID_GAME_OVER = 16;

    // board size
    private static final int WIDTH = 7;
    /**
     * Cells are drawn 16 pixels apart, so the 7 by 6 grid covers 112 by 96 pixels; cursorColumn
     * wraps within 0 to WIDTH - 1.
     */
    private static final int HEIGHT = 6;

    // computer levels
    private static final int LEVEL_CASUAL = 0;
    /**
     * These values are stored with settings.setLevel and passed to Board.newGame for the computer
     * side. The stored level is also used directly as the option index of the third play-menu
     * item.
     */
    private static final int LEVEL_GOOD = 1;
    private static final int LEVEL_EXPERT = 2;

    // button colours
    private static final int UNSELECTED_COLOR = 0xEFEFEF;
    /**
     * As an RGB int, 170 is 0x0000AA: red and green are zero and blue is 170.
     */
    private static final int DARK_BLUE = 170;

    // sounds
    private static final String SOUND_MUSIC_GAME = "sfxgame";
    /**
     * startSound loads each name as a resource called "/" + name + ".midi", so SOUND_MUSIC_GAME
     * becomes "/sfxgame.midi".
     */
    private static final String SOUND_WIN_TIE = "sfxtie";
    private static final String SOUND_WIN_VICTORY = "sfxwin";
    private static final String SOUND_WIN_LOST = "sfxlost";
    private static final String SOUND_WIN_CHIPS = "sfxchips";

    /**
     * Set when the options menu is opened during a game so that returning to SCR_ID_GAME does not
     * consume another trial play; cleared again on every entry to SCR_ID_GAME or SCR_ID_MAIN, so a
     * game quit from that menu does not make the next new game free.
     */
    private boolean skipCharge=false;
    
    private Command backCommand;
    
    //// Members    
    public static SettingsStore settings = null;

    // state flags
    boolean inGame;
    /**
     * Set by hideNotify or setPaused(true). While it is set, paint shows only the pause box, and
     * the next key press is spent clearing it.
     */
    private boolean paused;
    /**
     * Once set, the next tick() ends the MIDlet and playSound stops starting music.
     */
    private boolean exiting; // prevents further updates

    private Connect4MIDlet midlet;
    /**
     * Read in loadResources; the size stays 0 until then.
     */
    private int screenWidth;
    private int screenHeight;

    // in game
    private int cursorColumn; // which column user has selected
    /**
     * Set by the new-game menu choices, and set to null on Quit Game, on Exit, and when the -6 key
     * leaves a menu outside a game.
     */
    private Board board;

    // fonts and menus
    private BitmapFont font;
    /**
     * While non-null, paint draws it in a centred button over any screen except the pause box.
     * Each key press and each initScreen call clears it.
     */
    private String message; // text general message

    // menus
    int screenId; //current screen id
    /**
     * Set to null only when SCR_ID_GAME starts. keyPressed uses that null to send keys to the
     * board instead of to a menu.
     */
    private Menu menu;
    private String title;
    /**
     * Also gives the x position of the title text in paintMenu.
     */
    private int menuX;
    /**
     * initScreen sets the menu height to screenHeight - menuY.
     */
    private int menuY;
    private BitmapFont mainFont;
    private BitmapFont menuOffFont;
    private BitmapFont menuOnFont;
    /**
     * Index of the first help line shown. keyPressed keeps it between 0 and helpLines.length - 1.
     */
    private int helpIndex;

    private Image titleImage;
    private Image backgroundImage;

    // in game
    private Image boardImage;
    private Image illegalMoveImage;
    /**
     * tick cycles it through 0 to 3, and it selects which 16-pixel slice of pointerImage is shown.
     */
    private int animPhase; // animation frame index
    /**
     * Set when drop rejects a column. It makes paintBoard draw illegalMoveImage, and the next key
     * press clears it.
     */
    private boolean illegalMove;

    // game over
    private Image fourImage; // x in a row image
    private Image explosionImage;
    /**
     * Selects the 16-pixel slice of explosionImage. paintBoard cycles it through 0 to 5.
     */
    private int explosionFrame; 

    /**
     * Stays set through the final screen and is cleared when SCR_ID_MAIN is entered.
     */
    private Image resultImage; // win/loss image for last player played


    private GameTickTask tickTask;

    /** Number of ticks since last state changed (for switching screens). */
    private int frameCount;
    /** Whether the game is over and its end is being shown. */
    private boolean gameOver;

    /** Player that made the winning move, else null. */
    private ComputerPlayer lastPlayer;

    /** Music that was playing and resumed when unpause. */
    private String pausedSound;

    /** Music currently playing or null for none. */
    private String currentSound;

    // vars for music midi
    private Player player;

    /** Set when the user chose to buy the full version. */
    boolean purchaseRequested = false;


    //// Methods

    Connect4Canvas(Connect4MIDlet aMIDlet) {
        // screenId starts at SCR_ID_SPLASH, so the first initScreen run by loadResources shows the
        // trial form rather than the canvas.
        midlet = aMIDlet;
        screenId = SCR_ID_SPLASH;
        illegalMove = false;
        message = null;
        paused = false;
    }

    /**
     * It reads the screen size, opens the settings store, builds the images and fonts, and then
     * runs initScreen for the current screenId. An exception at any step ends the method silently,
     * so the later fields stay unset and initScreen is not run.
     */
    void loadResources() {
        try {
            System.out.println("In doLoading");
            screenWidth = getWidth();
            screenHeight = getHeight();

            //Load settings
            settings = new SettingsStore("Connect4");

            // Load all the static images
            titleImage = Image.createImage("/scr_title.png");

            font = new BitmapFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_SMALL));
            // Each bitmap font is cut from a strip image covering the characters ' ' to 'z', with
            // per-character widths from GameData and a fixed height (11 for the main font, 18 for
            // both menu fonts).
            mainFont = new BitmapFont(Image.createImage("/font_main.png"),' ','z',GameData.charWidths,11);
            menuOffFont = new BitmapFont(Image.createImage("/font_menuoff.png"),' ','z',GameData.menuCharWidths,18);
            menuOnFont = new BitmapFont(Image.createImage("/font_menuon.png"),' ','z',GameData.menuCharWidths,18);

            System.out.println("Setting command listener and cmdLeft");
            System.out.println("Done");

            // It runs for whichever screenId is already set: the splash form on the first call, or
            // the company logo when TrialForm starts the game.
            initScreen();
        }
        catch (Exception ex) {
        }
    }


    /**
     * It sends backCommand on this canvas down the same path as key code -6.
     */
    public void commandAction(Command c, Displayable s) {
        //We handle the second softkey within keyPressed so we just handle here
        //is the open button on the nokias are pressed
        if (c == backCommand && s==this)
            keyPressed(-6); //Pass in the "Nokia" left/open button
    }

    /** Handle user pressing a key (behaviour varies). */
    public void keyPressed(int aKeyCode) {

        System.out.println("keyPressed()...");
        System.out.println("aKeyCode=" + aKeyCode);

        int gameAction = 0; //default

        // Key -6 is handled by its code alone, so its game action stays 0.
        if (aKeyCode != -6) {
            gameAction = getGameAction ( aKeyCode ) ;
        }

        System.out.println("gameAction=" + gameAction);

        try {

            // While paused, a key only ends the pause. On the final game-over screen it goes to
            // the main menu; elsewhere it restarts the music saved in pausedSound. If that is
            // null, playSound only stops the sound.
            if ( paused ) {
                paused = false;
                if ( screenId == SCR_ID_GAME_OVER ) {
                    screenId = SCR_ID_MAIN;
                    initScreen();
                }
                else {
                    playSound(pausedSound,-1);
                    pausedSound = null;
                }
                repaint();
                return;
            }

            // Each key press that is not an unpause first clears the illegal-move notice and any
            // message.
            illegalMove = false;
            message = null;

            // Key -6 works as back/options. Inside a game, help goes to options and options goes
            // back to the game. Outside a game, options, help, play mode or a finished game drop
            // the board and go to the main menu. On the board it opens options with inGame set.
            if ( aKeyCode == -6 ) {
                if ( screenId == SCR_ID_OPTIONS_MAIN || screenId == SCR_ID_HELP || screenId == SCR_ID_PLAY_MODE || gameOver ) {
                    if ( inGame ) {
                        if ( screenId == SCR_ID_HELP ) {
                            screenId = SCR_ID_OPTIONS_MAIN;
                        }
                        else if ( screenId == SCR_ID_OPTIONS_MAIN ) {
                            screenId = SCR_ID_GAME;
                        }
                    }
                    else {
                        board = null;
                        screenId = SCR_ID_MAIN;
                    }
                    initScreen(); // change screen to caluclated value
                }
                else if ( screenId == SCR_ID_GAME ) {
                    inGame = true;
                    screenId = SCR_ID_OPTIONS_MAIN;
                    initScreen();
                }
            }
            else if ( screenId == SCR_ID_HELP ) {
                // Scrolling moves one line at a time and is clamped, so DOWN on the last index and
                // UP on 0 change nothing.
                if ( gameAction == DOWN ) {
                    helpIndex++;
                    if ( helpIndex >= GameData.helpLines.length ) {
                        helpIndex--;
                    }
                }
                else if ( gameAction == UP ) {
                    helpIndex--;
                    if ( helpIndex < 0 ) {
                        helpIndex = 0;
                    }
                }
            }
            else {
                if ( menu != null ) {
                    // While a menu is shown, key -7 acts as RIGHT on it.
                    if ( aKeyCode == -7 ) {
                        gameAction = RIGHT;
                    }
                    menu.handleKey(gameAction);
                }
                else {
                    // While the current player's state is STATE_THINKING or STATE_DONE, board keys
                    // only show the wait message.
                    if ( screenId == SCR_ID_GAME ) {
                        // in game
                        if ( board.currentPlayer().state == ComputerPlayer.STATE_DONE || board.currentPlayer().state == ComputerPlayer.STATE_THINKING ) {
                            message = "Please Wait!";
                            repaint();
                            return;
                        }

                        if ( gameAction == FIRE ) {
                            // drop current piece in selected column
                            int y = board.drop(cursorColumn);
                            // A negative row from drop means the move is refused. Nothing is
                            // placed, and the turn does not pass.
                            if ( y < 0 ) {
                                illegalMove = true;
                            }
                            else if ( !gameOver ){
                                placePiece(cursorColumn,y);
                                // prepare for AI
                               ComputerPlayer next = board.nextPlayer();
                               if ( !gameOver ) {
                                if ( next.state == ComputerPlayer.STATE_THINKING ) {
                                   message = "Please Wait!";
                                   next.start();
                                }
                               }
                             }
                        }
                        else if ( gameAction == RIGHT || gameAction == LEFT ) {
                            // The cursor wraps: RIGHT from column 6 goes to 0, and LEFT from 0
                            // goes to 6.
                            int increase = (gameAction == RIGHT) ? 1 : -1;
                            cursorColumn += increase;
                            // adjust
                            if ( cursorColumn >= WIDTH ) {
                                cursorColumn = 0;
                            }
                            if ( cursorColumn < 0 ) {
                                cursorColumn = WIDTH - 1;
                            }
                        }

                    }
                }
            }
        }
        catch (Exception ex) {
        }
        // Reached after every key that is not returned early, including after a swallowed
        // exception.
        repaint();
    }

    // Called by menu when buttons pressed.
    public void onMenuAction(Menu aSource, int aEvent) {
        try {
            // The action is chosen by the exact text of the selected item's current option. These
            // strings must match the GameData menu labels exactly.
            MenuItem menuItem = aSource.getItem(aSource.getSelected());
            String selectedText = menuItem.getOption(menuItem.getCurrentIndex());
            switch ( aEvent ) {

            // FIRE is the one event handled here as an item selection; other events are ignored.
            case FIRE: // item selected
                {
                    switch ( screenId ) {
                    case SCR_ID_MAIN:
                        {
                            if ( selectedText.equals("Solo Play") ) {
                                screenId = SCR_ID_PLAY_MODE;
                            }
                            else if ( selectedText.equals("Pass Play") ) {
                                // black starts
                                board = Board.newGame(this,
                                  "BLACK", ComputerPlayer.STATE_IDLE, -1,
                                  "RED", ComputerPlayer.STATE_IDLE, -1);
                                // Both sides are created idle with level -1, so no search is ever
                                // started and each FIRE plays for whoever is to move.
                                screenId = SCR_ID_GAME; // switch to game
                            }
                            else if ( selectedText.equals("Options") ) {
                                screenId = SCR_ID_OPTIONS_MAIN;
                            }
                            else if ( selectedText.equals("Help") ) {
                                screenId = SCR_ID_HELP;
                            }
                            else if ( selectedText.equals("Exit") ) {
                                // exiting blocks any further music and makes the next tick destroy
                                // the MIDlet. The board's references are dropped before the outro
                                // screen is shown.
                                exiting = true;
                                backgroundImage = null;
                                if ( board != null ) {
                                    if ( board.players != null ) {
                                        board.players.removeAllElements();
                                        board.players = null;
                                    }
                                    board.cells = null;
                                    board = null;
                                    System.gc();
                                }

                                //Show outro screen
                                midlet.canvas = com.dranevel.SplashCanvas.createMessageScreen(midlet.getAppProperty("Dranevel-Outro-URL"));
                                // After 2000 ms this one-shot task calls tick, which sees exiting
                                // and ends the MIDlet. Until then the outro screen stays up, and
                                // the early return skips initScreen.
                                new Timer().schedule(new GameTickTask(this), 2000);
                                midlet.display.setCurrent(midlet.canvas);
                                return;
                            }
                            // It sets up the newly chosen screen. If no label matched, it rebuilds
                            // the main menu.
                            initScreen();
                            break;
                        }

                    case SCR_ID_PLAY_MODE :
                        {
                            // The human plays black and moves first. Red is the computer in
                            // STATE_THINKING at the stored level, and keyPressed starts its search
                            // after the human's first drop.
                            if ( selectedText.equals("Play Black") ) {
                                // human starts
                                board = Board.newGame(this,
                                  "BLACK", ComputerPlayer.STATE_IDLE, -1,
                                  "RED", ComputerPlayer.STATE_THINKING, settings.getLevel());
                                screenId = SCR_ID_GAME; // switch to game
                                initScreen();
                            }
                            else if ( selectedText.equals("Play Red") ) {
                                // Here the computer plays black and moves first. Its search is
                                // started as soon as the board is built, and the wait message
                                // shows over the board.
                                screenId = SCR_ID_GAME; // switch to game
                                initScreen();
                                // computer starts
                                board = Board.newGame(this,
                                  "BLACK", ComputerPlayer.STATE_THINKING, settings.getLevel(),
                                  "RED", ComputerPlayer.STATE_IDLE, -1);
                                board.currentPlayer().start();
                                message = "Please Wait!";
                            }
                            else if ( selectedText.equals("Level: Casual") ) {
                                // The level options only store the level; the menu stays up, and
                                // the next Solo Play game reads it through settings.getLevel().
                                settings.setLevel(Connect4Canvas.LEVEL_CASUAL);
                            }
                            else if ( selectedText.equals("Level: Good") ) {
                                settings.setLevel(Connect4Canvas.LEVEL_GOOD);
                            }
                            else if ( selectedText.equals("Level: Expert") ) {
                                settings.setLevel(Connect4Canvas.LEVEL_EXPERT);
                            }
                            break;
                        }

                    case SCR_ID_OPTIONS_MAIN :
                        {
                            // Resume runs with skipCharge still set from opening this menu, so
                            // SCR_ID_GAME does not consume a play.
                            if ( selectedText.equals("Resume Game") ) {
                                screenId = SCR_ID_GAME; // switch to game
                                initScreen();
                            }
                            else if ( selectedText.equals("Help") ) {
                                screenId = SCR_ID_HELP;
                                initScreen();
                            }
                            else if ( selectedText.equals("Quit Game") ) {
                                // Dropping the board here, and entering SCR_ID_MAIN clearing
                                // skipCharge, make the next game a fresh charged one.
                                board = null;
                                screenId = SCR_ID_MAIN;
                                initScreen();
                            }
                            else if ( selectedText.equals("Sound: Off") ) {
                                // The setting is stored first, so playSound, which checks
                                // isEnabled, keeps the music off until it is turned on again.
                                settings.setEnabled(false);
                                stopSound();
                            }
                            else if ( selectedText.equals("Sound: On") ) {
                                settings.setEnabled(true);
                                playSound(SOUND_MUSIC_GAME,-1);
                            }
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
        }
    }

    // Drop a piece in the given column as if the player had chosen it.
    public void playColumn(int column) {
        // It points cursorColumn at the played column so the pointer is drawn there. As with FIRE,
        // the turn passes only if placePiece did not end the game. Any exception ends the call
        // without a repaint.
        try {
            message = null;
            cursorColumn = column;
            int y = board.drop(cursorColumn);
            placePiece(cursorColumn,y);
            if ( !gameOver ) {
                board.nextPlayer();
            }
            repaint();
        }
        catch (Exception ex) {
        }
    }

    /** Called by timer on each tick. */
    public void tick() {
        // The exit check comes first, so once Exit is chosen, no further frame is drawn.
        if ( exiting ) {
            midlet.destroyApp(exiting);
            midlet.notifyDestroyed();
            return;
        }
        // Counts 0, 1, 2, 3, 0 and so on. paint's frameCount also advances once per painted frame,
        // so screen timing mostly follows the tick period: 400 ms on the intro, 500 ms in a game.
        animPhase++;
        if ( animPhase >= 4 ) {
            animPhase = 0;
        }
        repaint();
    }

    /**
     * Only a true value acts here; the pause is ended in keyPressed. The current music name is
     * saved before stopSound clears currentSound.
     */
    public void setPaused(boolean aPaused) {
        if ( aPaused ) {
            paused = aPaused;
            pausedSound = currentSound;
            stopSound();
        }
    }

    // display subsystem
    public void paint(Graphics aGraphics) {
        try {
            // The pause box replaces the whole screen, so neither frameCount nor any screen switch
            // advances while paused.
            if ( paused ) {
                // fill the background
                aGraphics.setColor(0, 0, 0);
                aGraphics.fillRect(0, 0, screenWidth, screenHeight);

                // Buttons are 115 pixels wide and centred: on a screen 128 pixels wide, x = (128 -
                // 115) / 2 = 6.
                ButtonPainter.drawButton("Game Paused", UNSELECTED_COLOR, font, null, DARK_BLUE,
                  (screenWidth - 115) / 2, screenHeight / 2 - 10,
                  115, 20, aGraphics, -1);
                ButtonPainter.drawButton("Hit Any Key!",  UNSELECTED_COLOR, font, null, DARK_BLUE,
                  (screenWidth - 115) / 2, screenHeight / 2 + 10,
                  115, 20, aGraphics, -1);
                return;
            }
            // Ids above SCR_ID_TITLE that are neither the board nor the result screens fall to
            // paintMenu.
            if ( screenId == SCR_ID_GAME ) {
                paintBoard(aGraphics);
            }
            else if ( screenId >= SCR_ID_GAME_OVER_LINE && screenId <= SCR_ID_GAME_OVER ) {
                paintResult(aGraphics);
            }
            else if ( screenId > SCR_ID_TITLE ) {
                paintMenu(aGraphics);
            }
            else if ( screenId == SCR_ID_COMPANY_LOGO ) {
                /**
                 * Render the company logo.
                 */
                aGraphics.setColor(0,0,0);
                aGraphics.fillRect(0,0,screenWidth,screenHeight);
                // The image is centred vertically: a 60-pixel image on a 128-pixel screen gets top
                // = (128 - 60) / 2 = 34.
                aGraphics.drawImage(backgroundImage, screenWidth / 2, (screenHeight-backgroundImage.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);

                // The post-increment passes 5 only on the seventh paint (frameCount 6), so at 400
                // ms per tick each intro screen lasts about 2.8 seconds.
                if ( frameCount++ > 5 ) {
                    screenId = SCR_ID_LICENSOR;
                    initScreen();
                }
            }
            else if ( screenId == SCR_ID_LICENSOR ) {
                aGraphics.setColor(0,0,0);
                aGraphics.fillRect(0,0,screenWidth,screenHeight);
                aGraphics.setColor(255,255,255);

                // This system font only sets the line spacing. The text itself is drawn with
                // mainFont, which ignores the Graphics font.
                Font localFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);

                aGraphics.setFont(localFont);

                for ( int i = 0; i < GameData.creditLines.length; i++ ) {
                    // Lines are spaced font height + 2 apart from y = 7: with a 12-pixel font,
                    // lines start at 7, 21 and 35.
                    mainFont.drawString(GameData.creditLines[i], 1, 7 + i * (localFont.getHeight() + 2), aGraphics);
                }

                if ( frameCount++ > 5 ) {
                    screenId = SCR_ID_LICENSOR2;
                    initScreen();
                }
            }
            else if ( screenId == SCR_ID_LICENSOR2 ) {
                aGraphics.setColor(0,0,0);
                aGraphics.fillRect(0,0,screenWidth,screenHeight);
                aGraphics.drawImage(backgroundImage, screenWidth / 2, (screenHeight-backgroundImage.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);

                if ( frameCount++ > 5 ) {
                    screenId = SCR_ID_TITLE;
                    initScreen();
                }

            }
            else if ( screenId == SCR_ID_TITLE ) {
                aGraphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                if ( titleImage != null ) {
                    // Centred across the screen, with its vertical middle at half the screen
                    // height.
                    aGraphics.drawImage(titleImage, (screenWidth - titleImage.getWidth()) / 2, screenHeight >> 1, Graphics.LEFT | Graphics.VCENTER);
                }
                if (frameCount++ > 5) {
                    screenId = SCR_ID_MAIN;
                    initScreen();

                    // A one-shot tick 10 ms later redraws the main menu, since the title repaint
                    // ends here; initScreen for SCR_ID_MAIN cancels the repeating timer. The
                    // one-shot is kept in timer, so the next screen's cancel ends its thread.
                    timer = new Timer();
                    timer.schedule(new GameTickTask(this), 10);
                }

            }
            // Drawn last, so the message covers whatever the screen drew beneath it.
            if ( message != null ) {
                ButtonPainter.drawButton(message,UNSELECTED_COLOR,font, null, DARK_BLUE,(screenWidth - 115) / 2,screenHeight / 2,115,20,aGraphics,-1);
            }
        }
        catch (Exception ex) {
        }
    }


    // Draw menus and help and background.
    private void paintMenu(Graphics aGraphics) {
        // Called on every repaint; playSound returns at once when this music is already playing,
        // so it does not restart.
        playSound(SOUND_MUSIC_GAME,-1);
        aGraphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        if ( titleImage != null ) {
            // The title text sits 3 pixels below the bottom of this image.
            aGraphics.drawImage(titleImage, (screenWidth - titleImage.getWidth()) / 2, 0, Graphics.TOP | Graphics.LEFT);
            if ( title != null ) {
                mainFont.drawString(title, menuX, titleImage.getHeight() + 3, aGraphics);
            }
        }

        if ( screenId == SCR_ID_HELP ) {
            for ( int i = 0; i < GameData.helpLines.length; i++ ) {
                // Help lines start at y = 50, one font height + 1 apart, and stop before running
                // off the bottom. With the 11-pixel font on a 128-pixel screen they go 50, 62 …
                // 110 (six lines), because 122 > 117.
                int y = 50 + i * (mainFont.getHeight() + 1);
                if ( y > screenHeight - mainFont.getHeight() ) {
                    break;
                }
                mainFont.drawString(GameData.helpLines[i + helpIndex], 1, y, aGraphics);
            }
        }
        else if ( menu != null ) {
            menu.paint(menuX, menuY, aGraphics,1);
        }
    }

    /**
     * Renders the game board and the current game state (including any animations).
     *
     * @param aGraphics
     */
    private void paintBoard(Graphics aGraphics) {
        // redraw everything
        if (screenId<SCR_ID_GAME_OVER_LINE) {
          // The game music plays only while the id is below SCR_ID_GAME_OVER_LINE, so the win or
          // loss sound is not replaced during the line and explosion screens that reuse this
          // method.
          playSound(SOUND_MUSIC_GAME,-1);
          }
        int left = 0;
        int top=screenHeight;
        // The board is anchored at its bottom-left corner to the bottom of the screen.
        aGraphics.drawImage(boardImage,left,top,Graphics.BOTTOM | Graphics.LEFT);
        if ( board == null ) {
            return;
        }
        // Disks are matched against the player to move and the player after it, so each cell gets
        // the pieceImage of the side that owns it. Empty cells match neither and draw nothing.
        ComputerPlayer first = board.currentPlayer();
        ComputerPlayer second = board.playerAfter(first.player);

        // draw disks for both players
        for ( int x = 0; x < WIDTH; x++ ) {
            for ( int y = 0; y < HEIGHT; y++ ) {
                Image image = null;
                if ( board.cells[x][y] == first.player ) {
                    image = first.pieceImage;
                }
                else if ( board.cells[x][y] == second.player ) {
                    image = second.pieceImage;
                }
                if ( image != null ) {
                    // Row 0 is the bottom row: on a 128-pixel screen it is drawn at y = 109 and
                    // row 5 at y = 29, while column x sits at 8 + 16x.
                    aGraphics.drawImage(image,left + 8 + x * 16,top - 19 - y * 16,Graphics.TOP|Graphics.LEFT);
                }
            }
        }

        // From here top is 128 pixels above the screen bottom, and the pointer row is drawn at top
        // + 9. On a 128-pixel screen that is y = 9.
        top=top-128;
        // draw notice if move is not allowed
        if ( illegalMove ) {
            aGraphics.drawImage(illegalMoveImage,screenWidth / 2,
              screenHeight / 2,Graphics.VCENTER|Graphics.HCENTER);
        }

        // draw player pointer and turn
        Image turnImage = first.turnImage;

        if ( null != turnImage ) {
            aGraphics.drawImage(turnImage,screenWidth / 2,1,Graphics.HCENTER|Graphics.TOP);
        }

        Image pointerImage = first.pointerImage;
        // draw pointer for current player in animation
        int clipX = aGraphics.getClipX();
        int clipY = aGraphics.getClipY();
        int clipWidth = aGraphics.getClipWidth();
        int clipHeight = aGraphics.getClipHeight();

        int x = left + 8 + cursorColumn * 16;
        int y = top + 1 + 8;
        aGraphics.setClip(x,y,16,14);
        // A 16 by 14 clip window over the cursor column shows one slice of pointerImage: with
        // animPhase 2 the image is drawn at x - 32, so its third 16-pixel frame shows.
        aGraphics.drawImage(pointerImage,x - animPhase * 16,y,Graphics.TOP|Graphics.LEFT);

        // draw explosions during flash animation
        if ( gameOver && screenId == SCR_ID_GAME_OVER_EXPLODE ) {
            for ( int i = 0; i < 4; i++ ) {
                // lineX and lineY hold the four cells recorded by markWinLine. Each gets a 16 by
                // 16 window showing one explosion frame.
                x = left + 8 + board.lineX[i] * 16;
                // The rows of the winning line are turned upside down with HEIGHT - y so they line
                // up with where the disks are drawn.
                y = top + 12 + (HEIGHT - board.lineY[i]) * 16;
                aGraphics.setClip(x,y,16,16);
                aGraphics.drawImage(explosionImage,x - explosionFrame * 16,y,Graphics.TOP|Graphics.LEFT);
            }

            // The post-increment shows frames 0 through 5; after frame 5 is drawn the test 5 >= 5
            // resets it to 0.
            if ( explosionFrame++ >= 5 ) {
                explosionFrame = 0;
            }
        }
        // Restores the clip saved before the pointer was drawn.
        aGraphics.setClip(clipX,clipY,clipWidth,clipHeight);
    }


    /**
     * It steps the end of a game through three screens by frame count: the four-in-a-row notice
     * over the board, the explosions over the board, then the result screen.
     */
    private void paintResult(Graphics aGraphics) {

        try {
            switch ( screenId ) {
            case SCR_ID_GAME_OVER_LINE:
                {
                    // highlight four button
                    paintBoard(aGraphics);
                    aGraphics.drawImage(fourImage,screenWidth / 2,screenHeight / 2,Graphics.VCENTER|Graphics.HCENTER);
                    // This passes on the sixth paint (frameCount 5), about 3 seconds at the 500 ms
                    // game tick.
                    if ( frameCount++ > 4 ) {
                        screenId = SCR_ID_GAME_OVER_EXPLODE;
                        initScreen(); // switch to explode as soon as anim is over
                    }
                    break;
                }

            case SCR_ID_GAME_OVER_EXPLODE: // show explosion screen
                {
                    paintBoard(aGraphics);
                    // This passes on the eleventh paint, about 5.5 seconds of explosions.
                    if ( frameCount++ > 9 ) {
                        screenId = SCR_ID_GAME_OVER;
                        initScreen(); // switch to game over as soon as explosion is over
                    }
                    break;
                }

            case SCR_ID_GAME_OVER :
                {
                    // Final screen after game is over
                    if (backgroundImage!=null) {
                        aGraphics.drawImage(backgroundImage,0,0,Graphics.TOP|Graphics.LEFT);
                      }
                    if (resultImage!=null) {
                        aGraphics.drawImage(resultImage,screenWidth / 2,screenHeight / 2, Graphics.VCENTER|Graphics.HCENTER);
                    }
                    int iCredits=midlet.getPlaysLeft();
                    String sz=" credits left";
                    // Counts of 1 or less take the singular: 3 gives "3 credits left", while 1 and
                    // 0 give "1 credit left" and "0 credit left".
                    if (iCredits<=1) {
                        sz=" credit left";
                    }
                    String sMessage = iCredits + sz;

                aGraphics.setColor(255,255,255);
                Font localFont2 = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
                    aGraphics.setFont(localFont2);
                    // The text is centred by subtracting half its width from the screen centre,
                    // and placed one font height + 10 pixels below the middle.
                    aGraphics.drawString(sMessage,screenWidth/2-localFont2.stringWidth(sMessage)/2 ,screenHeight / 2 + localFont2.getHeight()+10, Graphics.LEFT|Graphics.TOP);

                    // After eight painted frames the main menu is set up. Its initScreen cancels
                    // the game timer, and a new one-shot timer redraws the menu as on the title
                    // screen.
                    if (frameCount++>6) {
                   // go back to main menu automatically
                    screenId = SCR_ID_MAIN;
                    initScreen();

                    timer = new Timer();
                    timer.schedule(new GameTickTask(this), 10);
                    }

                    break;
                }
            }
        }
        catch (Exception e) {
        }
    }


    /** Check the piece just dropped for a win or a full board and start the game over screens.
    @param aX column (0-6)
    @param aY row (0-5)
    */
    public void placePiece(int aX, int aY) throws Exception {
        // check if that won the game
        int direction = board.findWinDirection(aX, aY);
        // A negative direction means no four in a row passes through (aX, aY). Otherwise
        // markWinLine records the four cells for the explosion drawing.
        if ( direction >= 0 ) {
            board.markWinLine(aX, aY, direction);
            gameOver = true;
            // placePiece runs before nextPlayer, so currentPlayer is still the side that just
            // dropped, and it is recorded as the winner.
            lastPlayer = board.currentPlayer();
            screenId = SCR_ID_GAME_OVER_LINE; //switch to animation
       }
        else {
            // A full board with no win is a draw. lastPlayer stays null from the start of the
            // game, and the line and explosion screens are skipped.
            gameOver = board.isFull();
            if ( gameOver ) {
                screenId = SCR_ID_GAME_OVER; // immediate readback
            }
        }
        if ( gameOver ) {
            initScreen();
        }
    }
    /**
     * Asking for the music that is already playing returns at once, so per-frame calls do not
     * restart it. A null name, or sound being disabled, leaves everything stopped.
     */
    public void playSound(String aName, int aLoopCount) {
        try {
          System.out.println("playSound(aName,aLoopCount)...aName="+aName+", aLoopCount="+aLoopCount);
          System.out.println("currentSound="+currentSound);
        if ( exiting ) {
            return; // no more updates
        }
        // The null check keeps a null name from matching and also stops any current sound.
        if ( aName != null && currentSound != null && aName.equals(currentSound) ) {
            return;
        }
        stopSound();
        // stopSound has already run, so a disabled setting or a null name ends with silence.
        if ( aName == null || !settings.isEnabled() ) {
            return;
        }
        startSound(aName,aLoopCount);
      }
    catch (Exception e) {
      e.printStackTrace();
      }
    }

    public void startSound(String aName, int aLoopCount) {
        InputStream is = null;
        try {
            // The name is recorded before loading, so playSound's repeat check treats it as
            // playing from this point on.
            currentSound = aName;

            is = this.getClass().getResourceAsStream("/" + currentSound +".midi");

            // The MIDI stream is prefetched before start. A loop count of -1 repeats it without
            // end and 1 plays it once. The input stream is closed only after the player has
            // started.
            player = Manager.createPlayer( is, "audio/midi" );
            player.prefetch(); // prepare player
            player.setLoopCount(aLoopCount);
            player.start();
            is.close();
        }
        catch ( Exception ex ) {
            // What was built is released; currentSound stays set, as above.
            try {
                is.close();
                player.close();
                player = null;
            }
            catch ( Exception ex2 ) {
            }
        }
    }
  
    public void stopSound() {
        try {
            // Cleared first so the next playSound for any name, even the same one, starts it
            // again.
            currentSound = null;
            if ( player != null ) {
                player.stop();
                player.close();
            }
            player = null;
        }
        catch ( Exception ex ) {
        }

    }

    /** Called when some other activity temporarily disrupts the app.
        Stops sound.
     */
    protected void hideNotify() {
        // On the company-logo screen an interruption neither pauses the game nor stops the sound.
        if (screenId==SCR_ID_COMPANY_LOGO) { return; }
        paused = true;
        // kill sound
        pausedSound = currentSound;
        // The name was saved first because stopSound clears currentSound; keyPressed replays it
        // when the pause ends.
        stopSound();
    }

    /** Called when this is reactivated.
        Does nothing. */
    protected void showNotify() {
    }

    /**
     * It must run after screenId is set. It resets frameCount, the title and the message, drops
     * the per-screen images and runs gc, then loads what the new screen needs. Only the logo and
     * game screens start a repeating tick timer; the main and options screens cancel the current
     * one.
     */
    private void initScreen() throws Exception {
         System.out.println("initScreen()...");
         System.out.println("screenId="+screenId);
        frameCount = 0;
        title = null;
        message = null;
        backgroundImage = null;
        fourImage = null;
        explosionImage = null;
        // The board images are kept on the game screen and the two game-over animations, because
        // paintResult draws the board again on those screens.
        if ( screenId != SCR_ID_GAME && screenId != SCR_ID_GAME_OVER_LINE && screenId != SCR_ID_GAME_OVER_EXPLODE ) {
            boardImage = null;
            illegalMoveImage = null;
        }
        System.gc();
        switch ( screenId ) {

        case SCR_ID_SPLASH:
            {
              Display d = Display.getDisplay(midlet);
              // The trial form replaces the canvas on the display, and the number of plays left is
              // built into its text.
              d.setCurrent( new TrialForm(midlet,"Welcome to Connect 4.  Continue your trial with " + midlet.getPlaysLeft() + " "+
                          " more free games, or purchase the unlimited version for $4.99"));
              break;
        }
        case SCR_ID_COMPANY_LOGO : {
            // Show company logo.
            backgroundImage = Image.createImage("/licensor1.png");
                tickTask = new GameTickTask(this);
                timer = new Timer();
                // This repeating tick drives the logo, credits, second licensor and title screens
                // through paint's frame counts until the main menu cancels it.
                timer.schedule(tickTask, 500, 400); //start after 500 milliseconds, repeat at set intervals
            break;
        }
        case SCR_ID_LICENSOR2 : {
            backgroundImage = Image.createImage("/licensor2.png");
            break;
        }
        case SCR_ID_TITLE : {
            backgroundImage = Image.createImage("/background1.png");
            playSound(SOUND_MUSIC_GAME,-1);
            break;
        }
        case SCR_ID_MAIN : {

            // With no plays left the display switches to the expired form, but the main-menu setup
            // below still runs.
            if (midlet.getPlaysLeft()<=0) {
                Display d = Display.getDisplay(midlet);
                d.setCurrent( new TrialExpiredForm(midlet,"Thank you for playing the free trial of Connect 4! Now you can purchase the full version by clicking BUY below."));
            }
            
            // Leaving the game state here is what makes key -6 and the options menu treat later
            // screens as outside a game.
            inGame = false;
            skipCharge = false;
            resultImage = null;
            playSound(SOUND_MUSIC_GAME,-1);
         System.out.println("SCR_ID_MAIN");
            // Cancels whichever tick timer was last started.
            if ( timer != null ) {
                    timer.cancel();
            }
            backgroundImage = Image.createImage("/background1.png");
            menu = new Menu(GameData.mainMenu,null,null,menuOffFont,menuOnFont,3);
            menuX = 8;
            menuY = 40;
            break;
        }
        case SCR_ID_PLAY_MODE : {
         System.out.println("SCR_ID_SOLO_PLAY");
            title = "Solo Play";
            backgroundImage = Image.createImage("/background2.png");
            // The index array preselects each item's option; the third item shows the stored
            // level.
            int[] indexes = new int[]{ 0,0,settings.getLevel() }; // level
            menu = new Menu(GameData.playMenu,indexes,null,menuOffFont,menuOnFont,0);
            menuX = 15;
            menuY = 60;
            break;
        }
        case SCR_ID_HELP :
            {
                helpIndex = 0;
                title = "Help";
                backgroundImage = Image.createImage("/background2.png");
                break;
            }

        case SCR_ID_OPTIONS_MAIN : {
            title = "Options";
            backgroundImage = Image.createImage("/background2.png");
            // Cancelling the tick stops the pointer animation while the menu is shown, and
            // returning to SCR_ID_GAME starts a new timer.
            if ( timer != null ) {
                timer.cancel();
            }
                menuX = 5;
            // Inside a game the pause menu is used, with the sound option as its second item;
            // outside a game only the sound item is shown, and skipCharge stays false.
            if ( inGame ) {
                skipCharge = true;
            int[] indexes = new int[]{ 0,settings.isEnabled() ? 1 : 0, 0, 0 }; // music
            menu = new Menu(GameData.pauseMenu,indexes,null,menuOffFont,menuOnFont,0);
                menuY = 50;
            }
            else {
                int[] indexes = new int[]{ settings.isEnabled() ? 1 : 0 };
                menu = new Menu(GameData.soundMenu,indexes,null,menuOffFont,menuOnFont,0);
                menuY = 60;
            }
            break;
        }

        case SCR_ID_GAME : {
         System.out.println("SCR_ID_GAME");
            inGame = true;
            gameOver = false;
            lastPlayer = null;
            boardImage = Image.createImage("/board.png");
            illegalMoveImage = Image.createImage("/illegal_move.png");
            menu = null;
            // Each entry puts the pointer in column 3, the middle of 0 to 6.
            cursorColumn = 3;
            animPhase = 0;
            // a game resumed from the options menu is not charged again
            if (!skipCharge) {
                 midlet.consumePlay();

                System.out.println("We have that many credits left: "+midlet.getPlaysLeft());
            }

            skipCharge=false;

            // Any older timer is cancelled before the new one starts, so only one repeating tick
            // runs, every 500 ms after a 500 ms delay.
            tickTask = new GameTickTask(this);
            if ( timer != null ) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(tickTask, 500, 500); //start after 500 milliseconds, repeat at set intervals
            playSound(SOUND_MUSIC_GAME,-1);

            break;
        }
        case SCR_ID_GAME_OVER_LINE : {
            // Clearing inGame means key -6 on the following result screens goes back to the main
            // menu.
            inGame = false;
            fourImage = Image.createImage("/four.png");
            if ( lastPlayer == null ) {
                playSound(SOUND_WIN_TIE,1);
            }
            else {
                // A winner in STATE_IDLE is a side not run by the computer, so it gets the victory
                // sound; any other winner gets the loss sound. In Pass Play both sides are idle,
                // so a win always plays the victory sound.
                if ( lastPlayer.state == ComputerPlayer.STATE_IDLE ) {
                    playSound(SOUND_WIN_VICTORY,1); //hooray
                }
                else {
                    playSound(SOUND_WIN_LOST,1); //too bad
                }
            }
            break;
        }
        case SCR_ID_GAME_OVER_EXPLODE: {
            explosionImage = Image.createImage("/explosions.png");
            // Each explosion run starts from frame 0.
            explosionFrame = 0;
            break;
        }
        case SCR_ID_GAME_OVER :
            {
                playSound(SOUND_WIN_CHIPS,1);
                backgroundImage = Image.createImage("/background2.png");
                // A draw shows the draw text image; a win shows the winning player's own winImage.
                resultImage = lastPlayer == null ?
                  Image.createImage("/text_itsadraw.png") :  lastPlayer.winImage;
                break;
            }

        }
        // Whichever menu is current gets this canvas as listener and the space below menuY as its
        // size.
        if ( menu != null ) {
            menu.setListener(this);
            menu.setSize(screenWidth, screenHeight - menuY);
        }
        System.gc(); // clean up
    }

    /**
     * Holds the most recently started Timer. Each cancel ends only that one, which is why the
     * one-shot tasks are also stored here.
     */
    private Timer timer;

    /**
     * The trial form offers two choices: TRIAL starts the intro screens on the game canvas, and
     * BUY moves on to the purchase instructions.
     */
    private class TrialForm extends Form implements CommandListener
    {   // members
        public final Command trialCommand;
        public final Command buyCommand;
        private Connect4MIDlet midlet;
        // constructor
        TrialForm(Connect4MIDlet m, String s)
        {   super("Trial Version");
            trialCommand = new Command("TRIAL",Command.OK,1);
            buyCommand = new Command("BUY",Command.BACK,1);
            midlet = m;
            append(new StringItem("",s));
            this.addCommand(trialCommand);
            this.addCommand(buyCommand);
            this.setCommandListener(this);
        }

        // event processor
        public void commandAction(Command c,Displayable s)
        {
            if (c == buyCommand ) {
                System.out.println("Want to purchase");
                // The flag is set as soon as BUY is chosen, before the instructions form is shown.
                purchaseRequested = true;
                Display display = Display.getDisplay(midlet);
                display.setCurrent(new InstructionsForm(midlet,"To purchase the unlimited play version, please select GO below.  A web page will appear in your browser, and you will then need to click on 'BUY'.  Thank you."));
                repaint();
            } else {
                System.out.println("We start the game...");
                // The logo screen id is set before loadResources, whose initScreen call starts
                // the intro timer.
                screenId = SCR_ID_COMPANY_LOGO;
                // The game canvas is shown before loadResources, so the logo screen's initScreen
                // runs with the canvas already on the display.
                Display.getDisplay(midlet).setCurrent(midlet.game);
                midlet.game.loadResources();
            }
        }
    }

    /**
     * Both choices end the MIDlet through quit; they differ only in the purchaseRequested value
     * set beforehand.
     */
    private class InstructionsForm extends Form implements CommandListener
    {   // members
        public final Command exitCommand;
        public final Command goCommand;
        private Connect4MIDlet midlet;
        // constructor
        InstructionsForm(Connect4MIDlet m, String s)
        {  super("Instructions");
            exitCommand = new Command("EXIT",Command.OK,1);
            goCommand = new Command("GO",Command.BACK,1);
            midlet = m;
            append(new StringItem("",s));
            this.addCommand(exitCommand);
            this.addCommand(goCommand);
            this.setCommandListener(this);
        }

        // event processor
        public void commandAction(Command c,Displayable s)
        {    if (c == goCommand ) {
                // The flag is set before quit runs. Only this path catches exceptions thrown by
                // quit.
                purchaseRequested = true;
                try {
                  midlet.quit();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            } else { //Everything else causes us to quit
                // Any command other than GO clears an earlier purchase request before quitting.
                purchaseRequested = false;
                midlet.quit();
            }
        }
    }

    /**
     * Shown from the main menu once no plays are left. BUY leads to the same instructions form as
     * the trial form, and any other command quits without changing purchaseRequested.
     */
    private class TrialExpiredForm extends Form implements CommandListener
    {	// members
	    public final Command exitCommand;
	    public final Command buyCommand;
	    private Connect4MIDlet midlet;
	    // constructor
	    TrialExpiredForm(Connect4MIDlet m, String s)
	    {	super("Trial expired");
	       exitCommand = new Command("EXIT",Command.OK,1);
	       buyCommand = new Command("BUY",Command.BACK,1);
	       midlet = m;
	       append(new StringItem("",s));
	       this.addCommand(exitCommand);
	       this.addCommand(buyCommand);
	       this.setCommandListener(this);
	    }

	    // event processor
	    public void commandAction(Command c,Displayable s)
	    {		if ( c == buyCommand )
		    {
            // Same as the trial form's BUY: the flag is set, then the instructions form replaces
            // this one.
            purchaseRequested = true;
              Display display = Display.getDisplay( midlet );
            display.setCurrent(new InstructionsForm(midlet,"To purchase the unlimited play version, please select GO below.  A web page will appear in your browser, and you will then need to click on 'BUY'.  Thank you."));
              repaint();

		    }
		    else midlet.quit(); //Everything else causes us to quit
	    }
    }

 }
