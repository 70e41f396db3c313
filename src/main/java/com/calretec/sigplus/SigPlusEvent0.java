package com.calretec.sigplus;

import java.util.EventObject;

/**
 * The event handed to a SigPlusListener; its source is the object that fired it.
 */
public class SigPlusEvent0 extends EventObject
{
   public SigPlusEvent0(Object source)
   {
      // EventObject rejects a null source with IllegalArgumentException.
      super(source);
   }
}
