package veldelio.connect4;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Board {

    /**
     * Direction steps for findWinDirection: horizontal, diagonal up-right, diagonal up-left and
     * vertical. Each line is also walked in the opposite direction.
     */
    public static final byte[] DX = { 1, 1, -1,  0 };
    public static final byte[] DY = { 0, 1,  1,  1 };

    /** Number of pieces stacked in each column. */
    int[] columnHeights;

    /** Player identifier in each cell, 0 when empty. */
    int[][] cells;

    /** Amount of moves made so far. */
    int moveCount;

    /** X positions of the winning line. */
    int[] lineX;

    /** Y positions of the winning line. */
    int[] lineY;

    /** Index to stored players in game. */
    private int currentIndex;

    /** Players taking part in the game. */
    public Vector players = new Vector();

   /**
    * Builds an empty board with no players. Players must be added before drop or currentPlayer is
    * called.
    */
   public Board() {
      reset();
   }

   /**
    * Prepares the set of structures that represents the board as an empty
    * <em>7 x 6</em> board.
    */
   public void reset() {
      lineX = new int[4];
      lineY = new int[4];
      columnHeights = new int[7];
      cells = new int[7][6];
      moveCount = 0;
      for (int xx = 0; xx < 7; xx++) {
         for (int yy = 0; yy < 6; yy++)
            cells[xx][yy] = 0;
         columnHeights[xx] = 0;
      }
   }

   /**
    * Copies the cells, heights, move count and turn index. The players list holds the same
    * ComputerPlayer objects, not copies. The winning line arrays start empty again.
    */
   public Object copy() {
      Board newBoard = new Board();
      /* Copying board state (pieces stacked on board positions) */
      for (int xx = 0; xx < 7; xx++) {
         for (int yy = 0; yy < 6; yy++)
            newBoard.cells[xx][yy] = cells[xx][yy];
         newBoard.columnHeights[xx] = columnHeights[xx];
      }

      /* Copying other needed state informations */
      newBoard.moveCount = moveCount;
      newBoard.currentIndex = currentIndex;

      /* Copying the players */
      for (int i = 0; i < players.size(); i++)
         newBoard.addPlayer((ComputerPlayer) players.elementAt(i));

      return newBoard;
   }

   /**
    * Returns if board is full.
    * 
    * @return <strong>true</strong> if no more moves could be made.
    */
   public boolean isFull() {
      // 7 columns by 6 rows gives 42 cells.
      return moveCount >= 42;
   }

   /**
    * Changes internal board state, trying to make the play.
    * 
    * @param column
    *           Column to drop a piece for currently active player.
    * @return -1 if invalid, the Y value when OK
    */
   public int drop(int column) {
      // The column's height is the row index of the next free cell. Row 0 is the bottom.
      int y = columnHeights[column];

      if (y >= 6)
         return -1;
      moveCount++;
      // Stores the current player's identifier. This does not advance the turn, so callers call
      // nextPlayer themselves.
      cells[column][y] = currentPlayer().player;
      columnHeights[column]++;
      return y;
   }

   /**
    * Rollback the last move inserted into a given column. Simplest code to help
    * calculations during computer moving.
    * 
    * @param column
    *           Column to have it's last piece removed.
    */
   public void undo(int column) {
      // Assumes the column's last piece came from drop. Calling it on an empty column gives a
      // negative height and an array index error.
      moveCount--;
      columnHeights[column]--;
      cells[column][columnHeights[column]] = 0;
   }

   /**
    * Checks whether the current player has four in a line through the given
    * cell. Possible lines go in 4 directions: horizontal, vertical or /, \.
    * 
    * @param x
    * @param y
    * @return -1 case did not find anyone in conditions, or the index into the
    *         directions DX, DY case found.
    */
   public int findWinDirection(int x, int y) {
      // Only the current player's pieces count, so call this before the turn is advanced.
      int player = currentPlayer().player;
      for (int d = 0; d < 4; d++) {
         int cx, cy, count;
         byte dx = DX[d];
         byte dy = DY[d];
         /* Search in positive direction */
         count = 1;
         cx = x + dx;
         cy = y + dy;
         while (cx >= 0 && cx < 7 && cy >= 0 && cy < 6) {
            if (cells[cx][cy] != player)
               break; /* a cell not owned by the player ends the line */
            count++;
            cx += dx;
            cy += dy;
         }
         /* Search in negative direction */
         cx = x - dx;
         cy = y - dy;
         while (cx >= 0 && cx < 7 && cy >= 0 && cy < 6) {
            if (cells[cx][cy] != player)
               break;
            count++;
            cx -= dx;
            cy -= dy;
         }
         if (count >= 4)
            return d;
      }
      return -1;
   }

   /**
    * Marks (registers) the specified line of four cells as the winning line.
    * 
    * @param x
    * @param y
    * @param d
    */
   public void markWinLine(int x, int y, int d) {
      int player = currentPlayer().player;
      int cx, cy, count;
      byte dx = DX[d];
      byte dy = DY[d];
      // Fills lineX/lineY with exactly four cells, starting from the played cell. The forward walk
      // goes first and the count stops at 4, so cells in a longer run can be left out.
      count = 1;
      lineX[0] = x;
      lineY[0] = y;
      cx = x + dx;
      cy = y + dy;
      while (count < 4 && cx >= 0 && cx < 7 && cy >= 0 && cy < 6) {
         if (cells[cx][cy] != player)
            break;
         lineX[count] = cx;
         lineY[count] = cy;
         count++;
         cx += dx;
         cy += dy;
      }
      cx = x - dx;
      cy = y - dy;
      while (count < 4 && cx >= 0 && cx < 7 && cy >= 0 && cy < 6) {
         if (cells[cx][cy] != player)
            break;
         lineX[count] = cx;
         lineY[count] = cy;
         count++;
         cx -= dx;
         cy -= dy;
      }
   }

   /**
    * Sets up a new game with two computer players.
    */
   public static Board newGame(Connect4Canvas listener,
         String p1Name, int p1State, int p1Depth,
         String p2Name, int p2State, int p2Depth) {
      Board board = new Board();
      // If any image fails to load, the exception is swallowed and a board with fewer than two
      // players is returned.
      try {
         ComputerPlayer p1 =    new ComputerPlayer(listener, board, 1, p1Name, p1State, p1Depth,
                     Image.createImage("/pointer_black.png"),
                     Image.createImage("/piece_black.png"),
                     Image.createImage("/turn_black.png"),
                     Image.createImage("/text_blackwins.png"));
         ComputerPlayer p2 =  new ComputerPlayer(listener, board, 2, p2Name, p2State, p2Depth,
                     Image.createImage("/pointer_red.png"),
                     Image.createImage("/piece_red.png"),
                     Image.createImage("/turn_red.png"),
                     Image.createImage("/text_redwins.png"));

         /* Adding players */
         board.addPlayer(p1);
         board.addPlayer(p2);
      } catch (Exception exception) {
      }
      return board;
   }

   public void addPlayer(ComputerPlayer player) {
      players.addElement(player);
   }

   /**
    * The current player is the one whose turn is now.
    */
   public ComputerPlayer currentPlayer() {
      return (ComputerPlayer) players.elementAt(currentIndex);
   }

   /**
    * Returns the player stored after the one with this id, wrapping to the first. Returns null if
    * the id is not found.
    */
   public ComputerPlayer playerAfter(int id) {
      int count = players.size();
      for (int i = 0; i < count; i++)
         if (((ComputerPlayer) players.elementAt(i)).player == id)
            return i + 1 < count ? (ComputerPlayer) players.elementAt(i + 1)
                  : (ComputerPlayer) players.elementAt(0);
      return null;
   }

   /**
    * Advances the turn to the next player and returns it.
    */
   public ComputerPlayer nextPlayer() {
      // Cycles through the players in the order they were added.
      currentIndex++;
      if (currentIndex >= players.size()) {
         currentIndex = 0;
      }
      return currentPlayer();
   }
}
