/* Part of the stand-in for the BJCA Signet SDK's core (cn.org.bjca.signet.component.core), which no registry serves: the device key store behind SignetCoreApi and SignetToolApi. */
package cn.org.bjca.signet.component.core.activity;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Users' signing keys on this device: one file per msspId in the app's private files
 * (files/signet/&lt;msspId&gt;.properties) with the user's name, ID and an EC P-256 key pair.
 */
final class SignetKeyStore {

    private static final String DIR = "signet";
    private static final String SUFFIX = ".properties";
    private static final String ALGORITHM = "SHA256withECDSA";
    /** msspIds become file names, so only these characters are accepted. */
    private static final Pattern MSSP_ID = Pattern.compile("^[A-Za-z0-9_-][A-Za-z0-9_.-]{0,63}$");

    private static final String KEY_NAME = "userName";
    private static final String KEY_ID_TYPE = "idCardType";
    private static final String KEY_ID_NUMBER = "idNumber";
    private static final String KEY_PRIVATE = "privateKey";
    private static final String KEY_PUBLIC = "publicKey";
    private static final String KEY_TIME = "time";

    private SignetKeyStore() {
    }

    static boolean isValidId(String msspId) {
        return msspId != null && MSSP_ID.matcher(msspId).matches();
    }

    static boolean hasKey(Context context, String msspId) {
        return isValidId(msspId) && file(context, msspId).isFile();
    }

    /**
     * Makes a new key pair for msspId and stores it with the user's data, replacing an older one.
     */
    static synchronized void register(Context context, String msspId, String userName, String idCardType,
                                      String idNumber) throws GeneralSecurityException, IOException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair pair = generator.generateKeyPair();
        Properties user = new Properties();
        user.setProperty(KEY_NAME, userName);
        user.setProperty(KEY_ID_TYPE, idCardType == null ? "" : idCardType);
        user.setProperty(KEY_ID_NUMBER, idNumber);
        user.setProperty(KEY_PRIVATE, Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP));
        user.setProperty(KEY_PUBLIC, Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP));
        user.setProperty(KEY_TIME, String.valueOf(System.currentTimeMillis()));
        File dir = new File(context.getFilesDir(), DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File temp = new File(dir, msspId + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            user.store(out, null);
        }
        if (!temp.renameTo(file(context, msspId))) {
            temp.delete();
            throw new IOException("cannot store the key of " + msspId);
        }
    }

    /**
     * Signs data with the key of msspId. Returns the Base64 signature and Base64 public key.
     */
    static synchronized String[] sign(Context context, String msspId, String data)
            throws GeneralSecurityException, IOException {
        Properties user = load(file(context, msspId));
        byte[] encoded = Base64.decode(user.getProperty(KEY_PRIVATE), Base64.NO_WRAP);
        PrivateKey key = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(encoded));
        Signature signature = Signature.getInstance(ALGORITHM);
        signature.initSign(key);
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return new String[]{Base64.encodeToString(signature.sign(), Base64.NO_WRAP), user.getProperty(KEY_PUBLIC)};
    }

    /**
     * msspId to user name of every stored user, oldest first.
     */
    static synchronized Map<String, String> users(Context context) throws IOException {
        File[] files = new File(context.getFilesDir(), DIR).listFiles();
        // Each entry: msspId, name, registration time.
        List<String[]> users = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.endsWith(SUFFIX)) {
                    Properties user = load(file);
                    users.add(new String[]{name.substring(0, name.length() - SUFFIX.length()),
                            user.getProperty(KEY_NAME, ""), user.getProperty(KEY_TIME, "0")});
                }
            }
        }
        Collections.sort(users, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return Long.compare(Long.parseLong(a[2]), Long.parseLong(b[2]));
            }
        });
        Map<String, String> result = new LinkedHashMap<>();
        for (String[] user : users) {
            result.put(user[0], user[1]);
        }
        return result;
    }

    private static File file(Context context, String msspId) {
        return new File(new File(context.getFilesDir(), DIR), msspId + SUFFIX);
    }

    private static Properties load(File file) throws IOException {
        Properties user = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            user.load(in);
        }
        return user;
    }
}
