/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding and returns unpadded, single-line
 * Base64. CBC needs a 16-byte IV, so only a key whose UTF-8 form is 16 bytes succeeds. Empty input
 * or any failure yields null after the stack trace is printed.
 */
package crypto;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncoder {
    private static String charset="utf-8";
    public static  String encrypt(String data,String key){
        try {
            if(TextUtils.isEmpty(data)||TextUtils.isEmpty(key)) return null;

            // 创建 AES 密钥规范
            SecretKey secretKey = new SecretKeySpec(key.getBytes(charset), "AES");
            IvParameterSpec iv = new IvParameterSpec(key.getBytes(charset)); // 偏移量同样使用密钥

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); // CBC 模式
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            byte[] encryptedData = cipher.doFinal(data.getBytes(charset));
            return Base64.encodeToString(encryptedData, Base64.NO_PADDING|Base64.NO_WRAP);
        }catch (Exception e){
            e.printStackTrace();
        }
        return  null;
    }
}
