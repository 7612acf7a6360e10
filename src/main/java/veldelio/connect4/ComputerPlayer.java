package veldelio.connect4;

import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Runs its move search on its own thread and reports the chosen column back to the canvas. Extends
 * Random so that search can call next(bits) for its random values.
 */
public class ComputerPlayer extends Random implements Runnable {

   /** Game board the player plays on. */
   private Board board;

   private Connect4Canvas listener;

   /** Game board used inside computer's thinking process. */
   private Board localBoard;

   /** Extra search depth added to the base search depth. */
   private int depth;

   /** Identifier for current player instance. */
   int player;

   /** Name for this player. */
   String name;

   int state;

   /** Image representing the pointer above the column the player's piece is
         * going to fall. */
   Image pointerImage;

   /** Image that represents the player's piece on the board. */
   Image pieceImage;

   /** Image used to informing this is player's turn. */
   Image turnImage;

   /** Image shown when this player wins. */
   Image winImage;

   public static byte STATE_IDLE     = 0;
   public static byte STATE_THINKING = 1;
   public static byte STATE_DONE     = 2;

   /**
    * Creates a computer player.
    * 
    * @param listener
    *           Canvas to call playColumn after computer done thinking.
    * @param board
    * @param player
    * @param name
    * @param state
    * @param depth
    * @param pointerImage
    * @param pieceImage
    * @param turnImage
    * @param winImage
    */
   public ComputerPlayer(Connect4Canvas listener, Board board, int player, String name,
                         int state, int depth, Image pointerImage, Image pieceImage,
                         Image turnImage, Image winImage) {
      this.player = player;
      this.name = name;
      this.state = state;
      this.pointerImage = pointerImage;
      this.pieceImage = pieceImage;
      this.turnImage = turnImage;
      this.listener = listener;
      this.board = board;
      this.depth = depth;
      this.winImage = winImage;
   }

   public void start() {
      // Searches on a private copy, so trial drops and undos never touch the board being shown.
      localBoard = (Board) this.board.copy();
      new Thread(this).start();
   }

   public void run() {
      try {
         System.out.println("Connect4Player::run()...");
         int column;
         /* Priority 1: check for winning move */
         column = findWinningColumn();
         if (column < 0) {
            /* Priority 2: check for opponent winning moves */
            localBoard.nextPlayer();
            column = findWinningColumn();
            localBoard.nextPlayer();
            if (column < 0) {
               /* Else, search best move */
               column = search(true, 4 + depth, -1000000, 1000000);
            }
         }

         listener.playColumn(column);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Alpha-beta search. Returns the best column at the top level, otherwise
    * the score of the position.
    */
   private int search(boolean top, int ply, int alpha, int beta) {
      int bestColumn = -1;
      // At the depth limit the leaf score is next(4), a random value from 0 to 15, so equal
      // positions are broken by chance.
      if (--ply < 0)
         return next(4);

      for (int i = 0; i < 7; i++) {
         // drop returns -1 on a full column, which is then skipped. Every successful drop is
         // undone before the loop goes on or returns.
         int j = localBoard.drop(i);
         if (j >= 0) {
            if (localBoard.findWinDirection(i, j) >= 0) {
               localBoard.undo(i);
               return top ? i : 1000000;
            }
            localBoard.nextPlayer();
            // Negamax step: the opponent's score is negated, with the window swapped and negated.
            int s = -search(false, ply, -beta, -alpha);
            localBoard.nextPlayer();
            localBoard.undo(i);
            // Beta cutoff. At the top level the column that caused it is played at once.
            if (s >= beta)
               return top ? i : s;
            if (s > alpha) {
               alpha = s;
               bestColumn = i;
            }
         }
      }

      if (top) {
         if (bestColumn < 0) {
            // No column raised alpha, so pick a random start. next(3) gives 0 to 7, so 7 is
            // clamped to 6. The loop then wraps round to the first column whose top cell is empty.
            // It would not end on a full board.
            bestColumn = next(3);
            if (bestColumn >= 7)
               bestColumn = 6;
            while (localBoard.cells[bestColumn][5] != 0)
               if (++bestColumn >= 7)
                  bestColumn = 0;
         }
         return bestColumn;
      }

      return alpha;
   }

   /**
    * Finds the next winning column, if there is one.
    * 
    * @return The index of the winning column, or <strong>-1</strong> if no
    *         winning column was found.
    */
   private int findWinningColumn() {
      int r, c;
      /*
        * Check for a possible winning move - if found, play it immediately.
        */
      for (c = 0; c < 7; c++) {
         // A column holds six pieces, so a height under 6 means drop will succeed.
         if (localBoard.columnHeights[c] < 6) {
            r = localBoard.drop(c);
            if (localBoard.findWinDirection(c, r) >= 0) {
               localBoard.undo(c);
               return c;
            } else
               localBoard.undo(c);
         }
      }
      return -1;
   }
}
