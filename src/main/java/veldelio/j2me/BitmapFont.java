package veldelio.j2me;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font controller.
 */
public class BitmapFont {

   /** Bitmap image containing the font glyphs, in sequence. */
   private Image glyphImage;

   /** First char of the font. */
   private char firstChar;

   /** Last char of the font. */
   private char lastChar;

   /** Table containing widths of each one of the glyphs. */
   private int[] glyphWidths;

   /** Row start (measure in number of glyphs) */
   private int rowStarts[];

   /** Height of font. */
   private int glyphHeight;

   private Font systemFont;

   /**
    * Bitmap Font built from a glyph image.
    */
   public BitmapFont(Image image, char first, char last, int[] gw, int fh) {
      glyphImage = image;
      firstChar = first;
      lastChar = last;
      glyphWidths = gw;
      glyphHeight = fh;
      // The glyph image is a stack of rows, each glyphHeight pixels tall.
      rowStarts = new int[glyphImage.getHeight() / glyphHeight];
      int i, /* index of the rowStarts array */
      j, /* index of the glyphWidths array */
      accWidth = 0;
      i = 0;
      rowStarts[i++] = 0; // first row always starts at first glyph
      for (j = 0; j < glyphWidths.length; j++) {
         accWidth += glyphWidths[j];
         // A new row starts when the running width passes 255 pixels. For widths all 10, glyph 25
         // reaches 260, so row 1 starts at glyph 25.
         if (accWidth > 255) {
            rowStarts[i++] = j;
            accWidth = glyphWidths[j];
         }
      }
   }

   /**
    * Constructs a font backed by a system font.
    * 
    * @param systemFont
    */
   public BitmapFont(Font systemFont) {
      this.systemFont = systemFont;
   }

   /**
    * Draw a character with a given accent type
    * 
    * @param g
    *           Graphics context to draw on.
    * @param x
    *           X position of the character.
    * @param y
    *           Y position of the character.
    * @param ch
    *           Base character.
    * @param type
    *           Index of the accent glyph.
    * @return The width of the drawn character.
    */
   private int drawAccented(Graphics g, int x, int y, char ch, int type) {
      int i = ch - firstChar;
      int char_width = glyphWidths[i];
      int kerning = char_width;
      int yy = y;
      int sx = 0;
      int offy = 0;

      // HACK
      // special case for drawing cut letter/kerning
      if (ch == 'i') {
         // For 'i', the top offy pixels are clipped off so the accent replaces the dot.
         if (glyphHeight == 11)
            offy = 2;
         else
            offy = 5;
      }
      g.setClip(x, yy + offy, char_width, glyphHeight - offy);

      // draw original letter
      int row_idx = rowStarts.length - 1;
      for (; row_idx >= 0; row_idx--) {
         if (i < rowStarts[row_idx])
            continue;
         // Moves the image up so the glyph's row lines up with y, and sx shifts it left to the
         // glyph's column.
         yy -= glyphHeight * row_idx;
         for (int j = rowStarts[row_idx]; j < i; j++)
            sx += glyphWidths[j];
         break;
      }

      g.drawImage(glyphImage, x - sx, yy, Graphics.TOP
            | Graphics.LEFT);

      // draw the accent
      i = 99; /* Accent glyphs start at this index */
      char_width = glyphWidths[i];
      // Centres the accent over the base letter.
      x += (kerning - char_width) >> 1;
      sx = 0;
      yy = y;

      row_idx = rowStarts.length - 1;
      for (; row_idx >= 0; row_idx--) {
         if (i < rowStarts[row_idx])
            continue;
         for (int j = rowStarts[row_idx]; j < i; j++)
            sx += glyphWidths[j];
         break;
      }
      yy -= glyphHeight - (glyphHeight == 11 ? 2 : 4);
      g.setClip(x, yy, char_width, glyphHeight);
      // The accent is drawn above the letter. The extra two glyph heights of upward shift are part
      // of the drawing offset.
      g.drawImage(glyphImage, x - sx - char_width * type, yy - (glyphHeight << 1),
            Graphics.TOP | Graphics.LEFT);
      return kerning;
   }

   /**
    * Draws a string, char by char, with specified font, on a graphics context.
    * 
    * @param str
    *           String to be drawn.
    * @param x
    *           X position where to draw the string into a graphics context.
    * @param y
    *           Y position where to draw the string into a grapihcs context.
    * @param g
    *           Graphics context to draw.
    */
   public void drawString(String str, int x, int y, Graphics g) {
      int chr_idx; /* Row index of the current glyph inside the bitmap */
      int offX; /* X position of current char to be drawn */
      int offY; /* Y position of current char to be drawn */

      /* Old clip area before modify */
      int ox, oy, ow, oh;
      // Saves the clip, since each glyph changes it. It is restored at the end.
      ox = g.getClipX();
      oy = g.getClipY();
      ow = g.getClipWidth();
      oh = g.getClipHeight();

      offX = x;
      offY = y;
      int kerning = 0;

      // draw each letter individually
      for (int index = 0, len = str.length(); index < len; index++) {
         char ch = str.charAt(index);
         int i = ch - firstChar;

         /* Handcrafted support for accented letters, must be searched out of main bitmap. */
         if (lastChar - firstChar < i) {
            i = -1;
            switch (ch) {
               case 161 :
                  i = 97;
                  break;
               case 191 :
                  i = 98;
                  break;
               case 223 :
                  i = 95;
                  break;
               case 231 :
                  i = 96;
                  break;

               case 224 + 32 * 0 :
                  kerning = drawAccented(g, offX, offY, 'a', 2);
                  break; /* à */
               case 225 + 32 * 0 :
                  kerning = drawAccented(g, offX, offY, 'a', 3);
                  break; /* á */
               case 226 + 32 * 0 :
                  kerning = drawAccented(g, offX, offY, 'a', 1);
                  break; /* â */
               case 228 + 32 * 0 :
                  kerning = drawAccented(g, offX, offY, 'a', 0);
                  break; /* ä */
               case 227 + 32 * 0 :
                  kerning = drawAccented(g, offX, offY, 'a', 4);
                  break; /* ã */

               case 233 + 32 * 0 :
                  kerning = drawAccented(g, offX, offY, 'e', 3);
                  break; /* é */
               case 232 + 32 * 0 :
                  kerning = drawAccented(g, offX, offY, 'e', 2);
                  break; /* è */
               case 234 + 32 * 0 :
                  kerning = drawAccented(g, offX, offY, 'e', 1);
                  break; /* ê */

               case 237 + 32 * 0 :
                  kerning = drawAccented(g, offX, offY, 'i', 3);
                  break; /* í */
               case 236 + 32 * 0 :
                  kerning = drawAccented(g, offX, offY, 'i', 2);
                  break; /* ì */
               case 238 + 32 * 0 :
                  kerning = drawAccented(g, offX, offY, 'i', 1);
                  break; /* î */

               case 241 + 32 * 0 :
                  kerning = drawAccented(g, offX, offY, 'n', 4);
                  break; /* ñ */

               case 243 + 32 * 0 :
                  kerning = drawAccented(g, offX, offY, 'o', 3);
                  break; /* ó */
               case 244 + 32 * 0 :
                  kerning = drawAccented(g, offX, offY, 'o', 1);
                  break; /* ô */
               case 246 + 32 * 0 :
                  kerning = drawAccented(g, offX, offY, 'o', 0);
                  break; /* ö */
               case 245 + 32 * 0 :
                  kerning = drawAccented(g, offX, offY, 'o', 4);
                  break; /* õ */

               case 249 + 32 * 0 :
                  kerning = drawAccented(g, offX, offY, 'u', 2);
                  break; /* ù */
               case 250 + 32 * 0 :
                  kerning = drawAccented(g, offX, offY, 'u', 3);
                  break; /* ú */
               case 251 + 32 * 0 :
                  kerning = drawAccented(g, offX, offY, 'u', 1);
                  break; /* û */
               case 252 + 32 * 0 :
                  kerning = drawAccented(g, offX, offY, 'u', 0);
                  break; /* ü */
               default :
                  System.out.println(ch + "");
                  break;
            }
         }

         /* Draw a glyph from the bitmap */
         if (i >= 0) {
            int char_width = glyphWidths[i];
            kerning = char_width;

            // draw charater from image
            g.setClip(offX, offY, char_width, glyphHeight);
            int sx = 0;
            int sy = offY;

            chr_idx = rowStarts.length - 1;
            for (; chr_idx >= 0; chr_idx--) {
               if (i < rowStarts[chr_idx])
                  continue;

               /* Move up to the row holding the glyph */
               sy -= glyphHeight * chr_idx;

               /* Compensate left-side of font */
               for (int j = rowStarts[chr_idx]; j < i; j++)
                  sx += glyphWidths[j];
               break;
            }

            /* Draw a glyph from bitmap font: clip and  position */
            g.drawImage(glyphImage, offX - sx, sy,
                  Graphics.TOP | Graphics.LEFT);
            offX += kerning;
            offY = y;
         }
         else {
            /* Advance the X cursor */
            offX += kerning;
            offY = y;

         }
      }
      // Restores the caller's clip.
      g.setClip(ox, oy, ow, oh);
   }

   /**
    * Return the current font.
    * 
    * @return The internal font instance.
    */
   public Font getFont() {
      return systemFont;
   }

   /** Return height of character for the given font. */
   public int getHeight() {
      return glyphHeight;
   }
}
