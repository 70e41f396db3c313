package com.calretec.sigplus;

/**
 * Receives the events of SigPlus, JSigPlus and SigPlusText.
 */
public interface SigPlusListener
{
   /**
    * SigPlusText calls these on the firing thread, outside its own lock.
    */
   void handleTabletTimerEvent(SigPlusEvent0 evt);

   void handleNewTabletData(SigPlusEvent0 evt);

   void handleKeyPadData(SigPlusEvent0 evt);
}
