package app.purchase.crypto;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by the store (SHA256withRSA, base64 signature).
 */
public class SignatureVerifier {
    private static final String TAG = "SignatureVerifier";

    /**
     * The store's public key, base64 X.509.
     */
    private static final String PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArOT1s56HF4SRutkjNt+kRSQrLl/w1r4lAVze"
            + "hQwu7XOGTVsBmzA+eUtf6q8smemGZM7YvIOUJ2QXVsWG7yrTu9+zJUFRLjy/bPFTfhawMnVqyEQ2n6u0"
            + "RGtJLY+QcLDKrmFSFXgb8P62l6q/wsfyFDb86zA51tsQuBCQJmIaZPQ7s11ydCGoij8XKfa0uA3OyrH1"
            + "f+nFWMzAVabnpZh5q61OsWjnxnVYTgk1VHYrZ6mWxn/B8xl9QH+UGYAOkmyw7q6fIZp1jVpPfNb3MtzS"
            + "JZKySo7I7Lfx4vbQeKqV8ALzggZcGjUEWxZNjURcpfSG2zZzhXNvdFKfCtZiREqn6QIDAQAB";

    public static String getPublicKey() {
        return PUBLIC_KEY;
    }

    /**
     * True only if sign is a valid signature of content under publicKey; false on any error or
     * a null or empty argument.
     */
    public static boolean verify(String content, String sign, String publicKey) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(sign) || TextUtils.isEmpty(publicKey)) {
            return false;
        }
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "verify: " + e.getMessage());
            return false;
        }
    }
}
