package tracker;

import util.crypto.AesCrypto;

/**
 * 不加密
 */
public class PlainPayload extends Payload {

    /**
     * Keeps the bytes unencrypted as text; rsaEnable and rsaPublicKey are ignored and key is not
     * set.
     */
    @Override
    public void setRawDate(byte[] bytes, boolean rsaEnable, String rsaPublicKey) {
        this.data = AesCrypto.bytesToHex(bytes);
    }
}
