/*
 * Hashes a byte array with MD5 and writes the digest out as hex text.
 */
package com.norlano.wxapi;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * Lower-case hex MD5 of the bytes, 32 characters; null if no MD5 digest is available.
	 */
	public static String hexDigest(byte[] buffer) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(buffer);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask makes each byte 0 to 255: byte -1 prints ff, 5 prints 05.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
