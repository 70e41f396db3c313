/*
 * Checks the SAFER block cipher on fixed vectors: each test encrypts one 8-byte block under a key,
 * with or without the strengthened flag, compares the result, then decrypts it back to the
 * plaintext.
 */
package com.calretec.sigplus.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * The SAFER core against the published test vectors.
 */
public class SAFERTest {

    static final byte[] PLAIN = {1, 2, 3, 4, 5, 6, 7, 8};

    /**
     * The expected bytes come in as ints so hex values above 0x7F need no cast; the cast keeps the
     * low 8 bits, so 0xC8 becomes -56.
     */
    static void assertVector(byte[] key, boolean strengthened, int... cipher) {
        byte[] expected = new byte[8];
        for (int i = 0; i < 8; i++) {
            expected[i] = (byte) cipher[i];
        }
        SAFER safer = new SAFER();
        byte[] out = new byte[8];
        safer.engineInitEncrypt(key, strengthened);
        safer.blockEncrypt(PLAIN, 0, out, 0);
        assertArrayEquals(expected, out);

        byte[] back = new byte[8];
        safer.engineInitDecrypt(key, strengthened);
        safer.blockDecrypt(out, 0, back, 0);
        assertArrayEquals(PLAIN, back);
    }

    @Test
    public void k64Vector() {
        assertVector(new byte[] {8, 7, 6, 5, 4, 3, 2, 1}, false, 0xC8, 0xF2, 0x9C, 0xDD, 0x87, 0x78, 0x3E, 0xD9);
    }

    @Test
    public void sk64Vector() {
        assertVector(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, true, 0x5F, 0xCE, 0x9B, 0xA2, 0x05, 0x84, 0x38, 0xC7);
    }
}
