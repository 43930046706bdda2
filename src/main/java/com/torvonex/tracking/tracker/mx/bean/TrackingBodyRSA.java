package com.torvonex.tracking.tracker.mx.bean;

import util.crypto.AesCrypto;
import util.crypto.RsaCrypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class TrackingBodyRSA extends TrackingBody {
    public TrackingBodyRSA.RSA enInfo;

    /**
     * A new SecureRandom fills length bytes on each call, e.g. 32 bytes for the data key.
     */
    private static byte[] randomBytes(int length) {
        SecureRandom random = new SecureRandom();
        byte[] keyBytes = new byte[length];
        random.nextBytes(keyBytes);
        return keyBytes;
    }

    /**
     * Each call encrypts data with a fresh random key of 32 bytes, held as 64 hex characters. The
     * key argument is never used on the data; it only goes to RsaCrypto.encryptRsaBase64 to wrap the random
     * key into enInfo.k.
     */
    @Override
    public void setRawDate(byte[] rawData, boolean gzip, String key) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
        String randomKey = AesCrypto.bytesToHex(randomBytes(32));

        this.data = AesCrypto.encryptBytes(rawData, randomKey);
        this.enInfo = new TrackingBodyRSA.RSA();
        this.enInfo.version = 1;
        this.enInfo.pKVersion = 1;
        // The UTF-8 bytes of the hex text are wrapped, not the 32 raw bytes.
        this.enInfo.k = RsaCrypto.encryptRsaBase64(randomKey.getBytes("utf-8"), key);
    }

    public static class RSA {
        public int version;
        public int pKVersion;
        public String k;
    }
}
