package veldelio.j2me;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A menu item definition.
 */
public final class MenuItem {

   /** Fontes para itens do menu. */
   private BitmapFont normalFont;

   /**
    * Fontes para item do menu atualmente selecionado.
    */
   private BitmapFont selectedFont;

   /** Os estados dos itens podem ser: selecionado ou nao. */
   boolean selected;

   /** Indice da atual opcao selecionada */
   int currentIndex;

   /** Lista de opcoes em forma de vetor. */
   Vector options;

   /**
    * Creates a new MenuItem.
    * 
    * @param font
    * @param selectedFont
    */
   public MenuItem(BitmapFont font, BitmapFont selectedFont) {
      this.normalFont = font;
      this.selectedFont = selectedFont;
   }

   public int getCurrentIndex() {
      return currentIndex;
   }

   /**
    * @param i
    *           Indice da opcao a ser retornada.
    * @return A opcao especificada, como string, com seus caracteres normais,
    *         acentuados convenientemente.
    */
   public String getOption(int i) {
      return (String) options.elementAt(i);
   }

   /**
    * @return Item height in pixels.
    */
   public int getHeight() {
      // Uses the selected font's height while selected, so layout follows the current state.
      return (selected ? selectedFont : normalFont).getHeight();
   }

   /**
    * Prepara o link item para ser renderizado em um contexto gráfico.
    * 
    * @param x
    * @param y
    * @param g
    * @param backBufferAvailableWidth
    *           Remaining width on the back-buffer.
    */
   public void paint(int x, int y, Graphics g, int backBufferAvailableWidth) {
      (this.selected ? selectedFont : normalFont).drawString(
            (String) options.elementAt(currentIndex), x, y, g);
   }
}
