/*
 * One tracking event. The constructor stamps the ISO-8601 client time and a random UUID as logId.
 * equals and hashCode compare only logId, so messages with the same logId count as one in
 * hash-based sets and maps, whatever their event or params.
 */
package com.torvonex.tracking.tracker.mx.bean;

import android.text.TextUtils;

import util.crypto.NetworkUtil;

import java.util.Calendar;
import java.util.Map;
import java.util.UUID;

public class TrackingMessage {
    public String event;
    public String clientTime;
    public String logId;
    public Map<String, Object> params;

    public int tmpId;

    public TrackingMessage(String event) {
        this.event = event;
        clientTime = NetworkUtil.formatIso8601(Calendar.getInstance().getTime());
        logId = "" + UUID.randomUUID();
    }

    /**
     * Returns this when event, clientTime and logId are all non-empty and null otherwise, so a
     * caller can drop bad messages in one check.
     */
    public TrackingMessage checkCorrectness() {
        if (TextUtils.isEmpty(clientTime) || TextUtils.isEmpty(event) || TextUtils.isEmpty(logId)) {
            return null;
        }
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof TrackingMessage)) {
            return false;
        }

        return ((TrackingMessage) obj).logId.equals(logId);
    }

    @Override
    public int hashCode() {
        return logId.hashCode();
    }
}
