package com.calretec.sigplus.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/* 
  Byte stream with helpers for writing ascii and little-endian binary values.
  */

public class SigOutputStream extends ByteArrayOutputStream
{
/** writes the decimal text of value **/
    public void writeAsciiInt( int value )
      {
      String str = new String();
      str += value;

      // write out the string representation
      for ( int i = 0; i < str.length(); i++ )
        {
        // Each char is written as one byte; decimal digits and the minus sign are all ASCII.
        write( str.charAt(i) );
        }
      }

    /**
     * Low byte first (little-endian); only the low 16 bits of value are kept.
     */
    public void writeBinaryShort( int value )
      {
      write( value & 0x00ff );
      write( (value>>8)&0x00ff );
      }

    public void writeBinaryByte( int value )
      {
      write( value );
      }

    public void writeBinaryByteArray( byte [] byteArray )
      {
      try
        {
        // ByteArrayOutputStream does not throw here in practice, so the empty catch only satisfies
        // the declared IOException.
        write( byteArray );
        }
      catch ( IOException except )
        {
        ;
        }
      }

    /**
     * Writes all four bytes low to high, e.g. 0x01020304 becomes 04 03 02 01.
     */
    public void writeBinaryInt( int value )
      {
      write( value & 0x000000ff );
      write( (value>>8)&0x000000ff );
      write( (value>>16)&0x000000ff );
      write( (value>>24)&0x000000ff );
      }
  }
