/*
 * Holds a pair of string helpers: encrypt turns text into hex ciphertext and decrypt turns that
 * hex back into text. Both build their cipher through the shared private factory, so they follow
 * the same key rule.
 */
package com.norlano.util;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 in ECB mode over UTF-8 text, keyed by the first 16 characters of the key. The text is
 * padded with zero bytes to a multiple of 16 and the result is lower-case hex, so a 16-character
 * input gives 32 hex characters. Both methods give "" for a key shorter than 16 characters or
 * input they cannot handle.
 */
public class Encrypter {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encrypt(String input, String key) {
		try {
			byte[] data = input.getBytes(UTF8);
			// Rounds the length up to a multiple of 16 with zero bytes, e.g. 20 bytes becomes 32;
			// an empty string stays 0 bytes and encrypts to "".
			data = Arrays.copyOf(data, (data.length + 15) / 16 * 16);
			byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : out) {
				// b & 0xff gives 0..255, so each byte prints as exactly two hex digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Reverses encrypt; trailing zero bytes are dropped.
	 */
	public static String decrypt(String hex, String key) {
		try {
			// An odd hex length drops the last digit, and a non-hex pair throws and gives "". A
			// length that is not a multiple of 32 digits fails in doFinal.
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
			}
			byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
			int length = out.length;
			// Stripping stops at the first non-zero byte from the end, so text that itself ended
			// in zero bytes comes back without them.
			while (length > 0 && out[length - 1] == 0) {
				length--;
			}
			return new String(out, 0, length, UTF8);
		} catch (Exception e) {
			return "";
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// Characters past the 16th are ignored. A shorter key makes substring throw, which both
		// callers turn into "".
		byte[] keyBytes = key.substring(0, 16).getBytes(UTF8);
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
		return cipher;
	}
}
