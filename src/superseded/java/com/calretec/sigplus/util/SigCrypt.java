package com.calretec.sigplus.util;

/**
 * SigCrypt is a controller or maintainer of an Encrypted Topaz
 * Signature File.  It controls a symmetric key and adds encryption
 * information to a signature stream buffer.
 */
public class SigCrypt {
  private static final int MaxSigKeySize = 64;
  private static final int Md5HashSize = 16;

  private static final int EncryptionModeNone = 0;
  private static final int EncryptionModeDES = 1;
  private static final int EncryptionModeSafer = 2;
  private static final int EncryptionModeSaferW = 3;

  /**
   * Written as bytes, the tag makes each of the four header bytes 0xFF. isEncrypted reads them
   * back little-endian as -1.
   */
  private static final int TopazEncryptionTag = -1;


  private transient MD5 hasher = new MD5();
  private transient byte[] autoKeyHash;
  private transient boolean autoKeyStarted = false;
  private transient byte[] sigKeyData = new byte[MaxSigKeySize];
  private transient int sigKeyDataLen = 8; //Bytes
  private transient int encryptionMode = EncryptionModeNone;



  /*****************************************************
   **  Add the Topaz Encryption Header to the stream  ***
   **  to indicate that this buffer is an encrypted   ***
   **  signature bit image buffer.			 ***
   */
  public byte[] addEncHeader(byte[] inBuffer, int receipt) {
    // The header is 4 tag bytes, then the receipt as 4 little-endian bytes, 8 bytes in all.
    // stripEncHeader reads it in the same layout.
    byte[] outBuffer = new byte[inBuffer.length + 8];
    int i;

    /**
     * ** Write an encryption tag
     */
    for (i = 0; i < 4; i++)
      outBuffer[i] = TopazEncryptionTag;

    /**
     * ** Write the receipt
     */
    outBuffer[4] = (byte) (receipt & 0xFF);
    outBuffer[5] = (byte) ( (receipt >> 8) & 0xFF);
    outBuffer[6] = (byte) ( (receipt >> 16) & 0xFF);
    outBuffer[7] = (byte) ( (receipt >> 24) & 0xFF);

    /**
     * ** Copy the remaining buffer
     */
    for (i = 0; i < inBuffer.length; i++)
      outBuffer[i + 8] = inBuffer[i];

    return outBuffer;
  }



  /*****************************************************
   **  Calculate a Hash of a File buffer. 		 ***
   **  Each 512 byte block is hashed on its own; the  ***
   **  digest of the last block is returned.          ***
   */

  public byte[] calcHashForFileBuffer(byte[] buffer) {

    int i, j;

    final int blockSize = 512;
    byte[] blockBuffer = new byte[blockSize];
    SigInputStream inStr = new SigInputStream(buffer);

    byte[] hashVal = new byte[16];


    do {
      i = inStr.readBinaryByteBuffer(blockBuffer, blockSize);
      if (i == 0)
        break;
      // A fresh MD5 per block means earlier blocks never affect the result. Hashing the whole
      // buffer instead would change every receipt, including the ones already stored in encrypted
      // headers.
      MD5 h = new MD5();
      h.engineReset();
      for (j = 0; j < i; j++)
        h.engineUpdate(blockBuffer[j]);
      hashVal = h.engineDigest();
    }
    while (true);

    return hashVal;

  }


  /*****************************************************
   **  Calculate an "MD5" receipt for the buffer.	 ***
   */
  public int calcReceipt(byte[] buffer) {
    byte[] hash = calcHashForFileBuffer(buffer);

    return convertHashToReceipt(hash);
  }


  /**
   * Receipt byte k is the XOR of hash bytes k, k+4, k+8 and k+12, and byte 0 is the most
   * significant. The hash must have at least 16 bytes.
   */
  public int convertHashToReceipt(byte[] hash) {
    int receipt = 0;
    int val;


    /**
     * ** Fold the receipt into a 32 bit receipt
     */
    val = hash[0] ^ hash[4] ^ hash[8] ^ hash[12];
    // The mask is needed because the bytes are sign-extended. Without it, a negative XOR would
    // fill the upper bits when it is ORed in.
    val &= 0xFF;
    receipt = val;
    val = hash[1] ^ hash[5] ^ hash[9] ^ hash[13];
    val &= 0xFF;
    // If only hash[0] = 0x12 and hash[1] = 0x34 were nonzero, the receipt would become 0x12340000.
    receipt <<= 8;
    receipt |= val;
    val = hash[2] ^ hash[6] ^ hash[10] ^ hash[14];
    val &= 0xFF;
    receipt <<= 8;
    receipt |= val;
    val = hash[3] ^ hash[7] ^ hash[11] ^ hash[15];
    val &= 0xFF;
    receipt <<= 8;
    receipt |= val;

    return receipt;
  }



  public void copySigStream() {}



  /********************************************************
   **  Pass a file buffer that has an encryption header	**
   **  and get the decrypted and checked buffer as an    **
   **  output parameter.   	By checking I mean we 	**
   **  check the receipt of the buffer and the one in 	**
   **  in the sig stream.				**
   */
  public byte[] decryptBuffer(byte[] inBuffer) {

    // Buffers shorter than the 8-byte header are rejected even when encryption is off. When it is
    // off, the input comes back unchanged.
    if (inBuffer.length < 8)
      return null;

    byte[] decBuffer = new byte[inBuffer.length - 8];

    /**
     * ** If not Encrypted, just return
     */
    if (encryptionMode == EncryptionModeNone)
      return inBuffer;

    /**
     * ** Check if a Topaz Encryption file
     */
    if (isEncrypted(inBuffer) != true)
      return null;

    /**
     * ** Now separate the encrypted part from the encryption header and get the
     * ** expected receipt
     */
    int fileReceipt = stripEncHeader(inBuffer, decBuffer);


    /**
     * ** Decrypt buffer
     */
    byte[] key = make40BitKey(sigKeyData);
    // Every mode except DES goes through SAFER. saferDecryptBuffer picks its init variant from
    // encryptionMode.
    byte[] finalBuffer;

    if (encryptionMode == EncryptionModeDES)
      finalBuffer = desDecryptBuffer(key, decBuffer);
    else
      finalBuffer = saferDecryptBuffer(key, decBuffer);

    /**
     * ** Check Buffer
     */
    int newReceipt = calcReceipt(finalBuffer);
    // A receipt that does not match the one in the header returns null instead of the decrypted
    // bytes.
    if (newReceipt != fileReceipt)
      return null;

    return finalBuffer;
  }


  /*****************************************************
   **  DES Decrypt Buffer				 ***
   */
  public byte[] desDecryptBuffer(byte[] key, byte[] inBuffer) {
    DES decryptor = new DES();
    SigInputStream inStream = new SigInputStream(inBuffer);
    SigOutputStream outStream = new SigOutputStream();
    byte[] inBlock = new byte[8];
    byte[] outBlock = new byte[8];

    int i, j;
    // The input starts with a block count and the number of padding bytes in the last block, as
    // desEncryptBuffer writes them.
    int numBlocks = inStream.readBinaryInt();
    int lastFill = inStream.readBinaryInt();


    // Do the decryption one block at a time.
    // If this is the last block then only write out
    // the filled portion of the block.
    decryptor.engineInitDecrypt(key);
    for (i = 0; i < numBlocks; i++) {
      for (j = 0; j < 8; j++)
        inBlock[j] = (byte) inStream.readBinaryByte();

      decryptor.des(inBlock, 0, outBlock, 0, false);

      // Only the last block is trimmed. With 13 plaintext bytes there are 2 blocks and lastFill is
      // 3, so 5 bytes of the last block are written.
      if (i < (numBlocks - 1)) {
        for (j = 0; j < 8; j++)
          outStream.writeBinaryByte(outBlock[j]);
      }
      else {
        for (j = 0; j < (8 - lastFill); j++)
          outStream.writeBinaryByte(outBlock[j]);
      }

    }

    return outStream.toByteArray();
  }


  /*****************************************************
   **  DES Encrypt Buffer				 ***
   */
  public byte[] desEncryptBuffer(byte[] key, byte[] inBuffer) {
    DES encryptor = new DES();
    SigOutputStream outStream = new SigOutputStream();
    byte[] inBlock = new byte[8];
    byte[] outBlock = new byte[8];
    int inPtr = 0;

    int i, j;
    // 13 bytes give 2 blocks with lastFill 3, and 16 bytes give 2 blocks with lastFill 0. Empty
    // input gives 0 blocks and only the 8-byte header.
    int numBlocks = (inBuffer.length + 7) / 8; // round up
    int lastFill = ( (numBlocks * 8) - inBuffer.length);

    encryptor.engineInitEncrypt(key);

    // Write a header containing the number of blocks and
    // the fill of the last block.
    outStream.writeBinaryInt(numBlocks);
    outStream.writeBinaryInt(lastFill);

    // Assemble a block out of the buffer to be encrypted.
    // If we drop off the end of the buffer fill with zero.
    for (i = 0; i < numBlocks; i++) {
      for (j = 0; j < 8; j++)
        if (inPtr < inBuffer.length)
          inBlock[j] = inBuffer[inPtr++];
        else
          inBlock[j] = 0;

      encryptor.des(inBlock, 0, outBlock, 0, true);
      // Write out the new converted block.
      for (j = 0; j < 8; j++)
        outStream.writeBinaryByte(outBlock[j]);
    }
    return outStream.toByteArray();
  }



  /*****************************************************
   **  Encrypt Buffer				 ***
   */
  public byte[] encryptBuffer(byte[] inBuffer) {
    /**
     * ** If not encrypted, don't encrypt!
     */
    if (encryptionMode == EncryptionModeNone)
      return inBuffer;

    /**
     * ** Encrypt buffer
     */
    byte[] key = make40BitKey(sigKeyData);
    // The receipt is taken over the plaintext, and decryptBuffer checks it only after decrypting.
    byte[] encBuffer;

    if (encryptionMode == EncryptionModeDES)
      encBuffer = desEncryptBuffer(key, inBuffer);
    else
      encBuffer = saferEncryptBuffer(key, inBuffer);

    /**
     * ** Add Encryption header including the checkbuffer
     */
    byte[] finalBuffer = addEncHeader(encBuffer, calcReceipt(inBuffer));

    return finalBuffer;
  }


  private int fromHex(char hexChar) {
    // Any character that is not a hex digit counts as 0.
    if (hexChar >= '0' && hexChar <= '9')
      return (int) hexChar - '0';
    else if (hexChar >= 'A' && hexChar <= 'F')
      return ( (int) hexChar - 'A') + 10;
    else if (hexChar >= 'a' && hexChar <= 'f')
      return ( (int) hexChar - 'a') + 10;
    else
      return 0;
  }


  /**
   * getEncryptionMode - Get the encryption mode for this encryption.
   *
   * @return int 0 = No Encryption 1 = DES Encryption 2 = Safer Encryption
   *     3 = Safer Encryption with the alternate initialisation.
   */
  public int getEncryptionMode() {
    return encryptionMode;
  }


  /**
   * getKeyReceipt - Fold up to the first 16 key bytes into a 32 bit receipt
   * for this key.
   *
   * @return int receipt of the key.
   */
  public int getKeyReceipt() {
    // A key shorter than 16 bytes leaves the rest of the buffer at its initial value, so only the
    // key bytes are folded in.
    byte[] buffer = new byte[Md5HashSize];
    int len = Md5HashSize;

    if (sigKeyDataLen > Md5HashSize)
      len = Md5HashSize;
    else
      len = sigKeyDataLen;
    for (int i = 0; i < len; i++)
      buffer[i] = sigKeyData[i];

    return convertHashToReceipt(buffer);
  }


  /**
   * Same thing as above, only returns a String.
   *
   * @return String
   */
  public String getKeyReceiptAscii() {
    String str = "";

    str += getKeyReceipt();
    return str;
  }


  /**
   * @return The key as a string of hex digits.
   */
  public String getKeyString() {
    String str = "";

    // Each key byte gives two upper-case hex digits, so 0x3C becomes "3C". The string length is
    // twice sigKeyDataLen.
    for (int i = 0; i < sigKeyDataLen; i++) {
      str += toHex( (sigKeyData[i] >> 4) & 0xf);
      str += toHex(sigKeyData[i] & 0xf);
    }

    return str;
  }


  /**
   * getSigReceipt - obtain a receipt for this signature, computed over the
   * unencrypted signature data.
   *
   * @param sig SigDataType
   * @param displayParams SigDrawParameters
   * @param imageParams SigDrawParameters
   * @param compressionMode int
   * @return int A Integer receipt for the signature, 0 if it has no points.
   * @see #getSigReceiptAscii
   */
  public int getSigReceipt(SigDataType sig, SigDrawParameters displayParams,
                           SigDrawParameters imageParams, int compressionMode) {
    SigInfo info = new SigInfo();
    int pnts = sig.getSigData(info);
    pnts = info.getNumPoints();

    // A signature without points returns before encryptionMode is touched.
    if (pnts == 0)
      return 0;

    int oldEncryptionMode = encryptionMode;
    encryptionMode = EncryptionModeNone;

    SigWriter writer = new SigWriter(compressionMode, this);
    byte[] buffer = writer.writeSigToByteArray(sig, displayParams, imageParams);

    int receipt = calcReceipt(buffer);

    encryptionMode = oldEncryptionMode;
    return receipt;
  }


  /**
   * getSigReceiptAscii - The same as above, except that it returns a string.
   *
   * @param sig SigDataType
   * @param displayParams SigDrawParameters
   * @param imageParams SigDrawParameters
   * @param compressionMode int
   * @return String A string version of the calculated receipt.
   * @see #getSigReceipt(SigDataType, SigDrawParameters, SigDrawParameters, int)
   */
  public String getSigReceiptAscii(SigDataType sig,
                                   SigDrawParameters displayParams,
                                   SigDrawParameters imageParams,
                                   int compressionMode) {
    String str = "";

    str += getSigReceipt(sig, displayParams, imageParams, compressionMode);
    return str;
  }


  /**
   * isEncrypted - Figures out if a buffer is encrypted.
   *
   * @param buffer byte[] A byte array that represents the signature file format.
   * @return boolean - true if the array starts with the tag that indicates an
   *     encrypted file.
   */
  public boolean isEncrypted(byte[] buffer) {
    // The tag is read little-endian, so the buffer needs at least 4 bytes. The masks make the
    // value -1 only when all four bytes are 0xFF.
    int b0 = buffer[0] & 0xff;
    int b1 = buffer[1] & 0xff;
    int b2 = buffer[2] & 0xff;
    int b3 = buffer[3] & 0xff;

    int value = (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;

    if (value == TopazEncryptionTag)
      return true;
    else
      return false;
  }


  /**
   * Only the low 5 bits of each of the first 8 source bytes are kept, giving 40 key bits. 0xA7
   * becomes 0x07. The source needs at least 8 bytes.
   */
  public byte[] make40BitKey(byte[] source) {
    byte[] shortKey = new byte[8];

    for (int i = 0; i < 8; i++) {
      int tmp = (int) source[i];
      tmp &= 0x1F;
      shortKey[i] = (byte) tmp;
    }
    return shortKey;
  }


  /*****************************************************
   **  Safer Decrypt Buffer				 ***
   */
  public byte[] saferDecryptBuffer(byte[] key, byte[] inBuffer) {
    SAFER decryptor = new SAFER();
    SigInputStream inStream = new SigInputStream(inBuffer);
    SigOutputStream outStream = new SigOutputStream();
    byte[] inBlock = new byte[8];
    byte[] outBlock = new byte[8];

    int i, j;
    // The blocks are laid out the same way as in desDecryptBuffer.
    int numBlocks = inStream.readBinaryInt();
    int lastFill = inStream.readBinaryInt();


    // Do the decryption one block at a time.
    // If this is the last block then only write out
    // the filled portion of the block.

    if (encryptionMode == EncryptionModeSafer)
      decryptor.engineInitDecrypt(key, false);
    else
      decryptor.engineInitDecrypt(key, true);

    for (i = 0; i < numBlocks; i++) {
      for (j = 0; j < 8; j++)
        inBlock[j] = (byte) inStream.readBinaryByte();

      decryptor.blockDecrypt(inBlock, 0, outBlock, 0);

      if (i < (numBlocks - 1)) {
        for (j = 0; j < 8; j++)
          outStream.writeBinaryByte(outBlock[j]);
      }
      else {
        for (j = 0; j < (8 - lastFill); j++)
          outStream.writeBinaryByte(outBlock[j]);
      }

    }

    return outStream.toByteArray();
  }


  /*****************************************************
   **  Safer Encrypt Buffer				 ***
   */
  public byte[] saferEncryptBuffer(byte[] key, byte[] inBuffer) {
    SAFER encryptor = new SAFER();
    SigOutputStream outStream = new SigOutputStream();
    byte[] inBlock = new byte[8];
    byte[] outBlock = new byte[8];
    int inPtr = 0;

    int i, j;
    int numBlocks = (inBuffer.length + 7) / 8; // round up
    int lastFill = ( (numBlocks * 8) - inBuffer.length);

    if (encryptionMode == EncryptionModeSafer)
      encryptor.engineInitEncrypt(key, false);
    else
      encryptor.engineInitEncrypt(key, true);

    // Write a header containing the number of blocks and
    // the fill of the last block.
    outStream.writeBinaryInt(numBlocks);
    outStream.writeBinaryInt(lastFill);

    // Assemble a block out of the buffer to be encrypted.
    // If we drop off the end of the buffer fill with zero.
    for (i = 0; i < numBlocks; i++) {
      for (j = 0; j < 8; j++)
        if (inPtr < inBuffer.length)
          inBlock[j] = inBuffer[inPtr++];
        else
          inBlock[j] = 0;

      encryptor.blockEncrypt(inBlock, 0, outBlock, 0);
      // Write out the new converted block.
      for (j = 0; j < 8; j++)
        outStream.writeBinaryByte(outBlock[j]);
    }
    return outStream.toByteArray();
  }


  /*****************************************************
   **  Strip Encryption Header			**
   **  The purpose of this call is to remove	 ***
   **  the first 8 bytes from the enc buffer  ***
   **  and return the expected receipt        ***
   */
  public int stripEncHeader(byte[] inBuffer, byte[] outBuffer) {
    int i;

    // Bytes 4 to 7 hold the receipt little-endian, the same layout addEncHeader writes. outBuffer
    // needs room for inBuffer.length - 8 bytes.
    int b0 = inBuffer[4];
    int b1 = inBuffer[5];
    int b2 = inBuffer[6];
    int b3 = inBuffer[7];

    int receipt = b3 & 0xFF;
    receipt <<= 8;
    receipt |= (b2 & 0xFF);
    receipt <<= 8;
    receipt |= (b1 & 0xFF);
    receipt <<= 8;
    receipt |= (b0 & 0xFF);

    for (i = 0; i < inBuffer.length - 8; i++)
      outBuffer[i] = inBuffer[i + 8];

    return receipt;
  }


  /**
   * Expects a value from 0 to 15.
   */
  private char toHex(int hexInt) {
    char returnChar;

    if (hexInt < 10) {
      returnChar = (char) ( (hexInt & 0x0000000f) + '0');
    }
    else {
      returnChar = (char) ( (hexInt & 0x0000000F) - 10 + 'A');
    }
    return returnChar;
  }





  /******************************************
   **  Automatic Key Operations            ***
   */
  public void autoKeyAddData(byte[] autoData, SigDataType sig) {

    // All auto-key calls do nothing once changeKeyAllowed is false, that is, in modes 2 and 3 with
    // points.
    if (changeKeyAllowed(sig) != true)
      return;

    int j;
    for (j = 0; j < autoData.length; j++)
      hasher.engineUpdate(autoData[j]);

  }

  /**
   * The digest replaces the first 16 key bytes and sets the length to 16. Key bytes beyond 16 are
   * left as they were.
   */
  public void autoKeyFinish(SigDataType sig) {

    if (changeKeyAllowed(sig) != true)
      return;

    autoKeyStarted = false;

    autoKeyHash = hasher.engineDigest();

    // Use the 128 bit digest as the key.
    int i;
    for (i = 0; i < Md5HashSize; i++)
      sigKeyData[i] = autoKeyHash[i];
    sigKeyDataLen = Md5HashSize; //Bytes

  }


  public void autoKeyFromFile(String fileName, SigDataType sig) {

  }

  public void autoKeyStart(SigDataType sig) {

    if (changeKeyAllowed(sig) != true)
      return;

    hasher.engineReset();
    autoKeyStarted = true;
  }



  public boolean changeDataAllowed(SigDataType sig) {
    SigInfo info = new SigInfo();
    int pnts = sig.getSigData(info);
    pnts = info.getNumPoints();

    // Only mode 3 with points blocks data changes, while changeKeyAllowed also blocks mode 2.
    if (encryptionMode > EncryptionModeSafer && pnts != 0)
      return false;
    return true;
  }

  public boolean changeKeyAllowed(SigDataType sig) {
    SigInfo info = new SigInfo();
    int pnts = sig.getSigData(info);
    pnts = info.getNumPoints();

    if (encryptionMode > EncryptionModeDES && pnts != 0)
      return false;
    return true;
  }



  /******************************************
   **  Set the Key Hashing Data		 ***
   */

  public void setAutoKeyData(String buffer, SigDataType sig) {

    // The loop counts chars, which equals the byte count only when every char encodes to one byte.
    byte[] byteBuffer = buffer.getBytes();

    if (changeKeyAllowed(sig) != true)
      return;

    int j;
    for (j = 0; j < buffer.length(); j++)
      hasher.engineUpdate(byteBuffer[j]);

  }






  /**********************************************
   **  Set the Encryption mode for this sig.    **
   **  Only mode 3 may be set once a Safer mode **
   **  is active and the sig has points.        **
   */

  public void setEncryptionMode(int newEncryptionMode, SigDataType sig) {
    SigInfo info = new SigInfo();
    int pnts = sig.getSigData(info);
    pnts = info.getNumPoints();

    System.out.println("setEncryptionMode  pnts = " + pnts);
    System.out.println("old EncryptionMode  = " + encryptionMode);

    System.out.println("Trying to set Encryption Mode to " + newEncryptionMode);

    // Mode 3 can be set at any time. Any other request is ignored while the current mode is 2 or 3
    // and the signature has points.
    if (newEncryptionMode == EncryptionModeSaferW) {

    }
    else {
      if (encryptionMode > EncryptionModeDES && pnts != 0)
        return;
    }

    // Values outside 0 to 3 are ignored.
    if (newEncryptionMode >= 0 && newEncryptionMode <= EncryptionModeSaferW) {
      System.out.println("Setting Encryption Mode to " + newEncryptionMode);
      encryptionMode = newEncryptionMode;
    }
  }





  /**********************************************
   **  Set a Manual Key directly from a String  **
   **  A String Hex Digit is any string of char **
   **  0..9 and A..F (case insensitive)         **
   */

  public void setKeyString(String newKey, SigDataType sig) {
    int j = 0;
    if (changeKeyAllowed(sig) != true)
      return;

    // Two characters make one byte, so the string must have even length or charAt(i + 1) throws.
    // "0A1b" gives 0x0A and 0x1B with length 2, and sigKeyData holds at most 64 bytes.
    for (int i = 0; i < newKey.length(); i += 2) {
      // 2 nibbles per byte
      int highNib = fromHex(newKey.charAt(i));
      int lowNib = fromHex(newKey.charAt(i + 1));
      int value = highNib << 4;
      value += lowNib;
      sigKeyData[j++] = (byte) value;
    }
    sigKeyDataLen = newKey.length() / 2; //Bytes
  }

}
