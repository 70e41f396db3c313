package com.calretec.sigplus.util;

/**
 * Defines the format for the ePad LCD Windowed alternate command mode.
 * <p>
 * This class encapsulates the logic for constructing a data structure compatible
 * with the ePad LCD Windowed command.
 */
class LCDWindowedCmdType {

  byte[] cmdBuffer;
  int cmdSize;
  int dataSize;

  /* Buffer offsets */
  static final int cmdOffset = 0;
  /**
   * Header layout: command byte, mode byte, then four big-endian 16-bit fields, with data starting
   * at byte 10.
   */
  static final int modeOffset = 1;
  static final int xPosOffset = 2;
  static final int yPosOffset = 4;
  static final int xSizeOffset = 6;
  static final int ySizeOffset = 8;
  static final int dataOffset = 10;


  /**
   * Constuct a command buffer
   * @param size The size of the data section needed.
   */
  public LCDWindowedCmdType(int size){
    // Total length is the 10-byte header plus the data.
    cmdSize = size + LCDWindowedCmdType.dataOffset;
    dataSize = size;
    cmdBuffer = new byte[cmdSize];
  }



  public LCDWindowedCmdType(){
    /* Header only, no data section */
    cmdSize = LCDWindowedCmdType.dataOffset;
    dataSize = 0;
    cmdBuffer = new byte[cmdSize];
  }

  /* Set the command */
  void setCmd(byte cmd){
    cmdBuffer[LCDWindowedCmdType.cmdOffset] = cmd;
  }

  /* Get the command */
  byte getCmd(){
    return cmdBuffer[LCDWindowedCmdType.cmdOffset]; 
  }

  /* The write mode  */
  void setMode(int mode){
    cmdBuffer[LCDWindowedCmdType.modeOffset] = (byte) mode;
  }

  /* Set the x-position */
  void setXPos(int xPos){
    // Big-endian; only the low 16 bits are kept, e.g. 300 becomes 0x01, 0x2C.
    cmdBuffer[LCDWindowedCmdType.xPosOffset] = (byte)((xPos >> 8) & 0xFF);
    cmdBuffer[LCDWindowedCmdType.xPosOffset + 1] = (byte)(xPos & 0xFF);
  }

  /* Set the y-position */
  void setYPos(int yPos){
    cmdBuffer[LCDWindowedCmdType.yPosOffset] = (byte)((yPos >> 8) & 0xFF);
    cmdBuffer[LCDWindowedCmdType.yPosOffset + 1] = (byte)(yPos & 0xFF);
  }


  /* Set the x-size */
  void setXSize(int xSize){
    cmdBuffer[LCDWindowedCmdType.xSizeOffset] = (byte)((xSize >> 8) & 0xFF);
    cmdBuffer[LCDWindowedCmdType.xSizeOffset + 1] = (byte)(xSize & 0xFF);
  }


  /* Set the y-size */
  void setYSize(int ySize){
    cmdBuffer[LCDWindowedCmdType.ySizeOffset] = (byte)((ySize >> 8) & 0xFF);
    cmdBuffer[LCDWindowedCmdType.ySizeOffset + 1] = (byte)(ySize & 0xFF);
  }

  /* Copy the data after the header; ignored if it does not fit */
  void setData(byte[] data){
    // Data too long is dropped entirely; shorter data leaves the remaining bytes zero.
    if( data.length > dataSize ){
      return;
    }

    for( int i = 0; i < data.length; i++ ){
      cmdBuffer[LCDWindowedCmdType.dataOffset + i] = data[i];
    }
  }

  void dump(){
    for( int i = 0; i < cmdSize; i++ ){
        int v = cmdBuffer[i];
        // Masked so bytes print as 0..255 instead of negative values.
        v &= 0xFF;
        System.out.println("LCDCmd: Byte[ "+ i + " ] = " + v );
    }
  }


}  // of LcdWindowedCmdType
