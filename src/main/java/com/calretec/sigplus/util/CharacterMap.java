package com.calretec.sigplus.util;

/**
 * A bitmap font for the LCD: a BitmapCharacter for each character code 0..255.
 */
public class CharacterMap {

  /* Given for codes that have no character: no pixels */
  private static final BitmapCharacter noCharacter = new BitmapCharacter( 0, 0, new byte[0] );

  private BitmapCharacter[] characters = new BitmapCharacter[256];

  public CharacterMap(){
  }

  /**
   * Puts a character under a code 0..255.
   */
  public void setCharacter( int code, BitmapCharacter character ){
    // code must be 0..255 or the array store throws. A later call for the same code replaces the
    // earlier character.
    characters[code] = character;
  }

  BitmapCharacter lookupCharacter( short code ){
    // Unset codes give a zero-size character, so they add no width or height to a string.
    if( characters[code] == null ){
      return noCharacter;
    }
    return characters[code];
  }
}
