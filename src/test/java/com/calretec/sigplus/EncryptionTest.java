/*
 * Round-trips the TWO_STROKES signature through getSigString and setSigString under each
 * encryption mode. It also checks the automatic key from data or a file, the signature and key
 * receipts, and which setters an encryption mode blocks once a signature is loaded. The helpers
 * fix the order the tests depend on: the key and mode are set before the signature text is written
 * or read. points() turns the decoded points into text, so a decode that yields nothing shows up
 * as the empty string.
 */
package com.calretec.sigplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.calretec.sigplus.util.SigDataPoint;

/**
 * Encrypted signature strings, receipts and the rules that lock a signature or its key.
 */
public class EncryptionTest {

    /**
     * Sixteen hex digits, compared back through getKeyString in the last two tests.
     */
    static final String KEY = "0123456789ABCDEF";

    static String points(SigPlus sigPlus) {
        StringBuilder text = new StringBuilder();
        // m_PointArray is null when nothing was captured, so the null check in the loop makes an
        // empty signature print as "" instead of throwing.
        SigDataPoint[] points = sigPlus.getSignatureData().m_PointArray;
        for (int i = 0; points != null && i < points.length; i++) {
            text.append(points[i].x).append(',').append(points[i].y).append(' ');
        }
        return text.toString();
    }

    static String encrypt(int mode, String key) {
        SigPlus sigPlus = SignatureDataTest.load(Signatures.TWO_STROKES);
        sigPlus.setKeyString(key);
        sigPlus.setEncryptionMode(mode);
        return sigPlus.getSigString();
    }

    /**
     * The key and mode go in before setSigString, the call that reads the text.
     */
    static SigPlus decrypt(int mode, String key, String text) {
        SigPlus sigPlus = new SigPlus();
        sigPlus.setKeyString(key);
        sigPlus.setEncryptionMode(mode);
        sigPlus.setSigString(text);
        return sigPlus;
    }

    @Test
    public void everyModeReadsBackWithItsKeyOnly() {
        String plain = SignatureDataTest.load(Signatures.TWO_STROKES).getSigString();
        String expected = points(SignatureDataTest.load(Signatures.TWO_STROKES));
        // Each of modes 1 to 4 must change the text from the plain form and must decode back to
        // exactly the original points with KEY.
        for (int mode = 1; mode <= 4; mode++) {
            String text = encrypt(mode, KEY);
            assertNotEquals("mode " + mode, plain, text);
            assertEquals("mode " + mode, expected, points(decrypt(mode, KEY, text)));
            // the key is cut to 5 bits a byte, so the wrong key differs in its low bits
            assertEquals("mode " + mode, "", points(decrypt(mode, "1123456789ABCDEF", text)));
        }
        // DES with the all-zero key that a new SigPlus has
        SigPlus writer = SignatureDataTest.load(Signatures.TWO_STROKES);
        writer.setEncryptionMode(1);
        SigPlus reader = new SigPlus();
        reader.setEncryptionMode(1);
        // Neither side sets a key here; the reader only has to use the same mode as the writer.
        reader.setSigString(writer.getSigString());
        assertEquals(expected, points(reader));
    }

    @Test
    public void automaticKeyEncryptsAndDecrypts() throws Exception {
        byte[] keyData = "customer 42".getBytes();
        SigPlus writer = SignatureDataTest.load(Signatures.TWO_STROKES);
        // Both sides run start, add data and finish in this order with the same bytes, and must
        // end with equal key strings. A derived key string is 32 characters long, twice the length
        // of the hand-set KEY.
        writer.autoKeyStart();
        writer.autoKeyAddData(keyData);
        writer.autoKeyFinish();
        writer.setEncryptionMode(2);
        SigPlus reader = new SigPlus();
        reader.autoKeyStart();
        reader.autoKeyAddData(keyData);
        reader.autoKeyFinish();
        reader.setEncryptionMode(2);
        assertEquals(writer.getKeyString(), reader.getKeyString());
        assertEquals(32, reader.getKeyString().length());
        reader.setSigString(writer.getSigString());
        assertEquals(points(SignatureDataTest.load(Signatures.TWO_STROKES)), points(reader));

        // a key file that cannot be read leaves the key as it was, and says so
        File keyFile = File.createTempFile("key", ".txt");
        try {
            Files.write(keyFile.toPath(), keyData);
            // The signature has to be cleared first. saferModesLockTheSignatureAndTheKey shows
            // that under mode 2 with a signature loaded, setKeyString does not take the new key.
            reader.clearTablet();
            reader.setKeyString(KEY);
            // A missing file returns false and leaves KEY in place. Reading the same bytes from a
            // real file returns true and yields the key that autoKeyAddData produced.
            assertFalse(reader.autoKeyFromFile(keyFile.getPath() + ".missing"));
            assertEquals(KEY, reader.getKeyString());
            assertTrue(reader.autoKeyFromFile(keyFile.getPath()));
            assertEquals(writer.getKeyString(), reader.getKeyString());
        } finally {
            keyFile.delete();
        }
    }

    @Test
    public void receiptsFollowTheDataAndTheKey() {
        SigPlus sigPlus = SignatureDataTest.load(Signatures.TWO_STROKES);
        // The receipt depends on the points: reloading the same points gives the same value, and a
        // signature with a different first stroke gives another.
        int receipt = sigPlus.getSigReceipt();
        assertEquals(receipt, SignatureDataTest.load(Signatures.TWO_STROKES).getSigReceipt());
        assertNotEquals(receipt, SignatureDataTest.load(new int[][] {{10, 20}, {30, 41}, {50, 25}},
                Signatures.TWO_STROKES[1]).getSigReceipt());

        // The key receipt is the same after setting the same key twice. It changes when only the
        // last hex digit changes, from F to E.
        sigPlus.setKeyString(KEY);
        int keyReceipt = sigPlus.getKeyReceipt();
        sigPlus.setKeyString(KEY);
        assertEquals(keyReceipt, sigPlus.getKeyReceipt());
        sigPlus.setKeyString("0123456789ABCDEE");
        assertNotEquals(keyReceipt, sigPlus.getKeyReceipt());
    }

    @Test
    public void saferModesLockTheSignatureAndTheKey() {
        SigPlus sigPlus = SignatureDataTest.load(Signatures.TWO_STROKES);
        sigPlus.setKeyString(KEY);
        // Under mode 3 with a signature loaded, the annotation and time stamp setters leave both
        // empty, setTabletState(1) leaves the state at 0, and a new key string is refused, keeping
        // KEY.
        sigPlus.setEncryptionMode(3);
        sigPlus.setAnnotation("changed");
        sigPlus.setTimeStamp("changed");
        assertEquals("", sigPlus.getAnnotation());
        assertEquals("", sigPlus.getTimeStamp());
        sigPlus.setTabletComPort("/nonexistent/tablet");
        sigPlus.setTabletState(1);
        assertEquals(0, sigPlus.getTabletState());
        sigPlus.setKeyString("FEDCBA9876543210");
        assertEquals(KEY, sigPlus.getKeyString());

        SigPlus safer = SignatureDataTest.load(Signatures.TWO_STROKES);
        // Mode 2 still accepts an annotation, but the key set after it is not taken.
        safer.setEncryptionMode(2);
        safer.setAnnotation("allowed");
        assertEquals("allowed", safer.getAnnotation());
        safer.setKeyString(KEY);
        assertEquals("0000000000000000", safer.getKeyString());
    }
}
