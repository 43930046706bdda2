/*
 * Encrypts and decrypts text with AES, taking the key as the MD5 digest of a passphrase, and moves
 * ciphertext around as lowercase hex. encryptString and encryptBytes produce hex; decryptHex takes
 * hex back to a string. The two hex helpers do the conversion in both directions.
 */
package util.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    public static String decryptHex(String data, String key) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // MD5 yields 16 bytes, so every passphrase gives a 128-bit AES key regardless of its
        // length.
        byte[] keyGen = key.getBytes("utf-8");
        // the AES key is the MD5 digest of the key string
        byte[] digest = MessageDigest.getInstance("MD5").digest(keyGen);
        SecretKeySpec keySpec = new SecretKeySpec(digest, "AES");
        // Uses the bare "AES" transformation, so mode and padding are the provider's defaults,
        // while encryptBytes names ECB with PKCS5 padding explicitly.
        Cipher decipher = Cipher.getInstance("AES");
        // decrypt the text
        decipher.init(Cipher.DECRYPT_MODE, keySpec);
        byte[] dec = decipher.doFinal(hexToBytes(data));
        // Decodes the plaintext bytes with the platform default charset.
        return new String(dec);
    }

    public static String encryptString(String data, String key) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
        return encryptBytes(data.getBytes("utf-8"), key);
    }

    public static String encryptBytes(byte[] data, String key) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
        byte[] keyGen = key.getBytes("utf-8");
        byte[] digest = MessageDigest.getInstance("MD5").digest(keyGen);
        SecretKeySpec keySpec = new SecretKeySpec(digest, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        // For PKCS5 padding the output is the input rounded up to the next full 16-byte block,
        // e.g. 5 bytes give 16 and 16 bytes give 32.
        int ctLength = cipher.getOutputSize(data.length);
        byte[] ciphertext = new byte[ctLength];
        ctLength = cipher.update(data, 0, data.length, ciphertext, 0);
        ctLength += cipher.doFinal(ciphertext, ctLength);
        return bytesToHex(ciphertext);
    }

    /**
     * Masking with 0xff stops sign extension, so byte -1 becomes "ff"; single digits are
     * left-padded, so 10 becomes "0a".
     */
    public static String bytesToHex(byte[] barray) {
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < barray.length; i++) {
            String hex = Integer.toHexString(0xff & barray[i]);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    public static byte[] hexToBytes(String s) {
        // Reads two characters per byte, so "0aff" gives {10, -1}; with an odd length the last
        // character is ignored.
        int len = s.length() / 2;
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            int start = i * 2;
            data[i] = Integer.valueOf(s.substring(start, start + 2), 16).byteValue();
        }
        return data;
    }
}
