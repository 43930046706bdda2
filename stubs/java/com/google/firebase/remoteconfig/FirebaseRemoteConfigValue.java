// Stand-in for Firebase Remote Config's com.google.firebase.remoteconfig.FirebaseRemoteConfigValue (not served by any registry).
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    long asLong() throws IllegalArgumentException;

    double asDouble() throws IllegalArgumentException;

    String asString();

    byte[] asByteArray();

    boolean asBoolean() throws IllegalArgumentException;

    int getSource();
}
