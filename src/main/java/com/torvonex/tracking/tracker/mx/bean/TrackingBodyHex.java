/*
 * Sends the raw bytes as plain hex; the gzip and key arguments are ignored.
 */
package com.torvonex.tracking.tracker.mx.bean;

import util.crypto.AesCrypto;

public class TrackingBodyHex extends TrackingBody {
    @Override
    public void setRawDate(byte[] rawData, boolean gzip, String key) {
        data = AesCrypto.bytesToHex(rawData);
    }
}
