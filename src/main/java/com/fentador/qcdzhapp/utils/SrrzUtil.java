package com.fentador.qcdzhapp.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.fentador.qcdzhapp.callback.MessageCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request and reply encoding of the JMT real-person API.
 * <p>
 * Cipher text: AES/CBC/PKCS5Padding with the 128-bit key {@link #KEY} (its 16 ASCII bytes are the
 * key) under a random 16-byte IV; written as standard Base64 (one line, with padding) of IV
 * followed by ciphertext. Plain text is UTF-8 JSON.
 * <ul>
 * <li>Request: the parameter map becomes a JSON object of strings, encrypted, and sent as the
 * single form field {@code data}.</li>
 * <li>Reply read by {@link #decode}: plain JSON {@code {"State":0,"Msg":"...","Data":"<cipher
 * text>"}}, where State 0 means success (otherwise Msg is the error) and Data decrypts to
 * {@code {"ValidateCode":"..."}}. (Callers read a getkey reply themselves as plain
 * {@code {"State":0,"Msg":"<appKey>"}}.)</li>
 * </ul>
 */
public class SrrzUtil {

    /**
     * The AES key shared with the JMT API.
     */
    private static final String KEY = "JmtAuthKey#2019!";

    private static final SecureRandom RANDOM = new SecureRandom();

    private SrrzUtil() {
    }

    /**
     * Gives callback the form to post: one field "data" holding the encrypted JSON of params.
     * Runs at once on the calling thread.
     */
    public static void encode(HashMap<String, String> params, MessageCallback<HashMap<String, String>, String> callback) {
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                json.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            HashMap<String, String> form = new HashMap<>(1);
            form.put("data", encrypt(json.toString()));
            callback.success(form);
        } catch (JSONException | GeneralSecurityException e) {
            callback.fail("参数加密失败");
        }
    }

    /**
     * Reads a reply as described in the class comment and gives callback its ValidateCode, or the
     * error. Runs at once on the calling thread.
     */
    public static void decode(String reply, MessageCallback<String, String> callback) {
        if (TextUtils.isEmpty(reply)) {
            callback.fail("返回数据为空");
            return;
        }
        String code;
        try {
            JSONObject json = new JSONObject(reply);
            if (json.optInt("State", -1) != 0) {
                String msg = json.optString("Msg");
                callback.fail(TextUtils.isEmpty(msg) ? "请求失败" : msg);
                return;
            }
            JSONObject data = new JSONObject(decrypt(json.optString("Data")));
            code = data.optString("ValidateCode");
        } catch (JSONException | GeneralSecurityException | IllegalArgumentException e) {
            callback.fail("返回数据无法解析");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            callback.fail("未返回认证请求码");
        } else {
            callback.success(code);
        }
    }

    private static String encrypt(String text) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    private static String decrypt(String text) throws GeneralSecurityException {
        byte[] in = Base64.decode(text, Base64.DEFAULT);
        if (in.length <= 16) {
            throw new GeneralSecurityException("cipher text too short");
        }
        byte[] iv = new byte[16];
        System.arraycopy(in, 0, iv, 0, 16);
        byte[] plain = cipher(Cipher.DECRYPT_MODE, iv).doFinal(in, 16, in.length - 16);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
