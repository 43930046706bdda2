/*
 * Lazily builds one shared, insertion-ordered map from quality keys to display labels and returns
 * that same instance on every call.
 */
package app.player2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stores string to human-readable quality labels
 */

public class QualityLabels{
    private static Map<String, String> labelMap;

    public static Map<String, String> getQualityLabels(){
        if (labelMap == null){
            // LinkedHashMap keeps insertion order, so iteration runs from High down to 144p and
            // ends with Auto; callers share and can change this one map.
            labelMap = new LinkedHashMap<>();
            labelMap.put("highres", "High");
            labelMap.put("hd1080", "1080p");
            labelMap.put("hd720", "720p");
            labelMap.put("large", "480p");
            labelMap.put("medium", "360p");
            labelMap.put("small", "240p");
            labelMap.put("tiny", "144p");
            labelMap.put("default", "Auto");
        }

        return labelMap;
    }
}
