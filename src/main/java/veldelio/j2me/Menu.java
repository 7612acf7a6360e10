package veldelio.j2me;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import veldelio.connect4.Connect4Canvas;

/**
 * Menu class definition.
 */
public final class Menu {

   /** List of menu items whose have names and states (?). */
   private Vector items;

   /** Position of first visible item in the menu. */
   private int firstVisible;

   /** Position of last visible item in the menu. */
   private int lastVisible;

   /** Position of currently selected item. */
   private int selected;

   /** Horizontal offset added for each following option. */
   private int spacing;

   /** Menu width in pixels. */
   private int width;

   /** Menu height in pixels. */
   private int height;

   /** Cursor image to be drawn at left side of current selected element. */
   private Image cursorImage;

   /** Menu listener to send events, as #onMenuAction */
   private Connect4Canvas listener;

   /**
    * Creates a new canvas menu
    * 
    * @param options
    *           Tabela de conteudo das opcoes do menu.
    * @param initialOptions
    *           Array of current itens to show. In each position, this says what
    *           is the current index to show at gizen option.
    * @param spacing
    *           Horizontal offset between options.
    * @param regularFont
    * @param selectedFont
    */
   public Menu(String[][] options, int[] initialOptions, Image cursorImage,
         BitmapFont regularFont, BitmapFont selectedFont, int spacing) {
      initItems(options, initialOptions, cursorImage, regularFont, selectedFont);
      this.spacing = spacing;
   }

   /**
    * @return the selected
    */
   public int getSelected() {
      return selected;
   }

   /**
    * @param i
    *           Selected option index.
    * @return The menu selected option index.
    */
   public MenuItem getItem(int i) {
      return (MenuItem) items.elementAt(i);
   }

   /**
    * Prepares a paint context to be drawn.
    * 
    * @param x -
    * @param y -
    * @param g
    *           Graphics context to be painted.
    * @param backBufferAvailableWidth
    */
   public void paint(int x, int y, Graphics g, int backBufferAvailableWidth) {
      int cx, cy;
      cx = x;
      cy = y;
      // Items stop being drawn once the next y reaches the menu height minus 5.
      int bottomLimit = cy + height - 5;

      /* Opcoes vindas da tabela. Iterar por elementos da lista de opcoes (itens). */
      MenuItem item;
      // lastVisible is worked out again on every paint. handleKey uses it to decide when to
      // scroll, so it is stale until the first paint.
      lastVisible = firstVisible;
      int itemsCount = items.size();

      for (int i = firstVisible; i < itemsCount; i++) {
         lastVisible = i;
         if (cursorImage != null && selected == i)
            g.drawImage(cursorImage, cx, cy, Graphics.HCENTER | Graphics.VCENTER);
         item = ((MenuItem) items.elementAt(i));
         item.paint(cx + (cursorImage != null ? cursorImage.getWidth() : 0), cy, g, backBufferAvailableWidth);
         // Each following item shifts right by spacing and down by its own height. The selected
         // item may use a taller font.
         cx += spacing;
         cy += item.getHeight();
         if (cy >= bottomLimit)
            break;
      }
   }

   /**
    * Sets width and height of the Menu.
    * 
    * @param width
    * @param height
    */
   public void setSize(int width, int height) {
      this.width = width;
      this.height = height;
   }

   /**
    * @param listener
    *           the listener to set
    */
   public void setListener(Connect4Canvas listener) {
      this.listener = listener;
   }

   /**
    * Inform that the user has pressed a player move key.
    * 
    * @param keyAction
    *           Identifier of key action, which is one of the Canvas game
    *           action constants.
    */
   public void handleKey(int keyAction) {
      MenuItem item;

      switch (keyAction) {

         case Canvas.UP :
               item = ((MenuItem) items.elementAt(selected));
               item.selected = false;
               // Moving up from the top visible item scrolls the view by one.
               if (selected == firstVisible && firstVisible > 0)
                  firstVisible--;
               selected--;
               // Wraps to the last item only when the whole list fits, meaning the last item was
               // visible. Otherwise the selection stops at 0.
               if (selected < 0 && lastVisible >= items.size() - 1)
                  selected = items.size() - 1;
               if (selected <= 0)
                  selected = 0;
               item = (MenuItem) items.elementAt(selected);
               item.selected = true;
               break;

         case Canvas.DOWN :
               item = ((MenuItem) items.elementAt(selected));
               item.selected = false;
               // Moving down from the bottom visible item scrolls the view by one.
               if (selected == lastVisible && lastVisible < items.size() - 1)
                  firstVisible++;
               selected++;
               // Wraps to the top only when the view is not scrolled. Otherwise the selection
               // stays on the last item.
               if (selected >= items.size() && firstVisible == 0)
                  selected = 0;
               if (selected >= items.size())
                  selected = items.size() - 1;
               item = (MenuItem) items.elementAt(selected);
               item.selected = true;
               break;

         case Canvas.FIRE :
               item = (MenuItem) items.elementAt(selected);
               // FIRE cycles the selected item through its options, wrapping to the first.
               item.currentIndex++;
               if (item.currentIndex >= item.options.size())
                  item.currentIndex = 0;
               break;

      }
      // The listener is told about every key, including ones that change nothing. setListener must
      // have been called first.
      listener.onMenuAction(this, keyAction);
   }

   /**
    * Inicializa estrutura que ira' manter a lista de itens do menu. Ira'
    * guardar as opções destinadas a cada item e verificar se posicionou em
    * alguma opção específica que o usuário havia definido anteriormente (ao
    * criar o menu).
    * 
    * @param optionsTable
    *           Tabela de opções do menu.
    * @param initialOptions
    *           Indices das opções iniciais
    * @param regularFont
    * @param selectedFont
    */
   private void initItems(String[][] optionsTable, int[] initialOptions,
         Image cursorImage, BitmapFont regularFont, BitmapFont selectedFont) {
      MenuItem tempItem;

      this.cursorImage = cursorImage;
      items = new Vector(optionsTable.length);

      for (int i = 0; i < optionsTable.length; i++) {
         items.addElement(tempItem = new MenuItem(regularFont, selectedFont));

         tempItem.options = new Vector();

         /*
          * jump to some option, if previously stated by the user. (options
          * should correspond to the content of the table).
          */
         for (int j = 0; j < optionsTable[i].length; j++) {
            tempItem.options.addElement(optionsTable[i][j]);
            // initialOptions, when given, must have an entry for each row. A negative entry keeps
            // option 0. The index is not checked against the option count.
            if (initialOptions != null && initialOptions[i] >= 0)
               tempItem.currentIndex = initialOptions[i];
         }
      }

      selected = 0;
      firstVisible = 0;
      lastVisible = items.size() - 1;

      ((MenuItem) items.elementAt(0)).selected = true;
   }
}
