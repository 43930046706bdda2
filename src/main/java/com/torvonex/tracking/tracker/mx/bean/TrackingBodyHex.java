package com.torvonex.tracking.tracker.mx.bean;

import tracker.sdk.common.util.CipherUtils;

/**
 * Hex-encodes the raw bytes without encryption; gzip and key are ignored.
 */
public class TrackingBodyHex extends TrackingBody {
    @Override
    public void setRawDate(byte[] rawData, boolean gzip, String key) {
        data = CipherUtils.toHex(rawData);
    }
}
