/*
 * Encrypts raw bytes under a fresh random AES key each call, then stores that key RSA-encrypted in
 * enInfo.k so a receiver can recover it before decrypting data.
 */
package tracker;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import util.crypto.AesCrypto;
import util.crypto.RsaCrypto;

/**
 * 加密的元数据
 */
public class EncryptedPayload extends Payload {

    /**
     * 产生随机字节数组
     */
    private static byte[] randomBytes(int length) {
        // A new SecureRandom is made on each call; the returned array holds length random bytes.
        SecureRandom secureRandom = new SecureRandom();
        byte[] bytes = new byte[length];
        secureRandom.nextBytes(bytes);
        return bytes;
    }

    /**
     * Metadata sent beside the ciphertext so the receiver knows how data and k were produced.
     */
    public static class EncryptInfo {
        //动态生成的AesKey,用rsa加密后进行base64编码
        public String k;
        //加密版本
        public int version;
        //公钥版本
        public int pKVersion;
    }

    /**
     * Null until setRawDate runs.
     */
    public EncryptInfo enInfo;

    @Override
    public void setRawDate(byte[] bytes, boolean rsaEnable, String rsaPublicKey) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
        //产生一个aes的秘钥
        String aesKey = AesCrypto.bytesToHex(randomBytes(32));

        // With rsaEnable, the unencrypted generated key is also kept in key; otherwise key keeps
        // its earlier value.
        if(rsaEnable) {
            this.key = aesKey;
        }
        this.data = AesCrypto.encryptBytes(bytes,aesKey);
        enInfo = new EncryptInfo();
        enInfo.version = 1;
        enInfo.pKVersion = 1;
        // The same key string that encrypted data is encoded as UTF-8 and encrypted with the
        // public key.
        enInfo.k = RsaCrypto.encryptRsaBase64(aesKey.getBytes("utf-8"),rsaPublicKey);

    }
}
