package com.calretec.sigplus.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES block cipher used by SigCrypt: one 8-byte block per call, electronic code book.
 */
class DES {
	private Cipher cipher;

	DES() {
		try {
			// NoPadding needs whole 8-byte blocks, and des always passes exactly one.
			cipher = Cipher.getInstance("DES/ECB/NoPadding");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	void engineInitEncrypt(byte[] key) {
		init(Cipher.ENCRYPT_MODE, key);
	}

	void engineInitDecrypt(byte[] key) {
		init(Cipher.DECRYPT_MODE, key);
	}

	private void init(int mode, byte[] key) {
		try {
			// A key the cipher rejects surfaces as an unchecked IllegalStateException.
			cipher.init(mode, new SecretKeySpec(key, "DES"));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Encrypts or decrypts, as the last engineInit call set up, the 8 bytes at in[inOff] into
	 * out[outOff].
	 */
	void des(byte[] in, int inOff, byte[] out, int outOff, boolean encrypt) {
		try {
			// Exactly one block: in needs 8 bytes from inOff and out 8 bytes from outOff.
			cipher.doFinal(in, inOff, 8, out, outOff);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
