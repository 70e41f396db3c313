/*
 * Turns raw pixel data, a binary image file or a text string into a bitmap and sends it to the
 * tablet's LCD. The file and string methods each build a one-byte-per-pixel array, stored row by
 * row with the image width as row stride, and hand it to lcdWriteImage. lcdWriteImage packs the
 * nonzero bytes into an LCDGraphicBitmapType and sends it through the shared TabletInterface. The
 * tablet is opened for the send only if it was closed, and is closed again afterwards.
 */
package com.calretec.sigplus.util;

import java.io.FileInputStream;
import java.io.IOException;

public class LCDTextGraphicsSupport {
  TabletInterface tab;

  public LCDTextGraphicsSupport(TabletInterface tabIf){
    tab = tabIf;
  }
  /**
   * Modes 0 and 1 send only the window, with an empty buffer; other modes send the packed pixels,
   * or a fully set 16 by 16 block at the origin when imageData is null.
   */
  public boolean lcdWriteImage(int dest,
                               int mode,
                               int xPos,
                               int yPos,
                               int xSize,
                               int ySize,
                               byte[] imageData){
    LCDGraphicBitmapType gmp = new LCDGraphicBitmapType();

    if(mode == 0 ||
        mode == 1){
      gmp.init(xPos, yPos, xSize, ySize);
      gmp.bufferSize = 0;
    }else{
      if(imageData != null){
        gmp.init(xPos, yPos, xSize, ySize);
        for(int i = 0; i < xSize; ++i){
          for(int j = 0; j < ySize; ++j){
            // Pixels are row-major: for xSize 4, pixel (1, 2) is byte 2 * 4 + 1 = 9.
            byte pixel = imageData[j * xSize + i];
            if(pixel != 0){
              gmp.setPixel(i, j );
            }
          }
        }
      }else{
        xSize = 16;
        ySize = 16;
        xPos = 0;
        yPos = 0;
        gmp.init(xPos, yPos, xSize, ySize);
        for(int i = 0; i < gmp.bufferSize; ++i){
          gmp.buffer[i] = (byte) (0xff);
        }
      }
    }
    // Remembers whether the tablet was already open so the caller's open or closed state is
    // restored after the send.
    boolean oldStatus = tab.tabletStatus;
    if(!oldStatus){
      tab.openTablet();
    }
    boolean rv = tab.lcdSendGraphic(dest, mode, gmp.xPosNew, yPos, gmp.
                                    xSizeNew, ySize, gmp.buffer,
                                    gmp.bufferSize);
    try{
      Thread.sleep(100);
    }catch(InterruptedException e){}
    tab.lcdTabletSetup();
    if(!oldStatus){
      tab.closeTablet();
    }
    return rv;
  }

  // this function only support binary format files
  public boolean lcdWriteImageFile(int dest,
                                   int mode,
                                   int xPos,
                                   int yPos,
                                   String fileName){
    byte[] buffer;
    try(FileInputStream file = new FileInputStream(fileName)){
      buffer = new byte[file.available()];
      file.read(buffer);
      file.close();
    }catch(IOException e){
      return false;
    }
    SigInputStream imageStream = new SigInputStream(buffer);
    // The file holds the width and height, then one byte per pixel; a 3 by 2 image needs 6 pixel
    // bytes after the two sizes.
    int xSize = imageStream.readBinaryShort();
    int ySize = imageStream.readBinaryShort();
    int dataSize = xSize * ySize;
    byte[] imageBuffer = new byte[dataSize];
    for(int i = 0; i < dataSize; i++){
      imageBuffer[i] = (byte) imageStream.readBinaryByte();
    }
    return lcdWriteImage(dest, mode, xPos, yPos, xSize, ySize, imageBuffer);
  }

  public boolean lcdWriteString(int dest,
                                int mode,
                                int xpos,
                                int ypos,
                                String text,
                                CharacterMap typeFace){
    // First pass: the string is as wide as the sum of its characters' widths and as tall as its
    // tallest character.
    int stringWidth = 0;
    int stringHeight = 0;
    byte[] byteText = text.getBytes();
    for(int i = 0; i < byteText.length; i++){
      BitmapCharacter ch = typeFace.lookupCharacter( (short) (byteText[i] &
          0xff));
      stringWidth += ch.getXSize();
      if(ch.getYSize() > stringHeight){
        stringHeight = ch.getYSize();
      }
    }
    byte[] imageData = new byte[stringWidth * stringHeight];

    int xBase = 0;
    for(int i = 0; i < byteText.length; i++){
      BitmapCharacter ch = typeFace.lookupCharacter( (short) (byteText[i] &
          0xff));
      int[] pixelMap = BitmapCharacter.pixelMap;
      byte[] chData = ch.data;
      short lineSize = ch.lineSize;
      // Each character row is lineSize bytes; column x is bit x % 8 of byte x / 8 in that row, and
      // it lands at column xBase + x of the output, whose rows are stringWidth apart. With
      // character widths 5 and 6, column 3 of the second character lands at output column 8.
      for(int x = 0; x < ch.getXSize(); x++){
        int xBitOffset = x % 8;
        int xByteOffset = x / 8;
        int yBase = 0;
        int yImageBase = 0;
        for(int y = 0; y < ch.getYSize(); y++){
          if( (pixelMap[xBitOffset] & chData[xByteOffset + yBase]) != 0){
              imageData[yImageBase + xBase + x] = 1;
          }else{
              imageData[yImageBase + xBase + x] = 0;
          }
          yImageBase += stringWidth;
          yBase += ch.lineSize;
        }
      }
      xBase += ch.getXSize();
    }
    return lcdWriteImage(dest, mode, xpos, ypos, stringWidth, stringHeight,
                         imageData);
  }
}
