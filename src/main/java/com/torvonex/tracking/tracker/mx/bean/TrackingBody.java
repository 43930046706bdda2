/*
 * Holds one upload of tracking data. init stamps the send time as ISO-8601 text and as whole epoch
 * seconds. setRawDate AES-encrypts the raw bytes with the given key into data.
 */
package com.torvonex.tracking.tracker.mx.bean;

import util.crypto.AesCrypto;
import util.crypto.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class TrackingBody {
    public boolean gzip2;

    /**
     * 发送埋点的时间
     */
    public String clientReportTime;

    /**
     * 发送埋点的时间，秒
     */
    public String ts;

    /**
     * 该段埋点数据加密信息
     */
    public String key;

    /**
     * 一段埋点数据
     */
    public String data;

    public void init() {
        Calendar calendar = Calendar.getInstance();
        clientReportTime = NetworkUtil.formatIso8601(calendar.getTime());
        // Integer division drops the milliseconds: 12345678 ms gives "12345".
        ts = String.valueOf(calendar.getTimeInMillis() / 1000);
    }

    public void setGzip(boolean gzip) {
        this.gzip2 = gzip;
    }

    public void setRawDate(byte[] rawData, boolean gzip2, String key) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
        // The gzip2 argument, not the field set by setGzip, decides whether the key is also stored
        // in the body.
        if (gzip2) {
            this.key = key;
        }
        this.data = AesCrypto.encryptBytes(rawData, key);
    }

}
