package com.calretec.sigplus.util;

/**
 * One character of a bitmap font for the LCD. The data holds its rows of packed bits, the most
 * significant bit the leftmost pixel and a set bit ink; row r starts at data[r * lineSize].
 */
public class BitmapCharacter {

  /* Bit mask of each pixel position within a byte, leftmost first */
  static int[] pixelMap = LCDGraphicBitmapType.pixelMap;

  byte[] data;
  /* Bytes a row */
  short lineSize;

  private int xSize;
  private int ySize;

  /**
   * data must hold ySize rows of lineSize bytes each. It is kept as given, not copied.
   */
  public BitmapCharacter( int xSize, int ySize, byte[] data ){
    this.xSize = xSize;
    this.ySize = ySize;
    this.data = data;
    // Rounds the width up to whole bytes, e.g. xSize 10 gives 2 bytes a row.
    lineSize = (short)( ( xSize + 7 ) / 8 );
  }

  int getXSize(){
    return xSize;
  }

  int getYSize(){
    return ySize;
  }
}
