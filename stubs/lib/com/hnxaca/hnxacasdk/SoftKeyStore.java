/* Stand-in for the XinAn CA mobile signing SDK (com.hnxaca.hnxacasdk), which no registry serves: only the members this app calls. */
package com.hnxaca.hnxacasdk;

import android.content.Context;
import android.util.Base64;

import com.hnxaca.hnxacasdk.bean.UserCertInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The soft key of one user key: an RSA key pair and its certificate in the app's private files
 * (files/hnxaca/&lt;appKey hash&gt;/&lt;userKey hash&gt;/cert.json), the private key encrypted
 * with AES-GCM under a key derived from the PIN. The certificate is Base64 of a JSON text with the
 * holder, serial, validity and public key, signed by its own key (see ReadCert for its items).
 * Beside the stores, last_sn.json keeps the latest serial issued per ID number, the record the
 * CA's service keeps.
 */
class SoftKeyStore {

    static final String SIGN_ALG = "SHA256withRSA";
    private static final String ISSUER = "CN=XinAn CA stand-in,O=hnxaca";
    private static final String TIME_PATTERN = "yyyyMMddHHmmss";
    private static final int ITERATIONS = 10000;

    private final File root;
    private final File dir;

    SoftKeyStore(Context context, String appKey, String userKey) {
        root = new File(context.getFilesDir(), "hnxaca/" + hash(appKey));
        dir = new File(root, hash(userKey));
    }

    /** One stored certificate with its encrypted key. */
    static class Entry {
        String cert;
        String serial;
        String idNumber;
        String notAfter;
        boolean frozen;
        private JSONObject json;
        private File file;
    }

    /** The certificate of this user key, or null when there is none. */
    Entry load() throws IOException {
        return load(new File(dir, "cert.json"));
    }

    /**
     * Makes a key pair and a one-year certificate for the holder, replaces this user key's
     * certificate with it and records its serial as the holder's latest.
     */
    Entry issue(UserCertInfo info, String pin) throws GeneralSecurityException, IOException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();

        byte[] serialBytes = new byte[8];
        SecureRandom random = new SecureRandom();
        random.nextBytes(serialBytes);
        String serial = hex(serialBytes);
        SimpleDateFormat format = new SimpleDateFormat(TIME_PATTERN, Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        String notBefore = format.format(calendar.getTime());
        calendar.add(Calendar.YEAR, 1);
        String notAfter = format.format(calendar.getTime());
        String phone = info.getMobilePhone() == null ? "" : info.getMobilePhone();

        try {
            JSONObject cert = new JSONObject();
            cert.put("version", "1");
            cert.put("serialNumber", serial);
            cert.put("signatureAlgorithm", SIGN_ALG);
            cert.put("issuer", ISSUER);
            cert.put("subject", "CN=" + info.getUserName() + ",SERIALNUMBER=" + info.getCardNum());
            cert.put("name", info.getUserName());
            cert.put("idNumber", info.getCardNum());
            cert.put("phone", phone);
            cert.put("notBefore", notBefore);
            cert.put("notAfter", notAfter);
            cert.put("publicKey", Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP));
            Signature signer = Signature.getInstance(SIGN_ALG);
            signer.initSign(pair.getPrivate());
            signer.update(toBeSigned(cert).getBytes(StandardCharsets.UTF_8));
            cert.put("signature", Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
            String b64Cert = Base64.encodeToString(cert.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

            byte[] salt = new byte[16];
            byte[] iv = new byte[12];
            random.nextBytes(salt);
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, pinKey(pin, salt), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(pair.getPrivate().getEncoded());

            JSONObject stored = new JSONObject();
            stored.put("cert", b64Cert);
            stored.put("salt", Base64.encodeToString(salt, Base64.NO_WRAP));
            stored.put("iv", Base64.encodeToString(iv, Base64.NO_WRAP));
            stored.put("key", Base64.encodeToString(sealed, Base64.NO_WRAP));
            stored.put("frozen", false);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            write(new File(dir, "cert.json"), stored.toString());

            File registry = new File(root, "last_sn.json");
            JSONObject last = registry.exists() ? new JSONObject(read(registry)) : new JSONObject();
            last.put(info.getCardNum(), serial);
            write(registry, last.toString());
            return load();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * The private key of an entry, opened with the PIN.
     *
     * @throws javax.crypto.AEADBadTagException when the PIN is wrong
     */
    PrivateKey privateKey(Entry entry, String pin) throws GeneralSecurityException {
        byte[] salt = Base64.decode(entry.json.optString("salt"), Base64.NO_WRAP);
        byte[] iv = Base64.decode(entry.json.optString("iv"), Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, pinKey(pin == null ? "" : pin, salt), new GCMParameterSpec(128, iv));
        byte[] pkcs8 = cipher.doFinal(Base64.decode(entry.json.optString("key"), Base64.NO_WRAP));
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
    }

    /** Base64 SHA256withRSA signature of data. */
    static String sign(PrivateKey key, byte[] data) throws GeneralSecurityException {
        Signature signer = Signature.getInstance(SIGN_ALG);
        signer.initSign(key);
        signer.update(data);
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    /** Freezes every certificate of the ID number under this app key; answers how many. */
    int freezeAll(String idNumber) throws IOException {
        int count = 0;
        File[] stores = root.listFiles();
        if (stores == null) {
            return 0;
        }
        for (File store : stores) {
            Entry entry = load(new File(store, "cert.json"));
            if (entry != null && !entry.frozen && entry.idNumber.equals(idNumber)) {
                try {
                    entry.json.put("frozen", true);
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                write(entry.file, entry.json.toString());
                count++;
            }
        }
        return count;
    }

    /** The latest serial issued to the ID number, "" when none was. */
    String lastSerial(String idNumber) throws IOException {
        File registry = new File(root, "last_sn.json");
        if (!registry.exists()) {
            return "";
        }
        try {
            return new JSONObject(read(registry)).optString(idNumber, "");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Removes this user key's certificates and keys. */
    boolean deleteAll() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        return !dir.exists() || dir.delete();
    }

    /** Whether the certificate is past its end of validity. */
    static boolean expired(Entry entry) {
        return new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).format(new Date()).compareTo(entry.notAfter) > 0;
    }

    private static Entry load(File file) throws IOException {
        if (!file.isFile()) {
            return null;
        }
        try {
            JSONObject stored = new JSONObject(read(file));
            String b64Cert = stored.getString("cert");
            JSONObject cert = new JSONObject(new String(Base64.decode(b64Cert, Base64.NO_WRAP), StandardCharsets.UTF_8));
            // A certificate whose own signature fails was altered: it counts as none.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(cert.getString("publicKey"), Base64.NO_WRAP)));
            Signature verifier = Signature.getInstance(SIGN_ALG);
            verifier.initVerify(key);
            verifier.update(toBeSigned(cert).getBytes(StandardCharsets.UTF_8));
            if (!verifier.verify(Base64.decode(cert.getString("signature"), Base64.NO_WRAP))) {
                return null;
            }
            Entry entry = new Entry();
            entry.cert = b64Cert;
            entry.serial = cert.getString("serialNumber");
            entry.idNumber = cert.getString("idNumber");
            entry.notAfter = cert.getString("notAfter");
            entry.frozen = stored.optBoolean("frozen", false);
            entry.json = stored;
            entry.file = file;
            return entry;
        } catch (JSONException | GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /** The signed part of a certificate: its fields in a fixed order, one a line. */
    private static String toBeSigned(JSONObject cert) {
        String[] fields = {"version", "serialNumber", "signatureAlgorithm", "issuer", "subject", "name",
                "idNumber", "phone", "notBefore", "notAfter", "publicKey"};
        StringBuilder builder = new StringBuilder();
        for (String field : fields) {
            builder.append(cert.optString(field)).append('\n');
        }
        return builder.toString();
    }

    private static SecretKeySpec pinKey(String pin, byte[] salt) throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(pin.toCharArray(), salt, ITERATIONS, 256);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        return new SecretKeySpec(key, "AES");
    }

    private static String hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return hex(digest.digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8))).substring(0, 32);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return builder.toString();
    }

    private static String read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void write(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
