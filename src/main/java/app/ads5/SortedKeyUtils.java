/*
 * Builds an order-independent key from a comma list by sorting the parts as strings and joining
 * them with no separator. "b,a" and "a,b" both give "ab"; empty input gives null.
 */
package app.ads5;

import android.text.TextUtils;

import java.util.Arrays;

public class SortedKeyUtils {
    public static String joinSortedKeys(String keys){
        if(TextUtils.isEmpty(keys)){
            return null;
        }

        StringBuilder tidsBuilder = new StringBuilder();
        String[] tids = keys.split(",");
        Arrays.sort(tids);
        for (String tid : tids) {
            tidsBuilder.append(tid);
        }
        return tidsBuilder.toString();
    }
}
