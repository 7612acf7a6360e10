/*
 * Records what painting code draws while still drawing it on a real 176x220 image, so tests can
 * read back strings as text@x,y| and images with their positions. The overridden calls forward to
 * that image's Graphics, so clip, colour and font state live there, and drawImage reads its clip y
 * from it.
 */
package veldelio.connect4;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A screen-sized Graphics that also keeps the strings drawn and where each image went. */
class Screen extends Graphics {

    /**
     * A real drawing target, so painting code gets working clip and font state.
     */
    final Graphics g = Image.createImage(176, 220).getGraphics();
    final StringBuilder text = new StringBuilder();
    /** One {image, x, y, clip y} a drawn image. */
    final Vector images = new Vector();

    public void drawString(String s, int x, int y, int anchor) {
        // Each string is logged as text@x,y| before it is drawn, and tests match on that form.
        text.append(s).append('@').append(x).append(',').append(y).append('|');
        g.drawString(s, x, y, anchor);
    }

    public void drawImage(Image image, int x, int y, int anchor) {
        // The clip's y is stored too, so tests can check drawing that is clipped, such as accents.
        images.addElement(new Object[] {image, x, y, getClipY()});
        g.drawImage(image, x, y, anchor);
    }

    boolean drew(Image image) {
        // The comparison is by identity, so only that exact Image object counts.
        for (int i = 0; i < images.size(); i++)
            if (((Object[]) images.elementAt(i))[0] == image)
                return true;
        return false;
    }

    public void setColor(int rgb) { g.setColor(rgb); }
    public void setColor(int r, int gr, int b) { g.setColor(r, gr, b); }
    public void fillRect(int x, int y, int w, int h) { g.fillRect(x, y, w, h); }
    public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { g.fillRoundRect(x, y, w, h, aw, ah); }
    public Font getFont() { return g.getFont(); }
    public void setFont(Font font) { g.setFont(font); }
    public void setClip(int x, int y, int w, int h) { g.setClip(x, y, w, h); }
    public void clipRect(int x, int y, int w, int h) { g.clipRect(x, y, w, h); }
    public int getClipX() { return g.getClipX(); }
    public int getClipY() { return g.getClipY(); }
    public int getClipWidth() { return g.getClipWidth(); }
    public int getClipHeight() { return g.getClipHeight(); }
}
