/*
 * Lays out one windowed LCD command in a single byte array whose length is the header plus the
 * payload size given to the constructor; each setter writes its field at a fixed offset.
 */
package com.calretec.sigplus.util;

//----------------------------------------------------------------
// Windowed LCD command: 10 byte header (command, mode, big endian
// x/y position and x/y size) followed by the data bytes.
//----------------------------------------------------------------
class LCDWindowedCmdType {
  byte[] cmdBuffer;
  int cmdSize;
  int dataSize;

  static final int cmdOffset = 0;
  static final int modeOffset = 1;
  static final int xPosOffset = 2;
  static final int yPosOffset = 4;
  static final int xSizeOffset = 6;
  static final int ySizeOffset = 8;
  static final int dataOffset = 10;

  public LCDWindowedCmdType() {
    cmdSize = 10;
    dataSize = 0;
    cmdBuffer = new byte[cmdSize];
  }

  public LCDWindowedCmdType(int size) {
    cmdSize = size + 10;
    dataSize = size;
    cmdBuffer = new byte[cmdSize];
  }

  void setCmd(byte cmd) {
      cmdBuffer[cmdOffset] = cmd;
  }

  byte getCmd() {
      return cmdBuffer[cmdOffset];
  }

  void setMode(int mode) {
      cmdBuffer[modeOffset] = (byte)mode;
  }

  /**
   * Only the low 16 bits are kept, high byte first: xPos 300 is stored as 0x01, 0x2C.
   */
  void setXPos(int xPos) {
      cmdBuffer[xPosOffset] = (byte)((xPos >> 8) & 0xFF);
      cmdBuffer[xPosOffset + 1] = (byte)(xPos & 0xFF);
  }

  void setYPos(int yPos) {
      cmdBuffer[yPosOffset] = (byte)((yPos >> 8) & 0xFF);
      cmdBuffer[yPosOffset + 1] = (byte)(yPos & 0xFF);
  }

  void setXSize(int xSize) {
      cmdBuffer[xSizeOffset] = (byte)((xSize >> 8) & 0xFF);
      cmdBuffer[xSizeOffset + 1] = (byte)(xSize & 0xFF);
  }

  void setYSize(int ySize) {
      cmdBuffer[ySizeOffset] = (byte)((ySize >> 8) & 0xFF);
      cmdBuffer[ySizeOffset + 1] = (byte)(ySize & 0xFF);
  }

  /**
   * Data longer than the payload room is dropped without any write; shorter data leaves the
   * remaining bytes as they were. The no-argument constructor leaves no payload room, so it
   * accepts only an empty array.
   */
  void setData(byte[] data) {
    if(data.length > dataSize) {
      return;
    }
    for(int i = 0; i < data.length; i++) {
      cmdBuffer[dataOffset + i] = data[i];
    }
  }

  void dump() {
    for(int i = 0;i < cmdSize; i++) {
      // Masking prints each byte as 0 to 255 rather than as a negative number.
      int v = (int)cmdBuffer[i];
      v = v & 0xff;
      System.out.println("LCDCmd: Byte[ " + i + " ] = " + v);
    }
  }
}
