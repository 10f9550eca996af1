package com.fentador.qcdzhapp.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * URL decoding, MD5 digests and the encryption the server expects for ID numbers, phones and share
 * links.
 */
public class EncodeUtil {

    /**
     * The server's RSA public key (2048 bit), Base64 of its X.509 SubjectPublicKeyInfo. The server
     * keeps the matching private key.
     */
    private static final String RSA_PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtT/7FuPq4MkqWwjkYIX9mKXJrZH/JT840fDLtttY2N6D/PuxBB/bDLZrxaXmYdz/aJbdK6+OFDm/pPJdRlMC19+Gg34wH/N0nz20LY0wRFfdXlWsdx0ZBUAGbwdaLCN2zU3JTXMLCansjZx0Avv3CuAIIvive0mxPo0zSWOie15ZIVQRNSVWbUGlPuzW2aTYXJlaymw8wIsa8ZAwe6n/EIob2vqO6hLVYiu/AOPtgu2zinKsTDzC6Fw/M2dQ7Vyqlmf1bDRFck5KHaV2nk4lhIOK2IJ8wrWz8Uhc2k4UN3U51i43QpbmldqBIkBOMUsUDL5DgEho8BtaDaJUYli2xQIDAQAB";

    /**
     * The DES key of the share links: these 8 ASCII bytes are the key itself.
     */
    private static final String DES_KEY = "zsgsQmtz";

    private static PublicKey publicKey;

    private EncodeUtil() {
    }

    /**
     * The URL with its %XX escapes (UTF-8) decoded and "+" read as a space. Null gives null; text
     * with a malformed escape is returned unchanged.
     */
    public static String decodeURL(String url) {
        if (url == null) {
            return null;
        }
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return url;
        }
    }

    /**
     * The same as {@link #decodeURL(String)}.
     */
    public static String decodeUrl(String url) {
        return decodeURL(url);
    }

    /**
     * The MD5 of the UTF-8 text as 32 lower-case hex digits; null is read as "".
     */
    public static String doMd5(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 unavailable", e);
        }
    }

    /**
     * A phone or ID number encrypted for the server: RSA/ECB/PKCS1Padding over its UTF-8 bytes with
     * the server's public key, as one line of standard Base64. The server decrypts it with its
     * PKCS#8 private key. Null gives null. The output differs on every call (random padding).
     */
    public static String numberRsaEncode(String number) {
        if (number == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey());
            byte[] out = cipher.doFinal(number.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("RSA encryption failed", e);
        }
    }

    /**
     * The share-link text: DES/ECB/PKCS5Padding of the bytes with the 8-byte key "zsgsQmtz"
     * (ASCII), as URL-safe Base64 ("-" and "_" for "+" and "/") on one line without "=" padding,
     * so it can follow the "?" of a link as it is.
     */
    public static String desEncode(byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(DES_KEY.getBytes(StandardCharsets.US_ASCII), "DES"));
        return Base64.encodeToString(cipher.doFinal(data),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static synchronized PublicKey publicKey() throws GeneralSecurityException {
        if (publicKey == null) {
            byte[] der = Base64.decode(RSA_PUBLIC_KEY, Base64.DEFAULT);
            publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        }
        return publicKey;
    }
}
