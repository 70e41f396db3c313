package com.calretec.sigplus;

import com.calretec.sigplus.util.SigDataPoint;

/**
 * The captured points, with a 0xffff, 0xffff point after each stroke, and the signature as hex
 * text. Both are null when nothing was captured.
 */
public class TopazSigCapData
{
   /**
    * Points in capture order; each 0xffff, 0xffff point closes the stroke before it.
    */
   public SigDataPoint[] m_PointArray;
   public String m_byRawData;

   public TopazSigCapData()
   {
   }
}
