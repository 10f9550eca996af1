package com.fentador.qcdzhapp.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of request parameters.
 * <p>
 * Scheme: the 128-bit key is the MD5 digest of the key string's UTF-8 bytes. The UTF-8 content is
 * encrypted with AES/CBC/PKCS5Padding under a random 16-byte IV, and the result is standard
 * Base64 (one line, with padding) of IV followed by ciphertext. To decrypt: Base64-decode, take
 * the first 16 bytes as IV and decrypt the rest with the same key.
 */
public class AesUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    private AesUtils() {
    }

    /**
     * Encrypts content with the key string as described in the class comment.
     */
    public static String encrypt(String content, String key) {
        try {
            byte[] rawKey = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(rawKey, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES encryption failed", e);
        }
    }
}
