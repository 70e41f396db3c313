package com.calretec.sigplus.util;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * This class contains the support for writing text to the display.
 * <p>
 * These class contains the supporting LCD graphic commands.
 */
public class LCDTextGraphicsSupport {

  /* The tablet that we are communicating with */
  TabletInterface tab; 


  /**
   * Initilizes the ePad presentation services.
   * @param tabIf A connected tablet.
   */
  public LCDTextGraphicsSupport( TabletInterface tabIf ){
    tab = tabIf;
  }

  /**
   * Displays a raw binary image from a buffer for display
   * on an ePad tablet.
   * This is a lower level image write call.  This method displays "raw" graphics
   * information on the tablet's LCD display.  Each byte of the buffer is one pixel;
   * any non-zero byte marks a drawn pixel.
   * @param dest Identifier for the buffer for storing the image.
   * @param mode Identifier for the modifer for the image.
   * @param xPos The starting x-offset for displaying the image buffer.
   * @param yPos The starting y-offset for displaying the image buffer.
   * @param xSize The number of x-pixels to display.
   * @param ySize The number of y-pixels to display.
   * @param imageData A buffer containing the image data to display.
   * @return True if successful.
   */
  public boolean lcdWriteImage(int dest, int mode, int xPos, int yPos, 
                               int xSize, int ySize, byte[] imageData ) {
    // Builds a 1-bit buffer from one byte per pixel.
    LCDGraphicBitmapType gmp = new LCDGraphicBitmapType();

    if( mode == 0 || mode == 1 ){
        /* No image data is sent in these modes. */
        gmp.init(xPos, yPos, xSize, ySize);
        gmp.bufferSize = 0;
    }
    else {

      if (imageData != null) {
        /* Setup this structure for xSize and ySize.  Graphics data
           will be collected til full   */
        gmp.init( xPos, yPos, xSize, ySize );

        for( int i = 0; i < xSize; i++){
          for( int j = 0; j < ySize; j++ ){
            
            /* Row-major: one byte per pixel */
            byte pixel = imageData[ j * xSize + i ];
            if( pixel != 0 ) {
              gmp.setPixel(i, j );
            }
          }
        }
      } else {
	      /* No image given: send a 16x16 bitmap with every bit set. */
	      xSize = 16;
	      ySize = 16;
	      xPos = 0;
	      yPos = 0;
        gmp.init(xPos, yPos, xSize, ySize);
        for ( int i = 0; i < gmp.bufferSize; i++ ){
          gmp.buffer[i] = (byte) 255;
        }
	    }
    }

    /* Open the tablet if not open */
    boolean oldStatus = tab.tabletStatus;
    if( !oldStatus ){
      tab.openTablet();
    }


    /* Send the command */
    boolean rv = tab.lcdSendGraphic(dest, mode, gmp.xPosNew, yPos, gmp.xSizeNew, 
                                            ySize, gmp.buffer, gmp.bufferSize );
    try {
        // A short pause after the send before the setup command follows.
        Thread.sleep( 100 );
    } catch ( InterruptedException e ) { /* Do nothing */ }

    tab.lcdTabletSetup();

    /* Close the tablet if it wasn't open already */
    if( !oldStatus ){
      tab.closeTablet();
    }

    return rv;
  }


  /**
   * Loads and displays an image stored in a file on the host.
   * This method is used to load a file from the host machine and send it to the tablet's display.
   * The file starts with the x-size and y-size as shorts, followed by one byte per pixel.
   * @param dest Identifier for the buffer for storing the image.
   * @param mode Identifier for the modifer for the image.
   * @param xPos The starting x-offset for displaying the image buffer.
   * @param yPos The starting y-offset for displaying the image buffer.
   * @param fileName Holds an ePad specific image file.
   * @return True if successful.
   */
  public boolean lcdWriteImageFile(int dest, int mode, int xPos, int yPos, String fileName ){
    FileInputStream file;
    byte[] buffer;

	  try{
	    file = new FileInputStream(fileName);
  	  // Reads the whole file assuming available() reports its full length.
  	  buffer = new byte[file.available()];
      file.read(buffer);
      file.close();
  	}
  	catch (IOException e){
  	  return false;
    }

    /* File should be read now */
    if( buffer.length < 4 ){
      return false;
    }
    SigInputStream imageStream = new SigInputStream(buffer);
    int xSize = imageStream.readBinaryShort();
    int ySize = imageStream.readBinaryShort();
    // Checked in long so a large product cannot overflow; the pixel data must fit after the 4
    // header bytes.
    if( xSize < 0 || ySize < 0 || (long)xSize * (long)ySize > buffer.length - 4 ){
      return false;
    }
    int dataSize = xSize * ySize;

    byte[] imageBuffer = new byte[dataSize];

    for( int i = 0; i < dataSize; i++ ){
      imageBuffer[i] = (byte)imageStream.readBinaryByte();
    }

    return lcdWriteImage(dest, mode, xPos, yPos, xSize, ySize, imageBuffer );

  }


/**
 * Writes the given string to the tablet's LCD display using byte mapped
 * characters as opposed to J2SE Font text.
 */
  public boolean lcdWriteString(int dest, int mode, int xpos, int ypos, 
                                String text, CharacterMap typeFace )
  {
    int stringWidth, stringHeight;
    stringWidth = 0;
    stringHeight = 0;

    /* Convert the text to bytes */
    byte[] byteText = text.getBytes();

    int i;
    /* Figure out the bounding box */
    for ( i = 0; i < byteText.length; i++){
        // First pass sums widths and takes the tallest glyph, e.g. widths 6 and 8 give a 14-wide
        // string.
        BitmapCharacter ch = typeFace.lookupCharacter( (short)(byteText[i] & 0xFF) );
        stringWidth += ch.getXSize();
        if( ch.getYSize() > stringHeight ){
            stringHeight = ch.getYSize();
        }
    }

    /* Create the buffer */
    byte[] imageData = new byte[stringWidth * stringHeight ];

    /* Fill in the buffer */
    int xBase = 0;
    int xBitOffset;
    int xByteOffset;
    int yImageBase;
    int yBase;
    for ( i = 0; i < byteText.length; i++ ){
      BitmapCharacter ch = typeFace.lookupCharacter( (short)(byteText[i] & 0xFF) );
      int[] pixelMap = ch.pixelMap;
      byte[] chData = ch.data;
      for ( int x = 0; x < ch.getXSize(); x++ ){
        // Glyph rows are bit-packed, most significant bit first; x 10 is byte 1, bit 2.
        xBitOffset = x % 8;
        xByteOffset = x / 8;

        /* Step through the vertical dots */
        yBase = 0;
        yImageBase = 0;
        for ( int y = 0; y < ch.getYSize(); y++ ){
          if ( (pixelMap[xBitOffset] & chData[xByteOffset + yBase]) != 0 ){
            imageData[yImageBase + xBase + x] = 1;
          } else {
            imageData[yImageBase + xBase + x] = 0;
          }

          // Output rows advance by the full string width, glyph rows by their own lineSize.
          yImageBase += stringWidth;
          yBase += ch.lineSize;
        }
      }
      // Characters sit side by side; shorter ones leave their lower rows as zero.
      xBase += ch.getXSize();
    }  

    return lcdWriteImage(dest, mode, xpos, ypos, stringWidth, stringHeight, imageData );
  }


  /**
   * Currently unimplemented.
   */
  public byte lcdCompressGraphics( boolean zComp, int compressionFactor, byte[] bitmapData, 
                                          int size, int compDataSize ){


    // Always returns 0 and leaves its arguments untouched.
    return 0;
  }
}
