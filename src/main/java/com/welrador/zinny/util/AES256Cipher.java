/*
 * Encrypts a UTF-8 string with AES in CBC mode with PKCS5 padding and returns Base64 text without
 * line breaks.
 */
package com.welrador.zinny.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/CBC of a string, keyed by the SHA-256 of the key text, Base64 encoded.
 */
class AES256Cipher {

    private AES256Cipher() {}

    static String encodeString(String key, String plain) {
        try {
            // The 32-byte SHA-256 digest is the AES-256 key, and its first 16 bytes are also the
            // IV, so the same key and text always give the same output.
            byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(Arrays.copyOf(keyBytes, 16)));
            return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure returns null rather than throwing.
            return null;
        }
    }
}
