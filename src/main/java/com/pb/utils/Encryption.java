/*
 * Hashes a password's UTF-8 bytes with MD5 and returns the digest as single-line Base64; any
 * checked failure is rethrown unchecked.
 */
package com.pb.utils;

import android.util.Base64;

import java.security.MessageDigest;

/**
 * 密码加密：MD5后Base64，调用者再做URL编码
 */
public class Encryption {

	public static String encode(String password) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
