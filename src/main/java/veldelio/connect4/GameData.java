package veldelio.connect4;

/**
 * Shared constant tables; any class implementing this interface can use the names without
 * qualifying them.
 */
public interface GameData
{
   /**
    * <h4>Class Overview</h4>
    *   GameData class contains the text and font data the game uses.
    *
    * <h4>Field Details</h4>
    *   mainMenu --      Options in the main menu (Home screen).
    *   playMenu --      Options in the play menu (Black, Red, Level).
    *   soundMenu --     Sound option
    *   pauseMenu --     Options in the pause menu
    *   creditLines --   Credits screen lines
    *   helpLines --     Help screen lines
    *
    */

    // Menu option lists.
    String[][] mainMenu = {
      {"Solo Play"},
      {"Pass Play"},
      {"Options"},
      {"Help"},
      {"Exit"}
    };
    /**
     * Each row is one menu entry; a row with several strings is an entry whose text cycles through
     * those values, such as the three levels.
     */
    String[][] playMenu = {
      {"Play Black"},
      {"Play Red"},
      {"Level: Casual","Level: Good","Level: Expert"}
    };
    /**
     * The order follows the setting value: index 0 is Off and index 1 is On.
     */
    String[][] soundMenu = {
      {"Sound: Off","Sound: On"}
    };
    /**
     * The sound row uses the same Off and On order as soundMenu.
     */
    String[][] pauseMenu = {
      {"Resume Game"},
      {"Sound: Off","Sound: On"},
      {"Help"},
      {"Quit Game"}
    };
    /**
     * Each string is one pre-wrapped screen line.
     */
    String creditLines[] = {
      "HASBRO and its logo",
      "and CONNECT FOUR",
      "are trademarks of",
      "Hasbro and are used",
      "with permission.",
      "(c) 2004 Hasbro."
    };
    /**
     * Lines are wrapped by hand to fit a narrow screen; empty strings are blank spacer lines and
     * the indented strings continue the line above.
     */
    String helpLines[] = {
       "",
       "Connect four of",
       "your chips in a",
       "horizontal, vertical,",
       "or diagonal line",
       "before the other",
       "player to win!",
       "",
       "General:",
       "L-Soft-prev screen",
       "",
       "Menu Control:",
       "Up/2   -move up",
       "Down/8 -move down",
       "5 - select/",
       "              change",
       "",
       "Game Play:",
       "Left/4  -move left",
       "Right/6 -move right",
       "5 - drop chip",
       "Fire/5 -drop chip",
       "L-Soft - In-game",
       "          menu",
       "",
       "Developed by",
       "Sample Studio (c) 2004",
       "Ver 1.3.1 Demo",
       "",
       "Contact us:",
       "help@sample-studio.example"
    };

    // Character widths (max 20) for easy font.
    int charWidths[] = {
                         4,  4,  7, 10,  8, 10,  9,  4,  6,  6,
                         8,  8,  5,  7,  4,  7,  8,  5,  8,  8,
                         8,  8,  8,  8,  8,  8,  4,  5,  8,  7,
                         8,  8, 10,  8,  8,  8,  8,  7,  7,  9,
                         8,  4,  7,  8,  7, 10,  8, 10,  8, 10,
                         8,  8,  8,  8,  8, 10,  8,  8,  7,  5,
                         7,  5,  8,  8,  5,  7,  7,  7,  7,  7,
                         7,  7,  7,  4,  5,  7,  4, 10,  7,  7,
                         7,  7,  7,  7,  6,  7,  8, 10,  8,  8,
                         7,  6,  4,  6,  9,  8,  7,  4,  8,  6
            };
     // Character widths for the menu fonts.
     int menuCharWidths[] = {
                          6,  0,  0,  0,  0,  0,  0,  0,  0,  0,
                          0,  0,  5,  0,  6,  0,  0, 10, 10, 10,
                          0,  0,  0,  0,  0,  0,  7,  8,  0,  0,
                          0,  0,  0, 11, 10, 11, 11, 11, 10, 11,
                         11,  6,  9, 11,  9, 14, 11, 12,  9, 13,
                         10, 10, 10, 10, 12, 16, 12, 12, 11,  0,
                          0,  0,  0,  0,  0,  9,  8,  8, 10, 10,
                          9,  8,  9,  6,  9,  9,  6, 11,  8,  8,
                         10,  9,  8,  9,  7,  8, 10, 11, 10,  9,
                          9,  0,  0,  0,  0, 10,  9,  6, 10, 11
              };
}
