/*
 * Turns one placement config into a list of PanelNative instances, one per entry of its "panel"
 * array. Each instance is named placementId:index and first receives the group's noAdTime.
 * parseConfig fills the list. release forwards to each member, while extras, equality, copying and
 * listener binding go through AdExtrasUtils.
 */
package app.navigation2;

import android.content.Context;

import ad.loader2.RequestSink;

import app.ads4.AdNodeChain;
import app.ads4.AdParser;

import ads.extras.AdExtrasUtils;
import ads.extras.ExtendedAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PanelNativeGroup implements ExtendedAd {
    private final Context context;
    private final String placementId;
    private DeepLink2 adCallback;
    private final AdParser adType;
    private RequestSink adParams;
    private TransitionListener listener;
    private JSONObject config;

    private final List<PanelNative> panelAds = new ArrayList<PanelNative>();
    private boolean enabled;

    private long noAdTimeMs;
    private boolean startAtTop;
    private int loadNextCount = 0;

    public PanelNativeGroup(Context context,
                            TransitionListener listener,
                            String placementId,
                            DeepLink2 adCallback,
                            AdParser adType,
                            RequestSink adParams) {
        this.context = context;
        this.listener = listener;
        this.placementId = placementId;
        this.adCallback = adCallback;
        this.adType = adType;
        this.adParams = adParams;
    }

    @Override
    public void release() {
        if (panelAds == null || panelAds.isEmpty()) {
            return;
        }
        for (PanelNative panelNative : panelAds) {
            if (panelNative != null) {
                panelNative.release();
            }
        }
    }

    public void parseConfig(JSONObject config) {
        this.config = config;
        // A null config is stored and the method returns before enabled is touched; getExtras then
        // returns an empty object.
        if (config == null) {
            return;
        }
        enabled = true;
        // Only the string "1" enables the group; a missing key or "true" disables it and leaves
        // any panels added earlier in the list.
        if (!"1".equals(config.optString("enable"))) {
            enabled = false;
            return;
        }
        noAdTimeMs = this.config.optLong("noAdTime", 0L);
        // Only the exact string "top" sets startAtTop; any other value, including a number, gives
        // false.
        startAtTop = "top".equals(this.config.optString("startPosition"));
        loadNextCount = this.config.optInt("loadNextCount", 1);
        try {
            JSONArray jsonArray = this.config.optJSONArray("panel");
            // A missing or empty "panel" array returns with enabled still true and no panels
            // added.
            if (jsonArray == null || jsonArray.length() == 0) {
                return;
            }
            // Panels are appended, so a second parseConfig call keeps the panels from the first.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject panel = jsonArray.getJSONObject(i);
                // Example: placementId "home" gives children "home:0" and "home:1", in array
                // order.
                PanelNative panelNative = new PanelNative(context, placementId + ":" + i, adCallback, this.listener, adType, adParams);
                // Set before the panel config is applied, because applyConfig uses the current
                // value as the default for "noAdTime", so a panel's own value wins.
                panelNative.setNoAdTime(noAdTimeMs);
                panelNative.setConfigFromPanel(panel);
                panelAds.add(panelNative);
            }
        } catch (Exception e) {
            // An error partway through disables the group but keeps the panels already added.
            e.printStackTrace();
            enabled = false;
        }
    }

    @Override
    public JSONObject getExtras() {
        if (config == null) {
            return new JSONObject();
        }
        return config;
    }

    @Override
    public String toString() {
        final StringBuilder nativeAd = new StringBuilder();
        nativeAd.append("number of panel natives:");
        nativeAd.append(panelAds.size());
        nativeAd.append("\n");
        for (PanelNative panelNative : panelAds) {
            nativeAd.append("\n");
            nativeAd.append(panelNative.toString());
        }

        return nativeAd.toString();
    }

    @Override
    public boolean canShow() {
        return AdExtrasUtils.isPrefetchEnabled(this);
    }

    @Override
    public boolean isSameAs(ExtendedAd ad) {
        return AdExtrasUtils.haveSameExtras(this, ad);
    }

    @Override
    public ExtendedAd copy() {
        return AdExtrasUtils.cloneAd(this);
    }

    @Override
    public void setListener(AdNodeChain listener) {
        AdExtrasUtils.notifyTarget(this, listener);
    }
}
