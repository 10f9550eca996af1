// Stand-in for the app's registration server and the third-party services the app calls, which it
// cannot reach: the server-side halves of the app's encodings.
package com.fentador.qcdzhapp.server;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The decoding side of utils/EncodeUtil, AesUtils and SrrzUtil, with the server's RSA key pair
 * (keys/rsa_private.txt, PKCS#8 Base64; its public half is the one EncodeUtil carries).
 */
final class Crypto {

    private static final String JMT_KEY = "JmtAuthKey#2019!";
    private static final String DES_KEY = "zsgsQmtz";
    private static final SecureRandom RANDOM = new SecureRandom();

    final PrivateKey privateKey;

    Crypto() throws IOException, GeneralSecurityException {
        String text = new String(Files.readAllBytes(keyFile().toPath()), StandardCharsets.US_ASCII);
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(text.trim())));
    }

    /** keys/rsa_private.txt: the system property standin.key, or found from the working directory up. */
    private static File keyFile() throws IOException {
        String set = System.getProperty("standin.key");
        if (set != null) {
            return new File(set);
        }
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/server/keys/rsa_private.txt");
            if (f.isFile()) {
                return f;
            }
        }
        throw new IOException("stubs/server/keys/rsa_private.txt not found (set -Dstandin.key)");
    }

    /** EncodeUtil.numberRsaEncode undone; null when the text is no such cipher text. */
    String rsaDecrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /** AesUtils.encrypt undone: key MD5(keyText), IV first; null when it does not decrypt. */
    static String aesMd5Decrypt(String base64, String keyText) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(keyText.getBytes(StandardCharsets.UTF_8));
            return aes(Cipher.DECRYPT_MODE, key, Base64.getMimeDecoder().decode(base64));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /** SrrzUtil's cipher text of the JMT API (key "JmtAuthKey#2019!", IV first) undone; null when it fails. */
    static String jmtDecrypt(String base64) {
        try {
            return aes(Cipher.DECRYPT_MODE, JMT_KEY.getBytes(StandardCharsets.US_ASCII), Base64.getMimeDecoder().decode(base64));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    static String jmtEncrypt(String text) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(JMT_KEY.getBytes(StandardCharsets.US_ASCII), "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[16 + body.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(body, 0, out, 16, body.length);
        return Base64.getEncoder().encodeToString(out);
    }

    private static String aes(int mode, byte[] key, byte[] in) throws GeneralSecurityException {
        if (in.length <= 16) {
            throw new GeneralSecurityException("too short");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    /** EncodeUtil.desEncode undone (share links); null when it does not decrypt. */
    static String desDecrypt(String urlSafeBase64) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DES_KEY.getBytes(StandardCharsets.US_ASCII), "DES"));
            return new String(cipher.doFinal(Base64.getUrlDecoder().decode(urlSafeBase64.trim())), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha256Base64(byte[]... parts) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (byte[] p : parts) {
                digest.update(p);
            }
            return Base64.getEncoder().encodeToString(digest.digest());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomDigits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(RANDOM.nextInt(10));
        }
        return s.toString();
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, b));
    }
}
