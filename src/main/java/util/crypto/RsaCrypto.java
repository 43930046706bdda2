/*
 * Encrypts bytes with an RSA public key given as a Base64 string, returning raw or Base64
 * ciphertext. parsePublicKey decodes the key and the encrypt methods use it.
 */
package util.crypto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaCrypto {
    /**
     * Every checked failure, from a bad key to input too long for the key size, is rethrown as a
     * RuntimeException.
     */
    public static byte[] encryptRsa(byte[] content, String key) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, parsePublicKey(key));
            return cipher.doFinal(content);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String encryptRsaBase64(byte[] content, String key) {
        byte[] encryptedData = encryptRsa(content, key);
        // NO_WRAP keeps the Base64 output on a single line.
        return new String(Base64.encode(encryptedData, Base64.NO_WRAP));
    }

    public static PublicKey parsePublicKey(String content) {
        try {
            // The key must be Base64 of an X.509 SubjectPublicKeyInfo structure in DER form.
            byte[] publicKeyBytes = Base64.decode(content.getBytes("UTF-8"), Base64.NO_WRAP);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
