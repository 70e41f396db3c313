package com.calretec.sigplus.util;

import java.io.ByteArrayInputStream;

/*
  Byte stream with helpers for reading the ascii and little-endian binary values
  that SigOutputStream writes.
  */

public class SigInputStream extends ByteArrayInputStream
{
    /**
     * ByteArrayInputStream reads the given array in place; pos and count below are its cursor and
     * end.
     */
    public SigInputStream( byte [] data )
      {
      super( data );
      }

/** reads decimal text, skipping leading spaces, CR and LF; the terminator is left unread **/
    public int readAsciiInt()
      {
      int value = 0;
      boolean negative;
      // No digits gives 0, and a lone minus also gives 0; e.g. "  -42\n" returns -42 with pos left
      // on the LF.
      while ( ( pos < count ) && ( ( buf[pos] == ' ' ) || ( buf[pos] == '\r' ) || ( buf[pos] == '\n' ) ) )
        {
        pos++;
        }
      negative = ( pos < count ) && ( buf[pos] == '-' );
      if ( negative )
        {
        pos++;
        }
      while ( ( pos < count ) && ( buf[pos] >= '0' ) && ( buf[pos] <= '9' ) )
        {
        value = ( value * 10 ) + ( buf[pos++] - '0' );
        }
      return ( negative ? -value : value );
      }

    /**
     * Low byte first (little-endian), unsigned 0..65535.
     */
    public int readBinaryShort()
      {
      // Past the end read returns -1, which masks to 0xff, so a short read wholly past the end
      // gives 0xffff.
      int low = read();
      int high = read();
      return ( ( ( high & 0x00ff ) << 8 ) | ( low & 0x00ff ) );
      }

/** one signed byte **/
    public int readBinaryByte()
      {
      // A byte of 0xff and the end of the data both return -1.
      return ( (byte) read() );
      }

/** one unsigned byte, or -1 at the end of the data **/
    public int readBinaryUnsignedByte()
      {
      return ( read() );
      }

    /**
     * Reads all four bytes low to high, e.g. 04 03 02 01 becomes 0x01020304.
     */
    public int readBinaryInt()
      {
      int value = readBinaryShort();
      return ( value | ( readBinaryShort() << 16 ) );
      }

/** copies up to len bytes into byteBuffer; returns the count copied, 0 at the end of the data **/
    public int readBinaryByteBuffer( byte [] byteBuffer, int len )
      {
      int numBytes = read( byteBuffer, 0, len );
      return ( ( numBytes < 0 ) ? 0 : numBytes );
      }
  }
