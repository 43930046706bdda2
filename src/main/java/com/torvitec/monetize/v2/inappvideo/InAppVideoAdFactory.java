/*
 * Keeps one static map of ad factories keyed by each factory's getType(). Callers register a
 * factory first, then look it up by type with getFactory and call createAd.
 */
package com.torvitec.monetize.v2.inappvideo;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.navigation2.DeepLink2;

public abstract class InAppVideoAdFactory {
    private static Map<String, InAppVideoAdFactory> factoryMap = new HashMap<>();

    public static InAppVideoAdFactory getFactory(String key) {
        return factoryMap.get(key);
    }

    public static void register(InAppVideoAdFactory factory) {
        // A second factory with the same type replaces the first. getFactory returns null for a
        // type that was never registered.
        factoryMap.put(factory.getType(), factory);
    }

    public abstract String getType();

    public abstract InAppVideoAd createAd(Context context, String adUnitId, String sourceName, JSONObject content, DeepLink2 query);
}
