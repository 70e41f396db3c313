package com.calretec.sigplus.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encrypts signature data with DES or SAFER under a 40-bit key, and makes 32-bit receipts that
 * verify a buffer after decryption. In the two SAFER modes, key changes are refused once the
 * signature has points.
 */
public class SigCrypt
{
    private static final int MaxSigKeySize      = 64;
    private static final int Md5HashSize        = 16;
    private static final int EncryptionModeNone = 0;
    private static final int EncryptionModeDES  = 1;
    private static final int EncryptionModeSafer= 2;
    private static final int EncryptionModeSaferW=3;
    private static final int EncryptionModeDESSHA2 = 4;
    /**
     * -1, so each of the 4 tag bytes is 0xFF.
     */
    private static final int TopazEncryptionTag = 0xFFFFFFFF;
    /**
     * Shared by all auto-key calls; engineDigest also resets it, so the next key starts empty.
     */
    private transient MD5                   hasher       = new MD5();
    private transient byte []               autoKeyHash;
    /**
     * Only the first sigKeyDataLen bytes form the key string, but make40BitKey always reads the
     * first 8.
     */
    private transient byte []               sigKeyData   = new byte[MaxSigKeySize];
    private transient int                   sigKeyDataLen= 8;
    private transient int                   encryptionMode=EncryptionModeNone;
    
    // adds an encryption header to the given buffer, returning a new buffer with the modifications in place.
    public byte[] addEncHeader(byte[] buffer, int receipt) {
        // Example: a 20-byte buffer becomes 28 bytes: four 0xFF bytes, the receipt low byte first,
        // then the data.
        byte []         newBuf = new byte[ buffer.length + 8 ];

        for(int i=0;i<4;i++) newBuf[i] = (byte) TopazEncryptionTag;
        newBuf[4] = (byte) (receipt & 0xff);
        newBuf[5] = (byte) ((receipt>>8)  & 0xff);
        newBuf[6] = (byte) ((receipt>>16) & 0xff);
        newBuf[7] = (byte) ((receipt>>24) & 0xff);
        
        for(int i=0;i<buffer.length;i++) newBuf[i+8] = buffer[i];
        return newBuf;
    }

    public byte[] calcHashForFileBuffer(byte[] fileBuffer) {

        byte[] inBuf = new byte[512];
        SigInputStream sis = new SigInputStream(fileBuffer);
        int numBytes=0;
        byte [] hash = new byte[Md5HashSize];

        // A fresh hasher for each chunk means the result is the MD5 of the last chunk read. With
        // no chunks it stays 16 zero bytes.
        while( (numBytes=sis.readBinaryByteBuffer(inBuf, 512)) != 0) {
            MD5 hasher = new MD5();
            hasher.engineReset();
            for(int i=0;i<numBytes;i++) {
                hasher.engineUpdate( inBuf[i] );
            }
            hash = hasher.engineDigest();
        }
        return hash;
    }
    
    public byte[] calcSHA2HashForFileBuffer(byte[] fileBuffer) {
        byte[] inBuf = new byte[512];
        SigInputStream sis = new SigInputStream(fileBuffer);
        int numBytes=0;
        MessageDigest hasher = null;
       
        try {
            hasher = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        
        // Unlike the MD5 path, every chunk feeds one digest.
        while( (numBytes=sis.readBinaryByteBuffer(inBuf, 512)) != 0) {
            byte[] trueInputArr = new byte[numBytes];
            for(int i=0;i<numBytes;i++) {
                trueInputArr[i] = inBuf[i];
            }
            hasher.update( trueInputArr );
        }
        return hasher.digest();
    }

    public int calcReceipt(byte[] b) {
        byte[] hash = calcHashForFileBuffer(b);
        return convertHashToReceipt(hash);
    }
    public int calcSHA2Receipt(byte[] b) {
        byte[] hash = calcSHA2HashForFileBuffer(b);
        return convertHashToReceipt(hash);
    }
    
    /**
     * Folds 16 bytes into 32 bits by XORing bytes four apart; a 32-byte SHA-256 hash contributes
     * only its first 16. Example: hash bytes 01 02 03 04 with the rest zero give 0x01020304.
     */
    public int convertHashToReceipt(byte[] hash) {
        return ( 
                    (( ( ((hash[0]^hash[4]^hash[8]^hash[12]) &0xff)<<8) | (( (hash[1]^hash[5]^hash[9]^hash[13]) & 0xff)   ) )<<16 ) |
                    ( ( ((hash[2]^hash[6]^hash[10]^hash[14]) & 0xff)<<8) | ((hash[3]^hash[7]^hash[11]^hash[15]) & 0xff) )
                );       
    }

    // The following has no effect in this implementation.
    public void copySigStream() { }

    // decrypts the given buffer, returning a new buffer with decryption procedures applied.
    public byte[] decryptBuffer(byte[] buffer) {
        byte[] encKey, in, out;
        int sentReceipt, correctReceipt;

        // Shorter input returns null before the mode is checked, even with encryption off.
        if(buffer.length < 8) return null; // too small
        in  = new byte[buffer.length-8];
        if(encryptionMode==EncryptionModeNone) return buffer;
        if(isEncrypted(buffer)==false) return null; // wrong format
        sentReceipt = stripEncHeader(buffer, in);
        // Only the low 5 bits of the first 8 key bytes count, whatever sigKeyDataLen is.
        encKey = make40BitKey(sigKeyData);

        // Modes 2 and 3 both reach SAFER; saferDecryptBuffer picks the schedule from
        // encryptionMode.
        if ( (encryptionMode == EncryptionModeDES) || (encryptionMode == EncryptionModeDESSHA2) )         out = desDecryptBuffer(encKey, in);
        else                                    out = saferDecryptBuffer(encKey, in);

        if(encryptionMode == EncryptionModeDESSHA2) correctReceipt = calcSHA2Receipt(out);
        else correctReceipt = calcReceipt(out);

        // The header receipt was taken over the plaintext, so it is compared with the receipt of
        // the decrypted output.
        if(correctReceipt != sentReceipt) return null; // wrong decrypt (wrong key or altered data)
        return out;
    }

    public byte[] desDecryptBuffer(byte[] key, byte[] buffer) {
        int i, j, numEncBlocks, numPadBytesInLastBlock;
        SigInputStream sis = new SigInputStream(buffer);
        SigOutputStream sos = new SigOutputStream();
        byte[] inBuf = new byte[8], outBuf = new byte[8];
        DES d = new DES();

        // Block and pad counts lead the payload as desEncryptBuffer wrote them; the last block is
        // cut by the pad count.
        numEncBlocks = sis.readBinaryInt();
        numPadBytesInLastBlock = sis.readBinaryInt();
        d.engineInitDecrypt(key);
        for(i=0;i<numEncBlocks;i++) {
            for(j=0;j<8;j++) inBuf[j] = (byte) sis.readBinaryByte();
            d.des(inBuf, 0, outBuf, 0, false);

            if(i < numEncBlocks-1) {
                for(j=0;j<8;j++) sos.writeBinaryByte(outBuf[j]);
            }
            else {
                for(j=0;j<8-numPadBytesInLastBlock;j++) sos.writeBinaryByte(outBuf[j]);
            }
        }
        return sos.toByteArray();
    }
    // Perform an on-the-fly DES encryption.
    public byte[] desEncryptBuffer(byte[] key, byte[] buffer) {
        int     i, j, numEncBlocks, numPadBytesInLastBlock;
        int     inBufPos = 0;

        SigOutputStream sos = new SigOutputStream();
        byte[]      inBuf  = new byte[8], outBuf = new byte[8];
        DES			d = new DES();

        // Example: 13 bytes give 2 blocks and 3 zero pad bytes; an empty buffer gives 0 blocks.
        numEncBlocks = (buffer.length + 7)/8;
        numPadBytesInLastBlock = (numEncBlocks*8)-buffer.length; // number of padding bytes in the last block

        d.engineInitEncrypt(key);
        sos.writeBinaryInt(numEncBlocks);
        sos.writeBinaryInt(numPadBytesInLastBlock);
        for(i=0;i<numEncBlocks;i++) {
            for(j=0;j<8;j++) {
                if(inBufPos < buffer.length) inBuf[j] = buffer[inBufPos++];
                else inBuf[j] = 0;
            }
            d.des(inBuf, 0, outBuf, 0, true);
            for(j=0;j<8;j++) sos.writeBinaryByte(outBuf[j]);
        }
        return sos.toByteArray();
    }
    // Perform an on-the-fly encryption of the given buffer
    public byte[] encryptBuffer(byte[] buffer) {
        byte[] encKey, out = null;

        if(encryptionMode==EncryptionModeNone) return buffer;
        encKey = make40BitKey(sigKeyData);

        if ( (encryptionMode == EncryptionModeDES) || (encryptionMode == EncryptionModeDESSHA2)  )        out = desEncryptBuffer(encKey, buffer);
        else                                    out = saferEncryptBuffer(encKey, buffer);

        // The receipt covers the plaintext, not the ciphertext, so decryptBuffer can check it
        // after decrypting.
        if(encryptionMode == EncryptionModeDESSHA2) return addEncHeader(out, calcSHA2Receipt(buffer));
        else return addEncHeader(out, calcReceipt(buffer));
    }
    // decode a hexadecimal number
    private int fromHex(char c) {
        if(c >= '0' && c <= '9') return c - '0';
        else if(c >= 'A' && c <= 'F') return c - 'A' + 10;
        else if(c >= 'a' && c <= 'f') return c - 'a' + 10;
        // Any non-hex character decodes as 0.
        return 0;
    }

    // returns an integer, one of the EncryptionMode... values
    public int getEncryptionMode() {
        return encryptionMode;
    }

    // returns an integer receipt derived from the first
    // (up to 16) bytes of the key
    public int getKeyReceipt() {
        // Example: an 8-byte key leaves bytes 8 to 15 zero before folding; a 16-byte auto key uses
        // all 16.
        int receiptLen = (sigKeyDataLen > Md5HashSize) ? Md5HashSize : sigKeyDataLen;
        byte [] md5Buf = new byte[Md5HashSize];
        for(int i=0;i<receiptLen;i++) md5Buf[i] = sigKeyData[i];
        return convertHashToReceipt(md5Buf);
    }
    // returns a string, which is the decimal text of
    // the key receipt (see getKeyReceipt)
    public String getKeyReceiptAscii() {
        return "" + getKeyReceipt();
    }
    // returns a string of ASCII coded
    // hex characters representing the internal key.
    public String getKeyString() {
        String s = "";
        for(int i=0;i<sigKeyDataLen;i++) {
            // High nibble first, upper case: byte 0x3C gives "3C".
            s = s + ( toHex( (sigKeyData[i]>>4) & 0x0f ) );
            s = s + ( toHex( sigKeyData[i] & 0x0f));
        }
        return s;
    }
    
    public int getSigReceipt(SigDataType sigData, SigDrawParameters sdpSignature, SigDrawParameters sdpBackground, int outputFormatNumber) {
        SigInfo sigInfo = new SigInfo();

        sigData.getSigData(sigInfo);
        // An empty signature gives receipt 0 without being written.
        if(sigInfo.getNumPoints() == 0) return 0; // nothing to do...
        int original_encryption_mode = this.encryptionMode;
        // The signature is written with mode None so the receipt covers unencrypted bytes, while
        // the hash type still follows the original mode.
        this.encryptionMode = EncryptionModeNone;        // turn off encryption.
        
        SigWriter sw = new SigWriter(outputFormatNumber, this);
        byte[] b = sw.writeSigToByteArray(sigData, sdpSignature, sdpBackground);
        int receipt;
        if(original_encryption_mode == EncryptionModeDESSHA2) receipt = calcSHA2Receipt(b);
        else receipt = calcReceipt(b);
        this.encryptionMode = original_encryption_mode;
        return receipt;
    }

    // Returns a string which is the ASCII representation
    // of the integer receipt (see getSigReceipt)
    public String getSigReceiptAscii(SigDataType sigData, SigDrawParameters sdpSignature, SigDrawParameters sdpBackground, int outputFormatNumber) {
        return "" + getSigReceipt(sigData, sdpSignature, sdpBackground, outputFormatNumber);
    }

    public boolean isEncrypted(byte[] encBuffer) {
        // Reads the first 4 bytes as a little-endian int; the buffer must hold at least 4.
        int intVal = ((encBuffer[3]&0xff)<<24)|((encBuffer[2]&0xff)<<16)|((encBuffer[1]&0xff)<<8)|(encBuffer[0]&0xff);

        if(intVal == TopazEncryptionTag) return true;
        else return false;
    }

    // Create a 40 bit (WEAK) key from the given key
    public byte[] make40BitKey(byte[] key) {
        int j;
        byte[] newKey = new byte[8];

        // Keeps 5 bits of each of 8 bytes, 40 bits in all. Example: 0xFF becomes 0x1F.
        for(j=0;j<8;j++) newKey[j] = (byte) (key[j] & 0x1f);
        return newKey;
    }
    
    public byte[] saferDecryptBuffer(byte[] key, byte[] buffer) 
    {
        int     i, j, numEncBlocks, numPadBytesInLastBlock;
        SigInputStream sis = new SigInputStream(buffer);
        SigOutputStream sos = new SigOutputStream();
        byte[]      inBuf = new byte[8], outBuf = new byte[8];
        SAFER       s = new SAFER();

        numEncBlocks = sis.readBinaryInt();
        numPadBytesInLastBlock = sis.readBinaryInt();
        // Mode 2 uses the K-64 schedule and any other mode the strengthened one;
        // saferEncryptBuffer must choose the same way.
        if (encryptionMode == EncryptionModeSafer) {
            s.engineInitDecrypt(key, false); // not wide cipher
        } else {
            s.engineInitDecrypt(key, true); // wide cipher
        }
        for(i=0;i<numEncBlocks;i++) {
            for(j=0;j<8;j++) inBuf[j] = (byte) sis.readBinaryByte();
            s.blockDecrypt(inBuf, 0, outBuf, 0);
            if(i < numEncBlocks-1) {
                for(j=0;j<8;j++) sos.writeBinaryByte(outBuf[j]);
            }
            else {
                for(j=0;j<8-numPadBytesInLastBlock;j++) sos.writeBinaryByte(outBuf[j]);
            }
        }
        return sos.toByteArray();
    }
    
    public byte[] saferEncryptBuffer(byte[] key, byte[] buffer) 
    {
        int     i, j, numEncBlocks, numPadBytesInLastBlock;
        int     inBufPos=0;

        SigOutputStream sos = new SigOutputStream();
        byte[]      inBuf  = new byte[8], outBuf = new byte[8];
        SAFER       s = new SAFER();

        numEncBlocks = (buffer.length + 7)/8;
        numPadBytesInLastBlock = (numEncBlocks*8)-buffer.length; // number of padding bytes in the last block
        // Must match the schedule choice in saferDecryptBuffer.
        if (encryptionMode == EncryptionModeSafer)    {
            s.engineInitEncrypt(key, false); // not wide cipher data structure
        } else {
            s.engineInitEncrypt(key, true); // wide cipher data structure
        }
        sos.writeBinaryInt(numEncBlocks);
        sos.writeBinaryInt(numPadBytesInLastBlock);
        for(i=0;i<numEncBlocks;i++) {
            for(j=0;j<8;j++) {
                if(inBufPos < buffer.length) inBuf[j] = buffer[inBufPos++];
                else inBuf[j] = 0;
            }
            s.blockEncrypt(inBuf, 0, outBuf, 0);
            for(j=0;j<8;j++) sos.writeBinaryByte(outBuf[j]);
        }
        return sos.toByteArray();
    } 
    

    // Removes the header from a buffer that has been encrypted.
    // It is assumed that encryption is on.
    // copies the data without header into newBuf and returns the receipt from the header.
    public int stripEncHeader(byte[] oldBuf, byte[] newBuf) {
        int         receipt;

        // Inverse of addEncHeader: bytes 4 to 7, little-endian. newBuf must hold oldBuf.length - 8
        // bytes.
        receipt = ((oldBuf[7]&0xff)<<8) | (oldBuf[6]&0xff);
        receipt = (receipt<<8)      | (oldBuf[5]&0xff);
        receipt = (receipt<<8)      | (oldBuf[4]&0xff);
        for(int i=0;i<oldBuf.length-8;i++) newBuf[i] = oldBuf[i+8];
        return receipt;
    }
    // encode a nibble into a hex character.
    private char toHex(int val) {
        if(val < 10) {
            val &= 0x00f;
            return (char) (val + '0');
        }
        else {
            val &= 0x00f;
            return (char) ((val - 10) + 'A');
        }
    }

    // add the given data to the automatic key maker.  We will make a key by hashing all the elements
    // added by this mechanism.
    public void autoKeyAddData(byte[] data, SigDataType sigData) {
        if(changeKeyAllowed(sigData)==false) return ; // CHANGE KEY IS NOT ALLOWED AFTER WE START DRAWING

        int i;
        for(i=0;i<data.length;i++)
        {
            hasher.engineUpdate(data[i]);
        }

    }
    // end processing data for the automatic key, update the local key information from the automatic key.
    // Note that changing the key is not allowed after you have started drawing.
    public void autoKeyFinish(SigDataType sigData)
    {
        if(changeKeyAllowed(sigData)==false) return ; // CHANGE KEY IS NOT ALLOWED AFTER WE START DRAWING
        autoKeyHash = hasher.engineDigest();
        for(int i=0;i<Md5HashSize;i++)                   sigKeyData[i] = autoKeyHash[i];
        sigKeyDataLen = Md5HashSize;
    }
    // returns true when the key was made from the file's contents
    public boolean autoKeyFromFile(String filename, SigDataType sigData) {
        if(changeKeyAllowed(sigData)==false) return false; // CHANGE KEY IS NOT ALLOWED AFTER WE START DRAWING
        byte    backDataArr[];

        try {
            FileInputStream mIn = new FileInputStream(filename);

            backDataArr = new byte[ mIn.available() ];
            mIn.read( backDataArr );
            mIn.close();
            // No reset here, so the key also covers whatever autoKeyStart and autoKeyAddData
            // already fed in.
            for(int i=0;i<backDataArr.length;i++) hasher.engineUpdate( backDataArr[i] );
            autoKeyHash = hasher.engineDigest();
            for(int i=0;i<Md5HashSize;i++)          sigKeyData[i] = autoKeyHash[i];
            sigKeyDataLen = Md5HashSize;
            return true;
        }
        catch(IOException e) { return false; }
    }

    // start processing data for the automatic key. After you call this, multiple calls to AutokeyAddData will be used to create an MD5 hash.
    // Then, call AutoKeyFinish to finish the process and update the encryption key.
    // Note that changing the key is not allowed after you have started drawing.
    public void autoKeyStart(SigDataType sigData)
    {
        if(changeKeyAllowed(sigData)==false) return ; // CHANGE KEY IS NOT ALLOWED AFTER WE START DRAWING
        hasher.engineReset();
    }
    // Checks to see if we are allowed to change the public data without causing problems
    // Basically, in SAFER-W mode, you can only change the public data while the signature
    // is empty.  NOTE: we get public data to get the number of points in the signature.
    public boolean changeDataAllowed(SigDataType sigData) {
        SigInfo     sigInfo  = new SigInfo();

        sigData.getSigData(sigInfo); // important, public data is for fetching number of points
        // Mode 3, SAFER-W, is the only one that locks the public data once the signature has
        // points.
        if( (encryptionMode <=EncryptionModeSafer) || (encryptionMode >=EncryptionModeDESSHA2) ||  (sigInfo.getNumPoints() == 0) ) return true;
        return false;
    }
    // Checks to see if we are allowed to change the key without causing problems
    // Basically, in SAFER modes, you can only change the key when the signature is empty.
    public boolean changeKeyAllowed(SigDataType sigData) {
        SigInfo     sigInfo  = new SigInfo();

        sigData.getSigData(sigInfo); // important, public data is for fetching number of points
        // Only modes 2 and 3, the SAFER modes, refuse a key change once points exist.
        if( (encryptionMode <= EncryptionModeDES) || (encryptionMode >=EncryptionModeDESSHA2) || (sigInfo.getNumPoints() == 0) ) return true;
        return false;
    }
    // set automatic key data.  The HASH is MD5, the string given will get hashed in.
    // Note that changing the key is not allowed after you have started drawing.
    public void setAutoKeyData(String keyData, SigDataType sigData)
    {
        // Bytes come from the platform default charset. No reset happens, so call autoKeyStart
        // before and autoKeyFinish after.
        byte [] b = keyData.getBytes();
        if(changeKeyAllowed(sigData)==false) return ; // CHANGE KEY IS NOT ALLOWED AFTER WE START DRAWING
        for(int i=0;i<keyData.length();i++) hasher.engineUpdate( b[i] );
    }
    // sets the current encryption mode, which is specified by the EncryptionMode... values
    public void setEncryptionMode(int e, SigDataType sigData) {
        SigInfo     sigInfo  = new SigInfo();

        sigData.getSigData(sigInfo); // important, public data is for fetching number of points
        // Switching to SAFER-W is always allowed, and from None, DES or DES-SHA2 any switch is.
        // Leaving a SAFER mode otherwise needs an empty signature. Codes outside 0 to 4 are
        // ignored.
        if(e == EncryptionModeSaferW || (encryptionMode <=EncryptionModeDES) || (encryptionMode >=EncryptionModeDESSHA2) || (sigInfo.getNumPoints() == 0) ) {
            if(e < EncryptionModeNone || e > EncryptionModeDESSHA2)         return ; // invalid code
            encryptionMode = e;
        }
    }
    // Sets the encryption key data for the current high level data (stroke and point data).
    // It is assumed that the string is a hex-ascii string.  It should not
    // contain spaces or other white space.
    // Note that changing the key is not allowed after you have started drawing.
    public void setKeyString(String keyData, SigDataType sigData) {

        int     i = 0, j = 0;

        if(changeKeyAllowed(sigData)==false) return ; // CHANGE KEY IS NOT ALLOWED AFTER WE START DRAWING
        // keyData must have an even length of at most 128 hex digits to fit the 64-byte key.
        for(;i<keyData.length();i+=2) {
            int firstNibble = fromHex( keyData.charAt(i) );
            int secondNibble = fromHex( keyData.charAt(i+1) );
            sigKeyData[j++] = (byte) ( (firstNibble<<4) + secondNibble );
        }
        sigKeyDataLen = keyData.length()/2;
    }
}
