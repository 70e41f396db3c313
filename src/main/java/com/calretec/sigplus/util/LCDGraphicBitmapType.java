package com.calretec.sigplus.util;

/**
 * Defines a image format suitable for writting graphics to an ePad LCD.
 * <p>
 * This class builds the pixel buffer that is sent to the ePad LCD
 * at the chosen pixel depth.
 * <p>
 * This class is not generally needed, but it is used by the LCDGraphicsSupport class for 
 * easy  access to the "LCD" command.
 */
class LCDGraphicBitmapType {

  /* The buffer size and dimensions */
  int bufferSize;
  /**
   * Number of buffer bytes per row; each row starts at a multiple of this.
   */
  int bytesWide;
  /**
   * Requested width widened to whole bytes, e.g. 1-bit xPos 5, xSize 10 covers bytes 0..1, so 16
   * pixels.
   */
  int xSizeNew;
  /**
   * Requested x-position rounded down to a byte boundary, e.g. 1-bit xPos 13 gives 8.
   */
  int xPosNew;
  /* The buffer!  (raw) */
  byte[] buffer;

  /**
   * Pixels between the byte-aligned start and the requested x-position; setPixel adds it so pixel
   * 0 lands at the requested column.
   */
  int xOffset;


  /**
   * A mapping of pixel position within a byte to its bit mask,
   * most significant bit first.
   */
  static final int[] pixelMap = {
    0x80,
    0x40,
    0x20,
    0x10,
    0x08,
    0x04,
    0x02,
    0x01,
  };


  /**
   * Depth code used by the four-argument init; 0 selects 1-bit packing.
   */
  int pixelDepth = LCD_1_Bit;

  static final int LCD_1_Bit = 0; 
  static final int LCD_2_Bit = 1; 
  static final int LCD_4_Bit = 2; 
  static final int LCD_8_Bit = 3; 

  /**
   * Bounds used by the setPixel variants; pixels outside are silently dropped.
   */
  int realXSize;
  int realYSize;

  boolean init( int xPos, int yPos, int xSize, int ySize ){
    // Keeps whatever depth was set before, so a fresh instance packs 1 bit per pixel.
    return this.init( xPos, yPos, xSize, ySize, pixelDepth);
  }

  /** Sets the specified pixel in the bitmap buffer to black. */
  void setPixel( int xPos, int yPos ){
    // Color 0 passes the 1-bit black test, so this always draws when in range.
    setPixel( xPos, yPos, 0);
  }


  void dump(){
    System.out.println("LCDBmp: bufferSize = " + bufferSize );
    System.out.println("LCDBmp: bytesWide  = " + bytesWide  );
    System.out.println("LCDBmp: xSizeNew   = " + xSizeNew   );
    System.out.println("LCDBmp: xPosNew    = " + xPosNew    );
    System.out.println("LCDBmp: xOffset    = " + xOffset    );
  }



  public LCDGraphicBitmapType(){

  }

/**
 * Initializes a bitmap structure. The x-position and size are widened
 * to whole bytes, and a cleared buffer of the resulting size is created.
 */
  boolean init( int xPos, int yPos, int xSize, int ySize, int pDepth ){
    
    int firstByte;
    int lastByte;

    // Must be stored before the switch so later setPixel calls use the same packing.
    pixelDepth = pDepth;

    switch( pixelDepth ){
    case LCD_2_Bit: /* 4 colors */

	// Four pixels per byte: xPos 5, xSize 6 gives bytes 1..2, so xSizeNew 8, xPosNew 4, xOffset 1.
	firstByte = xPos / 4;
	lastByte = ( xPos + xSize - 1 )/4;

	bytesWide = lastByte - firstByte + 1;
	xSizeNew = bytesWide * 4;
	xPosNew = firstByte * 4;

	xOffset = xPos % 4;

	realXSize = xSizeNew;
	realYSize = ySize;

	break;

    case LCD_4_Bit: /* 16 colors */

	// Two pixels per byte: xPos 3, xSize 4 gives bytes 1..3, so xSizeNew 6, xPosNew 2, xOffset 1.
	firstByte = xPos / 2;
	lastByte = ( xPos + xSize - 1 )/2;

	bytesWide = lastByte - firstByte + 1;
	xSizeNew = bytesWide * 2;
	xPosNew = firstByte * 2;

	xOffset = xPos % 2;

	realXSize = xSizeNew;
	realYSize = ySize;

	break;


    case LCD_8_Bit: /* 256 colors */

	// One pixel per byte, so no widening or offset is needed.
	firstByte = xPos;
	lastByte = xPos + xSize - 1;

	bytesWide = xSize;
	xSizeNew = xSize;
	xPosNew = firstByte;

	xOffset = 0;

	realXSize = xSizeNew;
	realYSize = ySize;
	
	break;

    case LCD_1_Bit: /* Lets us only use colors black and white */

    // Unknown depth codes fall back to 1-bit packing, matching setPixel.
    default:
	firstByte = xPos/8;
	lastByte = ( xPos + xSize - 1)/8;

	bytesWide = lastByte - firstByte + 1;
	xSizeNew = bytesWide * 8;
	xPosNew = firstByte * 8;

	xOffset = xPos % 8;

	realXSize = xSizeNew;
	realYSize = ySize;
	break;

    }


    // Bytes per row times rows; e.g. 2 bytes wide by 16 rows gives 32 bytes.
    bufferSize = bytesWide * ySize;
    buffer = new byte[bufferSize];
    if (buffer != null) {
      for(int i=0; i<bufferSize; i++){
        buffer[i] = 0;
      }
      return true;
    }
    else{
      return false;
    }
  }


  /** Sets the specified pixel in the bitmap buffer to the given color,
   * using the current pixel depth. */
  public void setPixel( int xPos, int yPos, int myColor ){
    switch ( pixelDepth ){
    case LCD_2_Bit: /* 4 colors */
	setPixel_2_Bit( xPos, yPos, myColor );
	break;

    case LCD_4_Bit: /* 16 colors */
	setPixel_4_Bit( xPos, yPos, myColor );
	break;

    case LCD_8_Bit: /* 256 colors */
	setPixel_8_Bit( xPos, yPos, myColor );
	break;

    case LCD_1_Bit: /* Lets us only use colors black and white */
    default:
	setPixel_1_Bit( xPos, yPos, myColor );
	break;
    }
  }


    /**
     * Lowercase-b variant that skips only pure white; setPixel dispatches to setPixel_1_Bit, not
     * this one.
     */
    public void setPixel_1_bit( int xPos, int yPos, int myColor ){
	int bitPosition;

	/* We only set something if the color is not WHITE */
	if ( ( myColor & 0xFFFFFF ) == 0xFFFFFF ){
	    return;
	}

	if ( buffer == null ){ 
	    return;
	}

	if ( ( xPos + xOffset ) >= realXSize || xPos < 0 ) {
	    return;
	}

	if ( yPos >= realYSize || yPos < 0 ) {
	    return;
	}


	/* First calc what byte we should be in chunk of pixels (byte) wide */
	bitPosition = ( ( xPos + xOffset ) / 8 ) + ( yPos * bytesWide );
	/* Sub bit position of pixel within the byte */
	xPos = ( xPos + xOffset ) % 8;


	if ( bitPosition < bufferSize ){
	    /* Update the correct pixel in this byte */
	    buffer[bitPosition] |= pixelMap[xPos]; 
	}
    }

    /**
     * Draws only near-black colors: every channel must be at most 0x20, otherwise the pixel stays
     * clear.
     */
    public void setPixel_1_Bit( int xPos, int yPos, int myColor ){
	int bitPosition;

	/* We only set something if the color is black */
	if (((myColor & 0x00FF0000) > 0x00200000) || 
	    ((myColor & 0x0000FF00) > 0x00002000) ||
	    ((myColor & 0x000000FF) > 0x00000020)){
	    return;
	}

	if ( buffer == null ){ 
	    return;
	}

	if ( ( xPos + xOffset ) >= realXSize || xPos < 0 ) {
	    return;
	}

	if ( yPos >= realYSize || yPos < 0 ) {
	    return;
	}

	/* First calc what byte we should be in chunk of pixels (byte) wide */
	bitPosition = ( ( xPos + xOffset ) / 8 ) + ( yPos * bytesWide );
	/* Sub bit position of pixel within the byte */
	xPos = ( xPos + xOffset ) % 8;

	// Guards the buffer end, since xOffset can push the index past the validated xPos.
	if ( bitPosition < bufferSize ){
	    /* Update the correct pixel in this byte */
	    buffer[bitPosition] |= pixelMap[xPos]; 
	}
    }


    public void setPixel_2_Bit( int xPos, int yPos, int myColor ){


	int newByte = 0;
	int bitPosition;
	
	// Exact RGB match only; the alpha byte from getRGB is masked off.
	switch (myColor & 0xFFFFFF){
	case 0x000000: newByte = 0x00; break;
	case 0xFF0000: newByte = 0x02; break;
	case 0xFFFF00: newByte = 0x01; break;
	case 0xFFFFFF: newByte = 0x03; break;

	default: 
	    newByte=0;
	    break;
	}



	if ( buffer == null ){ 
	    return;
	}

	if ( ( xPos + xOffset ) >= realXSize || xPos < 0 ) {
	    return;
	}

	if ( yPos >= realYSize || yPos < 0 ) {
	    return;
	}

	/* First calc what byte we should be in chunk of pixels (byte) wide */
	bitPosition = ( ( xPos + xOffset ) / 4 ) + ( yPos * bytesWide );
	/* Sub bit position of pixel within the byte */
	xPos = ( xPos + xOffset ) % 4;



	if ( bitPosition < bufferSize ){
	    /* Update the correct pixel in this byte */


	    switch( xPos ){
	    // Pixel 0 occupies the top two bits, so the leftmost pixel is the most significant.
	    case 0: 
		newByte = newByte << 6;
		break;

	    case 1: 
		newByte = newByte << 4;
		break;

	    case 2: 
		newByte = newByte << 2; 
		break;

	    case 3:
		break;

	    default:
		break;
	    }


	    // OR only sets bits; a pixel already drawn cannot be changed to a lower value in the same
	    // buffer.
	    buffer[bitPosition] |= newByte; 

	}
    }



    public void setPixel_4_Bit( int xPos, int yPos, int myColor ){


	int newByte = 0;
	int bitPosition;

	// Exact RGB match only, alpha masked off; unlisted colors map to 0.
	switch( myColor & 0xFFFFFF ){
	case 0x000000: newByte = 0x00; break;
	case 0x000080: newByte = 0x04; break;
	case 0x008000: newByte = 0x02; break;
	case 0x008080: newByte = 0x06; break;
	case 0x800000: newByte = 0x01; break;
	case 0x800080: newByte = 0x05; break;
	case 0x808000: newByte = 0x03; break;
	case 0xC0C0C0: newByte = 0x07; break;
	case 0x808080: newByte = 0x08; break;
	case 0x0000FF: newByte = 0x0C; break;
	case 0x00FF00: newByte = 0x0A; break;
	case 0x00FFFF: newByte = 0x0E; break;
	case 0xFF0000: newByte = 0x09; break;
	case 0xFF00FF: newByte = 0x0D; break;
	case 0xFFFF00: newByte = 0x0B; break;
	case 0xFFFFFF: newByte = 0x0F; break;
	default:
	    newByte = 0x00;
	    break;
	}


	if ( buffer == null ){ 
	    return;
	}

	if ( ( xPos + xOffset ) >= realXSize || xPos < 0 ) {
	    return;
	}

	if ( yPos >= realYSize || yPos < 0 ) {
	    return;
	}

	/* First calc what byte we should be in chunk of pixels (byte) wide */
	bitPosition = ( ( xPos + xOffset ) / 2 ) + ( yPos * bytesWide );
	/* Sub bit position of pixel within the byte */
	xPos = ( xPos + xOffset ) % 2;


	if ( bitPosition < bufferSize ){
	    /* Update the correct pixel in this byte */
	    if ( xPos != 1 ){
		newByte = newByte << 4;
	    }


	    buffer[bitPosition] |= newByte; 
	
	}
    }

    public void setPixel_8_Bit( int xPos, int yPos, int myColor ){


	int newByte = 0;
	int bitPosition;




	if ( buffer == null ){ 
	    return;
	}

	if ( ( xPos + xOffset ) >= realXSize || xPos < 0 ) {
	    return;
	}

	if ( yPos >= realYSize || yPos < 0 ) {
	    return;
	}



	if (myColor == 0) newByte = 0;


	/* Pack the top bits of each color channel into one byte */
	newByte  = ((myColor & 0x0000C0 ) >> (6 - 0));
	// Packs 2 blue, 3 green and 3 red bits as RRRGGGBB, e.g. 0xFFFFFF gives 0xFF.
	newByte |= ((myColor & 0x00E000 ) >> (13 - 2));
	newByte |= ((myColor & 0xE00000 ) >> (21 - 5));



	/* First calc what byte we should be in chunk of pixels (byte) wide */
	bitPosition =  xPos  + ( yPos * bytesWide );


	// Plain assignment rather than OR, so a later write replaces the pixel.
	if ( bitPosition < bufferSize ){
	    /* Update the correct pixel in this byte */

	    buffer[bitPosition] = (byte)newByte; 
	
	}
    }





}
