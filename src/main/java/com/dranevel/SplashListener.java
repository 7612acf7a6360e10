/*
 * Callbacks a splash run makes in order: prepare, then startApp.
 */
package com.dranevel;

import javax.microedition.midlet.MIDletStateChangeException;

public interface SplashListener
{
   void startApp() throws MIDletStateChangeException;
   void prepare();
}
