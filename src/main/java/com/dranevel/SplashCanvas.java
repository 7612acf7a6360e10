/*
 * Shows a full-screen splash that slides a spinner head leftward across a bar, then passes control
 * to a listener. launch builds the canvas and starts run on a new thread. run moves slide 5 pixels
 * every 80 ms and repaints only the bar strip, then calls prepare, waits so that loading lasts at
 * least a second, and calls startApp. createMessageScreen builds a static screen instead, with
 * slide set to Integer.MIN_VALUE. paint reads slide together with the bar bounds that the
 * constructor sets.
 */
package com.dranevel;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public class SplashCanvas extends FullCanvas implements Runnable
    {
        // splash screen increments
        private int screenWidth = this.getWidth();
        private int screenHeight = this.getHeight();
        private int centerX = screenWidth>>1;
        private int centerY = screenHeight>>1;
        private int barRight;
        private int barLeft;
        private int barTop;
        private int barHeight;

       // screen graphics
       private Image logoImage;
       private Image spinnerImage;

       // program flow
       private String message;
       private SplashListener listener;

       // screen display
       private static final Font messageFont = Font.getFont(Font.FACE_PROPORTIONAL,
                          Font.STYLE_PLAIN, Font.SIZE_SMALL);
       /**
        * Starting at the screen width puts the spinner head just off the right edge.
        */
       private int slide = screenWidth;

       public static Canvas launch(SplashListener user)
       {
          SplashCanvas app = new SplashCanvas(user,null);
          Thread thread = new Thread (app);
          thread.start();
          return app;
       }
       public static Canvas createMessageScreen(String mesg)
       {
          SplashCanvas app = new SplashCanvas(null, mesg);
          // No thread is started for this screen. MIN_VALUE is below any barLeft, so paint draws
          // the whole spinner, and it also turns on the top text line.
          app.slide = Integer.MIN_VALUE;
          return app;
       }

       private SplashCanvas(SplashListener user, String mesg)
       {
          // initialize animation variables
          try
          {
             logoImage = Image.createImage("/mf0");
             spinnerImage = Image.createImage("/mf1");
          }
          catch(Exception e)
          {}
          this.setFullScreenMode(true);
          // Height is read again because full-screen mode can enlarge the canvas. The field
          // initializer ran before the mode was set.
          screenHeight = this.getHeight();
          centerY = screenHeight>>1;
          barHeight = 22;
          barTop = centerY - (barHeight>>1);
          barLeft = centerX - (spinnerImage.getWidth()>>1);
          // The bar's right bound ends 10 pixels short of the spinner image's right edge.
          barRight = barLeft + spinnerImage.getWidth() - 10;
          // init user variables
          message = mesg;
          listener = user;
       }

       public void run ()
       {
          slide = screenWidth;
          repaint();
          // With a 128-pixel width, slide steps 128, 123, … down to -17, which makes 30 frames,
          // about 2.4 seconds.
          while (slide >= -20)
          {
             try
             {
                Thread.sleep(80);
             }
             catch ( InterruptedException ie)
             {
             }
             // Only the bar strip is repainted, so the logo and the text are not redrawn on each
             // frame.
             repaint(0, barTop, screenWidth, barHeight);
             slide -= 5;
          }

          // begin load
          long startTime = System.currentTimeMillis();
          listener.prepare();
          long elapsedTime = System.currentTimeMillis() - startTime;
          // If prepare takes 300 ms, the thread sleeps another 700 ms, so the splash shows for at
          // least one second.
          if (elapsedTime < 1000)
          {
             try
             {
                Thread.sleep(1000-elapsedTime);
             }
             catch ( InterruptedException ie)
             {
             }
          }

          // hand over to the application
          try
          {
              // A MIDletStateChangeException from startApp is caught and ignored here.
              listener.startApp();
          }
          catch (MIDletStateChangeException x)
          { }
       }
       public void paint( Graphics g)
       {
          // paint logo screen
          g.setColor( 0 );
          g.fillRect( 0, 0, screenWidth, screenHeight);
          g.drawImage( logoImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER );

          // draw inputted string
          if (message != null)
          {
             g.setColor(0xffffff);
             g.setFont( messageFont );
             // The text sits one eighth of the screen height above the bottom edge.
             g.drawString( message, centerX, screenHeight - (centerY >> 2),
                                             Graphics.HCENTER | Graphics.BOTTOM);
             if (slide == Integer.MIN_VALUE)
                g.drawString( "©2004 Sample Studio", centerX,
                                             (centerY >> 2),
                                             Graphics.HCENTER | Graphics.TOP);
          }
          
          // draw spinner
          g.setClip( 0, barTop, screenWidth, barHeight );
          // While the head is still right of barLeft, only the trail behind it is shown. Once the
          // head passes barLeft, the full spinner is drawn.
          if (slide>=barLeft)
          {
             // This shows the spinner from 22 pixels past the head to barRight. The width goes
             // negative near the right end, and then nothing is drawn.
             g.clipRect( slide+22, barTop, barRight-(slide+22), barHeight );
             g.drawImage( spinnerImage, centerX, barTop,
                                             Graphics.HCENTER | Graphics.TOP );
             // clipRect can only narrow the clip, so the bar clip is restored before the head is
             // drawn.
             g.setClip( 0, barTop, screenWidth, barHeight );
             g.clipRect( slide, barTop, 24, barHeight );
             g.drawImage( spinnerImage, slide, barTop,
                                             Graphics.LEFT | Graphics.TOP );
          }
          else
             g.drawImage( spinnerImage, centerX, barTop,
                                             Graphics.HCENTER | Graphics.TOP );
       }
    }
