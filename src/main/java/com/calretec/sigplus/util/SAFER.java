package com.calretec.sigplus.util;

/**
 * SAFER block cipher with 64-bit blocks and 6 rounds, used by SigCrypt. The plain key schedule is
 * SAFER K-64, the wide one SAFER SK-64 (the strengthened key schedule); the 8-byte key is used as
 * both key halves.
 */
class SAFER {
	private static final int BlockLen = 8;
	private static final int Rounds = 6;

	// exp box: 45^i mod 257 (256 stored as 0), and its inverse, the log box
	private static final int[] expTab = new int[256];
	private static final int[] logTab = new int[256];

	static {
		int value = 1;
		for (int i = 0; i < 256; i++) {
			expTab[i] = value & 0xff;
			logTab[expTab[i]] = i;
			// 45 generates the nonzero residues mod 257, so i covers all 256 powers; 45^128 = 256
			// is stored as 0, and the log box maps 0 back to 128.
			value = (value * 45) % 257;
		}
	}

	// 2 * Rounds + 1 subkeys of 8 bytes each
	private int[] subKeys = new int[BlockLen * (2 * Rounds + 1)];

	SAFER() {
	}

	/**
	 * Encrypt and decrypt build the same subkeys; only blockEncrypt or blockDecrypt fixes the
	 * direction. wide selects the strengthened schedule.
	 */
	void engineInitEncrypt(byte[] key, boolean wide) {
		expandKey(key, wide);
	}

	void engineInitDecrypt(byte[] key, boolean wide) {
		expandKey(key, wide);
	}

	private static int rotateLeft(int value, int bits) {
		// bits must be 1 to 7 and value 0 to 255, or the right shift brings in stray bits.
		return ((value << bits) | (value >> (8 - bits))) & 0xff;
	}

	/**
	 * Builds the subkeys from the two key halves, each held in a register of 8 bytes plus a ninth
	 * byte, their exclusive or. Every round rotates the registers and adds the bias words
	 * 45^(45^i mod 257) mod 257; the strengthened schedule also picks a different 8 of the 9 bytes
	 * each time.
	 */
	private void expandKey(byte[] key, boolean strengthened) {
		// Only the first 8 key bytes are read, so key must hold at least 8.
		int[] ka = new int[BlockLen + 1];
		int[] kb = new int[BlockLen + 1];
		int k = 0;

		for (int j = 0; j < BlockLen; j++) {
			ka[j] = rotateLeft(key[j] & 0xff, 5);
			ka[BlockLen] ^= ka[j];
			kb[j] = key[j] & 0xff;
			kb[BlockLen] ^= kb[j];
			// The first subkey is the raw key itself.
			subKeys[k++] = kb[j];
		}
		for (int i = 1; i <= Rounds; i++) {
			for (int j = 0; j < BlockLen + 1; j++) {
				ka[j] = rotateLeft(ka[j], 6);
				kb[j] = rotateLeft(kb[j], 6);
			}
			for (int j = 0; j < BlockLen; j++) {
				// Example: in round 1 the strengthened schedule reads ka bytes 1 to 8 and kb bytes
				// 2 to 8 then 0.
				int index = strengthened ? (j + 2 * i - 1) % (BlockLen + 1) : j;
				// The bias index peaks at 18*6+7+10 = 125, so it stays inside the 256-entry table.
				subKeys[k++] = (ka[index] + expTab[expTab[18 * i + j + 1]]) & 0xff;
			}
			for (int j = 0; j < BlockLen; j++) {
				int index = strengthened ? (j + 2 * i) % (BlockLen + 1) : j;
				subKeys[k++] = (kb[index] + expTab[expTab[18 * i + j + 10]]) & 0xff;
			}
		}
	}

	/**
	 * The block is copied into b before any write, so in and out may be the same array and range.
	 */
	void blockEncrypt(byte[] in, int inOff, byte[] out, int outOff) {
		int[] b = new int[BlockLen];
		int k = 0;

		for (int j = 0; j < BlockLen; j++) {
			b[j] = in[inOff + j] & 0xff;
		}
		// Each round uses two 8-byte subkeys; after 6 rounds k is 96, the output subkey.
		for (int round = 0; round < Rounds; round++) {
			mixKey(b, k);
			k += BlockLen;
			// exp or log of each byte, then the second subkey of the round
			b[0] = (expTab[b[0]] + subKeys[k]) & 0xff;
			b[1] = logTab[b[1]] ^ subKeys[k + 1];
			b[2] = logTab[b[2]] ^ subKeys[k + 2];
			b[3] = (expTab[b[3]] + subKeys[k + 3]) & 0xff;
			b[4] = (expTab[b[4]] + subKeys[k + 4]) & 0xff;
			b[5] = logTab[b[5]] ^ subKeys[k + 5];
			b[6] = logTab[b[6]] ^ subKeys[k + 6];
			b[7] = (expTab[b[7]] + subKeys[k + 7]) & 0xff;
			k += BlockLen;
			// three layers of pseudo-Hadamard transforms, then the byte shuffle
			pht(b, 0, 1); pht(b, 2, 3); pht(b, 4, 5); pht(b, 6, 7);
			pht(b, 0, 2); pht(b, 4, 6); pht(b, 1, 3); pht(b, 5, 7);
			pht(b, 0, 4); pht(b, 1, 5); pht(b, 2, 6); pht(b, 3, 7);
			int t = b[1]; b[1] = b[4]; b[4] = b[2]; b[2] = t;
			t = b[3]; b[3] = b[5]; b[5] = b[6]; b[6] = t;
		}
		mixKey(b, k);
		for (int j = 0; j < BlockLen; j++) {
			out[outOff + j] = (byte) b[j];
		}
	}

	void blockDecrypt(byte[] in, int inOff, byte[] out, int outOff) {
		int[] b = new int[BlockLen];
		// Starts at the output subkey, offset 96, and walks the subkeys backwards.
		int k = BlockLen * 2 * Rounds;

		for (int j = 0; j < BlockLen; j++) {
			b[j] = in[inOff + j] & 0xff;
		}
		unmixKey(b, k);
		for (int round = 0; round < Rounds; round++) {
			// Undoes the byte shuffle first, because encryption applied it last.
			int t = b[4]; b[4] = b[1]; b[1] = b[2]; b[2] = t;
			t = b[5]; b[5] = b[3]; b[3] = b[6]; b[6] = t;
			ipht(b, 0, 4); ipht(b, 1, 5); ipht(b, 2, 6); ipht(b, 3, 7);
			ipht(b, 0, 2); ipht(b, 4, 6); ipht(b, 1, 3); ipht(b, 5, 7);
			ipht(b, 0, 1); ipht(b, 2, 3); ipht(b, 4, 5); ipht(b, 6, 7);
			k -= BlockLen;
			b[0] = (b[0] - subKeys[k]) & 0xff;
			b[1] ^= subKeys[k + 1];
			b[2] ^= subKeys[k + 2];
			b[3] = (b[3] - subKeys[k + 3]) & 0xff;
			b[4] = (b[4] - subKeys[k + 4]) & 0xff;
			b[5] ^= subKeys[k + 5];
			b[6] ^= subKeys[k + 6];
			b[7] = (b[7] - subKeys[k + 7]) & 0xff;
			k -= BlockLen;
			// exp and log are inverse tables, so a log here undoes an exp in blockEncrypt and the
			// reverse.
			b[0] = logTab[b[0]] ^ subKeys[k];
			b[1] = (expTab[b[1]] - subKeys[k + 1]) & 0xff;
			b[2] = (expTab[b[2]] - subKeys[k + 2]) & 0xff;
			b[3] = logTab[b[3]] ^ subKeys[k + 3];
			b[4] = logTab[b[4]] ^ subKeys[k + 4];
			b[5] = (expTab[b[5]] - subKeys[k + 5]) & 0xff;
			b[6] = (expTab[b[6]] - subKeys[k + 6]) & 0xff;
			b[7] = logTab[b[7]] ^ subKeys[k + 7];
		}
		for (int j = 0; j < BlockLen; j++) {
			out[outOff + j] = (byte) b[j];
		}
	}

	// xor on bytes 0, 3, 4, 7 and add on the others
	private void mixKey(int[] b, int k) {
		for (int j = 0; j < BlockLen; j++) {
			// Selects bytes 0, 3, 4 and 7; unmixKey must use the same split.
			if ((j & 3) == 0 || (j & 3) == 3) {
				b[j] ^= subKeys[k + j];
			} else {
				b[j] = (b[j] + subKeys[k + j]) & 0xff;
			}
		}
	}

	private void unmixKey(int[] b, int k) {
		for (int j = 0; j < BlockLen; j++) {
			if ((j & 3) == 0 || (j & 3) == 3) {
				b[j] ^= subKeys[k + j];
			} else {
				b[j] = (b[j] - subKeys[k + j]) & 0xff;
			}
		}
	}

	private static void pht(int[] b, int x, int y) {
		// Maps (x, y) to (2x+y, x+y) mod 256; ipht inverts it. Example: (1, 2) becomes (4, 3).
		b[y] = (b[x] + b[y]) & 0xff;
		b[x] = (b[x] + b[y]) & 0xff;
	}

	private static void ipht(int[] b, int x, int y) {
		b[x] = (b[x] - b[y]) & 0xff;
		b[y] = (b[y] - b[x]) & 0xff;
	}
}
