package com.calretec.sigplus.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;


/**
 * This class contains graphical output support for the ePad.
 * <p>
 * These class contains the supporting LCD graphic commands.
 */
public class LCDGraphicsSupport {

  /* The tablet that we are communicating with */
  TabletInterface tab; 




  /**
   * Initilizes the ePad presentation services.
   * @param tabIf A connected tablet.
   */
  public LCDGraphicsSupport( TabletInterface tabIf ){
    tab = tabIf;
  }



  /**
   * Displays an image on an LCD ePad tablet.
   * This is a lower level image write call.  This method displays "raw" graphics
   * information on the tablet's LCD display.<br>
   * 
   * @param dest Identifier for the buffer for storing the image.
   * @param mode This is the mode value used by the tablet for the image display conversion.
   * This value is not verified by this library before sending the image to the ePad.
   * @param xPos The starting x-offset for displaying the image buffer.
   * @param yPos The starting y-offset for displaying the image buffer.
   * @param xSize The number of x-pixels to display, or 0 for the image width.
   * @param ySize The number of y-pixels to display, or 0 for the image height.
   * @param imageData The image to display.
   * @return Operation success indication.
   */
  public boolean lcdWriteImage(int dest, int mode, int xPos, int yPos, int xSize, int ySize,
                                        BufferedImage imageData ){
    // The packed buffer and aligned geometry are built here, then sent in one command.
    LCDGraphicBitmapType gmp = new LCDGraphicBitmapType();

    // Geometry is still computed so xPosNew and xSizeNew are valid; the zero size sends no pixels.
    if( mode == 0 || mode == 1 ){
        /* No image data is sent in these modes. */
        gmp.init(xPos, yPos, xSize, ySize);
        gmp.bufferSize = 0;
    }
    else {

      if (imageData != null) {
        // Zero sizes mean the whole image dimension.
        if( xSize == 0 ){
          xSize = imageData.getWidth();
        }
        if( ySize == 0 ){
          ySize = imageData.getHeight();
        }

        /* Setup this structure for xSize and ySize.  Graphics data
           will be collected til full   */
        gmp.init( xPos, yPos, xSize, ySize );

        // setPixel uses image coordinates, so the image must be at least xSize by ySize or getRGB
        // throws.
        for( int i = 0; i < xSize; i++){
          for( int j = 0; j < ySize; j++ ){
            /* Set pixel */
            int pixel = imageData.getRGB(i,j);
            gmp.setPixel(i,j,pixel);
          }
        }
      } 
      else {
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
                                        ySize, gmp.buffer, gmp.bufferSize, 
                                        gmp.pixelDepth );


    // Runs after every send, whatever the result.
    tab.lcdTabletSetup();

    /* Close the tablet if it wasn't open already */
    if( !oldStatus ){
      tab.closeTablet();
    }
    return rv;
  }



  /**
   * Simplified way of displaying text to the tablet display.
   * <p>
   * The text is drawn as a single line into an image, which is then
   * written with lcdWriteImage().
   * @param dest Identifier for the buffer for storing the image.
   * @param mode Identifier for the modifer for the image.
   * @param xpos The starting x-offset for displaying the string buffer.
   * @param ypos The starting y-offset for displaying the string buffer.
   * @param text This is the text to display. 
   * @param typeFace The J2SE type face can be used to support the text output.
   */
  public void lcdWriteString(int dest, int mode, int xpos, int ypos, String text,
                                        Font typeFace ){

    // Sized to the whole LCD, so text wider or taller than the display is cut to it.
    BufferedImage textImage = 
	    new BufferedImage( tab.params.getTabletLCDXSize(), 
	                       tab.params.getTabletLCDYSize(), BufferedImage.TYPE_3BYTE_BGR );

    Graphics textGraph = textImage.getGraphics();
    int xs, ys;
    

    if ( textGraph != null ) {
	    try {
				textGraph.setFont(typeFace);
				// White background so only the drawn glyphs count as ink in the 1-bit conversion.
				textGraph.setColor(Color.white);
				textGraph.fillRect(0,0, tab.params.getTabletLCDXSize(), 
				                   tab.params.getTabletLCDYSize());
				textGraph.setColor(Color.black);
				FontMetrics fm = textGraph.getFontMetrics();

				ys = Math.min( fm.getHeight(), tab.params.getTabletLCDYSize() );
				xs = Math.min( fm.stringWidth( text ), tab.params.getTabletLCDXSize() );
				// Baseline at the ascent keeps the text, descenders too, inside the measured rows
				// starting at y 0.
				textGraph.drawString( text, 0, fm.getAscent() );

				// Sends only the measured text box from the image's top-left corner.
				lcdWriteImage(dest, mode, xpos, ypos, xs, ys, textImage );
	    }
	    finally {
				// Released in finally so the graphics context is freed even if the write throws.
				textGraph.dispose();
			} /* Try - Finally */
    } /* If textGraph */
  }




  /**
   * Measures text as lcdWriteString measures the text it sends.
   * @param text This is the text to measure.
   * @param typeFace The J2SE type face used for the text.
   * @return The width in pixels in the low 16 bits and the height in the next 16 bits.
   */
  public long lcdGetStringSize( String text, Font typeFace ){
    Graphics textGraph = new BufferedImage( 1, 1, BufferedImage.TYPE_3BYTE_BGR ).getGraphics();
    try {
      textGraph.setFont(typeFace);
      FontMetrics fm = textGraph.getFontMetrics();
      return ( fm.stringWidth( text ) & 0xFFFF ) | ( (long)( fm.getHeight() & 0xFFFF ) << 16 );
    }
    finally {
      textGraph.dispose();
    }
  }




  /**
   * Displays an image on an LCD ePad tablet.
   * This is a lower level image write call.  This method displays "raw" graphics
   * information on the tablet's LCD display.  This low level call supports "raw" graphics.
   * 
   * @param dest Identifier for the buffer for storing the image.
   * @param mode Identifier for the modifer for the image.
   * @param xPos The starting x-offset for displaying the image buffer.
   * @param yPos The starting y-offset for displaying the image buffer.
   * @param xSize The number of x-pixels to display, or 0 for the image width.
   * @param ySize The number of y-pixels to display, or 0 for the image height.
   * @param imageData The image to display.
   * @param pixelDepth The pixel depth code used for the image.
   * @return True if successful.
   */
  public boolean lcdWriteImage(int dest, int mode, int xPos, int yPos, int xSize, int ySize,
                               BufferedImage imageData, int pixelDepth ){
    // Same flow as the other overload, but the depth is passed to init so pixels are packed at
    // that depth.
    LCDGraphicBitmapType gmp = new LCDGraphicBitmapType();

    if( mode == 0 || mode == 1 ){
        /* No image data is sent in these modes. */
        gmp.init(xPos, yPos, xSize, ySize);
        gmp.bufferSize = 0;
    }
    else {

      if (imageData != null) {
        if( xSize == 0 ){
          xSize = imageData.getWidth();
        }
        if( ySize == 0 ){
          ySize = imageData.getHeight();
        }

        /* Setup this structure for xSize and ySize.  Graphics data
           will be collected til full   */
        gmp.init( xPos, yPos, xSize, ySize, pixelDepth );

        for( int i = 0; i < xSize; i++){
          for( int j = 0; j < ySize; j++ ){
            /* Set pixel */
            int pixel = imageData.getRGB(i,j);
            gmp.setPixel(i,j,pixel);
          }
        }
      } 
      else {
	      /* No image given: send a 16x16 bitmap with every bit set. */
	      xSize = 16;
	      ySize = 16;
	      xPos = 0;
	      yPos = 0;
        // The fallback uses the default depth even when another depth was requested.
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
                                        ySize, gmp.buffer, gmp.bufferSize, 
                                        gmp.pixelDepth );


    tab.lcdTabletSetup();

    /* Close the tablet if it wasn't open already */
    if( !oldStatus ){
      tab.closeTablet();
    }
    return rv;
  }
}
