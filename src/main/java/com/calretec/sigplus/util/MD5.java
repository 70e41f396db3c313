package com.calretec.sigplus.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Incremental MD5 hasher used by SigCrypt for receipts and automatic keys.
 */
class MD5 {
	private MessageDigest digest;

	/**
	 * Each instance keeps its own digest state, so separate instances never mix their input.
	 */
	MD5() {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this checked exception is not expected.
			throw new IllegalStateException(e);
		}
	}

	void engineReset() {
		digest.reset();
	}

	void engineUpdate(byte b) {
		digest.update(b);
	}

	/**
	 * Returns the 16 raw digest bytes and resets the hasher.
	 */
	byte[] engineDigest() {
		return digest.digest();
	}
}
