/*
 * Default AdConfig2 that returns a fresh, empty parameter map on every call and reports version 1.
 */
package app.ads;

import java.util.HashMap;
import java.util.Map;

import adconfig.AdConfig2;

public class DefaultAdParams implements AdConfig2 {
    @Override
    public Map<String,String> getParams() {
        return new HashMap<>();
    }

    @Override
    public int getVersion(){
        return 1;
    }

    @Override
    public boolean equals(Object o) {
        return false;
    }
}
