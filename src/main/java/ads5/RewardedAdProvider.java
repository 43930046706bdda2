/*
 * Keeps a static registry of rewarded-ad providers keyed by their getType() string, where a later
 * registration of the same type replaces the earlier one. RewardedAdFactory looks providers up by
 * an ad entry's "type" and calls their createAd.
 */
package ads5;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.navigation2.DeepLink2;

public abstract class RewardedAdProvider {
    private static Map<String, RewardedAdProvider> providers = new HashMap<>();

    public static RewardedAdProvider getProvider(String type) {
        return providers.get(type);
    }

    public static void register(RewardedAdProvider provider) {
        providers.put(provider.getType(), provider);
    }

    public abstract RewardedAd createAd(Context context, RewardedAdProvider provider, String id,
                                        JSONObject config, DeepLink2 request);

    public abstract String getType();
}
