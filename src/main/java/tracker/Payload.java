/*
 * Wraps outgoing log data: init stamps the report time, then setRawDate fills data and possibly
 * key. Subclasses override setRawDate for other schemes, so which class is built decides how data
 * is encoded.
 */
package tracker;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import util.crypto.AesCrypto;
import util.crypto.NetworkUtil;

/**
 * 日志上传过程中的包装格式，用于将发送出去的数据进行包装
 */
public class Payload {

    /**
     * 对象创建后，对一些字段进行赋值
     */
    public void init() {
        // One Calendar feeds both fields, so clientReportTime and ts describe the same instant.
        Calendar calendar = Calendar.getInstance();
        //设备上发送时间，格式为iso8601
        clientReportTime = NetworkUtil.formatIso8601(calendar.getTime());
        //上传时候的时间戳，单位为秒
        ts = String.valueOf(calendar.getTimeInMillis() / 1000);
    }


    /**
     * 是否需要将元数据进行压缩
     */
    public boolean gzip2;

    /**
     * 上传的数据
     */
    public String data;

    /**
     * 设备上的时间戳
     */
    public String ts;

    /**
     * 上传包的发送时间，格式为ISO8601
     */
    public String clientReportTime;

    /**
     * AES 的key
     */
    public String key;



    /**
     * Writes the flag to the field named gzip2.
     */
    public void setGzip(boolean gzip) {
        this.gzip2 = gzip;
    }

    /**
     * Here the passed rsaPublicKey string is itself the AES key used on the bytes.
     */
    public void setRawDate(byte[] bytes, boolean rsaEnable, String rsaPublicKey) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
        // Without rsaEnable, key is left unchanged.
        if(rsaEnable){
            this.key = rsaPublicKey;
        }
        //明文加密
        this.data = AesCrypto.encryptBytes(bytes,rsaPublicKey);

    }
}
