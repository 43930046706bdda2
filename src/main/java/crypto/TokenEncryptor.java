/*
 * Encrypts an app token through AesEncoder with a fixed built-in key.
 */
package crypto;

public class TokenEncryptor {

    public static String encrypt(String appToken) {
        return AesEncoder.encrypt(appToken, "YOUR_16_BYTE_KEY");
    }

}
