/* Stand-in for the akai certificate reader (com.akai.cert.util) bundled with the XinAn CA SDK, which no registry serves: only the members this app calls. */
package com.akai.cert.util;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Reads items of the certificates the XinAn SDK issues: Base64 of a JSON text (see
 * com.hnxaca.hnxacasdk.SoftKeyStore).
 */
public class ReadCert {

    private ReadCert() {
    }

    /**
     * One item of a Base64 certificate, "" when the certificate cannot be read or has no such
     * item: 1 version, 2 serial number, 3 signature algorithm, 4 issuer, 5 start of validity,
     * 6 end of validity (yyyyMMddHHmmss), 7 subject, 8 Base64 public key, 15 holder's name,
     * 16 holder's phone, 17 holder's ID number.
     */
    public static String getCertInfo(String b64Cert, int item) {
        if (b64Cert == null) {
            return "";
        }
        try {
            JSONObject cert = new JSONObject(new String(Base64.decode(b64Cert, Base64.DEFAULT), StandardCharsets.UTF_8));
            switch (item) {
                case 1:
                    return cert.optString("version");
                case 2:
                    return cert.optString("serialNumber");
                case 3:
                    return cert.optString("signatureAlgorithm");
                case 4:
                    return cert.optString("issuer");
                case 5:
                    return cert.optString("notBefore");
                case 6:
                    return cert.optString("notAfter");
                case 7:
                    return cert.optString("subject");
                case 8:
                    return cert.optString("publicKey");
                case 15:
                    return cert.optString("name");
                case 16:
                    return cert.optString("phone");
                case 17:
                    return cert.optString("idNumber");
                default:
                    return "";
            }
        } catch (JSONException | IllegalArgumentException e) {
            return "";
        }
    }
}
