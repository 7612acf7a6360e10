package veldelio.j2me;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ButtonPainter {

    /**
     * Desenha um botão, sob certo estilo, em um contexto gráfico.(Todos os
     * itens estáticos).
     * 
     * @param text
     *           Conteúdo central do botão.
     */
    public static final void drawButton(String text, int frontColor,
            BitmapFont font, Image pixelImage, int backColor, int x, int y,
            int w, int h, Graphics g, long time) {
        /* Painel arredondado */
        fillRoundBox(backColor, x, y, w, h, g);
        /* Centraliza o texto dentro do botão */
        drawLabel(text, frontColor, font, x, y, w, h, g);
    }

    /**
     * Desenha um quadrado com bordas arredondadas sob certa cor.
     */
    private static void fillRoundBox(int clr, int x, int y, int w, int h, Graphics g) {
        g.setColor(clr);
        // Corner arcs are a tenth of the box size, so they scale with the button.
        g.fillRoundRect(x, y, w, h, w / 10, h / 10);
    }

    /**
     * Desenha o conteudo dentro do botao. Obs., desenha o conteudo
     * horizontalmente centralizado.
     */
    private static void drawLabel(String label, int clr, BitmapFont font,
            int x, int y, int w, int h, Graphics g) {

        Font midpFont = font.getFont();

        Font oldFontContext = g.getFont();
        g.setColor(clr);
        g.setFont(midpFont);
        /* Acerta na altura do texto */
        y += 2;
        // Only system-font BitmapFonts have a Font. Bitmap-glyph ones draw no label here.
        if (midpFont != null) {
            /* Retirando a largura do texto de dentro da largura total do botão, como mágica o texto vai automáticamente pro meio do recipiente */
            g.drawString(label, x + (w - midpFont.stringWidth(label)) / 2, y,
                    Graphics.TOP | Graphics.LEFT);
            y += midpFont.getHeight() + 3;
        }
        /* Restaura fonte antiga */
        g.setFont(oldFontContext);
    }
}
